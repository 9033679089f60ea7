/*
 * Handles download-complete broadcasts. When the finished download's id matches
 * SDCardChecking.testID, it looks up the file's local URI through DownloadManager and passes it to
 * SDCardChecking.checkStorageDownloadFlow; any other id is ignored.
 */
package com.cyvalor.mdn;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

public class TestDownloadFileBroacast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Bundle.getLong gives 0 when the extra is absent.
        Long downloaded_id = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
        Log.v("HAHA", "recv DOWNLOAD_COMPLETE event. DownloadId=" + downloaded_id);
        if(SDCardChecking.testID == downloaded_id.longValue()){
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloaded_id);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = manager.query(q);
            String filePath = "";
            if (c != null && c.moveToFirst()) {
                int fileUriIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                 // COLUMN_LOCAL_URI holds a URI string, not a bare file path.
                 filePath = c.getString(fileUriIdx);
            }
            if (c != null) {
                c.close();
            }
            SDCardChecking.checkStorageDownloadFlow(context,filePath);
        }
    }
}
