package com.cyvalor.mdn.downloadModule;

import static com.cyvalor.mdn.ShellRun.API;
import static com.cyvalor.mdn.ShellRun.DL;
import static com.cyvalor.mdn.ShellRun.downloadIds;
import static com.cyvalor.mdn.ShellRun.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;

import com.cyvalor.jsonDownloader.XmlDownloader;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;
import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.mdn.membership.LoginUser;
import com.cyvalor.mdn.newspaper.CatogorySorter;
import com.cyvalor.mdn.newspaper.Lots;
import com.cyvalor.mdn.store.ExpandableHeightGridView;
import com.cyvalor.server.ReplacementServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test driver for downloads (area D): a signed-in user's catalogue and books as the store hands
 * them to the download work, and the host running the services the app starts.
 */
public final class DownloadRun {

    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /** Every start intent the app sent to a service, in order. */
    public final List<Intent> started = new ArrayList<>();
    public final Application app = ShellRun.app();
    public final String userID;

    /** A new install with the server's configuration stored, the user signed in, 1 GB free. */
    public DownloadRun(String userID) {
        this.userID = userID;
        ReplacementServer.start();
        ShellRun.forgetSingletons();
        ShellRun.storeConfiguration();
        new LoginUser(app).setUserID(userID);
        setFreeSpace(1024);
        ShellRun.useUpDownloadIdZero();
    }

    public void setFreeSpace(int megabytes) {
        int blocks = megabytes * 256;
        ShadowStatFs.registerStats(storage(), blocks * 2, blocks, blocks);
    }

    public File storage() {
        return app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    public JSONObject catalogueJson(String date) {
        return (JSONObject) ShellRun.fetchJson(API + "store/store.php?userid=" + userID + "&date=" + date);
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
        long[] ids = downloadIds();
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

    /** Runs the services the app started (see {@link ShellRun#runStartedServices}), keeping their intents. */
    public void runStartedServices() {
        started.addAll(ShellRun.runStartedServices(running));
    }

    /** The running instance of a service the app started, or null. */
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = running.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }
}
