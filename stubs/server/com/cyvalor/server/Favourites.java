package com.cyvalor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Favourite pages per user, kept as "<book id>:<page>" entries. */
final class Favourites {

    static void register(Router router) {
        String api = Data.path(Data.api());
        router.exact(api + "addFavorite.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(change(req, true));
            }
        });
        router.exact(api + "delFavorite.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(change(req, false));
            }
        });
        router.exact(Data.path(Data.store()) + "getFavorite.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(list(req.p("userid")));
            }
        });
    }

    @SuppressWarnings("unchecked")
    static List<String> of(String userID, boolean create) {
        Map<String, List<String>> all = (Map<String, List<String>>) ReplacementServer.state().get("favourites");
        List<String> list = all.get(userID);
        if (list == null && create) {
            synchronized (all) {
                list = all.get(userID);
                if (list == null) {
                    list = new CopyOnWriteArrayList<String>();
                    all.put(userID, list);
                }
            }
        }
        return list;
    }

    private static JsonObject change(Req req, boolean add) {
        Map<String, Object> user = Members.byId(req.p("userid"));
        if (user == null) {
            return Members.answer("fail", "Please sign in first.");
        }
        String[] ids = req.p("id").split(",");
        String[] pages = req.p("page").split(",");
        if (req.p("id").isEmpty() || ids.length != pages.length) {
            return Members.answer("fail", "Each book needs one page.");
        }
        String[] entries = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            Catalogue.Book book = Catalogue.book(ids[i].trim());
            int page = Catalogue.page(book, pages[i], 0);
            if (page == 0) {
                return Members.answer("fail", "No such page: " + ids[i].trim() + " / " + pages[i].trim() + ".");
            }
            entries[i] = book.id + ":" + page;
        }
        List<String> list = of(Members.str(user, "userID"), true);
        synchronized (list) {
            for (String entry : entries) {
                if (add && !list.contains(entry)) {
                    list.add(entry);
                } else if (!add) {
                    list.remove(entry);
                }
            }
        }
        return Members.answer("Success", add ? "Added to favourites." : "Removed from favourites.");
    }

    private static JsonObject list(String userID) {
        if (Members.byId(userID) == null) {
            return Members.answer("fail", "Please sign in first.");
        }
        List<String> list = of(userID, false);
        JsonArray result = new JsonArray();
        if (list != null) {
            for (String entry : list) {
                String[] parts = entry.split(":");
                Catalogue.Book book = Catalogue.book(parts[0]);
                if (book != null) {
                    JsonObject o = Catalogue.bookJson(book);
                    o.addProperty("page", parts[1]);
                    result.add(o);
                }
            }
        }
        return Data.withVersion("result", result);
    }
}
