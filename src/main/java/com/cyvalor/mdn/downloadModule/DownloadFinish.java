/*
 * Handles DownloadManager completion broadcasts for downloads tracked in DownloadingDB, doing all
 * work on a separate thread. A successful PDF is marked as under processing and moved with
 * ExternalStorageHelper. The FileMoving callback then encrypts it into a ".sc" file and clears the
 * mark. The download id's row is removed, and when the book's last row remains the book is
 * dropped, an "updateStore" broadcast is sent and AddDownloadItemTask runs. A failed download is
 * re-enqueued under a new id unless another tracked download of the same URL is still pending,
 * running, paused or done. The "download_log_enable" preference adds logcat dumps along the way.
 */
package com.cyvalor.mdn.downloadModule;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.mdn.database.ProcessingPDF;
import com.cyvalor.mdn.membership.LoginUser;
import com.cyvalor.mdn.newspaper.Lots;
import com.flurry.android.FlurryAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class DownloadFinish extends BroadcastReceiver{
private static final String TAG = "DownloadFinish";
@Override
public void onReceive(final Context context, final Intent intent) {

	// onReceive returns at once; the database queries, file moves and encryption run on a plain
	// thread that the receiver does not wait for.
	new Thread(new Runnable()
	{
		@Override
		public void run() {
	
			Bundle extras = intent.getExtras();
			
			// The DownloadManager id of the finished download; it is the key used to find the
			// tracking row in DownloadingDB.
			long downloaded_id = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
			
			Log.v(TAG, "recv DOWNLOAD_COMPLETE event. DownloadId="+ downloaded_id);
			
			DownloadingDB downloadingDb = DownloadingDB.getInstance(context);
			Cursor downloadingDbcursor = downloadingDb.getBookByDownloadId(downloaded_id);
			// Only downloads with a tracking row are handled; any other completed download is
			// ignored and its cursor is just closed.
			if (downloadingDbcursor != null && downloadingDbcursor.moveToFirst()) {
				Log.v(TAG, "Download id found in DownloadingDB");
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloaded_id);
				DownloadManager m = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				Cursor c = m.query(query);
				if (c != null && c.moveToFirst()) {
					// The status is read from the DownloadManager's own record, because a
					// completion broadcast is also sent for failed downloads.
					int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
					if(status == DownloadManager.STATUS_SUCCESSFUL) {
						String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						Log.v(TAG, "DOWNLOAD status successful " + filePath);

                        // Read from the same preferences file ExternalStorageHelper uses; when the
                        // key is absent it defaults to false, so no log is written.
                        boolean generateDownloadLog = context.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE,
                                Context.MODE_PRIVATE).getBoolean("download_log_enable", false);

                        if(MimeTypeMap.getFileExtensionFromUrl(filePath).toLowerCase().endsWith("pdf")) {
                            String bookID = downloadingDbcursor.getString(downloadingDbcursor.getColumnIndex("id"));
                            if (filePath.contains(bookID + ".PDF")) {
                                // Marks the book as being processed before the move starts. The
                                // mark is cleared in the move callback, in the catch below, or
                                // when the book's last file finishes.
                                ProcessingPDF.insertPDFUnderProcess(context, bookID);

                                if(generateDownloadLog){
                                    try {
                                        // "logcat -d -f" writes the current process log to the file
                                        // and exits. exec returns without waiting for it.
                                        String cmd = "logcat -d -f " + context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() +
                                                "/downloadfinish_log.txt";
                                        Runtime.getRuntime().exec(cmd);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }

                        try{
                            // filePath: file:///foo/bar.pdf
                            ExternalStorageHelper.moveFileToExternalStorage(filePath.replace("file://", ""), context,
                                    new FileMoving() {
                                        @Override
                                        public void onFinishMoving() {
                                            // This check lowercases the path before matching
                                            // bookID + ".pdf", so a path ending in ".../55.pdf"
                                            // passes here even though it failed the uppercase
                                            // ".PDF" check above.
                                            if(MimeTypeMap.getFileExtensionFromUrl(filePath).toLowerCase().endsWith("pdf")) {
                                                String bookID = downloadingDbcursor.getString(downloadingDbcursor.getColumnIndex("id"));
                                                if (filePath.toLowerCase().contains(bookID + ".pdf")) {
                                                    DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(context);
                                                    Cursor downlaodedBookDBCursor = downloadedBookDB.getBook(bookID);
                                                    // getCount guards the empty case, and moveToNext
                                                    // steps from before-first onto the first row.
                                                    if (downlaodedBookDBCursor.getCount() > 0 && downlaodedBookDBCursor.moveToNext()) {
                                                        // Logs a FlurryAgent event whose name is this
                                                        // constant followed by the book's sku_id.
                                                        FlurryAgent.logEvent("2131624132" +
                                                                downlaodedBookDBCursor.getString(downlaodedBookDBCursor.getColumnIndex("sku_id")));
                                                    }
                                                    downlaodedBookDBCursor.close();

                                                    // When "download_encrypt" is true, the PDF is left
                                                    // unencrypted.
                                                    boolean skipEncrypt = context.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE,
                                                            Context.MODE_PRIVATE).getBoolean("download_encrypt", false);
                                                    if(!skipEncrypt) {
                                                        try {
                                                            // encryptPDF writes an encrypted copy of the PDF and
                                                            // deletes the plain file. An exception here only
                                                            // clears the processing mark and is otherwise
                                                            // swallowed.
                                                            encryptPDF(context, bookID);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            ProcessingPDF.removePDFUnderProcess(context, bookID);
                                                        }
                                                    }

                                                    // Runs whether encryption was skipped, succeeded or
                                                    // failed, so the book never stays marked as under
                                                    // processing after the move callback.
                                                    ProcessingPDF.removePDFUnderProcess(context, bookID);

                                                    // Same preference and same output file as the dump
                                                    // taken before the move, so this second dump
                                                    // captures the log after encryption.
                                                    boolean generateDownloadLog = context.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE,
                                                            Context.MODE_PRIVATE).getBoolean("download_log_enable", false);

                                                    if(generateDownloadLog){
                                                        try {
                                                            String cmd = "logcat -d -f " + context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() +
                                                                    "/downloadfinish_log.txt";
                                                            Runtime.getRuntime().exec(cmd);
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    });
                        } catch (Exception e) {
                            // If the move throws, the processing mark set above is cleared for
                            // this book so it is not left pending.
                            e.printStackTrace();

                            String bookID = downloadingDbcursor.getString(downloadingDbcursor.getColumnIndex("id"));
                            ProcessingPDF.removePDFUnderProcess(context, bookID);
                        }

						Log.v("haha", String.valueOf(downloadingDb.removeDownloadID(downloaded_id)));
						downloadingDb.removeDownloadID(downloaded_id);
						
						// The tracking row for this download id has been removed above. The book
						// is treated as finished when getBook then returns exactly one row; with
						// zero rows or more than one, nothing further happens here.
						String bookID = downloadingDbcursor.getString(downloadingDbcursor.getColumnIndex("id"));
						Cursor downloadCountCursor = downloadingDb.getBook(bookID);
						if(downloadCountCursor!=null) {
							int downloadCount = downloadCountCursor.getCount();
							if (downloadCount == 1) {
								downloadingDb.removeBook(bookID);
								// The "updateStore" broadcast carries the finished book id under
								// "finishID" for whatever receiver listens for it.
								Intent updateStore = new Intent("updateStore");
								updateStore.putExtra("finishID", bookID);
								context.sendBroadcast(updateStore);

                                ProcessingPDF.removePDFUnderProcess(context, bookID);

                                AddDownloadItemTask addDownloadItemTask = new AddDownloadItemTask(context);
                                // executeOnExecutor on the thread pool lets the task run alongside
                                // other AsyncTasks rather than queue behind them; it takes no
                                // parameters.
                                addDownloadItemTask.executeOnExecutor(AddDownloadItemTask.THREAD_POOL_EXECUTOR, null);
							}
							downloadCountCursor.close();
						}
					} else if(status == DownloadManager.STATUS_FAILED) {

                        // COLUMN_URI is the remote address that was requested, used both to detect
                        // duplicates and to build the retry request.
                        String httpPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
						// get book information by id in downlaodedBookDB
                        DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(context);
                        String downloadFailID = downloadingDbcursor.getString(downloadingDbcursor.getColumnIndex("id"));
                        Cursor downlaodedBookDBCursor = downloadedBookDB.getBook(downloadFailID);

                        // Collects the DownloadManager id of every tracked row, using the
                        // "downloadManagerQueryID" column, so the query below only looks at this
                        // app's tracked downloads.
                        Cursor downloadingList = downloadingDb.getAllBook();
                        long downloadIDLongList[] = new long[downloadingList.getCount()];
                        int currentIndex = 0;
                        while (downloadingList != null && downloadingList.moveToNext()) {
                            downloadIDLongList[currentIndex] = downloadingList.getLong(downloadingList.getColumnIndex("downloadManagerQueryID"));
                            currentIndex ++;
                        }
                        downloadingList.close();

                        DownloadManager.Query test = new DownloadManager.Query();
                        test.setFilterById(downloadIDLongList);
                        // The status filter leaves out STATUS_FAILED, so the failed download
                        // itself never counts as a duplicate.
                        test.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING
                                | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_SUCCESSFUL);
                        Cursor testCursor = m.query(test);

                        boolean notInDownloadingList = true;
                        while (testCursor != null && testCursor.moveToNext()) {
                            String URLInDownloading = testCursor.getString(testCursor.getColumnIndex(DownloadManager.COLUMN_URI));
                            Log.v("DOWNLOADING current url", URLInDownloading);

                            // A match means another tracked download for the same URL is still
                            // pending, running, paused or already done, so no retry is queued.
                            if(URLInDownloading.equals(httpPath)){
                                Log.v("DOWNLOADING is in list", URLInDownloading + " " + httpPath);
                                notInDownloadingList = false;
                            }
                        }
                        if (testCursor != null) {
                            testCursor.close();
                        }

                        if(notInDownloadingList){

                            Log.v("DOWNLOADING not in list", httpPath);

                            if (downlaodedBookDBCursor.getCount() > 0 && downlaodedBookDBCursor.moveToNext()) {
                                String bookDate = downlaodedBookDBCursor.getString(downlaodedBookDBCursor.getColumnIndex("item_date"));

                                String redownloadFilePath = bookDate + httpPath.substring(httpPath.indexOf("mobimax") + "mobimax".length());

                                Log.v(TAG, "DOWNLOAD status FAIL " + httpPath);
                                Log.v(TAG, "index download :" + redownloadFilePath);

                                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(httpPath));
                                // The retry is hidden from the system Downloads app, and its file
                                // lands under the app's external files Downloads folder at the
                                // relative path built above.
                                request.setVisibleInDownloadsUi(false);

                                request.setDestinationInExternalFilesDir(context,
                                        Environment.DIRECTORY_DOWNLOADS, redownloadFilePath);

                                // Queue the download, return downloadID
                                long index = dm.enqueue(request);

                                // insert
                                downloadingDb.storeBookOnClick(new Lots(downlaodedBookDBCursor), index, downloadingDb.isFullVersion(new Lots(downlaodedBookDBCursor)));
                                // The retry's row replaces the failed one, so the book can still finish
                                downloadingDb.removeDownloadID(downloaded_id);
                            }

                        }

                        // Closed whether or not a retry was queued; when the book has no row in
                        // DownloadedBookDB, no retry is made.
                        downlaodedBookDBCursor.close();
                    } else if(status == DownloadManager.STATUS_PAUSED) {
						// Paused and unknown statuses are only logged, and the tracking row is
						// kept, so a later broadcast for the same id can still be handled.
						Log.v(TAG, "DOWNLOAD status STATUS_PAUSED ");
					} else {
						Log.v(TAG, "DOWNLOAD status Wrong, value= " + String.valueOf(status));
					}
				}
				c.close();
				downloadingDbcursor.close();
			} else if (downloadingDbcursor != null) {
				downloadingDbcursor.close();
			}
			downloadingDb.close();
		}
	}).start();
}

    /**
     * Passed to ExternalStorageHelper.moveFileToExternalStorage, which calls onFinishMoving to run
     * the post-move steps in onReceive.
     */
    public interface FileMoving{
        void onFinishMoving();
    }

    /**
     * Dumps logcat into "moveFile_fail.txt" in the app's external Downloads folder and returns
     * that path, or null if an IOException occurs. The file begins with a header of SDK level,
     * device name and versionCode, with "(null)" if the package lookup failed. The device name
     * gets the manufacturer prefixed unless the model already starts with it; e.g. manufacturer
     * "M" with model "X1" gives "M X1".
     */
    private String extractLogToFile(Context mContext)
    {
        PackageManager manager = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo (mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e2) {
        }
        String model = Build.MODEL;
        if (!model.startsWith(Build.MANUFACTURER))
            model = Build.MANUFACTURER + " " + model;
        String path = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/moveFile_fail.txt";
        File file = new File (path);
        FileWriter fw = null;
        InputStreamReader reader = null;


        try {
            // With "-d" logcat dumps what it has and exits, so the read loop below reaches end of
            // stream. On SDK 15 and below the filter keeps only the MyApp, dalvikvm and System.err
            // tags and silences everything else.
            String cmd = (Build.VERSION.SDK_INT <= 15) ? "logcat -d -v time MyApp:v dalvikvm:v System.err:v *:s" : "logcat -d -v time";
            Process process = Runtime.getRuntime().exec(cmd);
            reader = new InputStreamReader(process.getInputStream());
            fw = new FileWriter(file);

            // write device info, then the output resulting from our command
            fw.write ("Android version: " +  Build.VERSION.SDK_INT + "\n");
            fw.write("Device: " + model + "\n");
            fw.write("App version: " + (info == null ? "(null)" : info.versionCode) + "\n");

            char[] buffer = new char[10000];
            do
            {
                // Copies the output in chunks of up to 10000 chars until read returns -1 at end of
                // stream.
                int n = reader.read (buffer, 0, buffer.length);
                if (n == -1)
                    break;
                fw.write (buffer, 0, n);
            } while (true);

            reader.close();
            fw.close();
        } catch (IOException e) {
            if (fw != null)
                try {
                    fw.close();
                } catch (IOException e1) {
                }
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            path = null;
        }
        return path;
    }

    /**
     * Encrypts a downloaded book PDF in place of its plain copy, using a key kept in shared
     * preferences. If the crypto library is unavailable it only logs and leaves the file as is.
     * The Interactive_pdf path is used when the current user has a download record for the book,
     * and the preview path otherwise. For example, release date "R" and id "7" give
     * "R/draft/7/Interactive_pdf/7.PDF". A missing target file is skipped silently, and errors
     * while reading or encrypting are logged and not thrown.
     */
    private void encryptPDF(Context context, String bookID) throws Exception {
        Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());
        if (!crypto.isAvailable()) {
            Log.v("hehe", "NOT VALID");
        } else {

            ExternalStorageHelper storageHelper = ExternalStorageHelper.init(context);
            File externalDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            Cursor bookInfoDB;
            Lots bookInfo;
            String newFilePath;
            DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(context);
            LoginUser user = new LoginUser(context);
            bookInfoDB = downloadedBookDB.isUserDownloadBook(bookID, user.getUserID());
            if (bookInfoDB != null) {
                bookInfoDB.moveToFirst();
                bookInfo = new Lots(bookInfoDB);
                newFilePath = String.format("%s/draft/%s/Interactive_pdf/%s.PDF", bookInfo.getReleaseDate(), bookInfo.getID(), bookInfo.getID());
            } else {
                bookInfoDB = downloadedBookDB.getBook(bookID);
                bookInfoDB.moveToFirst();
                bookInfo = new Lots(bookInfoDB);
                newFilePath = String.format("%s/draft/%s/preview/%s.PDF", bookInfo.getReleaseDate(), bookInfo.getID(), bookInfo.getID());
            }
            bookInfoDB.close();


            String useExternalStorageFlag = storageHelper.getUseExternalStorageFlag();
            String externalStoragePath = storageHelper.getExternalStoragePath();
            Log.v("ExpendableHeightGridView", "useExternalStorageFlag=" + useExternalStorageFlag + ", path=" + externalStoragePath);
            File targetFile;
            // The relative path is placed under the user-chosen external storage root only when
            // the stored flag equals USE_EXTERNAL_STORAGE_TRUE; a null or any other value falls
            // back to the app's external Downloads folder.
            if (useExternalStorageFlag != null && useExternalStorageFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
                targetFile = new File(storageHelper.getExternalStoragePath(), newFilePath);
            } else {
                targetFile = new File(externalDir, newFilePath);
            }
            if (targetFile.exists()) {
                try {
                    RandomAccessFile file = new RandomAccessFile(targetFile.getAbsolutePath(), "r");
                    byte[] plain;
                    try {
                        // The whole PDF is read into memory, sized by the file length cast to int,
                        // before any encrypted output is written.
                        plain = new byte[(int) file.length()];
                        file.read(plain);
                    } finally {
                        file.close();
                    }

                    if (crypto.isAvailable()) {
                        // Creates the encrypted file next to the PDF.
                        OutputStream fileStream = new BufferedOutputStream(new FileOutputStream(new File(targetFile.getParentFile(), bookID + ".sc")));
                        try {
                            // Creates an output stream which will encrypt the data as it is written to it and write it out to file.
                            OutputStream outputStream = crypto.getCipherOutputStream(fileStream, new Entity(bookInfo.getReleaseDate() + bookInfo.getID()));
                            // Write our plaintext output to the stream which will save an encrypted version to file.
                            outputStream.write(plain);
                            // Closing the OutputStream is very important. This will signal that encryption is finished and will finish
                            // writing any remaining encrypted data to file.
                            outputStream.close();
                        } finally {
                            // The plain file is deleted only after both streams have closed
                            // without an exception. If encryption throws, control jumps to the
                            // catch and the original PDF is kept.
                            fileStream.close();
                        }

                        // delete the unencrypted file
                        targetFile.delete();
                    }
                } catch (Exception e) {
                    Log.v("encrypt file", "FAIL");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true at the first running service whose class name equals serviceClass's name;
     * passing Integer.MAX_VALUE puts no cap on how many running services are checked.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
