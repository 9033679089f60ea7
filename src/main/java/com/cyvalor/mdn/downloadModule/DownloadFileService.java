/*
 * Queues batches of file downloads sent to a started service and works through them one batch at a
 * time. Each start intent becomes a DownloadObject appended to listDownload. Only the intent that
 * finds the list null calls doDownloadFiles; later intents just wait in the queue. doDownloadFiles
 * passes every file of the head batch to GET.doGET. Its completion callback then drops the head
 * and either recurses for the next batch or clears the list and stops the service.
 */
package com.cyvalor.mdn.downloadModule;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DownloadFileService extends Service{

    // File url to download
    private List<String> mUrls;
    /**
     * Static, and overwritten by every start intent, so it only holds the size of the latest URL
     * list; it is used for logging.
     */
    private static int UrlsSize;
    /**
     * Not changed anywhere in this class; it is only logged after each batch.
     */
    private static int downloadItemCount = 0;

    private String mDownloadURL;
    private String releaseDate;
    private String mFolderName;
    private Bundle tempBundle;

    /**
     * Queue of pending batches, where index 0 is the batch being downloaded. A null list means no
     * batch is running, and onStartCommand relies on that to decide whether to start the loop.
     */
    private ArrayList<DownloadObject> listDownload;

    @Override
    public void onCreate() {
        super.onCreate();


    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only by start
        // intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null){

            // The intent must carry a "mUrls" string list, because its size is read straight away.
            // The "dlURL", "folder", "releaseDate" and "bundle" extras fill the rest of the
            // DownloadObject.
            mUrls = intent.getStringArrayListExtra("mUrls");
            UrlsSize = mUrls.size();
            Log.v("DownloadFileService", UrlsSize + "Files Added to DownloadList");
            mDownloadURL = intent.getStringExtra("dlURL");
            mFolderName = intent.getStringExtra("folder");
            releaseDate = intent.getStringExtra("releaseDate");
            tempBundle = intent.getBundleExtra("bundle");

            Log.v("mFolderName", mFolderName);
            // For example, two intents arrive while nothing runs: the first creates the list and
            // starts downloading, and the second becomes element 1, which ifOK picks up after
            // removing element 0.
            if(listDownload == null) {
                listDownload = new ArrayList<>();
                listDownload.add(new DownloadObject(mDownloadURL, releaseDate, mFolderName, mUrls, tempBundle));
                doDownloadFiles();
            }else{
                listDownload.add(new DownloadObject(mDownloadURL, releaseDate, mFolderName, mUrls, tempBundle));
            }

        }else{

            Log.i("onStartCommand", "Error");

        }

        return super.onStartCommand(intent, flags, startId);
    }

    void doDownloadFiles(){

        TinyTask.perform(new Something<String>() {
                             @Override
                             public String whichDoes() throws Exception {
                                 // Each GET.doGET call gets the head batch's base URL, the release
                                 // date with its trailing slash, the folder path joined directly
                                 // to the file name, the lots Bundle and the batch's file count.
                                 for(String URL : listDownload.get(0).getFileDownloadList()) {
                                     GET.doGET(DownloadFileService.this,
                                             listDownload.get(0).getDownloadUrl(),
                                             listDownload.get(0).getReleaseDate(),
                                             listDownload.get(0).getFilePath() + URL,
                                             listDownload.get(0).getDownloadLotsInfo(),
                                             listDownload.get(0).getFileDownloadList().size()
                                     );
                                 }
                                 Log.v("Count in Download file ", downloadItemCount + "");

                                 return "";
                             }
                         }
        ).whenDone(new DoThis<String>(){

                       @Override
                       public void ifOK(String result) {
                           listDownload.remove(0);
                           Log.e("REMOVE FILE", "listDownload.remove(0)");

                           // continue with the next queued download, or stop when the queue is empty
                           if(listDownload.size()!=0){
                               doDownloadFiles();
                           }else{
                               listDownload = null;
                               stopSelf();
                           }
                       }

                       @Override
                       public void ifNotOK(Exception e) {
                           Log.e("doDownloadFiles", "Download batch failed", e);
                           // A failed batch is handled like a finished one, so an error drops only
                           // that batch and the queue keeps moving.
                           ifOK(null);
                       }
                   }
        ).go();

    }

}
