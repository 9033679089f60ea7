package com.cyvalor.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request: its path (double slashes collapsed), host, query parameters, and the answers. */
final class Req {

    final HttpExchange exchange;
    final String path;
    final String host;
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private boolean mSent;

    Req(HttpExchange exchange) {
        this.exchange = exchange;
        String rawPath = exchange.getRequestURI().getRawPath();
        path = decode((rawPath == null ? "/" : rawPath).replace("+", "%2B")).replaceAll("/{2,}", "/");
        String h = exchange.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                if (!mParams.containsKey(key)) {
                    mParams.put(key, value);
                }
            }
        }
    }

    /** The query parameter, trimmed, or "" when absent. */
    String p(String name) {
        String value = mParams.get(name);
        return value == null ? "" : value.trim();
    }

    boolean has(String name) {
        return mParams.containsKey(name);
    }

    void json(JsonElement element) throws IOException {
        send(200, "application/json; charset=utf-8", element.toString().getBytes("UTF-8"));
    }

    void xml(String text) throws IOException {
        send(200, "text/xml; charset=utf-8", text.getBytes("UTF-8"));
    }

    void html(String title, String body) throws IOException {
        send(200, "text/html; charset=utf-8", Html.page(title, body).getBytes("UTF-8"));
    }

    void file(String relative) throws IOException {
        byte[] bytes = Data.bytes(relative);
        if (bytes == null) {
            notFound();
            return;
        }
        String lower = relative.toLowerCase();
        String type = lower.endsWith(".pdf") ? "application/pdf"
                : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        send(200, type, bytes);
    }

    void notFound() throws IOException {
        send(404, "text/html; charset=utf-8", Html.page("Not found", "<p>" + Html.esc(path) + " is not on this server.</p>").getBytes("UTF-8"));
    }

    void send(int status, String type, byte[] body) throws IOException {
        if (mSent) {
            return;
        }
        mSent = true;
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
