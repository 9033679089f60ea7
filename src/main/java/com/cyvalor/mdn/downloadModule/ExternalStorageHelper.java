/*
 * Decides whether downloaded files go to a removable storage volume, and copies them there.
 * checkSecondaryStorage records its decision in a private preferences file: "true" with a target
 * directory, or "false". It only probes the device while either flag key is still unset. init and
 * both moveFileToExternalStorage methods read those same keys later, and reset clears them so the
 * next check probes again. Downloads land first under the app's own Download directory and are
 * then copied to the recorded path with their sub-folders mirrored.
 */
package com.cyvalor.mdn.downloadModule;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.cyvalor.mdn.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ExternalStorageHelper {
    private static String TAG = "ExternalStorageHelper";
    public static String EXTERNAL_STORAGE_PATH_PREF = "EXTERNAL_STORAGE_PATH_PREF";
    public static String USE_EXTERNAL_STORAGE_PREF = "USE_EXTERNAL_STORAGE_PREF";
    public static String USE_EXTERNAL_STORAGE_PREF_NEW = "USE_EXTERNAL_STORAGE_PREF_NEW";
    public static String EXTERNAL_STORAGE_PREF_FILE = "external_storage_pref_file";
    /**
     * Flags are stored as these strings and compared with equals, so any other stored value, or
     * none, counts as not using external storage.
     */
    public static String USE_EXTERNAL_STORAGE_TRUE = "true";
    public static String USE_EXTERNAL_STORAGE_FALSE = "false";
    public final static int REQUEST_PERMISSION_REQUEST_CODDE = 13;
    /**
     * Snapshot of the preference values taken by init; it is not refreshed if
     * checkSecondaryStorage later rewrites the file.
     */
    private String USE_EXTERNAL_STORAGE_FLAG = null;
    private String EXTERNAL_STORAGE_PATH = null;
    private Context parent = null;

    private ExternalStorageHelper(String use_external_storage, String storage_path, Context caller) {
        this.USE_EXTERNAL_STORAGE_FLAG = use_external_storage;
        this.EXTERNAL_STORAGE_PATH = storage_path;
        this.parent = caller;
    }

    public String getUseExternalStorageFlag() {
        return USE_EXTERNAL_STORAGE_FLAG;
    }

    public String getExternalStoragePath() {
        return EXTERNAL_STORAGE_PATH;
    }

    /**
     * Returns the recorded external path only when the flag snapshot equals "true", otherwise the
     * app's own Download directory on primary external storage. With the flag set but no path
     * stored, this returns null.
     */
    public String getStoragePath() {
        String useExternalStorageString = getUseExternalStorageFlag();
        String dataStoragePath = parent.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        if (useExternalStorageString != null && useExternalStorageString.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            dataStoragePath = this.getExternalStoragePath();
        }

        return dataStoragePath;
    }

    /**
     * Casting to long before multiplying keeps large volumes from overflowing int: 1,000,000
     * available blocks of 4096 bytes give 4,096,000,000 bytes, above the int maximum.
     */
    public static long getStorageFreeSpace(String path) {
        StatFs statFs = new StatFs(path);
        long freeBytes = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
        Log.v(TAG, "ExternalStorage(): path:" + path + ", free bytes:" + freeBytes);
        return freeBytes;
    }

    public static ExternalStorageHelper init(Context caller) {
        SharedPreferences pref = caller.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);

        String use_external = pref.getString(ExternalStorageHelper.USE_EXTERNAL_STORAGE_PREF, null);

        // The path is read whichever value the flag holds, and saving "false" does not remove it,
        // so a helper whose flag is "false" may still carry a path from an earlier "true"
        // decision.
        String path = null;
        if (ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE.equals(use_external)) {
            path = pref.getString(ExternalStorageHelper.EXTERNAL_STORAGE_PATH_PREF, null);
        } else {
            path = pref.getString(ExternalStorageHelper.EXTERNAL_STORAGE_PATH_PREF, null);
        }

        Log.v(TAG, "init(): use_external_flag=" + use_external + ", path=" + path);

        return new ExternalStorageHelper(use_external, path, caller);
    }

    /**
     * Tests writability by creating, if needed, a DCIM folder on primary external storage; returns
     * false when that folder cannot be created.
     */
    private static boolean checkFsWritable() {
        // Check whether a volume is really writeable.
        // It's important not to use the root directory which may have a
        // limit on the number of files.
        String directoryName = Environment.getExternalStorageDirectory().toString() + "/DCIM";
        File directory = new File(directoryName);
        if (!directory.isDirectory()) {
            if (!directory.mkdirs()) {
                return false;
            }
        }
        return directory.canWrite();
    }


    /**
     * Mounted read-write gives true, or the DCIM write test result when write access is required.
     * Mounted read-only gives true only when write access is not required. Every other state gives
     * false.
     */
    public static boolean hasStorage(boolean requireWriteAccess) {
        boolean result = true;
        String state = Environment.getExternalStorageState();
        Log.v(TAG, "storage state is " + state);

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (requireWriteAccess) {
                boolean writable = checkFsWritable();
                Log.v(TAG, "storage writable is " + writable);
                result = writable;
            } else {
                result = true;
            }
        } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public static void checkSecondaryStorage(Context caller) {
        checkSecondaryStorage(caller, false);
    }

    /**
     * Saves "false" whenever primary storage is not writable or the caller asks to ignore external
     * storage. Otherwise it probes for a second volume only while one of the two flag keys is
     * still null. After any decision is saved, later calls change nothing until reset clears the
     * file.
     */
    @SuppressLint("NewApi")
    public static void checkSecondaryStorage(Context caller, boolean ignoreExternalStorage) {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(caller);
        aBuilder.setPositiveButton("OK", null);

        if (!hasStorage(true)) {
            Log.e(TAG, "hasStorage cant get ExternalDirectory");
            saveIgnoreExternalStorage(caller);

        } else if (ignoreExternalStorage) {
            Log.e(TAG, "ignoreExternalStorage is true");
            saveIgnoreExternalStorage(caller);
        } else {

            // If the cache directory is unavailable, the logging call throws and "false" is saved
            // for both keys, so the detection block below is skipped because neither key is null.
            // A failure fetching the files directory only logs.
            File externalCacheDirectory = caller.getExternalCacheDir();
            try {
                Log.v(TAG, "ExternalCacheDirectory=" + externalCacheDirectory.getAbsolutePath());
            } catch (Exception e) {
                Log.e(TAG, "cant get ExternalCacheDirectory");
                saveIgnoreExternalStorage(caller);
                Crashlytics.logException(e);
            }
            try {
                File externalDirectory = caller.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                Log.v(TAG, "ExternalDirectory=" + externalDirectory.getAbsolutePath());
            } catch (Exception e) {
                Log.e(TAG, "cant get ExternalDirectory");
                Crashlytics.logException(e);
            }

            SharedPreferences pref = caller.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
            String USE_EXTERNAL_STORAGE = pref.getString(ExternalStorageHelper.USE_EXTERNAL_STORAGE_PREF, null);
            String USE_EXTERNAL_STORAGE_NEW = pref.getString(ExternalStorageHelper.USE_EXTERNAL_STORAGE_PREF_NEW, null);
            // Detection runs when either key is null, which covers an empty preference file and
            // one where only one of the two keys was ever written.
            if (USE_EXTERNAL_STORAGE_NEW == null || USE_EXTERNAL_STORAGE == null) {
                /** Check external SD card **/
                String SECONDARY_STORAGE_PATH = null;
                // On API 19 and above, the second entry from getExternalFilesDirs is the app's
                // directory on a removable volume when one is present. Older versions fall back to
                // the SECONDARY_STORAGE environment variable, which may hold several
                // colon-separated paths.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && caller.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS).length > 1 && caller.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)[1] != null) {
                    SECONDARY_STORAGE_PATH = caller.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)[1].getAbsolutePath();
                } else {
                    SECONDARY_STORAGE_PATH = System.getenv("SECONDARY_STORAGE");
                }

                // No path from either source leads to "false" being saved.
                if (SECONDARY_STORAGE_PATH != null && SECONDARY_STORAGE_PATH.length() > 0) {
                    Log.v(TAG, SECONDARY_STORAGE_PATH);
                    StatFs statFs;
                    try {
                        // getRemovableStorage keeps only the first colon-separated path. If StatFs
                        // fails, "false" is saved and the method returns before the logcat dump
                        // below.
                        statFs = new StatFs(ExternalStorageHelper.getRemovableStorage(SECONDARY_STORAGE_PATH));
                    } catch (Exception e) {
                        Crashlytics.log(1, "StatFs issue", e.getMessage());
                        saveIgnoreExternalStorage(caller);
                        return;
                    }

                    // Free space in MB, for example: 200,000 available blocks of 4096 bytes is
                    // 819,200,000 bytes. Dividing by 1024 twice gives 781.25 MB, which passes the
                    // 500 MB threshold. 100,000 such blocks give about 390.6 MB, and external
                    // storage is declined.
                    double freeSpace = Double.valueOf((double) statFs.getAvailableBlocks() * statFs.getBlockSize() / 1024.0 / 1024.0);
                    if (freeSpace > 500.0) {
                        Log.v(TAG, "USE Secondary storage=" + SECONDARY_STORAGE_PATH + ", free space=" + freeSpace + " MB.");
                        File storageDir = null;
                        // From API 19 the path is already the app's own Download directory on the
                        // card; before that, the app-specific sub-path is appended to the volume
                        // root.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            storageDir = new File(SECONDARY_STORAGE_PATH);
                        } else {
                            storageDir = new File(SECONDARY_STORAGE_PATH + "/Android/data/com.cyvalor.mdn/files/Download/");
                        }
                        // A usable directory, either newly created or already present, is saved as
                        // the target. If mkdirs fails or the path exists as a non-directory,
                        // "false" is saved instead.
                        if (!storageDir.exists()) {
                            if (storageDir.mkdirs()) {
                                Log.v(TAG, "SUCCESS: Make dir " + storageDir.getAbsolutePath());
                                saveUseExternalStorage(caller, storageDir.getAbsolutePath());
                            } else {
                                Log.v(TAG, "FAIL: Make dir " + storageDir.getAbsolutePath());
                                saveIgnoreExternalStorage(caller);
                            }
                        } else if (storageDir.exists() && storageDir.isDirectory()) {

                            saveUseExternalStorage(caller, storageDir.getAbsolutePath());
                        } else {

                            saveIgnoreExternalStorage(caller);
                        }

                    } else {
                        Log.v(TAG, "NOT ENOUGH SPACE: Secondary storage=" + SECONDARY_STORAGE_PATH + ", free space=" + freeSpace + " MB.");
                        saveIgnoreExternalStorage(caller);
                    }

                } else {
                    Log.v(TAG, "No Secondary storage found");

                    saveIgnoreExternalStorage(caller);
                }
                // Runs only on the pass that makes the detection decision. It dumps the current
                // logcat output to sdcard_log.txt in the primary Download directory and exits.
                try {
                    Runtime.getRuntime().exec("logcat -d -f " + caller.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/sdcard_log.txt");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Depth-first: children are deleted before their directory because File.delete fails on a
     * non-empty directory. Failed deletions are not reported.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Returns the first entry of a colon-separated path list, so "/mnt/ext:/mnt/usb" gives
     * "/mnt/ext". An empty or null value gives null, and a value without a colon comes back
     * unchanged.
     */
    public static String getRemovableStorage(String value) {
        if (!TextUtils.isEmpty(value)) {
            String[] paths = value.split(":");
            for (int i = 0; i < paths.length; i++) {
                return paths[0];
            }
        }
        return null;
    }

    /**
     * Records a positive decision: both flag keys become "true" and the path key is replaced.
     * commit writes synchronously, so reads right after see the new values.
     */
    private static void saveUseExternalStorage(Context caller, String storagePath) {
        String SECONDARY_STORAGE_PATH = System.getenv("SECONDARY_STORAGE");
        SharedPreferences pref = caller.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(ExternalStorageHelper.USE_EXTERNAL_STORAGE_PREF, USE_EXTERNAL_STORAGE_TRUE);
        editor.putString(ExternalStorageHelper.USE_EXTERNAL_STORAGE_PREF_NEW, USE_EXTERNAL_STORAGE_TRUE);
        editor.putString(ExternalStorageHelper.EXTERNAL_STORAGE_PATH_PREF, storagePath);
        editor.commit();
    }

    /**
     * Both flag keys become "false" while the path key keeps any earlier value, which init still
     * returns.
     */
    private static void saveIgnoreExternalStorage(Context caller) {
        SharedPreferences pref = caller.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(ExternalStorageHelper.USE_EXTERNAL_STORAGE_PREF, USE_EXTERNAL_STORAGE_FALSE);
        editor.putString(ExternalStorageHelper.USE_EXTERNAL_STORAGE_PREF_NEW, USE_EXTERNAL_STORAGE_FALSE);
        editor.commit();
        SharedPreferences tempPref = caller.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);

    }

    /**
     * Removing every key makes both flags null again, so the next checkSecondaryStorage call
     * repeats the detection.
     */
    public static void reset(Context caller) {
        SharedPreferences pref = caller.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * fileMoving is notified when the flag is not "true", when source and target share a parent,
     * when the source lies outside the app's Download sub-directory, or after a successful copy.
     * An IOException from the copy is passed on to the caller.
     */
    public static void moveFileToExternalStorage(String path, Context caller, final DownloadFinish.FileMoving fileMoving) throws Exception {

        // The flag and path are read fresh from preferences on each call, not from an init
        // snapshot, so a decision saved by checkSecondaryStorage applies to the next move.
        SharedPreferences pref = caller.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
        String use_external = pref.getString(ExternalStorageHelper.USE_EXTERNAL_STORAGE_PREF, null);
        if (use_external != null && use_external.equals(USE_EXTERNAL_STORAGE_TRUE)) {
            String externalStoragePath = pref.getString(ExternalStorageHelper.EXTERNAL_STORAGE_PATH_PREF, "");
            String appFilesDir = caller.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File downloadedFile = new File(path);
            File parentDir = downloadedFile.getParentFile();
            String primaryStoragePath = parentDir.getAbsolutePath();

            String appDownloadSubDir = "com.cyvalor.mdn" + File.separator + "files/Download/";
            Log.v("Application id is .. ", appDownloadSubDir);
            // Sub-directories below "com.cyvalor.mdn/files/Download/" are mirrored under the
            // external path. For example, a parent of
            // ".../com.cyvalor.mdn/files/Download/lot1/a" gives "lot1/a", and the target becomes
            // "<external>/lot1/a/<name>". The parent path has no trailing slash, so a file sitting
            // directly in Download does not match.
            int foundIndex = primaryStoragePath.indexOf(appDownloadSubDir);
            if (foundIndex > 0) {
                String lotSubDirs = parentDir.getAbsolutePath().substring(foundIndex + appDownloadSubDir.length());
                Log.v(TAG, "Lot sub dirs:" + lotSubDirs);
                String fileNewPath = externalStoragePath + "/" + lotSubDirs + "/" + downloadedFile.getName();
                Log.v(TAG, "New external storage path:" + fileNewPath);

                final File from = new File(path);
                final File to = new File(fileNewPath);
                final File toParent = new File(to.getParent());
                if (from.exists()) {
                    Log.v(TAG, "from path:" + path + "\n" + from.getAbsolutePath());
                } else {
                    Log.v(TAG, "from path is not valid");
                }
                // When the target folder is missing, the folders and an empty target file are
                // created first; the copy then overwrites that file.
                if (!toParent.exists()) {

                    toParent.mkdirs();
                    to.createNewFile();
                }
                // Matching parents mean the file already sits in the target folder, for example
                // when the external path equals the app's own Download directory, so no copy is
                // made.
                if (from.getParent().equals(to.getParent())) {

                    fileMoving.onFinishMoving();

                } else {
                    try {
                        // The copy notifies fileMoving as soon as the bytes are written and both
                        // streams are closed, which is before the source file is deleted on the
                        // next line.
                        copyDirectoryOneLocationToAnotherLocation(from, to, fileMoving);
                        from.delete();
                        Log.v(TAG, "Remove source file:" + from.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);

                        // Only for paths containing ".pdf", ignoring case, two alerts are posted
                        // to the UI thread through the shared BaseActivity context: one with the
                        // source and target paths, one with the stack trace. The exception is then
                        // rethrown, and fileMoving is not notified.
                        if (from.getAbsolutePath().toLowerCase().contains(".pdf")) {
                            BaseActivity.mContext.runOnUiThread(new Runnable() {
                                public void run () {
                                    Dialog alert = BaseActivity.mContext.createAlert(null, "2131624163FAIL to copy file from : \n" + from.getAbsolutePath() + "\n to: \n" + to.getAbsolutePath(), null).create();
                                    alert.show();
                                }
                            });
                            BaseActivity.mContext.runOnUiThread(new Runnable() {
                                public void run () {
                                    final StringWriter sw = new StringWriter();
                                    final PrintWriter pw = new PrintWriter(sw);
                                    e.printStackTrace(pw);
                                    Dialog alert = BaseActivity.mContext.createAlert(null, "2131624163" + sw.toString(), null).create();
                                    alert.show();
                                }
                            });
                        }

                        Log.v(TAG, "Recv IOException moving file from:" + from.getAbsolutePath());
                        throw e;
                    }
                }

            } else {
                fileMoving.onFinishMoving();
            }
        } else {
            fileMoving.onFinishMoving();
        }

    }

    /**
     * Returns a status text instead of calling back. The text is the fail message when the flag is
     * not "true" or the copy throws, a same-path message when source and target share a parent, or
     * an OK message with the target path. IOExceptions are caught here rather than passed on.
     */
    public static String moveFileToExternalStorage(String path, Context caller, boolean isTesting) throws Exception {
        SharedPreferences pref = caller.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
        String use_external = pref.getString(ExternalStorageHelper.USE_EXTERNAL_STORAGE_PREF, null);
        if (use_external != null && use_external.equals(USE_EXTERNAL_STORAGE_TRUE)) {

            String externalStoragePath = pref.getString(ExternalStorageHelper.EXTERNAL_STORAGE_PATH_PREF, "");
            String appFilesDir = caller.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            // Stays as the result when the copy below throws.
            String outputLog = "move source file to external : Fail";
            File downloadedFile = new File(path);
            File parentDir = downloadedFile.getParentFile();
            String primaryStoragePath = parentDir.getAbsolutePath();

            String appDownloadSubDir = "com.cyvalor.mdn" + File.separator + "files/Download/";
            int foundIndex = primaryStoragePath.indexOf(appDownloadSubDir);
            // Same sub-directory mirroring as the callback variant: a parent of
            // ".../com.cyvalor.mdn/files/Download/lot1" yields "lot1".
            if (foundIndex > 0) {
                String lotSubDirs = parentDir.getAbsolutePath().substring(foundIndex + appDownloadSubDir.length());
                Log.v(TAG, "Lot sub dirs:" + lotSubDirs);
                String fileNewPath = externalStoragePath + "/" + lotSubDirs + "/" + downloadedFile.getName();
                Log.v(TAG, "New external storage path:" + fileNewPath);

                final File from = new File(path);
                final File to = new File(fileNewPath);
                final File toParent = new File(to.getParent());
                if (from.exists()) {
                    Log.v(TAG, "from path:" + path + "\n" + from.getAbsolutePath());
                } else {
                    Log.v(TAG, "from path is not valid");
                }
                if (!toParent.exists()) {
                    toParent.mkdirs();
                    to.createNewFile();
                }
                if (from.getParent().equals(to.getParent())) {

                    outputLog = "Internal and External path was same" + "\n" + to.getAbsolutePath() + "\n";

                } else {
                    try {
                        copyDirectoryOneLocationToAnotherLocation(from, to);
                        Log.v(TAG, "Remove source file:" + from.getAbsolutePath());

                        Log.v(TAG, "Move source file to:" + to.getAbsolutePath());
                        outputLog = "Move source file to external : OK" + "\n" + to.getAbsolutePath() + "\n";

                    } catch (IOException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);

                        if (from.getAbsolutePath().toLowerCase().contains(".pdf")) {
                            BaseActivity.mContext.runOnUiThread(new Runnable() {
                                public void run () {
                                    Dialog alert = BaseActivity.mContext.createAlert(null, "2131624163FAIL to copy file from : \n" + from.getAbsolutePath() + "\n to: \n" + to.getAbsolutePath(), null).create();
                                    alert.show();
                                }
                            });
                            BaseActivity.mContext.runOnUiThread(new Runnable() {
                                public void run () {
                                    final StringWriter sw = new StringWriter();
                                    final PrintWriter pw = new PrintWriter(sw);
                                    e.printStackTrace(pw);
                                    Dialog alert = BaseActivity.mContext.createAlert(null, "2131624163" + sw.toString(), null).create();
                                    alert.show();
                                }
                            });
                        }

                        Log.v(TAG, "Recv IOException moving file from:" + from.getAbsolutePath());
                    }
                }
            } else {
                // Unlike the callback variant, a source outside the app's Download sub-directory
                // is still copied, straight into the external root under its own name, so
                // "/x/y/a.pdf" becomes "<external>/a.pdf".
                final File from = new File(path);
                String fileNewPath = externalStoragePath + "/" + downloadedFile.getName();
                final File to = new File(fileNewPath);
                final File toParent = new File(to.getParent());
                if (from.exists()) {
                    Log.v(TAG, "from path:" + path + "\n" + from.getAbsolutePath());
                } else {
                    Log.v(TAG, "from path is not valid");
                }
                if (!toParent.exists()) {
                    toParent.mkdirs();
                    to.createNewFile();
                }
                if (from.getParent().equals(to.getParent())) {

                    outputLog = "Internal and External path was same" + "\n" + to.getAbsolutePath() + "\n";

                } else {
                    try {
                        copyDirectoryOneLocationToAnotherLocation(from, to);
                        Log.v(TAG, "Remove source file:" + from.getAbsolutePath());

                        Log.v(TAG, "Move source file to:" + to.getAbsolutePath());
                        outputLog = "Move source file to external : OK" + "\n" + to.getAbsolutePath() + "\n";

                    } catch (IOException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);

                        if (from.getAbsolutePath().toLowerCase().contains(".pdf")) {
                            BaseActivity.mContext.runOnUiThread(new Runnable() {
                                public void run () {
                                    Dialog alert = BaseActivity.mContext.createAlert(null, "2131624163FAIL to copy file from : \n" + from.getAbsolutePath() + "\n to: \n" + to.getAbsolutePath(), null).create();
                                    alert.show();
                                }
                            });
                            BaseActivity.mContext.runOnUiThread(new Runnable() {
                                public void run () {
                                    final StringWriter sw = new StringWriter();
                                    final PrintWriter pw = new PrintWriter(sw);
                                    e.printStackTrace(pw);
                                    Dialog alert = BaseActivity.mContext.createAlert(null, "2131624163" + sw.toString(), null).create();
                                    alert.show();
                                }
                            });
                        }

                        Log.v(TAG, "Recv IOException moving file from:" + from.getAbsolutePath());
                    }
                }
            }
            return outputLog;
        } else {
            return "move source file to external : Fail";
        }
    }

    /**
     * Variant without a callback, used by the text-returning move.
     */
    public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation) throws IOException {
        copyDirectoryOneLocationToAnotherLocation(sourceLocation, targetLocation, null);
    }

    /**
     * Copies one file's bytes in 1024-byte chunks, and FileOutputStream creates or truncates the
     * target. The nested finally blocks close the output, then the input, even when a read or
     * write throws. The callback runs only after both streams closed without error.
     */
    public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation, DownloadFinish.FileMoving fileMoving) throws IOException {
        InputStream in = new FileInputStream(sourceLocation);
        try {
            OutputStream out = new FileOutputStream(targetLocation);
            try {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; a 2,500-byte file is
                // copied in three chunks of 1024, 1024 and 452 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }

        if (fileMoving != null) {
            fileMoving.onFinishMoving();
        }

    }
}
