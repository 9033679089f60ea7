package com.cyvalor.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Replacement for the app's servers: one HTTP server on 127.0.0.1:80 that answers every host of
 * stubs/hosts from the data in stubs/server/data. Started once per JVM. The server and its live
 * state (users, devices, favourites, votes, push registrations) belong to the copy of this class
 * in the system class loader, so code in any other loader (a Robolectric sandbox) reaches the same
 * server and state through the static methods here. State holds JDK types only for that reason.
 */
public class ReplacementServer {

    public static final int PORT = 80;

    private static final Object LOCK = new Object();
    private static boolean sStarted;
    private static Map<String, Object> sState;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Replacement server on http://127.0.0.1:" + PORT + "/, data in " + Data.dir());
        synchronized (LOCK) {
            LOCK.wait();
        }
    }

    /** Starts the server unless it runs already in this JVM. */
    public static void start() {
        Class<?> owner = owner();
        if (owner != ReplacementServer.class) {
            call(owner, "start");
            return;
        }
        synchronized (LOCK) {
            if (sStarted) {
                return;
            }
            state();
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(
                        InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), PORT), 64);
                server.createContext("/", new Router());
                ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "replacement-server");
                        t.setDaemon(true);
                        return t;
                    }
                });
                server.setExecutor(executor);
                server.start();
            } catch (BindException e) {
                throw new IllegalStateException("port " + PORT + " is used by another process", e);
            } catch (IOException e) {
                throw new IllegalStateException("replacement server could not start", e);
            }
            sStarted = true;
        }
    }

    /** The live state shared by every class loader of this JVM. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> state() {
        Class<?> owner = owner();
        if (owner != ReplacementServer.class) {
            return (Map<String, Object>) call(owner, "state");
        }
        synchronized (LOCK) {
            if (sState == null) {
                Map<String, Object> state = new ConcurrentHashMap<String, Object>();
                state.put("users", Members.loadUsers());
                state.put("favourites", new ConcurrentHashMap<String, List<String>>());
                state.put("votes", new ConcurrentHashMap<String, String>());
                state.put("push", new CopyOnWriteArrayList<Map<String, String>>());
                state.put("requests", new CopyOnWriteArrayList<String>());
                state.put("maintenance", Boolean.FALSE);
                sState = state;
            }
            return sState;
        }
    }

    // ---- hooks for tests ----

    /** The live record of the user with this e-mail, or null. Tests may set "paid" and "tokens". */
    public static Map<String, Object> user(String email) {
        return Members.byEmail(email);
    }

    public static void setMaintenance(boolean maintenance) {
        state().put("maintenance", maintenance);
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> pushRegistrations() {
        return Collections.unmodifiableList((List<Map<String, String>>) state().get("push"));
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> votes() {
        return (Map<String, String>) state().get("votes");
    }

    public static List<String> favourites(String userID) {
        List<String> list = Favourites.of(userID, false);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        return new ArrayList<String>((List<String>) state().get("requests"));
    }

    public static String bookId(String date, String lotId) {
        return Catalogue.bookId(java.time.LocalDate.parse(date), lotId);
    }

    // ---- class loader plumbing ----

    private static Class<?> owner() {
        try {
            ClassLoader system = ClassLoader.getSystemClassLoader();
            return Class.forName(ReplacementServer.class.getName(), true, system);
        } catch (ClassNotFoundException e) {
            return ReplacementServer.class;
        } catch (LinkageError e) {
            return ReplacementServer.class;
        }
    }

    private static Object call(Class<?> owner, String name) {
        try {
            Method method = owner.getMethod(name);
            return method.invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("replacement server: " + name, e);
        }
    }
}
