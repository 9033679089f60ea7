package com.cyvalor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Map;

/**
 * Voting from data/voting.json: categories open between their dates, finalists, and one vote per
 * device and category, signed with the app's secure key (SHA-1 of device id + item id + vc key).
 */
final class Voting {

    static final String VC_KEY = "mdnvoting";

    static void register(Router router) {
        router.exact("/epaper/voting/api/voteCategory.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(categories(req));
            }
        });
        router.exact("/epaper/voting/api/testvoteCheckapi.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(check(req));
            }
        });
        router.exact("/epaper/voting/api/voteList.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(finalists(req));
            }
        });
        router.exact("/epaper/voting/api/voteAction.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(vote(req));
            }
        });
        router.files("/epaper/voting/images/category/", "images/voting/category/");
        router.files("/epaper/voting/images/item/", "images/voting/item/");
        router.exact("/epaper/voting/", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                eventPage(req, "");
            }
        });
        router.exact("/epaper/voting/event.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                eventPage(req, req.p("did"));
            }
        });
        router.exact("/epaper/voting/shareMe.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                sharePage(req);
            }
        });
    }

    private static JsonArray array(String key) {
        return Data.array("voting.json", key);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> votes() {
        return (Map<String, String>) ReplacementServer.state().get("votes");
    }

    private static JsonObject status(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static boolean open(JsonObject category, LocalDate day) {
        return !day.isBefore(LocalDate.parse(Data.s(category, "open"))) && !day.isAfter(LocalDate.parse(Data.s(category, "close")));
    }

    private static JsonObject categories(Req req) {
        if (!VC_KEY.equals(req.p("vc"))) {
            return status("fail", "Invalid request.");
        }
        JsonArray result = new JsonArray();
        for (JsonElement element : array("categories")) {
            JsonObject category = element.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", Data.s(category, "id"));
            o.addProperty("name", Data.s(category, "name"));
            o.addProperty("image", Data.s(category, "image"));
            result.add(o);
        }
        JsonObject o = status("success", "");
        o.add("result", result);
        return o;
    }

    private static JsonObject check(Req req) {
        JsonObject category = Data.find(array("categories"), "id", req.p("categoryid"));
        JsonObject o;
        if (!VC_KEY.equals(req.p("vc")) || req.p("did").isEmpty()) {
            o = status("fail", "Invalid request.");
        } else if (category == null) {
            o = status("fail", "There is no such category.");
        } else {
            LocalDate day;
            try {
                day = LocalDate.parse(req.p("dateNow"));
            } catch (DateTimeParseException e) {
                day = LocalDate.now();
            }
            if (!open(category, day)) {
                o = status("fail", "Voting in this category is closed.");
            } else if (votes().containsKey(req.p("did") + "/" + Data.s(category, "id"))) {
                o = status("fail", "You have voted in this category already.");
            } else {
                o = status("success", "");
            }
        }
        o.addProperty("cat_image", category == null ? "" : Data.s(category, "image"));
        return o;
    }

    private static JsonObject finalists(Req req) {
        JsonObject category = Data.find(array("categories"), "id", req.p("categoryid"));
        if (!VC_KEY.equals(req.p("vc"))) {
            return status("fail", "Invalid request.");
        }
        if (category == null) {
            return status("fail", "There is no such category.");
        }
        JsonArray result = new JsonArray();
        for (JsonElement element : array("items")) {
            JsonObject item = element.getAsJsonObject();
            if (Data.s(item, "category").equals(Data.s(category, "id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Data.s(item, "id"));
                o.addProperty("name", Data.s(item, "name"));
                o.addProperty("image", Data.s(item, "image"));
                result.add(o);
            }
        }
        JsonObject o = status("success", "");
        o.addProperty("cat_image", Data.s(category, "image"));
        o.add("result", result);
        return o;
    }

    private static JsonObject vote(Req req) {
        String itemId = req.p("itemid");
        String deviceId = req.p("deviceid");
        JsonObject item = Data.find(array("items"), "id", itemId);
        if (!VC_KEY.equals(req.p("vc")) || deviceId.isEmpty()) {
            return status("fail", "Invalid request.");
        }
        if (!secureKey(deviceId, itemId).equals(req.p("secure"))) {
            return status("fail", "This vote is not signed correctly.");
        }
        if (item == null) {
            return status("fail", "There is no such finalist.");
        }
        JsonObject category = Data.find(array("categories"), "id", Data.s(item, "category"));
        if (!open(category, LocalDate.now())) {
            return status("fail", "Voting in this category is closed.");
        }
        if (votes().putIfAbsent(deviceId + "/" + Data.s(category, "id"), itemId) != null) {
            return status("fail", "You have voted in this category already.");
        }
        JsonObject o = status("success", "Thank you for your vote.");
        o.addProperty("item_name", Data.s(item, "name"));
        o.addProperty("item_image", Data.s(item, "image"));
        return o;
    }

    private static int count(String itemId) {
        int n = 0;
        for (String value : votes().values()) {
            if (value.equals(itemId)) {
                n++;
            }
        }
        return n;
    }

    static String secureKey(String deviceId, String itemId) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update((deviceId + itemId + VC_KEY).getBytes("UTF-8"));
            StringBuilder b = new StringBuilder();
            for (byte x : md.digest()) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void eventPage(Req req, String deviceId) throws IOException {
        StringBuilder b = new StringBuilder("<ul>");
        for (JsonElement element : array("categories")) {
            JsonObject category = element.getAsJsonObject();
            String voted = votes().get(deviceId + "/" + Data.s(category, "id"));
            JsonObject item = voted == null ? null : Data.find(array("items"), "id", voted);
            b.append("<li>").append(Html.esc(Data.s(category, "name"))).append(": ")
                    .append(!open(category, LocalDate.now()) ? "closed"
                            : item != null ? "you voted for " + Html.esc(Data.s(item, "name")) : "open")
                    .append("</li>");
        }
        b.append("</ul>");
        req.html("Readers' choice awards", b.toString());
    }

    private static void sharePage(Req req) throws IOException {
        JsonObject item = Data.find(array("items"), "id", req.p("itemid"));
        if (item == null) {
            req.notFound();
            return;
        }
        JsonObject category = Data.find(array("categories"), "id", Data.s(item, "category"));
        req.html(Data.s(item, "name"), "<p><img src=\"/epaper/voting/images/item/" + Html.esc(Data.s(item, "image")) + "\" alt=\"\"></p>"
                + "<p>Finalist in " + Html.esc(Data.s(category, "name")) + ", " + count(Data.s(item, "id")) + " votes so far.</p>");
    }
}
