package com.cyvalor.server;

/** Plain HTML pages for the app's web screens. */
final class Html {

    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head>\n<body><h1>" + esc(title) + "</h1>\n"
                + body + "\n</body></html>\n";
    }

    /** A page that moves on to url at once (a script navigation, which WebViewClients see). */
    static String go(String url) {
        return "<p><a id=\"next\" href=\"" + esc(url) + "\">Continue</a></p>"
                + "<script>window.location.href = document.getElementById('next').href;</script>";
    }

    static String link(String url, String text) {
        return "<a href=\"" + esc(url) + "\">" + esc(text) + "</a>";
    }

    /** The text of an HTML fragment, its tags dropped. */
    static String strip(String html) {
        return html.replaceAll("<[^>]*>", "");
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String url(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }
}
