package com.cyvalor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends each request to the handler of its path. Exact paths first, then path prefixes in the
 * order registered (file trees, flipboard pages); anything else is 404. Paths are the same on
 * every host, except "/" (configuration on the backup host, a plain page elsewhere).
 */
final class Router implements HttpHandler {

    interface Handler {
        void handle(Req req) throws IOException;
    }

    private final Map<String, Handler> mExact = new LinkedHashMap<String, Handler>();
    private final Map<String, Handler> mPrefix = new LinkedHashMap<String, Handler>();

    Router() {
        Pages.register(this);
        Members.register(this);
        Billing.register(this);
        Catalogue.register(this);
        Favourites.register(this);
        News.register(this);
        Voting.register(this);
    }

    void exact(String path, Handler handler) {
        mExact.put(path, handler);
    }

    void prefix(String path, Handler handler) {
        mPrefix.put(path, handler);
    }

    /** Serves the paths under prefix from the data files under dir. */
    void files(final String prefix, final String dir) {
        prefix(prefix, new Handler() {
            @Override
            public void handle(Req req) throws IOException {
                req.file(dir + req.path.substring(prefix.length()));
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Req req = new Req(exchange);
        ((List<String>) ReplacementServer.state().get("requests")).add(exchange.getRequestMethod() + " "
                + req.path + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
        try {
            Handler handler = mExact.get(req.path);
            if (handler == null) {
                List<String> prefixes = new ArrayList<String>(mPrefix.keySet());
                for (String prefix : prefixes) {
                    if (req.path.startsWith(prefix)) {
                        handler = mPrefix.get(prefix);
                        break;
                    }
                }
            }
            if (handler == null) {
                req.notFound();
            } else {
                handler.handle(req);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            req.send(500, "text/plain; charset=utf-8", ("server error: " + e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }
}
