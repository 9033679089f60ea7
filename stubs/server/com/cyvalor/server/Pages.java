package com.cyvalor.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The configuration (base_setting), push registration, and the plain web pages: help pages,
 * feedback, push history, sponsorship and the e-commerce shop pages.
 */
final class Pages {

    static void register(Router router) {
        String api = Data.path(Data.api());
        router.exact("/", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                if (req.host.startsWith("news-backup.")) {
                    req.json(Data.json("config.json"));
                } else {
                    req.html("Replacement server", "<p>" + Html.esc(req.host) + "</p>");
                }
            }
        });
        router.exact(Data.path(Data.base()), new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(Data.json("config.json"));
            }
        });
        JsonObject pages = Data.json("site.json").getAsJsonObject("pages");
        for (final Map.Entry<String, JsonElement> entry : pages.entrySet()) {
            router.exact(api + entry.getKey(), new Router.Handler() {
                @Override
                public void handle(Req req) throws IOException {
                    JsonObject page = entry.getValue().getAsJsonObject();
                    StringBuilder b = new StringBuilder();
                    for (JsonElement line : page.getAsJsonArray("text")) {
                        b.append("<p>").append(Html.esc(line.getAsString())).append("</p>");
                    }
                    req.html(Data.s(page, "title"), b.toString());
                }
            });
        }
        router.exact(api + "feedback.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                feedback(req);
            }
        });
        router.exact(api + "pushHistory.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                StringBuilder b = new StringBuilder("<ul>");
                for (JsonElement element : Data.array("site.json", "pushHistory")) {
                    JsonObject push = element.getAsJsonObject();
                    b.append("<li>").append(Html.esc(Data.s(push, "date"))).append(": ")
                            .append(Html.esc(Data.s(push, "message"))).append("</li>");
                }
                req.html("Notifications", b.append("</ul>").toString());
            }
        });
        router.exact(api + "pushRegister.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(pushRegister(req));
            }
        });
        router.exact("/epaper/sponsorship.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                StringBuilder b = new StringBuilder();
                for (JsonElement element : Data.array("site.json", "sponsors")) {
                    JsonObject sponsor = element.getAsJsonObject();
                    b.append("<h2>").append(Html.esc(Data.s(sponsor, "name"))).append("</h2><p>")
                            .append(Html.esc(Data.s(sponsor, "text"))).append("</p>");
                }
                req.html("Our sponsors", b.toString());
            }
        });
        router.exact("/epaper/ecom/home.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                StringBuilder b = new StringBuilder("<ul>");
                for (JsonElement element : Data.array("site.json", "shops")) {
                    JsonObject shop = element.getAsJsonObject();
                    b.append("<li>").append(Html.link("http://shop.example/epaper/ecom/store.php?id=" + Data.s(shop, "id"),
                            Data.s(shop, "name"))).append("</li>");
                }
                req.html("Shop", b.append("</ul>").toString());
            }
        });
        router.exact("/epaper/ecom/store.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                JsonObject shop = Data.find(Data.array("site.json", "shops"), "id", req.p("id"));
                if (shop == null) {
                    req.notFound();
                    return;
                }
                req.html(Data.s(shop, "name"), "<p>" + Html.esc(Data.s(shop, "text")) + "</p><p>"
                        + Html.esc(Data.s(shop, "address")) + "</p>");
            }
        });
    }

    private static void feedback(Req req) throws IOException {
        if (!req.p("message").isEmpty()) {
            req.html("Feedback", "<p>Thank you for your feedback.</p>");
            return;
        }
        req.html("Feedback", "<form method=\"get\" action=\"feedback.php\">"
                + "<p>E-mail <input type=\"email\" name=\"email\"></p>"
                + "<p><textarea name=\"message\"></textarea></p>"
                + "<p><input type=\"submit\" value=\"Send\"></p></form>");
    }

    @SuppressWarnings("unchecked")
    private static JsonObject pushRegister(Req req) {
        String token = req.p("token");
        String type = req.p("type");
        if (token.isEmpty() || type.isEmpty()) {
            return Members.answer("fail", "A device token and type are needed.");
        }
        List<Map<String, String>> push = (List<Map<String, String>>) ReplacementServer.state().get("push");
        synchronized (push) {
            for (Map<String, String> entry : push) {
                if (entry.get("token").equals(token)) {
                    push.remove(entry);
                }
            }
            Map<String, String> entry = new TreeMap<String, String>();
            entry.put("token", token);
            entry.put("type", type);
            entry.put("deviceid", req.p("deviceid"));
            push.add(entry);
        }
        return Members.answer("success", "Device registered.");
    }
}
