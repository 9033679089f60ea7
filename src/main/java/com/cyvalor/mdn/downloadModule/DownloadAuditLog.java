/*
 * Appends timestamped debug lines to a text file at the root of external storage while DEBUG is
 * true. Each call opens the file for append, writes one line and closes it.
 */
package com.cyvalor.mdn.downloadModule;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadAuditLog {
    private static boolean DEBUG = true;
    private static String TAG = "DownloadAuditLog";

    /**
     * Record an entry in the debug audit log file
     * @param inputString Entry message to be logged.
     */
    public static void log(String inputString) {
        if (!DEBUG) return;

        // Each line is the time as yyyy-MM-dd HHmmss, a colon, the message and a newline.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HHmmss");
        Date currentTime = new Date();
        String  currentTimeString = df.format(currentTime);
        File auditLogFile = new File (Environment.getExternalStorageDirectory() + "/fireworks.sinchew.downloadaudit.log");

        FileWriter f = null;
        try {
            // The true argument opens the file in append mode, keeping earlier entries; the file
            // is created if missing.
            f = new FileWriter(auditLogFile, true);
            f.write(currentTimeString + ":" + inputString + "\n");
            f.flush();
            f.close();
        } catch (IOException e) {
            Log.v(TAG, "Recv IOException. Msg=" + e.getMessage());
        } finally {
            // Reached after the close in the try block as well; closing an already closed
            // FileWriter has no effect.
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    Log.v(TAG, "Recv IOException. Msg=" + e.getMessage());
                }
            }
        }
    }
}
