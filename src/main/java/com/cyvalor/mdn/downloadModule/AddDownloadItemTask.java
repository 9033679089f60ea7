/*
 * Moves one book from the pending download query into an active download on a background thread.
 * It reads the first queued book, skips it if DownloadingDB already holds it, and otherwise
 * collects the queued URL rows into an Intent for DownloadFileService. When DownloadedBookDB has
 * details for the book, they are attached as a bundle and the book is stored in DownloadingDB
 * before the service starts. The book is then removed from the query table; each run handles at
 * most one book.
 */
package com.cyvalor.mdn.downloadModule;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.mdn.database.DownloadingQueryDB;
import com.cyvalor.mdn.newspaper.Lots;

import java.util.ArrayList;

public class AddDownloadItemTask extends AsyncTask<String,Void,Boolean> {

    private Context context;

    public AddDownloadItemTask(Context context) {
        this.context = context;
    }



    @Override
    protected Boolean doInBackground(String... params) {
        DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(context);
        Cursor downloadingBook = downloadingQueryDB.getAllQueryBookNoRepeat();
        DownloadingDB downloadBookList = DownloadingDB.getInstance(context);


        if (downloadingBook != null && downloadingBook.moveToFirst()) {

            // Only the first row of the no-repeat cursor is used, so several queued books need
            // several task runs.
            String bookID = downloadingBook.getString(downloadingBook.getColumnIndex("id"));

            //current book already in download list, no need add,  skip func
            if(downloadBookList.getBook(bookID) != null){
                downloadingBook.close();
                downloadingQueryDB.close();
                return false;
            }

            Cursor queryList  = downloadingQueryDB.getAllQueryBookDownloadList(bookID);

            ArrayList<String> downloadPathList = new ArrayList<String>();

            if(queryList != null && queryList.moveToFirst()){
                String downloadMainLink = queryList.getString(queryList.getColumnIndex("dlURL"));
                String folder = queryList.getString(queryList.getColumnIndex("folder"));
                String realeaseDate = queryList.getString(queryList.getColumnIndex("releaseDate"));
                // The flag is true only when the stored text is exactly "true"; any other value
                // counts as a partial download.
                boolean isFullVersion = queryList.getString(queryList.getColumnIndex("isFullversion")).equals("true");

                queryList.close();
                queryList = downloadingQueryDB.getAllQueryBookDownloadList(bookID);

                // The first row supplies dlURL, folder, releaseDate and the flag. The list is
                // queried again so that the loop starts at the first row.
                while (queryList.moveToNext()) {

                    String downloadPath = queryList.getString(queryList.getColumnIndex("mUrls"));
                    downloadPathList.add(downloadPath);
                }

                Intent addBook = new Intent(context, DownloadFileService.class);
                addBook.putExtra("dlURL", downloadMainLink);
                addBook.putStringArrayListExtra("mUrls", downloadPathList);
                addBook.putExtra("folder", folder);
                addBook.putExtra("releaseDate", realeaseDate);

                DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(context);
                Cursor cuurentBookCursor = downloadedBookDB.getBook(bookID);

                if(!cuurentBookCursor.isClosed() && cuurentBookCursor.getCount() != 0 && cuurentBookCursor.moveToFirst()){
                    Lots currentBookInfo = new Lots(cuurentBookCursor);
                    addBook.putExtra("bundle",currentBookInfo.getLotsBundle());
                    // Checked again just before storing, so a book added since the first check is
                    // not stored a second time.
                    if(downloadBookList.getBook(bookID) != null){
                        cuurentBookCursor.close();
                        queryList.close();
                        downloadingBook.close();
                        downloadingQueryDB.close();
                        return false;
                    }
                    // The book is recorded with 0L and the flag read from the query before the
                    // service is started below.
                    downloadBookList.storeBookOnClick(currentBookInfo, 0L, isFullVersion);
                    downloadBookList.close();

                }
                cuurentBookCursor.close();
                context.startService(addBook);
            }

            // The book leaves the query even when no URL rows were found and no service was
            // started.
            downloadingQueryDB.removeFromQuery(bookID);
            downloadingQueryDB.close();
            queryList.close();
            downloadingBook.close();
        }

        return true;

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if(result){
            Log.v("ADD MORE BOOK", "ADD MORE BOOK");
        } else {
            Log.v("BOOK ALREADY ADD", "BOOK ALREADY ADD");
        }
    }
}
