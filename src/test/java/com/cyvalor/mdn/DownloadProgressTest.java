package com.cyvalor.mdn;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;

import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.mdn.downloadModule.GET;
import com.cyvalor.mdn.newspaper.Lots;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/** MainActivity's tracker: the percentage of each book being downloaded, broadcast to the store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadProgressTest.ShadowDownloadManagerWithBytes.class)
public class DownloadProgressTest {

    /** The host's download manager answers the bytes so far only through getLong; a device also through getInt. */
    @Implements(DownloadManager.class)
    public static class ShadowDownloadManagerWithBytes extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    return column == getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR) ? (int) getLong(column) : super.getInt(column);
                }
            };
        }
    }

    @Test
    public void trackerBroadcastsTheBooksPercentage() {
        ShellRun.forgetSingletons();
        final MainActivity main = ShellRun.startApp();
        final Map<String, Integer> progress = new ConcurrentHashMap<String, Integer>();
        main.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.put(intent.getStringExtra(MainActivity.UPDATE_PROGRESS_BOOK_ID),
                        intent.getIntExtra(MainActivity.UPDATE_CURRENT_PROGRESS, -2));
            }
        }, new IntentFilter(MainActivity.UPDATE_PROGRESS_RECEIVER));

        // a 2,000,000-byte book starts downloading as the store starts it: the book is kept, its
        // size row and its file's request are recorded, and the tracker is told
        String id = "A-7001";
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("title", "Tracked book");
        row.put("size", "2000000");
        row.put("userID", "GUEST");
        new DownloadedBookDB(main).getWritableDatabase().insert("downloadedBook", null, row);
        Bundle info = new Bundle();
        info.putString(Lots.BOOK_ID, id);
        info.putString(Lots.BOOK_SIZE, "2000000");
        Lots book = new Lots(info);
        DownloadingDB.getInstance(main).storeBookOnClick(book, 0, true);
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        ShellRun.useUpDownloadIdZero();
        long request = GET.doGET(main, ShellRun.DL, "2016-07-26", "/draft/" + id + "/Interactive_pdf/" + id + ".PDF");
        DownloadingDB.getInstance(main).storeBookOnClick(book, request, true);
        final ShadowDownloadManager.ShadowRequest file = Shadow.extract(((ShadowDownloadManager) Shadow.extract(manager)).getRequest(request));
        file.setStatus(DownloadManager.STATUS_RUNNING);
        file.setBytesSoFar(500000);
        main.sendBroadcast(new Intent(MainActivity.DOWNLOAD_PROGRESS_RECEIVER));

        ShellRun.waitFor("a quarter", new Callable<Boolean>() {
            public Boolean call() {
                return Integer.valueOf(25).equals(progress.get("A-7001"));
            }
        });
        file.setBytesSoFar(1000000);
        ShellRun.waitFor("a half", new Callable<Boolean>() {
            public Boolean call() {
                return Integer.valueOf(50).equals(progress.get("A-7001"));
            }
        });
        // a running download with no bytes yet reads as "waiting"
        file.setBytesSoFar(0);
        ShellRun.waitFor("waiting", new Callable<Boolean>() {
            public Boolean call() {
                return Integer.valueOf(-1).equals(progress.get("A-7001"));
            }
        });
        DownloadingDB.getInstance(main).removeBook(id);
    }
}
