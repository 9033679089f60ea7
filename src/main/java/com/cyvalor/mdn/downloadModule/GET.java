/*
 * Queues file downloads through Android's DownloadManager and cancels a book's pending downloads.
 * The doGET variants turn a URL-relative path into a file under the app's external Downloads
 * folder, prefixed by the release date, remove any file already there and enqueue a request. The
 * longer variant also records the returned download ID in DownloadingDB for the book rebuilt from
 * the bundle. stopDownload reads those recorded IDs back and removes them from DownloadManager. It
 * then drops the book from the downloading and downloaded tables, deletes its draft folder and,
 * unless the caller is deleting, starts an AddDownloadItemTask for other books.
 */
package com.cyvalor.mdn.downloadModule;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.mdn.newspaper.Lots;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

public class GET
{
	/**
	 * Every method that uses this fetches it from the system service first, so none depends on an
	 * earlier call having set it.
	 */
	private static DownloadManager dm;

	/**
	 * Returns false without touching any table when the book has no cursor or no nonzero download
	 * IDs, and true after cancelling and cleaning up. Static synchronized, so it shares the class
	 * lock with the one-argument overload.
	 */
	public synchronized static boolean stopDownload(Lots item, boolean isDelete)
	{
		DownloadingDB downloadingBook = DownloadingDB
				.getInstance(BaseActivity.mContext);

		// Get all the information of the stopped book
		Cursor dmDownloadIDList = downloadingBook.getBook(item.getID());
		Log.v("haha", item.getID());

		if (dmDownloadIDList == null)
		{
			return false;
		}

		ArrayList<Long> longList = new ArrayList<Long>();

		while (dmDownloadIDList.moveToNext())
		{
			long tempDMID = dmDownloadIDList.getLong(dmDownloadIDList
					.getColumnIndex("downloadManagerQueryID"));
			// A stored ID of 0 is treated as having no DownloadManager entry and is skipped.
			if (tempDMID != 0)
				longList.add(tempDMID);
		}
		dmDownloadIDList.close();

		// Nothing left in the download queue for this book
		long[] downloadingIDArray = ArrayUtils.toPrimitive(longList
				.toArray(new Long[longList.size()]));
		// A book whose rows all hold 0 ends here with false, so its rows stay in DownloadingDB.
		if (downloadingIDArray.length == 0)
		{
			return false;
		}

		// Trigger stop a download
		dm = (DownloadManager) BaseActivity.mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// Cancels every collected download in one call.
		dm.remove(downloadingIDArray);

		// Remove the book from table Downloading
		downloadingBook.removeBook(item);
		downloadingBook.close();
		
		// Remove book from DownloadedBook Table
		DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(BaseActivity.mContext);
		downloadedBookDB.deleteBook(item);
		
		// Delete the book's folder
		deleteBook(item);

		
		// With isDelete true the caller is deleting the book, so no further download is started.
		if (!isDelete)
		{
			// Asynchronous start download another books
			AddDownloadItemTask addDownloadItemTask = new AddDownloadItemTask(
					BaseActivity.mContext);		
			addDownloadItemTask.executeOnExecutor(
					AddDownloadItemTask.THREAD_POOL_EXECUTOR, (String[]) null);
			
		}

		return true;
	}

	public synchronized static boolean stopDownload(Lots item)
	{
		return stopDownload(item, false);
	}

	public static long doGET(Context context, String downloadURL,
			String releaseDate, String Url)
	{
		// Doubled slashes collapse to one, so "/a//b.pdf" becomes "/a/b.pdf". The same path is
		// appended to both the base URL and the release date: for release date R it maps to
		// "R/a/b.pdf" on disk.
		String relativePath = Url.replaceAll("//", "/");
		File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), releaseDate +relativePath);
		// Parent folders are created so the destination directory exists before DownloadManager
		// writes into it.
		if (!file.getParentFile().exists()) {

			file.getParentFile().mkdirs();
			Log.i("GET.DownloadManager", " create file path :" + file.getParent());
		}

		// Clears an earlier copy at the target path before the new request is queued.
		if (file.exists()) {
			deleteFile(file.toString());
		}
		
		dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		
		Log.v("add to download list: ", downloadURL + relativePath);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadURL + relativePath));
		request.setVisibleInDownloadsUi(false);
		
		// Same target as the file checked above: releaseDate plus the relative path under the
		// app's external Downloads folder.
		request.setDestinationInExternalFilesDir(context,Environment.DIRECTORY_DOWNLOADS, releaseDate + relativePath);		
		File currentDownloadFile = new File(Environment.DIRECTORY_DOWNLOADS,
				releaseDate + relativePath);
		if (currentDownloadFile.exists()){
			Log.v("currentDownloadFile is exists ", currentDownloadFile.getAbsolutePath());
			currentDownloadFile.delete();			
		}
		
		// The returned ID is how DownloadManager identifies this request; stopDownload later
		// cancels it by this value.
		long downloadID = dm.enqueue(request);
		
		return downloadID;
	}

	/**
	 * Queues the download exactly as the four-argument doGET does. It then stores the new ID in
	 * DownloadingDB against the book built from bookInfoBundle, together with that book's
	 * isFullVersion result, and returns the cleaned relative path instead of the ID.
	 */
	public static String doGET(Context context, String downloadURL,
			String releaseDate, String Url, Bundle bookInfoBundle,
			int UrlsSize) throws IOException
	{
		// Construct a complete URL
		String relativePath = Url.replaceAll("//", "/");
		File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), releaseDate +relativePath);
		if (!file.getParentFile().exists()) {

			file.getParentFile().mkdirs();
			Log.i("GET.DownloadManager", " create file path :" + file.getParent());
		}

		if (file.exists()) {
			deleteFile(file.toString());
		}
		
		dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		
		Log.v("add to download list: ", downloadURL + relativePath);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadURL + relativePath));
		request.setVisibleInDownloadsUi(false);
		
		request.setDestinationInExternalFilesDir(context,Environment.DIRECTORY_DOWNLOADS, releaseDate + relativePath);		
		File currentDownloadFile = new File(Environment.DIRECTORY_DOWNLOADS,
				releaseDate + relativePath);
		if (currentDownloadFile.exists()){
			Log.v("currentDownloadFile is exists ", currentDownloadFile.getAbsolutePath());
			currentDownloadFile.delete();			
		}
		
		// DowloadID of entire book 
		long downloadID = dm.enqueue(request);

		// add book to list downloading
		DownloadingDB downloadingDB = DownloadingDB	.getInstance(context);
		downloadingDB.storeBookOnClick(new Lots(bookInfoBundle),
						downloadID, downloadingDB.isFullVersion(new Lots(bookInfoBundle)));
		downloadingDB.close();

		return relativePath;
	}

	/**
	 * The result of delete is not checked; the path is logged either way.
	 */
	private static void deleteFile(String path)
	{
		File file = new File(path);
		file.delete();
		Log.v("currentDownloadFile is exists", "iff: Path: " + file.toString());
	}
	
	/**
	 * Builds "<releaseDate>/draft/<id>" with English locale formatting, so release date R and ID
	 * 42 give "R/draft/42". When ExternalStorageHelper's flag equals USE_EXTERNAL_STORAGE_TRUE,
	 * the path is resolved under its storage path, otherwise under the app's external Downloads
	 * folder. The folder is removed only if it exists.
	 */
	private static void deleteBook(Lots item)
	{
		ExternalStorageHelper esh = ExternalStorageHelper.init(BaseActivity.mContext);
		String path = esh.getExternalStoragePath();
		String flag = esh.getUseExternalStorageFlag();
	
		Log.v("ExpendableHeightGridView", "useExternalStorageFlag="+flag+", path="+path);
		
		String strFormat = "%s/%s/%s";
		String FOLDER_DRAFT = "draft";
		
		Locale locale = new Locale("en");
		String filePath = String.format(locale, strFormat, item.getReleaseDate(), FOLDER_DRAFT, item.getID());
	
		File fi; // file_in
		if (flag != null && flag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)){
			fi = new File(esh.getExternalStoragePath(), filePath);
		}
		else{
			File fo = BaseActivity.mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			fi  = new File(fo, filePath);
		}
		
		if (fi.exists()){		
			DeleteRecursive(fi);
		}
	}
	
	/**
	 * Children are deleted first because File.delete removes a directory only when it is empty.
	 */
	static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);
 
        fileOrDirectory.delete();
	}		
	
}
