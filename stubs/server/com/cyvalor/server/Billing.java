/*
 * Registers the billing pages under the api path; each finds the user by userid through
 * Members.byId. useToken needs a signed-in user and a date with at least one paper in
 * Catalogue.books; under the record's lock it succeeds free when that date is already bought, else
 * takes one token and records the date. Coupon and pay answer with a page that moves on via
 * Html.go to couponResult.php or status.php, which show the escaped message. Both plan pages list
 * site.json's plans, each Pay link carrying the plan's array index. autoRedirect adds userid to
 * url, or uses config.json's first login URL.
 */
package com.cyvalor.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;

/**
 * Billing stand-in, not rebuilt: no payment can succeed here. Tokens are 0, coupons and purchases
 * end on their fail pages, unless a test has set the user's "paid" flag or given it tokens.
 */
final class Billing {

    static void register(Router router) {
        String api = Data.path(Data.api());
        router.exact(api + "getToken.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                JsonObject o = new JsonObject();
                o.addProperty("token", String.valueOf(Members.tokens(Members.byId(req.p("userid")))));
                req.json(o);
            }
        });
        router.exact(api + "useToken.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(useToken(req.p("userid"), req.p("date")));
            }
        });
        router.exact(api + "coupon.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                coupon(req);
            }
        });
        router.exact(api + "couponResult.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.html(req.p("state"), "<p>" + Html.esc(req.p("message")) + "</p>");
            }
        });
        router.exact(api + "autoRedirect.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                autoRedirect(req);
            }
        });
        router.exact(api + "purchase.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                purchase(req);
            }
        });
        router.exact(api + "listofSubscription.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                purchase(req);
            }
        });
        router.exact(api + "pay.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                pay(req);
            }
        });
        router.exact(api + "status.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.html("Payment", "<p>" + Html.esc(req.p("message")) + "</p>");
            }
        });
    }

    static JsonObject useToken(String userID, String date) {
        Map<String, Object> record = Members.byId(userID);
        if (record == null) {
            return Members.answer("fail", "Please sign in first.");
        }
        LocalDate day;
        try {
            day = LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            return Members.answer("fail", "No paper was published on " + date + ".");
        }
        if (Catalogue.books(day, null).size() == 0) {
            return Members.answer("fail", "No paper was published on " + date + ".");
        }
        List<String> bought = Members.list(record, "bought");
        synchronized (record) {
            if (bought.contains(day.toString())) {
                return Members.answer("success", "You already own the papers of " + day + ".");
            }
            int tokens = Members.tokens(record);
            if (tokens <= 0) {
                return Members.answer("fail", "You have no token left.");
            }
            record.put("tokens", tokens - 1);
            bought.add(day.toString());
        }
        return Members.answer("success", "One token used for the papers of " + day + ".");
    }

    private static void coupon(Req req) throws IOException {
        Map<String, Object> record = Members.byId(req.p("userid"));
        String next;
        if (record == null) {
            next = fail("Please sign in first.");
        } else if (req.p("code").isEmpty()) {
            next = fail("Please enter a coupon code.");
        } else if (!Members.paid(record)) {
            next = fail("This coupon code is not valid.");
        } else {
            next = Data.api() + "couponResult.php?result=success&state=Success&message=" + Html.url("Coupon accepted.");
        }
        req.html("Coupon", Html.go(next));
    }

    private static String fail(String message) {
        return Data.api() + "couponResult.php?result=fail&state=Fail&message=" + Html.url(message);
    }

    private static void autoRedirect(Req req) throws IOException {
        Map<String, Object> record = Members.byId(req.p("userid"));
        String url = req.p("url");
        String next;
        if (record == null || url.isEmpty()) {
            next = Data.json("config.json").getAsJsonObject("base_setting").getAsJsonArray("sinchew_login_url").get(0).getAsString();
        } else {
            next = url + (url.contains("?") ? "&" : "?") + "userid=" + Html.url(Members.str(record, "userID"));
        }
        req.html("Please wait", Html.go(next));
    }

    private static void purchase(Req req) throws IOException {
        Map<String, Object> record = Members.byId(req.p("userid"));
        if (record == null) {
            req.html("Subscription plans", "<p>" + Html.link(Data.api() + "memberLogin.php", "Sign in") + " to buy.</p>");
            return;
        }
        String userID = Html.url(Members.str(record, "userID"));
        StringBuilder b = new StringBuilder();
        b.append("<p>Subscription: ").append(Members.paid(record) ? "active" : "none").append("</p>");
        String copyDate = req.p("copydate");
        if (!copyDate.isEmpty()) {
            b.append("<p>Papers of ").append(Html.esc(copyDate)).append("</p>");
        }
        b.append("<ul>");
        int i = 0;
        for (JsonElement element : Data.array("site.json", "plans")) {
            JsonObject plan = element.getAsJsonObject();
            b.append("<li>").append(Html.esc(Data.s(plan, "name"))).append(" - USD ").append(Html.esc(Data.s(plan, "price")))
                    .append(" ").append(Html.link(Data.api() + "pay.php?userid=" + userID + "&plan=" + i
                    + "&copydate=" + Html.url(copyDate), "Pay")).append("</li>");
            i++;
        }
        b.append("</ul>");
        req.html("Subscription plans", b.toString());
    }

    private static void pay(Req req) throws IOException {
        Map<String, Object> record = Members.byId(req.p("userid"));
        String next;
        if (Members.paid(record)) {
            next = Data.api() + "status.php?state=success&message=" + Html.url("Your subscription is active.");
        } else {
            next = Data.api() + "status.php?state=fail&message=" + Html.url("The payment could not be made.");
        }
        req.html("Payment", Html.go(next));
    }
}
