/*
 * Implements the right-hand settings pane for downloads: a schedule, edition choices, a storage
 * limit, storage location, diagnostics and an encryption switch. onCreateView inflates the layout,
 * builds one toggle row per edition category and wires every control. onResume then fills the
 * controls from AutoDownloadSettingsHelper. Control listeners only set a dirty flag, and onPause
 * writes the schedule settings back and re-arms the download alarm. The two nested time-picker
 * dialogs reach back into this fragment through its target-fragment link, so that link must be set
 * before they are shown.
 */
package com.cyvalor.mdn.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyvalor.mdn.R;
import com.cyvalor.mdn.SDCardChecking;
import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.mdn.database.DownloadingQueryDB;
import com.cyvalor.mdn.downloadModule.AlarmHelper;
import com.cyvalor.mdn.downloadModule.AutoDownloadSettingsHelper;
import com.cyvalor.mdn.downloadModule.DownloadEditionCategory;
import com.cyvalor.mdn.downloadModule.EditionCategorySettingsHelper;
import com.cyvalor.mdn.downloadModule.ExternalStorageHelper;
import com.cyvalor.mdn.downloadModule.LotDownloadFlagHelper;
import com.cyvalor.mdn.newspaper.Lots;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the view references and the schedule values as instance state between onCreateView,
 * onResume and onPause; the public hour and minute fields are read and written by the nested time
 * dialogs.
 */
public class SettingFragment_right extends Fragment {
	LinearLayout nationwideLayout;
	LinearLayout eveningLayout;
	LinearLayout localLayout;
	LinearLayout wifi_layout;
	public TextView eveningtext;
	public TextView morningtext;
	ToggleButton tb;
	ToggleButton tb2;
	ToggleButton tb3;
	ToggleButton autoDelete;
	ToggleButton autoDownload;
	ToggleButton wifiDownloadButton;
	Button morningTimeButton;
	Button eveningTimeButton;
	TextView tvskb;
	SeekBar pbdata;
	View lastLine;
	ImageView backButton;
	TextView dss;
	private TextView represent;

	private AutoDownloadSettingsHelper settingsHelper;
	public int morningHour;
	public int morningMinute;
	public int eveningHour;
	public int eveningMinute;
	/**
	 * Briefly holds the free space in MB from onCreateView, then onResume overwrites it with the
	 * saved limit in MB.
	 */
	private int MAX_USED_SPACE = 0;
	View v;

	int screenSize;
	private ExternalStorageHelper storageHelper;
	
	View view;
	private EditionCategorySettingsHelper editionCategoryHelper;
	private LotDownloadFlagHelper lotDownloadFlagHelper;
	/**
	 * Dirty flag for the auto-download settings. Any schedule, toggle or slider change sets it,
	 * and onPause persists only when it is true, so an untouched pane never rewrites the settings
	 * or re-arms the alarm.
	 */
	private boolean saveAutodownloadSettingFlag=false;
	
	/**
	 * Preference keys kept in the external-storage preferences file, not in the auto-download
	 * settings.
	 */
	public static final String DOWNLOAD_SKIP_ENCRYPT = "download_encrypt";
	public static final String DOWNLOAD_LOG_ENABLE = "download_log_enable";

	/**
	 * Deletes every downloaded book that is idle, meaning it is neither in the downloading table
	 * nor has a pending query download list. Books still in transfer keep their files and rows.
	 */
	public static void deleteAllBook(Context context){
		DownloadedBookDB db = DownloadedBookDB.getInstance(context);
		DownloadingDB downloadingDB = DownloadingDB.getInstance(context);
		DownloadingQueryDB downloadQueryDB = new DownloadingQueryDB(context);
		List<Object> downloadBookList = new ArrayList<Object>();
		// Walks the downloaded-book table in date order. With no DB instance the cursor stays
		// null, and the method does nothing.
		Cursor lotsCursor=db!=null?db.getAllBookSortByDate():null;
		if(lotsCursor!=null&&lotsCursor.getColumnCount()!=0){
			if (lotsCursor!=null) {
				while (lotsCursor.moveToNext()) { 
					// A non-null result from either lookup means the book is still downloading or
					// queued, so it is skipped.
					if(downloadingDB.getBook(lotsCursor.getString(lotsCursor.getColumnIndex("id")))==null&&
							(downloadQueryDB.getAllQueryBookDownloadList(lotsCursor.getString(lotsCursor.getColumnIndex("id")))==null)){
						// Lots reads the row at the cursor's current position, so this must run
						// inside the loop before moveToNext.
						deleteBook(context, new Lots(lotsCursor));
					}
				}
			}
		}
		// The cursor is closed here, outside the column check, so it is released even when the
		// table has no columns.
		if (lotsCursor!=null) {
			lotsCursor.close();
		}
	}

	/**
	 * Removes one book's folder and then its database rows. The folder is resolved under the
	 * chosen storage root as "<releaseDate>/draft/<id>".
	 */
	private static void deleteBook(Context context, Lots book) {
		DownloadedBookDB db = DownloadedBookDB.getInstance(context);
		File fo = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// For example, release date 2020-01-01 and id 42 give the relative path
		// "2020-01-01/draft/42".
		String filePath = String.format("%s/draft/%s", book.getReleaseDate(),
				book.getID());

		File fi;
		ExternalStorageHelper storageHelper = ExternalStorageHelper.init(context);
		String useExternalStorageFlag = storageHelper.getUseExternalStorageFlag();
		// The external path is used only when the stored flag equals USE_EXTERNAL_STORAGE_TRUE. A
		// null or other value falls back to the app's Downloads directory.
		if(useExternalStorageFlag!=null&&useExternalStorageFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)){
			fi = new File(storageHelper.getExternalStoragePath(),filePath);
			Log.v("delete",String.valueOf(useExternalStorageFlag!=null)+" "+String.valueOf(storageHelper.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)));
		}else{
			fi = new File(fo, filePath);
			Log.v("delete","else statement");
		}
		

		// If the folder is absent, nothing is deleted, and the database rows stay as well.
		if (fi.exists()) {
			// remove all the file and folder in this folder
			DeleteRecursive(fi);

			// The downloading-table entry is removed only after the downloaded-book row was
			// deleted successfully.
			if (db.deleteBook(book)) {
				DownloadingDB downloadingDB = DownloadingDB
						.getInstance(context);
				downloadingDB.removeBook(book);
			}
		}
	}

	/**
	 * Depth-first delete: the children go first, because File.delete fails on a directory that is
	 * not empty.
	 */
	static void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles()) {
				DeleteRecursive(child); 
			}
		fileOrDirectory.delete();
	}
	
	/**
	 * Writes the auto-download settings only when something changed. The edition download flags
	 * are saved on every pause, since their toggles write straight into lotDownloadFlagHelper.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (saveAutodownloadSettingFlag) {
			saveAutodownloadSettingFlag = false;
			saveAutoDownloadSettings();
		}
		lotDownloadFlagHelper.saveChanges();
	}

	/**
	 * Creates a new settings helper on each resume, copies the saved times into the fields and
	 * sets the three toggles. Calling setChecked fires their listeners whenever the state changes,
	 * which is why onResume clears the dirty flag afterwards.
	 */
	private void loadAutodownloadSettings() {
		settingsHelper = new AutoDownloadSettingsHelper(getActivity());

		morningHour = settingsHelper.getMorningHour();
		morningMinute = settingsHelper.getMorningMinute();
		eveningHour = settingsHelper.getEveningHour();
		eveningMinute = settingsHelper.getEveningMinute();
		
		if (settingsHelper.getAutoDownloadFlag()) {
			autoDownload.setChecked(true);
		} else {
			autoDownload.setChecked(false);
		}

		if (settingsHelper.getAutoDeleteFlag()) {
			autoDelete.setChecked(true);
		} else {
			autoDelete.setChecked(false);
		}

		if (settingsHelper.getWifiDownloadFlag()) {
			wifiDownloadButton.setChecked(true);
		} else {
			wifiDownloadButton.setChecked(false);
		}
	}

	/**
	 * Copies the fields and the toggle states into settingsHelper, commits them, and then
	 * reschedules the download alarm so the new times take effect.
	 */
	private void saveAutoDownloadSettings() {
		settingsHelper.setMorningHour(morningHour);
		settingsHelper.setMorningMinute(morningMinute);
		settingsHelper.setEveningHour(eveningHour);
		settingsHelper.setEveningMinute(eveningMinute);

		if (autoDownload.isChecked()) {
			settingsHelper.setAutoDownloadFlag(true);
		} else {
			settingsHelper.setAutoDownloadFlag(false);
		}

		if (autoDelete.isChecked()) {
			settingsHelper.setAutoDeleteFlag(true);
		} else {
			settingsHelper.setAutoDeleteFlag(false);
		}

		if (wifiDownloadButton.isChecked()) {
			settingsHelper.setWifiDownloadFlag(true);
		} else {
			settingsHelper.setWifiDownloadFlag(false);
		}

		// The slider range starts at zero, so the minimum is added back. A progress of 0 stores
		// MIN_USED_SPACE as the limit.
		settingsHelper.setMaxUsedSpace(pbdata.getProgress() + AutoDownloadSettingsHelper.MIN_USED_SPACE);

		settingsHelper.saveChanges();
		
		// Runs after saveChanges so the alarm is built from the committed values.
		AlarmHelper.createDownloadAlarm(getActivity());
	}

	/**
	 * Builds the pane. The helpers are created and v is inflated before the init* calls, because
	 * those methods read storageHelper and find their controls through v.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {


		editionCategoryHelper = new EditionCategorySettingsHelper(getActivity());
		lotDownloadFlagHelper = new LotDownloadFlagHelper(getActivity());
		storageHelper = ExternalStorageHelper.init(getActivity());
		
		v = inflater.inflate(R.layout.settingfragment_right, container, false);
		// Set checked before the listener is attached, so this default does not mark the settings
		// dirty. onResume later applies the saved value.
		autoDelete = (ToggleButton) v
				.findViewById(R.id.togglebutton_autodelete_storysetting);
		autoDelete.setChecked(true);
		autoDelete
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						saveAutodownloadSettingFlag = true;
					}
				});
		
		// The init methods each bind one block of controls and are independent of one another.
		// initChangeDownloadFilePath calls equals on the storage flag, so that flag needs a value
		// here.
		initChangeDownloadFilePath();
		initCheckDownloadEnvironmentNoInternet();
		initCheckDownloadEnvironmentWithInternet();
		initDownloadedLogReport();
		initCloseEncrypt();

		autoDownload = (ToggleButton) v
				.findViewById(R.id.ToggleButton_autodownload);
		// Like autoDelete, it starts checked with no listener. The listener attached further down
		// hides or shows the schedule sections, so their visibility only changes when onResume
		// moves the check away from this default.
		autoDownload.setChecked(true);
		eveningLayout = (LinearLayout) v
				.findViewById(R.id.autodownload_storysetting);
		nationwideLayout = (LinearLayout) v
				.findViewById(R.id.autodownload_morning_storysetting);
		localLayout = (LinearLayout) v
				.findViewById(R.id.autodownload_evening_storysetting);
		wifi_layout = (LinearLayout) v.findViewById(R.id.wifi_download_layout);

		LinearLayout parentLayout1 = (LinearLayout) v.findViewById(R.id.malaysianwide_storysetting);
		// Evening editions (nightFlag true) go into the first container, and all other editions go
		// into the nationwide container in the next loop.
		for (int i = 0; i < editionCategoryHelper.getSize(); i++) {
			DownloadEditionCategory editionCategory = editionCategoryHelper.get(i);
			if(editionCategory.nightFlag){
				view = inflater.inflate(
						R.layout.setting_fragment_right_eveningnews, parentLayout1,
						false);
				/*
				 * Evening news
				 */
				TextView tv = (TextView) view
						.findViewById(R.id.eveningnews_text);
				tv.setText(editionCategory.name);
				tb = (ToggleButton) view
						.findViewById(R.id.ToggleButton_eveningnews_storysetting);
				view.findViewById(R.id.view_eveningnews_storysetting);
				// The toggle's view id is replaced with the category id, so the one shared
				// listener can recover which edition was switched from buttonView.getId().
				tb.setId(editionCategory.id);
				boolean downloadFlag = lotDownloadFlagHelper.getDownloadFlag(editionCategory.id);
				tb.setChecked(downloadFlag);

				tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Edition flags are written to lotDownloadFlagHelper at once and
								// persisted in onPause; they do not set the auto-download dirty
								// flag.
								int lotId = buttonView.getId();
								lotDownloadFlagHelper.setDownloadFlag(lotId, isChecked);
							}
						});

				parentLayout1.addView(view);
			}
		}
		
		/*
		 * Nationwide News
		 */
		boolean zs[] = {false,false,false,false,false,false};
		LinearLayout parentLayout2 = (LinearLayout) v.findViewById(R.id.nationwide_storysetting);
		for (int i = 0; i < editionCategoryHelper.getSize(); i++) {
			DownloadEditionCategory editionCategory = editionCategoryHelper.get(i);
			if(!editionCategory.nightFlag){
				View vw = inflater.inflate(R.layout.setting_fragment_right_nationwide,
						parentLayout2, false);

				TextView tv2 = (TextView) vw.findViewById(R.id.nationwide_text_storysetting);
				tv2.setText(editionCategory.name);
				tb2 = (ToggleButton) vw.findViewById(R.id.ToggleButton_nationwide_storysetting);
				tb2.setId(editionCategory.id);
				boolean downloadFlag = lotDownloadFlagHelper.getDownloadFlag(editionCategory.id);
				tb2.setChecked(downloadFlag);

				tb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						int lotId = buttonView.getId();
						lotDownloadFlagHelper.setDownloadFlag(lotId, isChecked);
					}
				});

				vw.findViewById(R.id.view_nationwide_storysetting);

				parentLayout2.addView(vw);

			}
		}
		
		/*
		 * Local news
		 */
		LinearLayout parentLayout3 = (LinearLayout) v.findViewById(R.id.localnews_storysetting);
		// The local-news container is always hidden; no rows are added to it.
		parentLayout3.setVisibility(View.GONE);
		
		String dataStoragePath = storageHelper.getStoragePath();
		StatFs statFs0 = new StatFs(dataStoragePath);
		// Block counts are widened to long before multiplying, to avoid int overflow. For example,
		// 2,000,000 blocks × 4096 bytes = 8,192,000,000 bytes, and / 1048576 that is 7812 MB.
		long free0 = (long)statFs0.getAvailableBlocks() * statFs0.getBlockSize() / 1048576;
		long total = (long)statFs0.getBlockCount() * statFs0.getBlockSize() / 1048576; 
		MAX_USED_SPACE= (int) free0; 
		long l = total - free0;
		
		dss = (TextView) v.findViewById(R.id.data_status_storysetting);
		represent = (TextView) v.findViewById(R.id.data_storage_represent_storysetting);
		pbdata = (SeekBar) v.findViewById(R.id.progressbar_data_storysetting);
		// The slider max is the free space above the minimum. If free space is below the minimum,
		// the max is 0 and the slider cannot move.
		if(free0>=AutoDownloadSettingsHelper.MIN_USED_SPACE){
			pbdata.setMax((int)free0-AutoDownloadSettingsHelper.MIN_USED_SPACE);
		}else{
			pbdata.setMax(0);
		}
		
		dss.setText(getString(R.string.setting_device_total_space)+total+" MB"+getString(R.string.setting_storage_space)+free0+"MB");
		pbdata.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Also fires for programmatic setProgress calls, such as the one in onResume,
				// which clears the flag again right after.
				saveAutodownloadSettingFlag = true;
				// Shows the limit that will be saved, the minimum plus the progress, in the same
				// way saveAutoDownloadSettings computes it.
				represent.setText(AutoDownloadSettingsHelper.MIN_USED_SPACE+progress+"MB");
			}
		});

		morningTimeButton = (Button) v.findViewById(R.id.spinner_updatetime_morning_storysetting);
		morningTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment dialogFragment2 = new DisplayTimeFragment1();
				// The dialog reads and writes this fragment's fields through getTargetFragment, so
				// the target must be set before show.
				dialogFragment2.setTargetFragment(SettingFragment_right.this, 0);
				dialogFragment2.show(getActivity().getSupportFragmentManager(),
						"DatePicker1");
			}
		});

		eveningTimeButton = (Button) v.findViewById(R.id.spinner_updatetime_Evening_storysetting);
		eveningTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment dialogFragment = new DisplayTimeFragment();
				dialogFragment.setTargetFragment(SettingFragment_right.this, 0);
				dialogFragment.show(getActivity().getSupportFragmentManager(),
						"DatePicker");
			}
		});

		wifiDownloadButton = (ToggleButton) v.findViewById(R.id.ToggleButton_wifidownload);
		wifiDownloadButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				saveAutodownloadSettingFlag = true; 
			}
		});
				
		lastLine = v.findViewById(R.id.setting_last_line);
		// When auto-download is off, the schedule, edition and Wi-Fi sections are hidden and the
		// Wi-Fi toggle is disabled. Turning it back on reverses each of these.
		autoDownload
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						saveAutodownloadSettingFlag = true;
						if (buttonView.isChecked() != true) {
							wifiDownloadButton.setEnabled(false);
							eveningLayout.setVisibility(View.GONE);
							nationwideLayout.setVisibility(View.GONE);
							localLayout.setVisibility(View.GONE);
							wifi_layout.setVisibility(View.GONE);
							lastLine.setVisibility(View.GONE);
						} else {
							wifiDownloadButton.setEnabled(true);
							eveningLayout.setVisibility(View.VISIBLE);
							nationwideLayout.setVisibility(View.VISIBLE);
							localLayout.setVisibility(View.VISIBLE);
							wifi_layout.setVisibility(View.VISIBLE);
							lastLine.setVisibility(View.VISIBLE);
						}
					}
				});
				
		backButton = (ImageView) v.findViewById(R.id.finish);
		// Replaces the contents of myFrame1 with the left settings fragment. The transaction is
		// not added to the back stack.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingFragment_left sl = new SettingFragment_left();
				FragmentManager fragmentManager=getFragmentManager();
				FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.myFrame1, sl);
				fragmentTransaction.commit();
			}
		});
		return v;
	}
	
	/**
	 * Shows whether encryption is skipped and handles switching it. It is called again from the
	 * dialog buttons, so the label is refreshed and the click listener is re-registered after each
	 * change.
	 */
	private void initCloseEncrypt() {
		final SharedPreferences encryptFile = getActivity().getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
		String s;
		// An absent key reads as false, so a missing preference means encryption is on.
		if (encryptFile.getBoolean(DOWNLOAD_SKIP_ENCRYPT, false)) {
			s = getString(R.string.setting_shutdown);
		} else {
			s = getString(R.string.setting_open);
		}
		((TextView)v.findViewById(R.id.skip_encrypt_text)).setText(getString(R.string.storage_skip_encrypt) + s);
		v.findViewById(R.id.skip_encrypt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				
				DialogInterface.OnClickListener dialogInterface;
				final View rootView = View.inflate(getActivity(), R.layout.setting_skip_encrypt_dialog, null); 
				// The state is read again at click time, so the dialog matches the current
				// preference rather than the one at bind time.
				if (encryptFile.getBoolean(DOWNLOAD_SKIP_ENCRYPT, false)) {
					builder.setMessage(getString(R.string.setting_re_encryption));
					dialogInterface = new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removing the key, rather than storing false, returns it to the
							// default false read above.
							encryptFile.edit().remove(DOWNLOAD_SKIP_ENCRYPT).commit();
							initCloseEncrypt();
						}
					};
				} else {
					builder.setView(rootView);
					dialogInterface = new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String string = ((EditText)rootView.findViewById(R.id.setting_skip_encrypt_edit)).getText().toString();
							// Skipping is enabled only when the typed text matches a fixed code.
							// Any other input leaves the preference as it was and shows a toast.
							if (string.equals("123456")) {
								encryptFile.edit().putBoolean(DOWNLOAD_SKIP_ENCRYPT, true).commit();
							} else {
								Toast.makeText(getActivity(), getString(R.string.setting_pass_wrong), Toast.LENGTH_SHORT).show();
							}
							// commit is synchronous, so this refresh reads the value just written.
							initCloseEncrypt();
						}
					};
				}
				builder.setPositiveButton(R.string.dialog_conform, dialogInterface);
				builder.setNegativeButton(R.string.dialog_no,null);
				builder.show();
			}
		});
	}

	/**
	 * Shows a storage check in a dialog without any network. The second argument to
	 * getStorageResult is false when the external-storage flag is set, and true otherwise.
	 */
	private void initCheckDownloadEnvironmentNoInternet() {
		v.findViewById(R.id.check_download_file_path).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String useExternalStorageFlag = storageHelper.getUseExternalStorageFlag();
						
						boolean isInternal;
						if(useExternalStorageFlag!=null&&useExternalStorageFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)){
							isInternal = true;
						}
						else {
							isInternal = false;
						}
						
						String result = SDCardChecking.getStorageResult(getActivity(), !isInternal);
						AlertDialog.Builder aBuilder = new AlertDialog.Builder(getActivity());
						aBuilder.setMessage(result);
						aBuilder.setPositiveButton(R.string.dialog_ok, null);
						aBuilder.show();
					}
				});
	}

	/**
	 * Hands a storage download check to SDCardChecking, using the current activity.
	 */
	private void initCheckDownloadEnvironmentWithInternet() {
		v.findViewById(R.id.try_download_file_path).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SDCardChecking.checkStorageDownload(getActivity());
					}
				});
	}

	/**
	 * Shows the current storage location in bold and offers to switch it. Switching first deletes
	 * all idle books, then updates the storage settings, and then asks the user to restart.
	 */
	private void initChangeDownloadFilePath() {
		String useExternalStorageFlag = storageHelper.getUseExternalStorageFlag();
		String isUsingExternalSDCard;
		if (useExternalStorageFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
			isUsingExternalSDCard = getString(R.string.setting_external_memory);
		} else {
			isUsingExternalSDCard = getString(R.string.setting_built_in_memory);
		}
		TextView currentFilePath = (TextView)v.findViewById(R.id.current_file_path);
		// Html.fromHtml renders the <b> tags, so only the location name appears bold.
		currentFilePath.setText(Html.fromHtml(getString(R.string.storage_current_path_text) + "<b>"+isUsingExternalSDCard+"</b>"));
		v.findViewById(R.id.change_download_file_path).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder aBuilder = new AlertDialog.Builder(getActivity());
						View view = LayoutInflater.from(getActivity()).inflate(R.layout.setting_change_path_layout, null);
						aBuilder.setView(view);
						aBuilder.setNegativeButton(R.string.storage_dialog_change_file_path_cancel, null);
						aBuilder.setPositiveButton(R.string.storage_dialog_change_file_path_ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Books are deleted while the old storage settings are still in
								// effect, so deleteBook resolves their paths under the old root.
								deleteAllBook(getActivity());
								String useExternalStorageFlag = storageHelper.getUseExternalStorageFlag();
								String path = storageHelper.getExternalStoragePath();
								Log.v("ExpendableHeightGridView", "useExternalStorageFlag="+useExternalStorageFlag+", path="+path);
								// With the external flag set, checkSecondaryStorage is called with
								// true. Otherwise the helper is reset before the check runs.
								if(useExternalStorageFlag!=null&&useExternalStorageFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)){
									ExternalStorageHelper.checkSecondaryStorage(getActivity(), true);
								}else{
									ExternalStorageHelper.reset(getActivity());
									ExternalStorageHelper.checkSecondaryStorage(getActivity());
								}
								AlertDialog.Builder restartApp = new AlertDialog.Builder(getActivity());
								restartApp.setMessage(getString(R.string.setting_restart_title));
								restartApp.setPositiveButton(getString(
										R.string.storage_dialog_change_file_path_conform),
										new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Ends the process so the app restarts on the new storage
										// settings.
										System.exit(0);
									}
								});
								restartApp.show();
							}
						});
						aBuilder.show();
					}
				});
	}

	/**
	 * Binds the download-log switch, shows whether the log file exists, and wires the button that
	 * emails the logs.
	 */
	private void initDownloadedLogReport() {
		final SharedPreferences enableDownloadLog = getActivity().getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
			((Switch) v.findViewById(R.id.enable_download_log_switch)).setChecked(enableDownloadLog.getBoolean(DOWNLOAD_LOG_ENABLE, false));
			
			// Both log files live in the app's external Downloads directory.
			final File sdCardLog = new File(getActivity().getExternalFilesDir(
					Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "sdcard_log.txt");
			final File downloadLog = new File(getActivity().getExternalFilesDir(
					Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "downloadfinish_log.txt");
			// The status word is appended to the label's text from the layout each time the view
			// is built.
			String downloadLogIsExits = ((TextView) v.findViewById(R.id.enable_download_log_is_exist)).getText().toString();
			if (downloadLog.exists()) {				
				downloadLogIsExits+=getString(R.string.setting_log_generated);
			} else {				
				downloadLogIsExits+=getString(R.string.setting_log_not_generated);
			}
			((TextView) v.findViewById(R.id.enable_download_log_is_exist)).setText(downloadLogIsExits);
			
			((Switch)v.findViewById(R.id.enable_download_log_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					enableDownloadLog.edit().putBoolean(DOWNLOAD_LOG_ENABLE, isChecked).commit();
				}
			});
			
			// Builds a multi-attachment send intent with two recipients from resources, plus the
			// device model, OS release and app version in the body.
			v.findViewById(R.id.enable_download_log_send).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { getString(R.string.setting_email1), getString(R.string.setting_email2) });
					
					// A plain-text MIME type is set, so the chooser lists apps that accept text
					// shares.
					emailIntent.setType("text/plain");
					
		        	PackageInfo pInfo = null;
					  try { 
					         pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0); 
					  } 
					  catch (PackageManager.NameNotFoundException e) {
					         e.printStackTrace(); 
					  } 
					  String version = pInfo.versionName;
		        	String extraInfo = "Device Model: "   + Build.MODEL   + "\nDevice Version: "   + Build.VERSION.RELEASE +"\nApp Version: "   + version;
					
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, extraInfo);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.setting_email_subject));

					ArrayList<Uri> uris = new ArrayList<Uri>();
					List<String> filePaths = new ArrayList<String>();
					// Each log is attached only if its file exists, so the attachment list holds
					// zero, one or two file URIs.
					if (sdCardLog.exists()) {
						filePaths.add(sdCardLog.getAbsolutePath());
					}
					if (downloadLog.exists()) {
						filePaths.add(downloadLog.getAbsolutePath());
					}
				    for (String file : filePaths)
				    {
				    	Log.v("haha", file);
				        File fileIn = new File(file);
				        Uri u = Uri.fromFile(fileIn);
				        uris.add(u);
				    }
					// The chooser opens only when the download log exists. If only the SD-card log
					// is present, a warning dialog is shown and nothing is sent.
					if (downloadLog.exists()) {
						emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
						getActivity().startActivity(Intent.createChooser(emailIntent, getString(R.string.setting_send_report_to_sinchew_text)));
					} else {
						AlertDialog.Builder aBuilder = new AlertDialog.Builder(getActivity());
						aBuilder.setMessage(getString(R.string.setting_send_log_report_to_sinchew_warning_text));
						aBuilder.setPositiveButton(R.string.dialog_conform, null);
						aBuilder.show();
					}
				}
			});
	}

	/**
	 * Runs after onCreateView on every return to the pane, so the controls always show the saved
	 * settings.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Loads the fields first, because the time labels and the slider below are built from
		// them.
		loadAutodownloadSettings();
		setSelectedTimeMorning(morningHour, morningMinute);
		setSelectedTimeEvening(eveningHour, eveningMinute);
		
		// The slider and the label start at the saved space limit.
		MAX_USED_SPACE = settingsHelper.getMaxUsedSpace();
		// Slider progress is the saved limit minus the minimum, the inverse of the sum stored in
		// saveAutoDownloadSettings.
		pbdata.setProgress(MAX_USED_SPACE - AutoDownloadSettingsHelper.MIN_USED_SPACE);
		represent.setText(MAX_USED_SPACE+"MB");
		// Cleared last, because the setChecked and setProgress calls above fire listeners that set
		// the flag even though the user changed nothing.
		saveAutodownloadSettingFlag = false;
	}
	
	/**
	 * Stores the morning time for the next save and shows it on the button in 12-hour form.
	 */
	public void setSelectedTimeMorning(int hourOfDay, int minute){
		morningHour = hourOfDay;
		morningMinute = minute;
		this.morningtext = (TextView) v.findViewById(R.id.timespinner_morning_storysetting);
		
		String timeSet = "AM";
		int hour = hourOfDay;
		// Converts from 24-hour time: 13:07 gives "1:07 PM", 12:30 gives "12:30 PM", 0:05 gives
		// "12:05 AM", and 9:45 stays "9:45 AM".
		if (hour > 12) {
			hour -= 12;
			timeSet = "PM";
		} else if (hour == 12) {
			timeSet = "PM";
		} else if (hour == 0) {
			hour += 12;
		}

		String min;
		// Minutes below 10 get a leading zero, so 5 shows as "05".
		if (minute < 10) {
			min = "0" + minute;
		} else {
			min = String.valueOf(minute);
		}
		
		String aTime = hour + ":" + min + " " + timeSet;
		morningTimeButton.setText(aTime);
	}
	
	/**
	 * Evening counterpart of setSelectedTimeMorning, with the same 12-hour conversion and minute
	 * padding, writing to eveningHour and eveningMinute.
	 */
	public void setSelectedTimeEvening(int hourOfDay, int minute){
		eveningHour = hourOfDay;
		eveningMinute = minute;
		
		String timeSet = "AM";
		int hour = hourOfDay;
		if (hour > 12) {
			hour -= 12;
			timeSet = "PM";
		} else if (hour == 12) {
			timeSet = "PM";
		} else if (hour == 0) {
			hour += 12;
		}

		String min;
		if (minute < 10) {
			min = "0" + minute;
		} else {
			min = String.valueOf(minute);
		}
		
		String aTime = hour + ":" + min + " " + timeSet;
		this.eveningtext = (TextView) v.findViewById(R.id.timespinner_evening_storysetting);
		eveningTimeButton.setText(aTime);
	}

	/**
	 * Dialog for the evening time. It reads and writes the fields of the settings pane it was
	 * given as target fragment.
	 */
	@SuppressLint("ValidFragment")
	public static class DisplayTimeFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {
		/**
		 * Opens the picker at the target pane's current evening time. The final false requests
		 * 12-hour mode, matching the button labels.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			SettingFragment_right settings = (SettingFragment_right) getTargetFragment();
			return new TimePickerDialog(getActivity(), this, settings.eveningHour,
					settings.eveningMinute, false);
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			SettingFragment_right settings = (SettingFragment_right) getTargetFragment();
			settings.saveAutodownloadSettingFlag = true;
			settings.setSelectedTimeEvening(hourOfDay, minute);
		}
	}

	/**
	 * Morning counterpart of DisplayTimeFragment. It opens at, and writes back to, the target
	 * pane's morning hour and minute.
	 */
	@SuppressLint("ValidFragment")
	public static class DisplayTimeFragment1 extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			SettingFragment_right settings = (SettingFragment_right) getTargetFragment();
			return new TimePickerDialog(getActivity(), this, settings.morningHour,
					settings.morningMinute, false);
		}

		/**
		 * Sets the dirty flag before updating the morning fields and the button label.
		 */
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			SettingFragment_right settings = (SettingFragment_right) getTargetFragment();
			settings.saveAutodownloadSettingFlag = true;
			settings.setSelectedTimeMorning(hourOfDay, minute);
		}
	}

}
