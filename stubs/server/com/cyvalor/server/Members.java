package com.cyvalor.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Members: login by e-mail and password or by a social id, logout, the device check, forgotten
 * passwords, registration, profile and password pages. Users come from data/users.json plus
 * those registered while the server runs.
 */
final class Members {

    private static final int DEFAULT_MAX_DEVICES = 2;

    static void register(Router router) {
        String api = Data.path(Data.api());
        router.exact(api + "login.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(login(req));
            }
        });
        router.exact(api + "logout.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(logout(req));
            }
        });
        router.exact(api + "device.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(device(req));
            }
        });
        router.exact(api + "forgotPassword.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(forgotPassword(req.p("email")));
            }
        });
        router.exact(api + "register.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.json(registerUser(req));
            }
        });
        router.exact(api + "profile.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                profile(req, false);
            }
        });
        router.exact(api + "account.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                profile(req, true);
            }
        });
        router.exact(api + "changePassword.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                changePassword(req);
            }
        });
        router.exact(api + "memberLogin.php", new Router.Handler() {
            @Override
            public void handle(Req req) throws IOException {
                webLogin(req);
            }
        });
    }

    // ---- the user store ----

    static Map<String, Map<String, Object>> loadUsers() {
        Map<String, Map<String, Object>> users = new ConcurrentHashMap<String, Map<String, Object>>();
        for (JsonElement element : Data.array("users.json", "users")) {
            JsonObject u = element.getAsJsonObject();
            Map<String, Object> record = newRecord(Data.s(u, "userID"), Data.s(u, "email"), Data.s(u, "password"),
                    Data.s(u, "firstName"), Data.s(u, "lastName"), Data.s(u, "gender"),
                    Data.s(u, "fbId"), Data.s(u, "googleId"), "");
            if (u.has("maxDevices")) {
                record.put("maxDevices", u.get("maxDevices").getAsInt());
            }
            users.put(Data.s(u, "userID"), record);
        }
        return users;
    }

    private static Map<String, Object> newRecord(String userID, String email, String password, String firstName,
                                                 String lastName, String gender, String fbId, String googleId, String picture) {
        Map<String, Object> record = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
        record.put("userID", userID);
        record.put("email", email);
        record.put("password", password);
        record.put("firstName", firstName);
        record.put("lastName", lastName);
        record.put("gender", gender);
        record.put("fbId", fbId);
        record.put("googleId", googleId);
        record.put("picture", picture);
        record.put("maxDevices", DEFAULT_MAX_DEVICES);
        record.put("devices", new CopyOnWriteArrayList<String>());
        record.put("paid", Boolean.FALSE);
        record.put("tokens", 0);
        record.put("bought", new CopyOnWriteArrayList<String>());
        return record;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Map<String, Object>> users() {
        return (Map<String, Map<String, Object>>) ReplacementServer.state().get("users");
    }

    static Map<String, Object> byId(String userID) {
        return userID == null || userID.isEmpty() ? null : users().get(userID);
    }

    static Map<String, Object> byEmail(String email) {
        return find("email", email);
    }

    private static Map<String, Object> find(String key, String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        for (Map<String, Object> record : users().values()) {
            if (value.trim().equalsIgnoreCase(String.valueOf(record.get(key)))) {
                return record;
            }
        }
        return null;
    }

    static String str(Map<String, Object> record, String key) {
        Object value = record.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** Billing stand-in: only a test sets "paid". */
    static boolean paid(Map<String, Object> record) {
        return record != null && Boolean.TRUE.equals(record.get("paid"));
    }

    static int tokens(Map<String, Object> record) {
        Object value = record == null ? null : record.get("tokens");
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @SuppressWarnings("unchecked")
    static List<String> list(Map<String, Object> record, String key) {
        return (List<String>) record.get(key);
    }

    static JsonObject answer(String state, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject userAnswer(Map<String, Object> record, String message) {
        JsonObject o = answer("success", message);
        o.addProperty("firstName", str(record, "firstName"));
        o.addProperty("lastName", str(record, "lastName"));
        o.addProperty("userEmail", str(record, "email"));
        o.addProperty("gender", str(record, "gender"));
        o.addProperty("userID", str(record, "userID"));
        o.addProperty("copytoken", String.valueOf(tokens(record)));
        o.addProperty("subscription", paid(record) ? "true" : "false");
        return o;
    }

    // ---- endpoints ----

    static JsonObject login(Req req) {
        String fbId = req.p("fbid");
        String googleId = req.p("googleid");
        if (!fbId.isEmpty() || !googleId.isEmpty()) {
            Map<String, Object> record = !fbId.isEmpty() ? find("fbId", fbId) : find("googleId", googleId);
            if (record == null) {
                return answer("fail", "No account is linked to this " + (!fbId.isEmpty() ? "Facebook" : "Google+") + " id.");
            }
            return userAnswer(record, "Welcome back, " + str(record, "firstName") + ".");
        }
        String email = req.p("email");
        String password = req.p("password");
        if (email.isEmpty() || password.isEmpty()) {
            return answer("fail", "Please enter your e-mail and password.");
        }
        Map<String, Object> record = byEmail(email);
        if (record == null) {
            return answer("fail", "No account uses this e-mail.");
        }
        if (!str(record, "password").equals(password)) {
            return answer("fail", "Wrong password.");
        }
        return userAnswer(record, "Welcome back, " + str(record, "firstName") + ".");
    }

    static JsonObject logout(Req req) {
        Map<String, Object> record = byId(req.p("userid"));
        if (record == null || !str(record, "email").equalsIgnoreCase(req.p("email"))) {
            return answer("fail", "This member is not signed in.");
        }
        list(record, "devices").remove(req.p("deviceid"));
        return answer("success", "has logged out.");
    }

    static JsonObject device(Req req) {
        JsonObject o;
        Map<String, Object> record = byId(req.p("userid"));
        String deviceId = req.p("deviceid");
        if (record == null) {
            o = answer("fail", "Unknown member.");
        } else if (deviceId.isEmpty()) {
            o = answer("fail", "No device id.");
        } else if ("add".equals(req.p("action"))) {
            List<String> devices = list(record, "devices");
            synchronized (record) {
                devices.remove(deviceId);
                devices.add(deviceId);
                Object max = record.get("maxDevices");
                int limit = max instanceof Number ? ((Number) max).intValue() : DEFAULT_MAX_DEVICES;
                while (devices.size() > Math.max(1, limit)) {
                    devices.remove(0);
                }
            }
            o = answer("success", "Device added.");
        } else if ("check".equals(req.p("action"))) {
            o = list(record, "devices").contains(deviceId)
                    ? answer("success", "")
                    : answer("fail", "Your account was signed in on another device.");
        } else {
            o = answer("fail", "Unknown action.");
        }
        o.addProperty("maintenance", Boolean.TRUE.equals(ReplacementServer.state().get("maintenance")) ? "true" : "false");
        return o;
    }

    static JsonObject forgotPassword(String email) {
        if (email.isEmpty()) {
            return answer("Fail", "Please enter your e-mail.");
        }
        Map<String, Object> record = byEmail(email);
        if (record == null) {
            return answer("Fail", "No account uses this e-mail.");
        }
        return answer("Success", "A link to reset your password was sent to " + str(record, "email") + ".");
    }

    static JsonObject registerUser(Req req) {
        String first = req.p("firstname");
        String last = req.p("lastname");
        String email = req.p("email");
        String password = req.p("password");
        String fbId = req.p("fbid");
        String googleId = req.p("googleid");
        if (first.isEmpty() || last.isEmpty() || email.isEmpty()) {
            return answer("fail", "Please enter your first name, last name and e-mail.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return answer("fail", "This e-mail address is not valid.");
        }
        if (password.isEmpty() && fbId.isEmpty() && googleId.isEmpty()) {
            return answer("fail", "Please choose a password.");
        }
        synchronized (Members.class) {
            if (byEmail(email) != null) {
                return answer("fail", "This e-mail is already registered.");
            }
            if ((!fbId.isEmpty() && find("fbId", fbId) != null) || (!googleId.isEmpty() && find("googleId", googleId) != null)) {
                return answer("fail", "This social account is already linked to a member.");
            }
            int next = 1000;
            for (String id : users().keySet()) {
                try {
                    next = Math.max(next, Integer.parseInt(id));
                } catch (NumberFormatException e) {
                    // ids are numbers
                }
            }
            String userID = String.valueOf(next + 1);
            Map<String, Object> record = newRecord(userID, email, password, first, last, req.p("gender"),
                    fbId, googleId, req.p("picture"));
            users().put(userID, record);
            return userAnswer(record, "Welcome, " + first + ". Your account is ready.");
        }
    }

    private static void profile(Req req, boolean account) throws IOException {
        Map<String, Object> record = byId(req.p("userid"));
        if (record == null) {
            req.html("Member", "<p>Please sign in to see your account.</p>");
            return;
        }
        StringBuilder b = new StringBuilder();
        String api = Data.api();
        if (!account) {
            b.append("<p>").append(Html.esc(str(record, "firstName") + " " + str(record, "lastName"))).append("</p>");
            b.append("<p>E-mail: ").append(Html.esc(str(record, "email"))).append("</p>");
            b.append("<p>Gender: ").append(Html.esc(str(record, "gender"))).append("</p>");
            b.append("<p>Subscription: ").append(paid(record) ? "active" : "none").append("</p>");
        } else {
            b.append("<p>Tokens: ").append(tokens(record)).append("</p>");
            b.append("<p>Devices signed in: ").append(list(record, "devices").size()).append(" of ")
                    .append(Html.esc(str(record, "maxDevices"))).append("</p>");
            b.append("<p>Copies bought: ").append(Html.esc(list(record, "bought").toString())).append("</p>");
            b.append("<p>").append(Html.link(api + "listofSubscription.php?userid=" + Html.url(str(record, "userID")), "Subscription plans")).append("</p>");
            b.append("<p>").append(Html.link(api + "changePassword.php?email=" + Html.url(str(record, "email")), "Change password")).append("</p>");
        }
        req.html(account ? "My account" : "My profile", b.toString());
    }

    private static void changePassword(Req req) throws IOException {
        Map<String, Object> record = byEmail(req.p("email"));
        if (record == null) {
            req.html("Change password", "<p>No account uses this e-mail.</p>");
            return;
        }
        String message = "";
        if (req.has("old")) {
            if (!str(record, "password").equals(req.p("old"))) {
                message = "The current password is wrong.";
            } else if (req.p("new").length() < 6) {
                message = "The new password needs at least 6 characters.";
            } else {
                record.put("password", req.p("new"));
                req.html("Change password", "<p>Your password was changed.</p>");
                return;
            }
        }
        req.html("Change password", (message.isEmpty() ? "" : "<p class=\"error\">" + Html.esc(message) + "</p>")
                + "<form method=\"get\" action=\"changePassword.php\">"
                + "<input type=\"hidden\" name=\"email\" value=\"" + Html.esc(str(record, "email")) + "\">"
                + "<p>Current password <input type=\"password\" name=\"old\"></p>"
                + "<p>New password <input type=\"password\" name=\"new\"></p>"
                + "<p><input type=\"submit\" value=\"Change\"></p></form>");
    }

    private static void webLogin(Req req) throws IOException {
        if (req.has("email")) {
            JsonObject result = login(req);
            if ("success".equals(result.get("state").getAsString())) {
                req.html("Signed in", "<p>Welcome, " + Html.esc(result.get("firstName").getAsString()) + ".</p>"
                        + Html.link(Data.api() + "purchase.php?userid=" + Html.url(result.get("userID").getAsString()), "Subscription plans"));
                return;
            }
            req.html("Sign in", "<p class=\"error\">" + Html.esc(result.get("message").getAsString()) + "</p>" + loginForm());
            return;
        }
        req.html("Sign in", loginForm());
    }

    private static String loginForm() {
        return "<form method=\"get\" action=\"memberLogin.php\">"
                + "<p>E-mail <input type=\"email\" name=\"email\"></p>"
                + "<p>Password <input type=\"password\" name=\"password\"></p>"
                + "<p><input type=\"submit\" value=\"Sign in\"></p></form>";
    }
}
