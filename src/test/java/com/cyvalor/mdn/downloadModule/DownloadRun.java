package com.cyvalor.mdn.downloadModule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.database.Cursor;
import android.view.View;

import com.cyvalor.jsonDownloader.XmlDownloader;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.mdn.database.ProcessingPDF;
import com.cyvalor.mdn.membership.LoginUser;
import com.cyvalor.mdn.newspaper.CatogorySorter;
import com.cyvalor.mdn.newspaper.Lots;
import com.cyvalor.mdn.store.ExpandableHeightGridView;
import com.cyvalor.server.ReplacementServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Test driver for area D: the server configuration, a signed-in user, and the host's part of a
 * download (services started by the app, DownloadManager fetching files and reporting completion).
 */
public final class DownloadRun {

    public static final String DL = "http://news-api.example/files/mobimax/";
    private static final String API = "http://news-api.example/api/mdn/";

    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /** Every start intent the app sent to a service, in order. */
    public final List<Intent> started = new ArrayList<>();
    public final Application app = RuntimeEnvironment.getApplication();
    public final String userID;

    /** The server's base_setting as the launcher stores it, the user signed in, 1 GB free. */
    public DownloadRun(String userID) {
        this.userID = userID;
        ReplacementServer.start();
        // The database helpers and the processing list are process-wide singletons.
        ReflectionHelpers.setStaticField(DownloadingDB.class, "db", null);
        ReflectionHelpers.setStaticField(DownloadedBookDB.class, "db", null);
        ReflectionHelpers.setStaticField(ProcessingPDF.class, "processingPDFList", null);
        app.getSharedPreferences("baseURL_SP", Context.MODE_PRIVATE).edit()
                .putString("base_url", API).putString("staging_url", API).putString("api_url", "")
                .putString("store_url", "store/").putString("download_url", DL).commit();
        new LoginUser(app).setUserID(userID);
        setFreeSpace(1024);
        // A device's DownloadManager numbers its downloads from 1; id 0 is the app's book marker.
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.remove(dm.enqueue(new DownloadManager.Request(Uri.parse(DL))));
    }

    public void setFreeSpace(int megabytes) {
        int blocks = megabytes * 256;
        ShadowStatFs.registerStats(storage(), blocks * 2, blocks, blocks);
    }

    public File storage() {
        return app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /** Idles the main looper until the condition holds, letting background work run. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public JSONObject catalogueJson(String date) throws Exception {
        return new JSONObject(new String(fetch(API + "store/store.php?userid=" + userID + "&date=" + date), "UTF-8"));
    }

    /** The day's catalogue for the user, parsed by the app's model. */
    public CatogorySorter catalogue(String date) throws Exception {
        return new CatogorySorter(catalogueJson(date));
    }

    /** The file list as the store asks for it. */
    public HashMap<String, ArrayList<String>> fileList(String bookId) {
        final ArrayList<HashMap<String, ArrayList<String>>> result = new ArrayList<>();
        XmlDownloader xml = new XmlDownloader();
        xml.setXmlDownloaderCallBack(new XmlDownloader.XmlDownloaderCallBack() {
            public void onFinshDownload(HashMap<String, ArrayList<String>> data) {
                result.add(data);
            }
        });
        xml.execute(String.format(API + "store/" + app.getString(R.string.url_requestdownloadXML), bookId, "false"));
        waitFor("the file list", new Callable<Boolean>() {
            public Boolean call() {
                return !result.isEmpty();
            }
        });
        return result.get(0);
    }

    /** What the store does when the reader taps "download": marker row, service start, library row. */
    public Intent startDownload(Lots book) {
        HashMap<String, ArrayList<String>> list = fileList(book.getID());
        DownloadingDB.getInstance(app).storeBookOnClick(book, 0L, true);
        Intent intent = new Intent(app, DownloadFileService.class)
                .putExtra("dlURL", DL)
                .putStringArrayListExtra("mUrls", list.get("file"))
                .putExtra("folder", list.get("folder").get(0))
                .putExtra("releaseDate", book.getReleaseDate())
                .putExtra("bundle", book.getLotsBundle());
        app.startService(intent);
        DownloadedBookDB.getInstance(app).updateBook(book, true, userID);
        return intent;
    }

    /** A book whose only file is its PDF, queued as DownloadFileService queues a file. */
    public long pdfDownload(String date, String lot) throws Exception {
        Lots book = book(catalogue(date), ReplacementServer.bookId(date, lot));
        DownloadingDB.getInstance(app).storeBookOnClick(book, 0L, true);
        DownloadedBookDB.getInstance(app).updateBook(book, true, userID);
        GET.doGET(app, DL, date + "/", "/draft/" + book.getID() + "/Interactive_pdf/" + book.getID() + ".PDF", book.getLotsBundle(), 1);
        long[] ids = requestIds();
        return ids[ids.length - 1];
    }

    /** The library opens a downloaded book: the store's code decrypts it and starts the reader. */
    public Intent openInReader(String bookId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExpandableHeightGridView grid = new ExpandableHeightGridView(host);
        Cursor row = DownloadedBookDB.getInstance(app).getBook(bookId);
        row.moveToFirst();
        assertTrue(grid.new NewsPaperGridViewEventCallBack() {
            public void startDownloadPDF(Lots b, View cell) {}
            public void openPDF(Lots b, View cell) {}
            public void purchasePDF(Lots b, View cell) {}
            public void DownloadingPDF(Lots b, View cell) {}
            public void cancelDownloadPDF(Lots b, View cell) {}
        }.openMuPDF(new Lots(row), true));
        return shadowOf(host).getNextStartedActivity();
    }

    public static Lots book(CatogorySorter catalogue, String id) {
        for (Lots lots : catalogue.getLots()) {
            if (lots.getID().equals(id)) {
                return lots;
            }
        }
        throw new AssertionError("no book " + id);
    }

    /** Runs the services the app started, as the system does: one instance until it stops itself. */
    public int runStartedServices() {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent);
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                running.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++count);
        }
        return count;
    }

    /** The running instance of a service the app started, or null. */
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = running.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    public ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * The DownloadManager's part for one request: fetches its URI into its destination, marks it
     * successful and broadcasts DOWNLOAD_COMPLETE, then waits until DownloadFinish has handled it.
     */
    public void complete(final long id) throws Exception {
        DownloadManager.Request request = downloads().getRequest(id);
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        File file = new File(shadow.getDestination().getPath());
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(fetch(shadow.getUri().toString()));
        out.close();
        shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        broadcastComplete(id);
    }

    public void broadcastComplete(final long id) {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor("DownloadFinish to handle download " + id, new Callable<Boolean>() {
            public Boolean call() {
                return DownloadingDB.getInstance(app).getBookByDownloadId(id) == null;
            }
        });
    }

    /** Ids of the requests the DownloadManager holds, oldest first. */
    public long[] requestIds() {
        int count = downloads().getRequestCount();
        long[] ids = new long[count];
        for (long id = 1, found = 0; found < count; id++) {
            if (downloads().getRequest(id) != null) {
                ids[(int) found++] = id;
            }
        }
        return ids;
    }
}
