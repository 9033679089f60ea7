package com.cyvalor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * News from data/news.json: the breaking and English feeds, the flip dashboard, article pages,
 * images, the video sections and their pages, the flipboard web pages and the flipboard XML feed.
 */
final class News {

    private static final int[] LAYOUT_CELLS = {0, 1, 8, 7, 9, 9};

    static void register(Router router) {
        final String api = Data.path(Data.api());
        router.exact(api + "news/breaking.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(feed("breaking"));
            }
        });
        router.exact(api + "news/english.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(feed("english"));
            }
        });
        router.exact(api + "news/dashboard.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(dashboard());
            }
        });
        Router.Handler article = new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                article(req);
            }
        };
        router.exact(api + "news/article.php", article);
        router.exact(api + "flipboard/flip_news.php", article);
        router.files(api + "news/images/", "images/news/");
        router.files(api + "video/images/", "images/video/");
        router.exact(api + "video/sections.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(sections());
            }
        });
        router.exact(api + "video/section.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                section(req);
            }
        });
        router.exact(api + "video/watch.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                watch(req);
            }
        });
        router.exact(api + "video/feed.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(videoFeed());
            }
        });
        router.prefix(api + "flipboard/", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                flipPage(req, req.path.substring((api + "flipboard/").length()));
            }
        });
        router.exact("/epaperAPI/flipboard_sample.xml", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.xml(flipboardXml());
            }
        });
        router.exact("/epaper/portal.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                portal(req);
            }
        });
    }

    private static JsonObject data() {
        return Data.json("news.json");
    }

    private static String articleUrl(String id) {
        return Data.api() + "news/article.php?id=" + id;
    }

    private static String imageUrl(String image) {
        return "none".equals(image) || image.isEmpty() ? "none" : Data.api() + "news/images/" + image;
    }

    /** An item of either feed with its id, or null. */
    private static JsonObject item(String id) {
        JsonObject item = Data.find(data().getAsJsonArray("breaking"), "id", id);
        return item != null ? item : Data.find(data().getAsJsonArray("english"), "id", id);
    }

    private static JsonObject flipItem(JsonObject item) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Data.s(item, "id"));
        o.addProperty("category", Data.s(item, "category"));
        o.addProperty("image", imageUrl(Data.s(item, "image")));
        o.addProperty("title", Data.s(item, "title"));
        o.addProperty("description", Data.s(item, "description"));
        o.addProperty("link", articleUrl(Data.s(item, "id")));
        return o;
    }

    static JsonObject feed(String name) {
        JsonArray items = new JsonArray();
        for (JsonElement element : data().getAsJsonArray(name)) {
            items.add(flipItem(element.getAsJsonObject()));
        }
        return Data.withVersion("flip_view", items);
    }

    private static JsonObject dashboard() {
        JsonArray items = new JsonArray();
        for (JsonElement element : data().getAsJsonArray("dashboard")) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject item = item(Data.s(entry, "id"));
            if (item != null) {
                JsonObject o = flipItem(item);
                o.remove("category");
                if (!"none".equals(imageUrl(Data.s(entry, "icon")))) {
                    o.addProperty("icon", imageUrl(Data.s(entry, "icon")));
                }
                items.add(o);
            }
        }
        return Data.withVersion("flip_view", items);
    }

    private static void article(Req req) throws IOException {
        JsonObject item = item(req.p("id"));
        if (item == null) {
            req.notFound();
            return;
        }
        String image = imageUrl(Data.s(item, "image"));
        // the title and description are HTML already
        req.html(Html.strip(Data.s(item, "title")),
                ("none".equals(image) ? "" : "<p><img src=\"" + Html.esc(image) + "\" alt=\"\"></p>")
                        + "<h2>" + Data.s(item, "title") + "</h2><p>" + Data.s(item, "description") + "</p>");
    }

    // ---- video ----

    private static String sectionUrl(String id) {
        return Data.api() + "video/section.php?cat=" + id;
    }

    private static String watchUrl(JsonObject video) {
        return Data.api() + "video/watch.php?type=video&vid=" + Data.s(video, "vid") + "&youtubeid=" + Data.s(video, "youtube");
    }

    private static JsonArray sections() {
        JsonArray result = new JsonArray();
        for (JsonElement element : data().getAsJsonArray("videoSections")) {
            JsonObject section = element.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("section_title", Data.s(section, "section_title"));
            o.addProperty("url", sectionUrl(Data.s(section, "id")));
            o.addProperty("id", Data.s(section, "id"));
            o.addProperty("icon", Data.api() + "video/images/" + Data.s(section, "icon"));
            result.add(o);
        }
        return result;
    }

    private static void section(Req req) throws IOException {
        JsonObject section = Data.find(data().getAsJsonArray("videoSections"), "id", req.p("cat"));
        if (section == null) {
            req.notFound();
            return;
        }
        StringBuilder b = new StringBuilder("<ul>");
        for (JsonElement element : section.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            b.append("<li><a href=\"").append(Html.esc(watchUrl(video))).append("\"><img src=\"")
                    .append(Html.esc(Data.api() + "video/images/" + Data.s(video, "image"))).append("\" alt=\"\"> ")
                    .append(Html.esc(Data.s(video, "title"))).append("</a></li>");
        }
        // Section links carry id, not cat: the app catches them itself and switches its section.
        b.append("</ul><p>Other sections:");
        for (JsonElement element : data().getAsJsonArray("videoSections")) {
            JsonObject other = element.getAsJsonObject();
            if (other != section) {
                b.append(" ").append(Html.link(Data.api() + "video/section.php?id=" + Data.s(other, "id"), Data.s(other, "section_title")));
            }
        }
        b.append("</p>");
        req.html(Data.s(section, "section_title"), b.toString());
    }

    private static void watch(Req req) throws IOException {
        for (JsonElement element : data().getAsJsonArray("videoSections")) {
            JsonObject section = element.getAsJsonObject();
            JsonObject video = Data.find(section.getAsJsonArray("videos"), "vid", req.p("vid"));
            if (video != null) {
                req.html(Data.s(video, "title"), "<p><video controls poster=\""
                        + Html.esc(Data.api() + "video/images/" + Data.s(video, "image")) + "\"></video></p>"
                        + "<p>Video " + Html.esc(Data.s(video, "youtube")) + "</p><p>"
                        // id, not cat, as on the section pages: the app catches the link itself
                        + Html.link(Data.api() + "video/section.php?id=" + Data.s(section, "id"), "More in " + Data.s(section, "section_title"))
                        + "</p>");
                return;
            }
        }
        req.notFound();
    }

    private static JsonArray videoFeed() {
        JsonArray result = new JsonArray();
        for (JsonElement element : data().getAsJsonArray("videoSections")) {
            for (JsonElement v : element.getAsJsonObject().getAsJsonArray("videos")) {
                JsonObject video = v.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("image", Data.api() + "video/images/" + Data.s(video, "image"));
                o.addProperty("title", Data.s(video, "title"));
                o.addProperty("url", watchUrl(video));
                result.add(o);
            }
        }
        return result;
    }

    // ---- flipboard ----

    private static void flipPage(Req req, String file) throws IOException {
        String name = file.endsWith(".php") ? file.substring(0, file.length() - 4) : file;
        JsonObject pages = data().getAsJsonObject("flipPages");
        if (!pages.has(name)) {
            req.notFound();
            return;
        }
        JsonObject page = pages.getAsJsonObject(name);
        String base = Data.base();
        StringBuilder b = new StringBuilder("<p class=\"" + Html.esc(req.p("orientation")) + "\"></p>");
        if (page.has("deck")) {
            b.append("<ul>");
            String deck = Data.s(page, "deck");
            for (Map.Entry<String, JsonElement> entry : pages.entrySet()) {
                JsonObject other = entry.getValue().getAsJsonObject();
                if (entry.getKey().startsWith(deck) && !other.has("deck") && !other.has("ad")) {
                    b.append("<li>").append(Html.link(base + "flipboard/" + entry.getKey() + ".php", Data.s(other, "title"))).append("</li>");
                }
            }
            b.append("</ul>");
        } else if (page.has("ad")) {
            JsonObject ad = data().getAsJsonArray("ads").get(Integer.parseInt(Data.s(page, "ad"))).getAsJsonObject();
            b.append("<h2>").append(Html.esc(Data.s(ad, "title"))).append("</h2><p>").append(Html.esc(Data.s(ad, "text"))).append("</p>");
        } else {
            b.append("<ul>");
            for (JsonObject item : byCategory(Data.s(page, "category"))) {
                b.append("<li>").append(Html.link(base + "flipboard/flip_news.php?id=" + Data.s(item, "id"),
                        Html.strip(Data.s(item, "title")))).append("</li>");
            }
            b.append("</ul>");
        }
        req.html(Data.s(page, "title"), b.toString());
    }

    private static List<JsonObject> byCategory(String category) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (String feed : new String[]{"breaking", "english"}) {
            for (JsonElement element : data().getAsJsonArray(feed)) {
                if (Data.s(element.getAsJsonObject(), "category").equals(category)) {
                    items.add(element.getAsJsonObject());
                }
            }
        }
        return items;
    }

    /** Pages in the order of flipboardLayouts, each with as many cells as its layout holds, filled from the feeds. */
    static String flipboardXml() {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (String feed : new String[]{"breaking", "english"}) {
            for (JsonElement element : data().getAsJsonArray(feed)) {
                items.add(element.getAsJsonObject());
            }
        }
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<flipboard>\n");
        int next = 0;
        for (JsonElement layoutElement : data().getAsJsonArray("flipboardLayouts")) {
            String layout = layoutElement.getAsString();
            b.append("<page>\n<layout>").append(layout).append("</layout>\n<item>\n");
            for (int cell = 0; cell < LAYOUT_CELLS[Integer.parseInt(layout)]; cell++) {
                JsonObject item = items.get(next++ % items.size());
                String image = imageUrl(Data.s(item, "image"));
                b.append("<cell>")
                        .append("<image>").append(Html.esc(image)).append("</image>")
                        .append("<title>").append(Html.esc(Html.strip(Data.s(item, "title")))).append("</title>")
                        .append("<description><![CDATA[").append(Data.s(item, "description")).append("]]></description>")
                        .append("<link>").append(Html.esc(articleUrl(Data.s(item, "id")))).append("</link>")
                        .append("<category>").append(Data.s(item, "category")).append("</category>")
                        .append("</cell>\n");
            }
            b.append("</item>\n</page>\n");
        }
        b.append("</flipboard>\n");
        return b.toString();
    }

    private static void portal(Req req) throws IOException {
        StringBuilder b = new StringBuilder("<ul>");
        for (JsonElement element : data().getAsJsonArray("breaking")) {
            JsonObject item = element.getAsJsonObject();
            b.append("<li>").append(Html.link(articleUrl(Data.s(item, "id")), Html.strip(Data.s(item, "title")))).append("</li>");
        }
        b.append("</ul>");
        req.html("News portal", b.toString());
    }
}
