/*
 * Answers the store, file-list, file, search, share and reader requests from Data.json's
 * catalogue.json. A lot is published on a date from its edition's "from" day up to today whose
 * weekday digit, Monday 1 to Sunday 7, is in the lot's "days"; book(id) reverses the id, so 91 is
 * lot 1 on 2000-01-10, and checks this again. files keeps only the draft paths whose data file
 * exists, with pages counted from page1.jpg until one is missing. store marks editions subscribed
 * when the user has paid or bought that day, and search walks back from to, numbering matching
 * pages.
 */
package com.cyvalor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The e-paper catalogue: the store for a user and a date, file lists and files of a book, search,
 * the lunar date and the share answer. A book is one lot of data/catalogue.json on one date; its
 * id is (days since 2000-01-01) * 10 + the lot number, and its files are those in data/books/<lot>.
 */
final class Catalogue {

    static final LocalDate EPOCH = LocalDate.of(2000, 1, 1);

    static final class Book {
        String id;
        LocalDate date;
        JsonObject lot;
        JsonObject edition;
    }

    static void register(Router router) {
        String api = Data.path(Data.api());
        String store = Data.path(Data.store());
        final String download = Data.path(Data.download());
        router.exact(store + "store.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(store(req.p("userid"), req.p("date")));
            }
        });
        Router.Handler fileList = new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                fileList(req);
            }
        };
        router.exact(store + "fileList.php", fileList);
        router.exact(download + "fileList.php", fileList);
        router.prefix(download + "draft/", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                bookFile(req, req.path.substring((download + "draft/").length()));
            }
        });
        router.exact(api + "searchlist.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(sectionList());
            }
        });
        router.exact(api + "search.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(search(req));
            }
        });
        router.exact(api + "chineseCal.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(Lunar.answer(req.p("year"), req.p("month"), req.p("day")));
            }
        });
        router.exact(api + "socialShare.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(share(req.p("id"), req.p("page")));
            }
        });
        router.exact(api + "read.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                readPage(req);
            }
        });
    }

    // ---- the model ----

    private static JsonObject data() {
        return Data.json("catalogue.json");
    }

    static String bookId(LocalDate date, String lotId) {
        return String.valueOf(ChronoUnit.DAYS.between(EPOCH, date) * 10 + Integer.parseInt(lotId));
    }

    static boolean published(JsonObject lot, LocalDate date) {
        JsonObject section = Data.find(data().getAsJsonArray("sections"), "id", Data.s(lot, "section"));
        JsonObject edition = Data.find(data().getAsJsonArray("editions"), "id", Data.s(section, "edition"));
        return !date.isBefore(LocalDate.parse(Data.s(edition, "from")))
                && !date.isAfter(LocalDate.now())
                && Data.s(lot, "days").contains(String.valueOf(date.getDayOfWeek().getValue()));
    }

    private static Book book(JsonObject lot, LocalDate date) {
        Book b = new Book();
        b.id = bookId(date, Data.s(lot, "id"));
        b.date = date;
        b.lot = lot;
        JsonObject section = Data.find(data().getAsJsonArray("sections"), "id", Data.s(lot, "section"));
        b.edition = Data.find(data().getAsJsonArray("editions"), "id", Data.s(section, "edition"));
        return b;
    }

    /** The published books of a date, in lot order; sectionId null or "" or "0" for all. */
    static List<Book> books(LocalDate date, String sectionId) {
        List<Book> books = new ArrayList<Book>();
        for (JsonElement element : data().getAsJsonArray("lots")) {
            JsonObject lot = element.getAsJsonObject();
            if (sectionId != null && !sectionId.isEmpty() && !sectionId.equals("0") && !sectionId.equals(Data.s(lot, "section"))) {
                continue;
            }
            if (published(lot, date)) {
                books.add(book(lot, date));
            }
        }
        return books;
    }

    /** The published book with this id, or null. */
    static Book book(String id) {
        long number;
        try {
            number = Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        JsonObject lot = Data.find(data().getAsJsonArray("lots"), "id", String.valueOf(number % 10));
        if (lot == null || number < 0) {
            return null;
        }
        LocalDate date = EPOCH.plusDays(number / 10);
        return published(lot, date) ? book(lot, date) : null;
    }

    /** The lot whose files serve this id: a book's lot, or the storage test file's. */
    private static String filesLot(String id) {
        Book b = book(id);
        if (b != null) {
            return Data.s(b.lot, "id");
        }
        JsonObject test = data().getAsJsonObject("storageTestBook");
        return test != null && Data.s(test, "id").equals(id) ? Data.s(test, "lot") : null;
    }

    static int pageCount(String lotId) {
        int n = 0;
        while (Data.file("books/" + lotId + "/page" + (n + 1) + ".jpg") != null) {
            n++;
        }
        return n;
    }

    /** Pairs of (path under draft/<id>/, data file) making up the full or preview copy. */
    static List<String[]> files(String id, String lotId, boolean preview) {
        List<String[]> files = new ArrayList<String[]>();
        String dir = "books/" + lotId + "/";
        if (preview) {
            files.add(new String[]{"preview/" + id + ".PDF", dir + "preview.pdf"});
        } else {
            files.add(new String[]{"Interactive_pdf/" + id + ".PDF", dir + "book.pdf"});
        }
        files.add(new String[]{"thumb/" + id + ".jpg", dir + "thumb.jpg"});
        if (!preview) {
            for (int page = 1; page <= pageCount(lotId); page++) {
                files.add(new String[]{"pages/large/" + page + ".JPG", dir + "page" + page + ".jpg"});
            }
        }
        List<String[]> present = new ArrayList<String[]>();
        for (String[] file : files) {
            if (Data.file(file[1]) != null) {
                present.add(file);
            }
        }
        return present;
    }

    private static long size(List<String[]> files) {
        long size = 0;
        for (String[] file : files) {
            File f = Data.file(file[1]);
            size += f == null ? 0 : f.length();
        }
        return size;
    }

    static boolean subscribed(Map<String, Object> user, LocalDate date) {
        return Members.paid(user) || (user != null && Members.list(user, "bought").contains(date.toString()));
    }

    static JsonObject bookJson(Book b) {
        String lotId = Data.s(b.lot, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("sku_id", Data.s(b.lot, "sku") + "-" + b.date.toString().replace("-", ""));
        o.addProperty("title", Data.s(b.lot, "name"));
        o.addProperty("thumbnail", "draft/" + b.id + "/thumb/" + b.id + ".jpg");
        o.addProperty("cover", "draft/" + b.id + "/pages/large/1.JPG");
        o.addProperty("item_date", b.date.toString());
        o.addProperty("date", b.date.toString());
        o.addProperty("updated", b.date + " 05:00:00");
        o.addProperty("price", Data.s(b.lot, "price"));
        o.addProperty("status", "1");
        o.addProperty("issues", "No. " + (ChronoUnit.DAYS.between(LocalDate.parse(Data.s(b.edition, "from")), b.date) + 1));
        o.addProperty("desc", Data.s(b.lot, "desc"));
        o.addProperty("content", Data.s(b.edition, "name"));
        o.addProperty("size", String.valueOf(size(files(b.id, lotId, false))));
        o.addProperty("preview_size", String.valueOf(size(files(b.id, lotId, true))));
        o.addProperty("arrangeid", lotId);
        o.addProperty("edicategory_id", Data.s(b.edition, "id"));
        o.addProperty("lotcategory_id", lotId);
        return o;
    }

    // ---- endpoints ----

    static JsonObject store(String userID, String date) {
        Map<String, Object> user = Members.byId(userID);
        JsonObject o = new JsonObject();
        JsonArray books = new JsonArray();
        LocalDate day = null;
        try {
            day = LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            o.addProperty("message", "Invalid date " + date + ".");
        }
        if (day != null) {
            for (Book b : books(day, null)) {
                books.add(bookJson(b));
            }
        }
        o.add("books", books);
        JsonArray lots = new JsonArray();
        for (JsonElement element : data().getAsJsonArray("lots")) {
            JsonObject lot = element.getAsJsonObject();
            JsonObject section = Data.find(data().getAsJsonArray("sections"), "id", Data.s(lot, "section"));
            JsonObject l = new JsonObject();
            l.addProperty("id", Data.s(lot, "id"));
            l.addProperty("name", Data.s(lot, "name"));
            l.addProperty("translate", Data.s(lot, "translate"));
            l.addProperty("parentCat", Data.s(section, "name"));
            l.addProperty("sku", Data.s(lot, "sku"));
            l.addProperty("night", Data.s(lot, "night"));
            l.addProperty("parentcat_id", Data.s(lot, "section"));
            lots.add(l);
        }
        o.add("LotCategory", lots);
        JsonArray sections = new JsonArray();
        for (JsonElement element : data().getAsJsonArray("sections")) {
            JsonObject section = element.getAsJsonObject();
            JsonObject edition = Data.find(data().getAsJsonArray("editions"), "id", Data.s(section, "edition"));
            JsonObject s = new JsonObject();
            s.addProperty("id", Data.s(section, "id"));
            s.addProperty("name", Data.s(section, "name"));
            s.addProperty("translate", Data.s(section, "translate"));
            s.addProperty("parentCat", Data.s(edition, "name"));
            s.addProperty("parentcat_id", Data.s(section, "edition"));
            sections.add(s);
        }
        o.add("SectionCategory", sections);
        JsonArray editions = new JsonArray();
        boolean subscribed = day != null && subscribed(user, day);
        for (JsonElement element : data().getAsJsonArray("editions")) {
            JsonObject edition = element.getAsJsonObject();
            JsonObject cat = Data.find(data().getAsJsonArray("mobileCat"), "id", Data.s(edition, "mobileCat"));
            JsonObject e = new JsonObject();
            e.addProperty("id", Data.s(edition, "id"));
            e.addProperty("name", Data.s(edition, "name"));
            e.addProperty("translate", Data.s(edition, "translate"));
            e.addProperty("parentCat", Data.s(cat, "name"));
            e.addProperty("parentcat_id", Data.s(edition, "mobileCat"));
            e.addProperty("subscription", subscribed ? "true" : "false");
            e.addProperty("isnation", Data.s(edition, "isnation"));
            e.addProperty("night", Data.s(edition, "night"));
            e.addProperty("mobileCat", Data.s(edition, "mobileCat"));
            editions.add(e);
        }
        o.add("EditionCategory", editions);
        o.add("mobileCat", data().getAsJsonArray("mobileCat").deepCopy());
        JsonObject version = new JsonObject();
        version.addProperty("current", Integer.toHexString(o.toString().hashCode()));
        o.add("version", version);
        return o;
    }

    private static void fileList(Req req) throws IOException {
        String id = req.p("id");
        String lotId = filesLot(id);
        if (lotId == null) {
            req.notFound();
            return;
        }
        boolean preview = "true".equalsIgnoreCase(req.p("preview"));
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        b.append("<filelist book=\"").append(Html.esc(id)).append("\" preview=\"").append(preview).append("\">\n");
        b.append("<files folder=\"/draft/").append(Html.esc(id)).append("/\">\n");
        for (String[] file : files(id, lotId, preview)) {
            b.append("<file src=\"").append(Html.esc(file[0])).append("\" size=\"").append(Data.file(file[1]).length()).append("\"/>\n");
        }
        b.append("</files>\n</filelist>\n");
        req.xml(b.toString());
    }

    private static void bookFile(Req req, String rest) throws IOException {
        int slash = rest.indexOf('/');
        String id = slash < 0 ? rest : rest.substring(0, slash);
        String lotId = filesLot(id);
        if (lotId != null && slash > 0) {
            String name = rest.substring(slash + 1);
            for (boolean preview : new boolean[]{false, true}) {
                for (String[] file : files(id, lotId, preview)) {
                    if (file[0].equals(name)) {
                        req.file(file[1]);
                        return;
                    }
                }
            }
        }
        req.notFound();
    }

    private static JsonObject sectionList() {
        JsonArray result = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("id", "0");
        all.addProperty("name", "All sections");
        result.add(all);
        for (JsonElement element : data().getAsJsonArray("sections")) {
            JsonObject s = new JsonObject();
            s.addProperty("id", Data.s(element.getAsJsonObject(), "id"));
            s.addProperty("name", Data.s(element.getAsJsonObject(), "name"));
            result.add(s);
        }
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    /**
     * The page of book b that text names, or 0 when b is null or has no such page. Text that is
     * not a number stands for page missing.
     */
    static int page(Book b, String text, int missing) {
        int page;
        try {
            page = Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            page = missing;
        }
        return b == null || page < 1 || page > pageCount(Data.s(b.lot, "id")) ? 0 : page;
    }

    static String pageText(JsonObject lot, int page) {
        JsonArray pages = lot.getAsJsonArray("pages");
        return page >= 1 && page <= pages.size() ? pages.get(page - 1).getAsString() : "";
    }

    private static JsonObject search(Req req) {
        JsonArray result = new JsonArray();
        JsonObject o = new JsonObject();
        o.add("result", result);
        String keyword = req.p("keyword").toLowerCase(Locale.ROOT);
        LocalDate from;
        LocalDate to;
        int start;
        int end;
        try {
            from = LocalDate.parse(req.p("from"));
            to = LocalDate.parse(req.p("to"));
            start = Integer.parseInt(req.p("start"));
            end = Integer.parseInt(req.p("end"));
        } catch (RuntimeException e) {
            o.addProperty("message", "Invalid search.");
            return o;
        }
        if (keyword.isEmpty()) {
            return o;
        }
        if (to.isAfter(LocalDate.now())) {
            to = LocalDate.now();
        }
        if (from.isBefore(EPOCH)) {
            from = EPOCH;
        }
        Map<String, Object> user = Members.byId(req.p("userid"));
        String download = Data.download();
        // rows are numbered from 1; a start other than 1 is the count the client already holds
        int first = start <= 1 ? 1 : start + 1;
        int row = 0;
        for (LocalDate day = to; !day.isBefore(from) && row < end; day = day.minusDays(1)) {
            for (Book b : books(day, req.p("section"))) {
                String title = Data.s(b.lot, "name");
                for (int page = 1; page <= b.lot.getAsJsonArray("pages").size(); page++) {
                    String text = pageText(b.lot, page);
                    boolean match = text.toLowerCase(Locale.ROOT).contains(keyword)
                            || (page == 1 && title.toLowerCase(Locale.ROOT).contains(keyword));
                    if (!match) {
                        continue;
                    }
                    row++;
                    if (row < first || row > end) {
                        continue;
                    }
                    JsonObject r = new JsonObject();
                    r.addProperty("mag_id", b.id);
                    r.addProperty("mag_name", title);
                    r.addProperty("mag_image", download + "draft/" + b.id + "/pages/large/" + page + ".JPG");
                    r.addProperty("mag_thumbnail", download + "draft/" + b.id + "/thumb/" + b.id + ".jpg");
                    r.addProperty("mag_date", b.date.toString());
                    r.addProperty("page", String.valueOf(page));
                    r.addProperty("content", text);
                    r.addProperty("subscription", subscribed(user, b.date) ? "true" : "false");
                    result.add(r);
                }
            }
        }
        return o;
    }

    private static JsonObject share(String id, String page) {
        Book b = book(id);
        int p = page(b, page, 0);
        if (p == 0) {
            return Members.answer("fail", "No such page.");
        }
        JsonObject o = new JsonObject();
        o.addProperty("webapp", Data.api() + "read.php?id=" + b.id + "&page=" + p);
        o.addProperty("img", Data.download() + "draft/" + b.id + "/pages/large/" + p + ".JPG");
        return o;
    }

    private static void readPage(Req req) throws IOException {
        Book b = book(req.p("id"));
        int page = page(b, req.p("page"), 1);
        if (page == 0) {
            req.notFound();
            return;
        }
        req.html(Data.s(b.lot, "name") + " " + b.date + ", page " + page,
                "<p><img src=\"" + Html.esc(Data.download() + "draft/" + b.id + "/pages/large/" + page + ".JPG") + "\" alt=\"page\"></p>"
                        + "<p>" + Html.esc(pageText(b.lot, page)) + "</p>");
    }
}
