/*
 * Runs an automatic download of the current user's lots for today. It fetches a store JSON for the
 * user and date and builds edition, section and lot objects from it. It then picks lots of
 * subscribed editions that have auto-download on, match the day or night run and are neither
 * downloaded nor downloading. Next it checks their size against a user cap and free storage,
 * deleting older dated folders if allowed. Chosen lots download one at a time: each fetches an XML
 * file list, then starts a file service or queues the files, and then moves to the next.
 * lotsVector, lots, isNightFlag and the retry counter are shared across these callbacks, and
 * onStartCommand must set up the helpers before any callback uses them.
 */
package com.cyvalor.mdn.downloadModule;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.jsonDownloader.XmlDownloader;
import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.URLHelp;
import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.mdn.database.DownloadingQueryDB;
import com.cyvalor.mdn.membership.LoginUser;
import com.cyvalor.mdn.newspaper.EditionObject;
import com.cyvalor.mdn.newspaper.LotCategory;
import com.cyvalor.mdn.newspaper.Lots;
import com.cyvalor.mdn.newspaper.MainCatolog;
import com.cyvalor.mdn.newspaper.SectionCatogory;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledDownloadService extends Service implements JsonDownloader.JsonCallback, JsonDownloader.JsonCallbackFail {
    private static final String TAG = "ScheduledDownloadService";
    /**
     * Boolean intent extra read by onStartCommand; when absent it defaults to false, which selects
     * a day run.
     */
    public final static String KEY_ISNIGHT = "key_isnight";

    JsonDownloader jsonDownloader;
    private AutoDownloadSettingsHelper autoDownloadSettings;
    private LotDownloadFlagHelper editionDownloadFlagHelper;
    private EditionCategorySettingsHelper editionHelper;
    private ExternalStorageHelper storageHelper;
    private URLHelp sinChewURL;
    /**
     * Byte cap on app storage, set by onFinishDownload from the megabyte setting; static so the
     * static progressiveDeleteOldDirectory can compare against it.
     */
    private static long maxAppUsedSpace;
    private boolean isNightFlag = false;
    private ArrayList<EditionObject> editionObject;
    private ArrayList<SectionCatogory> sections;
    private ArrayList<Lots> lots;
    /**
     * Counts retries made by retryDownloadRunnable; reset to 0 at each start and again after
     * giving up.
     */
    private int retry_download_counter = 0;
    private Context serviceContext;
    private Handler serviceHandler = null;
    /**
     * Today's date as yyyy-MM-dd, kept so every retry requests the same date as the first attempt.
     */
    private String download_date_string = null;

    /**
     * Lots chosen for this run; downloadLotFile takes them from the front, so their order is the
     * download order.
     */
    private Vector<Lots> lotsVector;

    public ScheduledDownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Resets per-instance state; the Handler is created here, so delayed retries run on the thread
     * that created the service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        jsonDownloader = null;
        serviceContext = this;
        lotsVector = null;
        retry_download_counter = 0;
        maxAppUsedSpace = 0;
        sinChewURL = new URLHelp(this);
        serviceHandler = new Handler();
    }

    /**
     * With the wifi-only setting on, only a connected wifi network counts; otherwise wifi or
     * mobile will do. Needs autoDownloadSettings, which onStartCommand creates.
     */
    private boolean isNetworkAvailable() {
        boolean networkStatus = false;
        boolean useWifiFlag = false;

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        useWifiFlag = autoDownloadSettings.getWifiDownloadFlag();
        if (useWifiFlag) {
            networkStatus = (mWifi != null && mWifi.isConnected());
        } else {
            networkStatus = (mWifi != null && mWifi.isConnected()) || (mMobile != null && mMobile.isConnected());
        }

        return networkStatus;
    }

    /**
     * A null intent does nothing, and START_NOT_STICKY keeps the system from restarting the
     * service on its own. When auto-download is off, no download starts and no next alarm is set,
     * so the alarm chain ends.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            autoDownloadSettings = new AutoDownloadSettingsHelper(this);
            if (autoDownloadSettings.getAutoDownloadFlag() == true) {
                storageHelper = ExternalStorageHelper.init(this);
                editionHelper = new EditionCategorySettingsHelper(this);
                editionDownloadFlagHelper = new LotDownloadFlagHelper(this);
                //Start download
                Date date = new Date();
                // Locale.US keeps the digits ASCII; the same yyyy-MM-dd form is the one
                // progressiveDeleteOldDirectory recognises in folder names.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                download_date_string = sdf.format(date);
                retry_download_counter = 0;
                downloadStoreJson(download_date_string);

                // isNightFlag is set after the request starts; onFinishDownload reads it to filter
                // editions and lots, so it must be set before that callback runs.
                isNightFlag = intent.getBooleanExtra(KEY_ISNIGHT, false);
                Log.v(TAG, "ScheduledDownloadService(): isNightFlag=" + isNightFlag);

                //Schedule the next download alarm
                AlarmHelper.createDownloadAlarm(this);
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * Each attempt uses a fresh JsonDownloader whose success and failure callbacks are this
     * service. With no usable network, nothing is sent and retryDownloadRunnable runs after 15
     * seconds.
     */
    public void downloadStoreJson(String date) {

        if (isNetworkAvailable()) {
            jsonDownloader = new JsonDownloader(this);
            jsonDownloader.setResultCallback(this);
            jsonDownloader.setResultCallbackFail(this);
            LoginUser currentUser = new LoginUser(this);
            final Locale sed_locale = Locale.ENGLISH;
            // The resource string is a format pattern that takes the user ID and then the date;
            // Locale.ENGLISH keeps any formatted numbers in ASCII digits.
            String storeURL = String.format(sed_locale, sinChewURL.getBaseURLStore() + getString(R.string.url_store_php), currentUser.getUserID(), date);
            Log.v(TAG, "Download store url:" + storeURL);
            jsonDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, storeURL);
        } else {
            //Reschedule retry after 15 seconds
            serviceHandler.postDelayed(retryDownloadRunnable, 15 * 1000);
        }
    }

    /**
     * Shared by the no-network path and the failure callback. The counter goes 0 to 3 across
     * retries, so the first attempt plus three retries make four requests. The next run after that
     * resets the counter and posts a failure notification.
     */
    private Runnable retryDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            //Retry download from beginning
            if (retry_download_counter < 3) {
                retry_download_counter++;
                downloadStoreJson(download_date_string);
            } else {

                retry_download_counter = 0;
                // The message includes whether a network counts as available right now under the
                // wifi-only setting.
                showNotification("Download failed. Network status=" + isNetworkAvailable());
            }
        }
    };

    /**
     * A failed store request is retried from the beginning after 10 seconds, using the same
     * counter as the no-network path.
     */
    @Override
    public void onFinishDownloadFail() {
        Log.v(TAG, "onFinishDownloadFail() called.");
        DownloadAuditLog.log("onFinishDownloadFail() called.");
        //Retry download from beginning
        serviceHandler.postDelayed(retryDownloadRunnable, 10 * 1000);
    }

    /**
     * Notification id 0 is reused, so each new message replaces the last one. Tapping it opens
     * MainActivity.
     */
    private void showNotification(String message) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent sinchewIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, sinchewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int icon = R.drawable.noti_icon;
        long when = System.currentTimeMillis();
        String title = "SinChewEpaper";

        Notification notification;
        // Before API 11 the old Notification constructor is used and its content is set through
        // setLatestEventInfo. Any reflection error is only logged, and the notification is still
        // posted.
        if (Build.VERSION.SDK_INT < 11) {
            notification = new Notification(icon, title, when);

            Method deprecatedMethod = null;
            try {
                Class notification_class = notification.getClass();
                // The method is looked up by reflection, so this code does not need it at compile
                // time.
                deprecatedMethod = notification_class.getMethod("setLatestEventInfo", new Class[]{Context.class, CharSequence.class, CharSequence.class, PendingIntent.class});
                deprecatedMethod.invoke(notification, getApplicationContext(), title, message, contentIntent);
            } catch (NoSuchMethodException e) {
                Log.w("Notification", "Method not found", e);
            } catch (IllegalAccessException e) {
                Log.w("Notification", "Method not found", e);
            } catch (IllegalArgumentException e) {
                Log.w("Notification", "Method not found", e);
            } catch (InvocationTargetException e) {
                Log.w("Notification", "Method not found", e);
            }
        } else {
            String dateString;
            // On API 11 and above the text is prefixed with the local time as HH:mm, such as
            // "07:30: message", and the inbox style shows the message alone.
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            Date date = new Date();
            dateString = df.format(date);
            notification = new NotificationCompat.Builder(this)
                            .setContentTitle(title)
                            .setContentText(dateString + ": " + message)
                            .setSmallIcon(R.drawable.noti_icon)
                            .setStyle(new NotificationCompat.InboxStyle().addLine(message))
                            .setWhen(when)
                            .setAutoCancel(true)
                            .build();
        }
        // Applied to both branches: tapping dismisses the notification, and the default sound
        // plays.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        nm.notify(0, notification);
    }

    /**
     * Both settings helpers store their data from the raw JSON first. The objects are then built
     * from the inside out: lots, then lot categories given the lots, sections given the
     * categories, editions given the sections, and main catalogs given the editions. Each level
     * needs the list built before it.
     */
    @Override
    public void onFinishDownload(JSONObject jsonObject) {
        //Parse JSON here
        Log.v(TAG, jsonObject.toString());
        EditionCategorySettingsHelper.parseNewJsonAndSave(jsonObject, this);
        LotCategorySettingsHelper.parseNewJsonAndSave(jsonObject, this);

        try {
            ArrayList<MainCatolog> mainCatologs;
            mainCatologs = new ArrayList<MainCatolog>();
            editionObject = new ArrayList<EditionObject>();
            sections = new ArrayList<SectionCatogory>();
            ArrayList<LotCategory> lotCategories;
            lotCategories = new ArrayList<LotCategory>();
            lots = new ArrayList<Lots>();

            for (int i = 0; i < jsonObject.getJSONArray("books").length(); i++) {
                Lots tempLots = new Lots(jsonObject.getJSONArray("books").getJSONObject(i));
                lots.add(tempLots);
            }

            for (int i = 0; i < jsonObject.getJSONArray("LotCategory").length(); i++) {
                LotCategory tempLotCategory = new LotCategory(jsonObject.getJSONArray("LotCategory").getJSONObject(i), lots);
                lotCategories.add(tempLotCategory);
            }

            for (int i = 0; i < jsonObject.getJSONArray("SectionCategory").length(); i++) {
                SectionCatogory tempSection = new SectionCatogory(jsonObject.getJSONArray("SectionCategory").getJSONObject(i), lotCategories);
                sections.add(tempSection);
            }

            for (int i = 0; i < jsonObject.getJSONArray("EditionCategory").length(); i++) {
                EditionObject tempSection = new EditionObject(jsonObject.getJSONArray("EditionCategory").getJSONObject(i), sections);
                editionObject.add(tempSection);
            }

            for (int i = 0; i < jsonObject.getJSONArray("mobileCat").length(); i++) {
                MainCatolog tempMainCatolog = new MainCatolog(jsonObject.getJSONArray("mobileCat").getJSONObject(i), editionObject);
                mainCatologs.add(tempMainCatolog);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Initial capacity 10; the vector grows if more lots are chosen.
        lotsVector = new Vector<Lots>(10);

        DownloadingDB downloadBookList = DownloadingDB.getInstance(this);
        DownloadedBookDB downloadedList = DownloadedBookDB.getInstance(this);

        // An edition is kept only when its night flag equals isNightFlag. On a night run, day
        // editions are skipped; on a day run, night editions are skipped.
        for (int i = 0; i < editionObject.size(); i++) {
            EditionObject edition = editionObject.get(i);
            if(edition.getNight() == true && isNightFlag == false) {
                Log.v(TAG, "Skip Night Edition:" + edition.getEditionTitle());
                edition = null;
            } else if(edition.getNight() == false && isNightFlag == true){
                Log.v(TAG, "Skip Day Edition:" + edition.getEditionTitle());
                edition = null;
            }

            if(edition != null) {
                // Per-edition auto-download setting, keyed by the edition ID parsed as an int, so
                // edition IDs must be numeric strings.
                boolean autoDownloadFlag = editionDownloadFlagHelper.getDownloadFlag(Integer.parseInt(edition.getEditionID()));
                Log.v(TAG, "*** Found Edition START ***");
                Log.v(TAG, "Edition:" + edition.getEditionTitle());
                Log.v(TAG, "Id:" + edition.getEditionID());
                Log.v(TAG, "Subscriber:" + edition.getEditionSubKey());
                Log.v(TAG, "AutoDownload:" + autoDownloadFlag);
                DownloadAuditLog.log("*** Found Edition:" + edition.getEditionTitle() + "Subscriber:" + edition.getEditionSubKey());

                // Lots are queued only for editions the user subscribes to that also have
                // auto-download on. Lots are matched to the edition by comparing edition ID
                // strings.
                if (edition.getEditionSubKey() == true && autoDownloadFlag == true) {
                    for (int j = 0; j < lots.size(); j++) {
                        Lots lotObj = lots.get(j);
                        if (lotObj.getEdditionID().equals(edition.getEditionID())) {
                            Cursor downloadedCursor = downloadedList.getBook(lotObj.getID());
                            boolean notDownloaded = downloadedCursor.getCount() == 0;
                            downloadedCursor.close();
                            // A lot qualifies only when the downloaded table returns no rows for
                            // it and the downloading table returns null for it.
                            if (notDownloaded && downloadBookList.getBook(lotObj.getID()) == null) {
                                Log.v(TAG, "Found downloadable lot=" + lotObj.getID());
                                LotCategory lotCat = lotObj.getLotsCategory();
                                // A lot is kept only when its category's night flag matches the
                                // run. On a night run, a night edition's lot in a day category is
                                // not queued.
                                if(lotCat.isNight() == true && isNightFlag == true) {
                                    Log.v(TAG, "Found downloadable lot=" + lotObj.getID());
                                    lotsVector.add(lotObj);
                                } else if(lotCat.isNight() == false && isNightFlag == false) {
                                    Log.v(TAG, "Found downloadable lot=" + lotObj.getID());
                                    lotsVector.add(lotObj);
                                }
                            } else {
                                Log.v(TAG, "Already downloading/downloaded lot=" + lotObj.getID());
                            }
                        }
                    }
                }

                Log.v(TAG, "*** Found Edition END ***");
            }
        }
        downloadBookList.close();

        // Sum of the reported sizes of the queued lots, in bytes.
        long requiredSpace = totalLotSize();

        String dataStoragePath = this.storageHelper.getStoragePath();
        long appUsedSpace = 0;
        File storageDir = new File(dataStoragePath);
        // If the storage folder does not exist, used space stays 0.
        if(storageDir.exists() == true && storageDir.isDirectory() == true) {
            appUsedSpace = getFolderSize(storageDir);
        }

        // The cast is applied before multiplying, so the arithmetic is done in long. For example,
        // a setting of 500 gives 524,288,000 bytes.
        maxAppUsedSpace = (long) autoDownloadSettings.getMaxUsedSpace() * 1024 * 1024;
        Log.v(TAG, "Lots required space:" + requiredSpace);
        Log.v(TAG, "App storage:" + dataStoragePath + ". used space:" + appUsedSpace);
        Log.v(TAG, "Max used space:" + maxAppUsedSpace);
        Log.v(TAG, "autoDeleteFlag=" + autoDownloadSettings.getAutoDeleteFlag());

        try {
            long freeSpace = ExternalStorageHelper.getStorageFreeSpace(dataStoragePath);
            // The run needs room under two limits: required plus used must stay within the cap,
            // and required must fit in free space. For example, with a 500 MB cap, 450 MB used and
            // 80 MB required, 530 MB exceeds the cap.
            if ((requiredSpace + appUsedSpace) > maxAppUsedSpace || (requiredSpace) > freeSpace) {
                if (autoDownloadSettings.getAutoDeleteFlag() == false) {
                    appUsedSpace = getFolderSize(storageDir);
                    // Shows the total in whole megabytes, using integer division that drops the
                    // remainder; 555,745,280 bytes shows as 530 MB.
                    showNotification(getString(R.string.schedule_download_fail) + (requiredSpace + appUsedSpace)/1024 / 1024 + " MB");
                    return;
                } else {
                    // With auto-delete on, older dated folders are removed until both limits hold.
                    // If they still do not hold, the user is notified and nothing downloads.
                    if(progressiveDeleteOldDirectory(storageDir, requiredSpace) == false) {
                        appUsedSpace = getFolderSize(storageDir);
                        showNotification(getString(R.string.schedule_download_fail) + (requiredSpace + appUsedSpace)/1024 / 1024 + " MB");
                        return;
                    }
                }
            }

            Log.v(TAG, "Lots required space:" + requiredSpace);
            Log.v(TAG, "App storage:" + dataStoragePath + ". used space:" + appUsedSpace);

            // Starts the one-at-a-time chain; each finished XML fetch calls downloadLotFile again.
            downloadLotFile();
        } catch(Exception e) {
            Log.e(TAG, "Scheduled download failed", e);
            if(android.os.Build.VERSION.SDK_INT >= 23) {
                showNotification(getString(R.string.schedule_download_fail_permission));
            } else {
                showNotification("Download failed: " + e.getMessage());
            }
        }
    }

    /**
     * Instance form of the static method below, using this service as the context.
     */
    public boolean progressiveDeleteOldDirectory(File storageDir, long requiredSpace) {
        return ScheduledDownloadService.progressiveDeleteOldDirectory(this, storageDir, requiredSpace);
    }

    /**
     * Candidates are subfolders named like yyyy-MM-dd, other than today's. Sorted as strings,
     * these fixed-width names fall in date order, so the oldest is deleted first. After each
     * deletion the matching downloaded rows are removed, and used and free space are measured
     * again. It returns true as soon as both limits hold, and false when there are no candidates
     * or deleting all of them is not enough.
     */
    public static boolean progressiveDeleteOldDirectory(Context context, File storageDir, long requiredSpace) {
        ArrayList<String> directoryArrayList = new ArrayList<String>();

        File[] subDirArray = storageDir.listFiles();
        Date today = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String todayDate = df.format(today);

        if(subDirArray != null && subDirArray.length > 0) {
            for(int counter1 = 0; counter1 < subDirArray.length; counter1++) {
                File subDir = subDirArray[counter1];
                Log.v(TAG, "Found subdir=" + subDir.getAbsolutePath());
                if(subDir.isDirectory() == true) {
                    String directoryName = subDir.getName();
                    // The pattern checks only the shape, four digits, dash, two, dash, two;
                    // today's folder never becomes a candidate.
                    if(directoryName.matches("\\d{4}\\-\\d{2}\\-\\d{2}") && directoryName.equals(todayDate) == false) {
                        Log.v(TAG, "Push directory name into ArrayList:" + directoryName);
                        directoryArrayList.add(directoryName);
                    }
                }
            }

            Collections.sort(directoryArrayList);

            // One database handle serves the whole loop and is closed on both the early-return
            // path and the normal exit.
            DownloadedBookDB downloadedList2 = DownloadedBookDB.getInstance(context);
            for(int counter2 = 0; counter2 < directoryArrayList.size(); counter2++) {
                String directoryString = directoryArrayList.get(counter2);
                String oldSubDirectory = storageDir.getAbsolutePath() + "/" + directoryString;
                Log.v(TAG, "Old directory in ascending order:" + oldSubDirectory);
                ExternalStorageHelper.deleteRecursive(new File(oldSubDirectory));
                if (downloadedList2.deleteBookWhereReleaseDate(directoryString) == true) {
                    Log.v(TAG, "Deleted directory successfully db and directory:" + directoryString);
                }

                //Check if we can get enough space to download.
                long appUsedSpace = getFolderSize(storageDir);
                Log.v(TAG, "AFTER CLEANUP *** App storage:" + storageDir.getAbsolutePath() + ". used space:" + appUsedSpace);
                // Free space is read for the helper's storage path rather than for storageDir
                // itself.
                long freeSpace = ExternalStorageHelper.getStorageFreeSpace(ExternalStorageHelper.init(context).getStoragePath());
                // Uses the same test as onFinishDownload, negated, against the static
                // maxAppUsedSpace that onFinishDownload sets before calling this.
                if (!((requiredSpace + appUsedSpace) > maxAppUsedSpace || (requiredSpace) > freeSpace)) {
                    if (downloadedList2 != null) {
                        downloadedList2.close();
                    }
                    return true;
                }
            }

            if (downloadedList2 != null) {
                downloadedList2.close();
            }
        }

        return false;
    }

    /**
     * Deletes dated subfolders more than two days old, together with their downloaded rows.
     * Folders whose names fail to parse as yyyy-MM-dd are logged and kept, and plain files are
     * ignored.
     */
    private void deleteOldDirectory(File storageDir) {
        File[] subDirArray = storageDir.listFiles();
        if(subDirArray != null && subDirArray.length > 0) {
            for(int counter1 = 0; counter1 < subDirArray.length; counter1++) {
                File subDir = subDirArray[counter1];
                Log.v(TAG, "Found subdir=" + subDir.getAbsolutePath());
                if(subDir.isDirectory() == true) {
                    String directoryName = subDir.getName();
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date subDirDate = fmt.parse(directoryName);
                        Date currentDate = new Date();
                        //Check if subDir is older than 2 days
                        final long TWO_DAYS = 2 * 24 * 60 * 60 * 1000;
                        // A parsed name stands for local midnight of that day. At 10:00 today, a
                        // folder from two days ago is 58 hours old and is deleted, while
                        // yesterday's folder, at 34 hours, is kept.
                        if (currentDate.getTime() - subDirDate.getTime() > TWO_DAYS) {
                            ExternalStorageHelper.deleteRecursive(subDir);
                            DownloadedBookDB downloadedList2 = DownloadedBookDB.getInstance(this);
                            if (downloadedList2.deleteBookWhereReleaseDate(directoryName) == true) {
                                Log.v(TAG, "Deleted directory successfully:" + directoryName);
                            }
                        }
                    } catch (ParseException e) {
                        Log.v(TAG, "Found unexpected directory during file cleanup:" + subDir.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Adds file lengths recursively through subfolders. A folder whose listing is null counts as
     * 0, and File.length returns 0 for a file that does not exist.
     */
    public static long getFolderSize(File f) {
        long size = 0;
        if (f.isDirectory()) {
            if(f.listFiles() != null) {
                for (File file : f.listFiles()) {
                    size += getFolderSize(file);
                }
            }
        } else {
            size = f.length();
        }
        return size;
    }

    /**
     * Each lot's size arrives as a decimal string; a size that cannot be parsed adds nothing to
     * the total.
     */
    private long totalLotSize() {
        long total = 0;
        for(int i = 0; i < lotsVector.size(); i++) {
            Lots lotFile = lotsVector.get(i);
            try {
                long lotSize = Long.parseLong(lotFile.getTotalFileSize());
                Log.v(TAG, "LotId="+lotFile.getID() + ", Size=" + lotFile.getTotalFileSize());
                total +=lotSize;
            } catch (NumberFormatException e) {
                //In case server does not able report the correct size format, we just skip this file
                Log.v(TAG, "Error getting file size LotId=" + lotFile.getID());
            }
        }
        return total;
    }

    /**
     * Takes lots from the front of the queue until one needs downloading. Lots that started or
     * finished downloading since they were chosen are skipped with a toast. The first lot that
     * still needs downloading is started and the loop breaks, so only one XML fetch is in flight.
     * An empty or null queue ends the chain.
     */
    private void downloadLotFile() {
        Lots lotFile = null;
        DownloadingDB downloadBookList = DownloadingDB.getInstance(this);
        DownloadedBookDB downloadedList = DownloadedBookDB.getInstance(this);
        while(lotsVector != null && lotsVector.size() > 0) {
            lotFile = lotsVector.get(0);
            lotsVector.remove(0);
            Cursor downloadedCursor = downloadedList.getBook(lotFile.getID());
            int downloadedCount = downloadedCursor.getCount();
            downloadedCursor.close();
            if (downloadBookList.getBook(lotFile.getID()) != null) {
                Toast.makeText(this, getString(R.string.schedule_downloading_file), Toast.LENGTH_SHORT).show();
                Log.v(TAG, "Already DOWNLOADING book:" + lotFile.getID());
                DownloadAuditLog.log("Already DOWNLOADING book:" + lotFile.getID());
            } else if (downloadedCount != 0) {
                Toast.makeText(this, getString(R.string.schedule_downloaded), Toast.LENGTH_SHORT).show();
                Log.v(TAG, "Already DOWNLOADED book:" + lotFile.getID());
                DownloadAuditLog.log("Already DOWNLOADED book:" + lotFile.getID());
            } else {
                // This cursor is only logged, showing its column count or "is null", and then
                // closed.
                Cursor allBooks = downloadBookList.getAllBookNoRepeat();
                Log.v(TAG, String.valueOf(allBooks == null ? "is null" : allBooks.getColumnCount()));
                if (allBooks != null) {
                    allBooks.close();
                }
                Log.v(TAG, "START downloading book:" + lotFile.getID());
                DownloadAuditLog.log("START downloading book:" + lotFile.getID());
                getDownloadXmlListAndExecute(lotFile);
                break;
            }
        }
        downloadedList.close();
        downloadBookList.close();
    }

    /**
     * Requests the lot's XML file list, with the lot ID and the literal "false" formatted into the
     * URL. The callback receives a map whose "file" entry lists the files and whose "folder"
     * entry's first value names the target folder. The callback either hands the lot to
     * DownloadFileService or stores its files in the query table, then continues with the next
     * queued lot.
     */
    private void getDownloadXmlListAndExecute(final Lots book) {
        XmlDownloader xmlDownloadList = new XmlDownloader();
        xmlDownloadList.setXmlDownloaderCallBack(new XmlDownloader.XmlDownloaderCallBack() {
            @Override
            public void onFinshDownload(HashMap<String, ArrayList<String>> arrayList) {
                LoginUser loginUser = new LoginUser(serviceContext);
                DownloadingDB downloadBookList = DownloadingDB.getInstance(serviceContext);
                DownloadedBookDB downloadedList = DownloadedBookDB.getInstance(serviceContext);
                Cursor queuedBooks = downloadBookList.getAllBookNoRepeat();
                // The queue counts as full only when the distinct-book cursor holds exactly five
                // rows.
                boolean queueFull = queuedBooks != null && queuedBooks.getCount() == 5;
                if (queuedBooks != null) {
                    queuedBooks.close();
                }
                if (!queueFull) {
                    final Intent intent = new Intent(serviceContext, DownloadFileService.class);
                    URLHelp url = new URLHelp(ScheduledDownloadService.this);
                    url.getBaseDownloadURL();
                    final Locale sed_locale = Locale.ENGLISH;
                    // The base download URL is itself a format pattern that takes the lot ID.
                    String urlString = String.format(sed_locale, url.getBaseDownloadURL(), book.getID());
                    intent.putExtra("dlURL", urlString);
                    intent.putStringArrayListExtra("mUrls", arrayList.get("file"));
                    intent.putExtra("folder", arrayList.get("folder").get(0));
                    intent.putExtra("releaseDate", book.getReleaseDate());
                    intent.putExtra("bundle", book.getLotsBundle());
                    // The lot is recorded as downloading before the progress broadcast goes out
                    // and before the file service starts.
                    downloadBookList.storeBookOnClick(book, 0L, true);

                    serviceContext.sendBroadcast(new Intent("com.cyvalor.epeper.donwloadProgressReceiver"));
                    serviceContext.startService(intent);
                } else {
                    // Downloading queue is full: store the files in the query table instead
                    DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(serviceContext);
                    // When the queue is full, each file gets its own query-table row with the lot
                    // ID, folder, base download URL and release date, for later processing.
                    for (int i = 0; i < arrayList.get("file").size(); i++) {
                        URLHelp urlHelp = new URLHelp(serviceContext);
                        downloadingQueryDB.storeBookInQuerry(book.getID(), arrayList.get("folder").get(0), urlHelp.getBaseDownloadURL(), arrayList.get("file").get(i), book.getReleaseDate(), true);
                    }
                    downloadingQueryDB.close();
                }
                // In both branches the lot is marked in the downloaded table under the current
                // user's ID.
                downloadedList.updateBook(book, true, loginUser.getUserID());
                downloadBookList.close();
                downloadedList.close();
                if (arrayList != null && arrayList.size() > 0) {
                    // Logs the whole "file" list once for each key in the map.
                    for (int count = 0; count < arrayList.size(); count++) {
                        Log.v(TAG, "Found file:" + arrayList.get("file").toString());
                    }
                }
                // Continues the chain with the next queued lot once this lot has been handed off
                // or queued.
                downloadLotFile();
            }
        });
        final Locale sed_locale = Locale.ENGLISH;
        xmlDownloadList.executeOnExecutor(XmlDownloader.THREAD_POOL_EXECUTOR, String.format(sed_locale, sinChewURL.getBaseDownloadURL() + getString(R.string.url_requestdownloadXML), book.getID(), "false"));
    }
}
