/*
 * Runs the app's dashboard: a navigation drawer whose items either swap a fragment into the
 * content frame or launch another activity, plus startup work such as push registration, storage
 * checks, a one-time language notice and an advertisement dialog. While DownloadingDB still lists
 * books being downloaded, a background thread polls the system DownloadManager and broadcasts a
 * percentage for each book under UPDATE_PROGRESS_RECEIVER. A broadcast on
 * DOWNLOAD_PROGRESS_RECEIVER restarts that thread once it has stopped. onCreate wires the drawer
 * icon, onStart registers the receiver, starts the tracker and rebuilds the drawer, and onDestroy
 * unregisters the receiver and interrupts the tracker. Opening the store as a logged-in member
 * first asks the server whether access is allowed.
 */
package com.cyvalor.mdn;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.facebook.internal.CallbackManagerImpl;
import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.mdn.advertisement.AdDialog;
import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.mdn.downloadModule.ExternalStorageHelper;
import com.cyvalor.mdn.gmc.GcmHelper;
import com.cyvalor.mdn.membership.LoginAccessController;
import com.cyvalor.mdn.membership.LoginFragment;
import com.cyvalor.mdn.membership.LoginUser;
import com.cyvalor.mdn.newspaper.Lots;
import com.cyvalor.mdn.pushnotificationhistory.PushNotificationActivity;
import com.cyvalor.mdn.setting.SettingActivity;
import com.cyvalor.mdn.sinchewweb.SinchewWebActivity;
import com.cyvalor.mdn.videosection.VideoSection;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity { 
	private DrawerLayout mDrawerLayout; 
	private ListView mDrawerList;
	private DrawerAdapter drawerAdapter;
	private String[] drawerTitle;
	private int[] drawerIcon;
	private final int MAIN_LAYOUT = R.layout.activity_main;   
	private final int DRAWER_LAYOUT = R.layout.main_activity_drawer_layout;
	
	private final int MAIN_FRAME_LAYOUT_ID = R.id.main_activity_frame_layout;
	private final int DRAWER_IMAGE_ID = R.id.navImge;
	private final int DRAWER_LIST = R.id.main_activity_drawer_list;
	private final int DRAWER_ICON_ARRAY = R.array.drawer_icon;
	private final int DRAWER_TITLE_ARRAY = R.array.drawer_title;
	private final int DRAWER_LAYOUT_ID = R.id.drawer_layout;
	private final int FREAGMENT_CONTENT_ID = R.id.content_frame;
	/**
	 * Holds the running tracker thread, or null when none is running. It is volatile because the
	 * tracker thread clears it on exit while the UI thread reads it to decide whether to start a
	 * new one.
	 */
	private volatile Thread downloadProgressUpdateThread;
	private ImageView sponsoredImage;
	AlertDialog.Builder tempInterBuilder;

    /**
     * Extra keys and actions for the progress broadcasts: the tracker sends
     * UPDATE_PROGRESS_RECEIVER intents carrying a book id and an int percent under these two keys.
     */
    public static final String UPDATE_PROGRESS_BOOK_ID = "com.cyvalor.epeper.updateBookID";
    public static final String UPDATE_CURRENT_PROGRESS = "com.cyvalor.epeper.progress";
	/**
	 * Broadcasting this action makes downloadProgressReceiver call initDownloadProgressTracker,
	 * which restarts polling only if no tracker thread is alive.
	 */
	public static final String DOWNLOAD_PROGRESS_RECEIVER = "com.cyvalor.epeper.donwloadProgressReceiver";
    public static final String UPDATE_PROGRESS_RECEIVER = "com.cyvalor.epeper.updateProgress";
	/**
	 * True until initDrawer has auto-selected drawer position 1 once; onCreate sets it again, so
	 * each new instance of the activity auto-selects once even though initDrawer runs on every
	 * onStart.
	 */
	private boolean firstRun = true;

    private BroadcastReceiver downloadProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Harmless if a tracker is already running, because initDownloadProgressTracker does
            // nothing while the thread field is non-null.
            initDownloadProgressTracker();
        }
    };
	
	private GcmHelper gcmHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before initDrawerIconController, which looks up the drawer
		// icon view in it.
		setContentView(MAIN_LAYOUT);

        firstRun = true;

		initDrawerIconController();
		initBackground();

        ExternalStorageHelper.checkSecondaryStorage(this);
        SDCardChecking.checkStorage(this, true, true);
		
		try{
		    // Layout type 0 registers as a phone; every other value registers as a tablet.
		    switch (getDeviceLayoutType(this)) {
	        case 0:
	            gcmHelper = new GcmHelper(this, GcmHelper.GCM_DEVICE_TYPE_PHONE);
	            break;
	        default:
	            gcmHelper = new GcmHelper(this, GcmHelper.GCM_DEVICE_TYPE_TABLET);                
	            break;
		    }
		    gcmHelper.registerDeviceAndUser();
		}catch(Exception e){
		    e.printStackTrace();
		    Crashlytics.logException(e);
		    
		}

		// The notice shows while the stored first-run flag is null or empty. Only pressing OK
		// stores "false", so dismissing the dialog another way shows it again on the next
		// creation.
		if(LocaleHelper.getFirstRun(this)==null||LocaleHelper.getFirstRun(this).isEmpty()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.app_name))
					.setMessage(Html.fromHtml(getString(R.string.dialog_language_change)))
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LocaleHelper.putFirstRun(MainActivity.this.getApplicationContext(),"false");
						}
					});

			builder.create().show();
		}
		
		AdDialog adDialog = new AdDialog(this, getString(R.string.aduid_dialog));
        // The ad is tagged with the key "dashboard" and the value "phone" or "tablet", using the
        // same layout-type test as push registration.
        if(BaseActivity.getDeviceLayoutType(this)==0) {
            adDialog.setCustomTargeting("dashboard", "phone");
        }else{
            adDialog.setCustomTargeting("dashboard", "tablet");
        }
        adDialog.setDeferPopup(true);
        adDialog.show();
	}

    @Override
    protected void attachBaseContext(Context base) {
        // The superclass receives the context returned by LocaleHelper.onAttach instead of the raw
        // base context, so this activity's resources are loaded through it.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override 
	public void onBackPressed() { 
		// Back never calls the superclass. The activity closes only through OK in this dialog, and
		// Cancel just dismisses it.
		new AlertDialog.Builder(MainActivity.this)
		.setTitle(R.string.dialog_close_app_title)
		.setMessage(R.string.dialog_close_app_message)
		.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() { 

		    @Override 
		    public void onClick(DialogInterface dialog, int which) { 
		        // Clears the inherited adShown flag before finishing.
		        adShown = false;
		        finish();
		    }
		}).setNegativeButton(R.string.dialog_cancel, null).show(); 
       return; 
    }
	
	@Override
    protected void onNewIntent(Intent intent) {
    
        super.onNewIntent(intent);
        // Strips the flag from the newly delivered intent. Because setIntent is not called,
        // getIntent in onResume still returns the intent that first started the activity.
        boolean checkReturn = intent.getBooleanExtra("openHistoryInMainActivity", false);
        if (checkReturn == true) {
            intent.removeExtra("openHistoryInMainActivity");
        }
	}   
	
	@Override 
	protected void onResume() { 
	    super.onResume();
	    Intent intent= getIntent();
	    // Removes the same flag from the launch intent, so a later resume of this activity no
	    // longer sees it.
	    boolean checkReturn = intent.getBooleanExtra("openHistoryInMainActivity", false);
        if (checkReturn == true) {
	        intent.removeExtra("openHistoryInMainActivity");
	    }

        AppUtlity.analyticsScreenName(getApplication(), getString(R.string.analytics_dashboard));

    }
	
	/**
	 * Shows a one-time prompt that leads to a system-manager activity, tracked by the key
	 * skipProtectedAppsMessage in the "ProtectedApps" preferences.
	 */
	private void ifHuaweiAlert()
	{
	    final SharedPreferences settings = getSharedPreferences("ProtectedApps",MODE_PRIVATE);
	    boolean skipMessage = settings.getBoolean("skipProtectedAppsMessage", false);
	    if (!skipMessage)
	    {
	        final SharedPreferences.Editor editor = settings.edit();

	        Intent intent = new Intent();
	        intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
	        // If no activity on the device answers the intent, the skip flag is stored as true, so
	        // the lookup and the prompt are never tried again.
	        if(isCallable(intent))
	        {
	            final CheckBox checkBox = new CheckBox(mContext);
	            checkBox.setText("Do not show again");
	            // Each toggle of the checkbox writes the preference at once, so the choice
	            // persists even if the dialog is then cancelled.
	            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	                public void onCheckedChanged(CompoundButton buton, boolean isChecked) {
	                    editor.putBoolean("skipProtectedAppsMessage", isChecked);
	                    editor.apply();
	                }
	            });

	            Locale locale = new Locale("en");
	            new AlertDialog.Builder(this)
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setMessage(String.format("%s requires to be enabled in 'Protected Apps' to function properly.%n", getString(R.string.app_name)))
	            .setView(checkBox)
	            .setPositiveButton("Protected Apps", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    huaweiProtectedApps();
	                }
	            })
	            .setNegativeButton(android.R.string.cancel, null)
	            .show();
	        }
	        else
	        {
	            editor.putBoolean("skipProtectedAppsMessage", true);
	            editor.apply();
	        }
	    }
	}

	/**
	 * True when at least one activity matching MATCH_DEFAULT_ONLY resolves the intent.
	 */
	private boolean isCallable(Intent intent)
	{
	    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}

	/**
	 * Launches the same component through the shell "am start" command instead of startActivity.
	 * An IOException from exec is ignored, so a failed launch has no visible effect.
	 */
	private void huaweiProtectedApps() {
	    try {
	        String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
	        // From API 17 the command names the current user by serial. If getUserSerial returns
	        // "", the argument ends up as " --user " with no value.
	        if (Build.VERSION.SDK_INT >= 17) {
	            cmd += " --user " + getUserSerial();
	        }
	        Runtime.getRuntime().exec(cmd);
	    } catch (IOException ignored) {
	    }
	}

	/**
	 * Obtains the current user's serial by reflection: Process.myUserHandle() supplies the handle,
	 * which is passed to the user service's getSerialNumberForUser. It returns "" when the service
	 * is missing, the result is null, or any reflective step throws.
	 */
	private String getUserSerial() {
	    Object userManager = getSystemService(Context.USER_SERVICE);
	    if (userManager == null) return "";

	    try {
	        Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
	        Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
	        Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
	        Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
	        if (userSerial != null) {
	            return String.valueOf(userSerial);
	        } else {
	            return "";
	        }
	    } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException ignored) {
	    }
	    return "";
	}
	
	@Override
	protected void onStart() {
	    super.onStart();

		// The receiver is registered before the tracker starts, so a restart broadcast sent after
		// this point can revive a finished tracker.
		registerReceiver(downloadProgressReceiver, new IntentFilter(DOWNLOAD_PROGRESS_RECEIVER));
        initDownloadProgressTracker();

	    // The drawer and its click listener are rebuilt on every start, which resets the
	    // listener's lastPosition to 0 and creates a new DrawerFragmentAdapter.
	    initDrawer();
	}
		
	private void startPushNotificationIfNeed() {
		Intent intent = new Intent(this,PushNotificationActivity.class);
		startActivity(intent);
	}

	private void initDownloadProgressTracker() {
        // Starts a thread only when none is running. The thread clears the field itself on exit,
        // which lets a later call start a fresh one.
        if (downloadProgressUpdateThread == null) {
            downloadProgressUpdateThread = new Thread(new Runnable() {
                private DownloadingDB downloadBookList;

                @Override
                public void run() {
                    final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    final DownloadManager.Query query = new DownloadManager.Query();

                    downloadBookList = DownloadingDB.getInstance(MainActivity.this);
                    // This first query only logs the column count, or "is null", and is closed at
                    // once.
                    Cursor initialBooks = downloadBookList.getAllBookNoRepeat();
                    Log.v("downloadBookList : ",String.valueOf((initialBooks==null?"is null":initialBooks.getColumnCount())));
                    if (initialBooks != null) {
                        initialBooks.close();
                    }

                    // Each pass polls once every 1.5 s and keeps going while getAllBookNoRepeat()
                    // returns a cursor. The thread ends when that call returns null or the
                    // thread is interrupted.
                    while(!Thread.currentThread().isInterrupted()) {
                        Cursor downloadingBook = downloadBookList.getAllBookNoRepeat();
                        if (downloadingBook == null) {
                            break;
                        }
                        Log.v("RUNNING","trackProgress is true");

                        // Each pass rebuilds a list of book records and a map from book id to its
                        // DownloadManager ids.
                        ArrayList<Lots> bookList = new ArrayList<>();
                        HashMap<String,ArrayList<Long>> singleLotsDownloadList = new HashMap<>();

                        while (downloadingBook != null && downloadingBook.moveToNext()) {

                            // For each distinct book id, the DownloadManager ids come from
                            // DownloadingDB and the book details from DownloadedBookDB. A book
                            // with no DownloadedBookDB row is added as null and skipped later.
                            String bookID = downloadingBook.getString(downloadingBook.getColumnIndex("id"));
                            Cursor dmDownloadIDList = downloadBookList.getBook(bookID);

                            DownloadedBookDB asDb = new DownloadedBookDB(MainActivity.this);
                            Cursor bookInfoCursor = asDb.getBook(bookID);
                            Lots tempBookLots = null;
                            if(bookInfoCursor != null && bookInfoCursor.moveToFirst()){
                                tempBookLots = new Lots(bookInfoCursor);
                            }
                            if (bookInfoCursor != null) {
                                bookInfoCursor.close();
                            }
                            asDb.close();
                            ArrayList<Long> longList = new ArrayList<>();

                            while(dmDownloadIDList != null && dmDownloadIDList.moveToNext())
                            {
                                long tempDMID = dmDownloadIDList.getLong(dmDownloadIDList.getColumnIndex("downloadManagerQueryID"));
                                // An id of 0 is left out, so a book whose rows all hold 0 gets an
                                // empty list and is skipped below.
                                if(tempDMID != 0)
                                    longList.add(tempDMID);
                            }
                            bookList.add(tempBookLots);
                            singleLotsDownloadList.put(bookID, longList);
                            if (dmDownloadIDList != null) {
                                dmDownloadIDList.close();
                            }
                        }

                        if (downloadingBook != null) {
                            downloadingBook.close();
                        }
                        if(singleLotsDownloadList != null) {
                            for (int i=0; i< bookList.size(); i++){
                                if (bookList != null && bookList.get(i) != null) {
                                    // The map is keyed by the id read from DownloadingDB, so this
                                    // lookup only succeeds when Lots.getID() returns that same
                                    // string.
                                    ArrayList<Long> currentTrackBookID = singleLotsDownloadList.get(bookList.get(i).getID());
                                    long[] filterIds = ArrayUtils.toPrimitive(currentTrackBookID.toArray(new Long[currentTrackBookID.size()]));
                                    if (filterIds.length == 0)
                                        continue;
                                    // The single Query object is reused for every book. Each call
                                    // replaces the previous id filter, and the status filter
                                    // limits results to downloads currently running.
                                    query.setFilterById(ArrayUtils.toPrimitive(currentTrackBookID.toArray(new Long[currentTrackBookID.size()])));
                                    query.setFilterByStatus(DownloadManager.STATUS_RUNNING);

                                    long bytes_total = downloadBookList.getDownloadingSize(bookList.get(i).getID());
                                    // stays -1 when no running download reports any bytes
                                    long bytes_downloaded = -1;

                                    // Bytes are summed over all running downloads of the book. For
                                    // example, running parts at 300 and 200 bytes give -1 + 500 =
                                    // 499.
                                    Cursor cursor = manager.query(query);
                                    while(cursor != null && cursor.moveToNext()) {
                                        bytes_downloaded += cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                    }
                                    cursor.close();

                                    // Progress stays -1 when the stored total is 0 or less, or
                                    // when the sum is still -1. Otherwise it is (sum + 1) * 100 /
                                    // total in long arithmetic: 499 downloaded of 1000 gives 500 *
                                    // 100 / 1000 = 50.
                                    int dl_progress = -1;
                                    if(bytes_total > 0)
                                    {
                                        if(bytes_downloaded == -1)
                                        {
                                            dl_progress = (int) bytes_downloaded;
                                        }
                                        else
                                        {
                                            dl_progress = (int) (((bytes_downloaded + 1) * 100l) / bytes_total);
                                        }
                                    }

                                    // A broadcast is sent for every tracked book on every pass,
                                    // including those whose progress is -1.
                                    Intent updateStore = new Intent(UPDATE_PROGRESS_RECEIVER);
                                    updateStore.putExtra(UPDATE_PROGRESS_BOOK_ID, bookList.get(i).getID());
                                    updateStore.putExtra(UPDATE_CURRENT_PROGRESS, dl_progress);

                                    sendBroadcast(updateStore);
                                        Log.v("downloading", String.valueOf(dl_progress));
                                }
                            }

                            // The 1.5 s pause comes after all books in a pass have been handled.
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // Sleep clears the interrupt flag when it throws, so the flag is
                                // set again here; otherwise the outer loop would keep running
                                // after onDestroy interrupts the thread.
                                Thread.currentThread().interrupt();
                            }
                        }
                    }

                    // Closing the database and clearing the field are the last steps, so a restart
                    // request arriving before this point is ignored.
                    downloadBookList.close();
                    downloadProgressUpdateThread = null;
                }
            });
            downloadProgressUpdateThread.start();
        }
    }

	@Override
	protected void onPause() {
	    super.onPause(); 
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy(); 
		unregisterReceiver(downloadProgressReceiver);
		// The field is copied to a local first because the tracker thread may set it to null at
		// the same moment.
		Thread tracker = downloadProgressUpdateThread;
		if (tracker != null) {
			tracker.interrupt();
		}
	}
	
	private void initBackground() {
	    
	}
	
	private void initDrawerIconController() {
	    ImageView navImge = (ImageView) findViewById(DRAWER_IMAGE_ID);
	    // The listener reads mDrawerLayout and mDrawerList at click time. Both are assigned in
	    // initDrawer, which runs from onStart.
	    navImge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDrawerLayout.openDrawer(mDrawerList);
            }
        });
	}
	
	public void initDrawer() {
	    // Icon ids are read from a typed array, with -1 for an entry that is not a resource, and
	    // the array is recycled once copied.
	    TypedArray drawIconID = getResources().obtainTypedArray(R.array.drawer_icon);
		drawerIcon = new int[drawIconID.length()];
		for (int i = 0; i < drawIconID.length(); i++) {
			drawerIcon[i] = drawIconID.getResourceId(i, -1);
		}
		drawIconID.recycle();
		
		drawerTitle = getResources().getStringArray(R.array.drawer_title);

		//Set current logined username as the 記錄
        if(!currentUser.getUserName().equals("GUEST"))
            drawerTitle[drawerTitle.length-1] = currentUser.getUserName();
		
		mDrawerList = (ListView) findViewById(DRAWER_LIST); 
		drawerAdapter = new DrawerAdapter(getBaseContext(), DRAWER_LAYOUT, drawerTitle, drawerIcon);
		mDrawerLayout = (DrawerLayout) findViewById(DRAWER_LAYOUT_ID);
		mDrawerList.setAdapter(drawerAdapter);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        // Kept per listener: lastPosition is the last position whose fragment was shown,
	        // starting at 0.
	        DrawerFragmentAdapter drawerFragmentAdapter = new DrawerFragmentAdapter(getSupportFragmentManager());
	        int lastPosition = 0;
			
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
                    long arg3) {
                // Any soft keyboard is hidden before navigating, using the focused view's window
                // token.
                if(getCurrentFocus() != null)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                // Position 0 and the position already shown only close the drawer. Choosing
                // position 1 twice in a row, for example, does not replace its fragment again.
                if (lastPosition != position && position != 0) {
	                // A member's access to the e-paper store is checked with the server first.
	                if (position == DrawerFragmentAdapter.STORE_TAB && !currentUser.getUserName().equals("GUEST"))
	                    checkCurrentDeviceLogin(position, currentUser);
	                else
	                    replaceFagment(position);
            	} else {
            		mDrawerLayout.closeDrawer(mDrawerList);
            	}
            }
            
            // Asks the server, through LoginAccessController, whether this device may use the
            // member's account before showing the store.
            private void checkCurrentDeviceLogin(final int position,final LoginUser user){
                JsonDownloader.JsonCallback checkAccessCallback = new JsonDownloader.JsonCallback(){

                    @Override
                    public void onFinishDownload(JSONObject jsonObject) {
                        try {
                            // "maintenance" must be present: without it getString throws, the
                            // exception is only printed, and no navigation happens. Any value
                            // other than "false" shows a dialog whose OK button finishes the
                            // activity.
                            String deviceMaint = jsonObject.getString("maintenance");
                            String deviceState = jsonObject.optString("state","");
                            
                            if(!deviceMaint.equals("false")){
                                new AlertDialog.Builder(MainActivity.this)
                                .setMessage(R.string.dialog_maintainance_app_message)
                                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        finish();
                                    } 
                                }).show();
                            }else{
                                // A state that is non-empty and not "success" shows the server's
                                // message, and OK logs the user out. A missing state counts as
                                // success and opens the store.
                                if(!deviceState.equals("success") && !deviceState.equals("")){
                                    createAlert(null,jsonObject.getString("message"), new DialogInterface.OnClickListener(){
                                    
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            user.Logout();
                                        }
                                    
                                    }).show();
                                }else{
                                    replaceFagment(position);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    
                };
                // If the check itself fails, the store is opened anyway.
                JsonDownloader.JsonCallbackFail checkAccessCallbackFail = new JsonDownloader.JsonCallbackFail(){

                    @Override
                    public void onFinishDownloadFail() {
                        replaceFagment(position);
                    } 
                };
                LoginAccessController.check(MainActivity.this, user, checkAccessCallback, checkAccessCallbackFail);
            }
            
            // Swaps in the fragment for the position without logging an analytics event and
            // without updating lastPosition.
            private void changeFragmentDirect(int position) {
                Fragment fragment = drawerFragmentAdapter.getItem(position);
                if (fragment != null) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(FREAGMENT_CONTENT_ID, fragment).commit();
                    mDrawerLayout.closeDrawer(mDrawerList);
                } 
            }
            
            private void replaceFagment(int position){
        		// The Flurry event name is the drawer title at position - 1; position 0 logs
        		// nothing.
        		if (position != 0) {
                	TypedArray titleArray = getResources().obtainTypedArray(R.array.drawer_title);
					FlurryAgent.logEvent(titleArray.getText(position - 1).toString());
					titleArray.recycle();
                }
            	// Positions with a fragment replace the content frame and record lastPosition.
            	// Positions that open activities leave lastPosition unchanged, so choosing them
            	// again relaunches the activity.
            	Fragment fragment = drawerFragmentAdapter.getItem(position);
                if (fragment != null) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(FREAGMENT_CONTENT_ID, fragment).commit();
                    mDrawerLayout.closeDrawer(mDrawerList);
                    lastPosition  = position;
                } else if (position == DrawerFragmentAdapter.VIDEO_TAB) {
                    startActivity(new Intent(MainActivity.this, VideoSection.class));
                    mDrawerLayout.closeDrawer(mDrawerList);
                } else if (position == DrawerFragmentAdapter.XIN_CHEW_TAB) {
                    // Opens the web activity with the arguments 8 and "".
                    startActivity(SinchewWebActivity.newIntent(MainActivity.this, 8, ""));
                    mDrawerLayout.closeDrawer(mDrawerList);
                } else if (position == DrawerFragmentAdapter.SETTING_TAB) {
                    startActivity(new Intent(MainActivity.this, SettingActivity.class));
                    mDrawerLayout.closeDrawer(mDrawerList);
                } else {
                    // A position with neither a fragment nor an activity is only marked checked in
                    // the list, and the drawer stays open.
                    Log.e("MainActivity", "current changing Page is not an activity.");
                    mDrawerList.setItemChecked(position, true);
                }
            }
        });

		// Simulates a tap on position 1 through the listener above, so it goes through the same
		// guards and analytics as a user tap.
		if(firstRun)
		{
			firstRun = false;
			mDrawerList.performItemClick(mDrawerList.getChildAt(1), 1, drawerAdapter.getItemId(1));
		}
	}

    /**
     * Both buttons share an empty listener, so each one only dismisses the dialog. Setting the
     * dialog not cancelable means back or an outside touch cannot close it.
     */
    public void LoginRequestDialog(){
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(getString(R.string.dashboard_need_login_text));
        
        DialogInterface.OnClickListener abCallback = new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            }
        };
        
        ab.setNegativeButton(R.string.dialog_cancel, abCallback);
        ab.setPositiveButton(R.string.dialog_ok, abCallback);
        ab.setCancelable(false);
        ab.show();
    }
    
    /**
     * Navigates by simulating a tap, so the position 0, repeated position and store-access rules
     * of the drawer listener all apply. getChildAt is indexed by visible rows.
     */
    public void changeFragment(int index){
        mDrawerList.performItemClick(mDrawerList.getChildAt(index), index, drawerAdapter.getItemId(index));
    }
	

	private void initActionBar() {
	    getActionBar().hide();
	}
 
	@Override 
	protected void onPostCreate(Bundle savedInstanceState) { 
		super.onPostCreate(savedInstanceState); 
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		return super.onOptionsItemSelected(item); 
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int responseCode, final Intent intent) {     
	    // The fragment currently in the content frame decides where results are forwarded.
	    final Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
	    
	    Log.v("facebook main","reconnect"+CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
	    // A LoginFragment receives every result here, whatever the request or result code.
	    if(f instanceof LoginFragment)
	        f.onActivityResult(requestCode, responseCode, intent); 
	    
        // With RESULT_OK, codes 123 and 129742 go to a LoginFragment once more, and codes 1000,
        // 200, 1500 and 1400 go to whatever fragment is showing.
        if (responseCode == RESULT_OK) {            
            if(requestCode == 123
                    ||requestCode == 129742)
                if(f instanceof LoginFragment)
                    f.onActivityResult(requestCode, responseCode, intent);
            if(requestCode == 1000
                    ||requestCode == 200
                    ||requestCode == 1500
                    ||requestCode == 1400)
                f.onActivityResult(requestCode, responseCode, intent);    
        }        
	}
}
