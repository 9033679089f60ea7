/*
 * Shows store lots in a grid that, when expanded, grows to the full height of its rows, and routes
 * each cell tap through an inner callback that opens, previews, buys, downloads or cancels the
 * tapped lot. Starting a download first requests the lot's XML file list on a thread pool. The
 * success callback then runs on a new thread under a class-wide lock: it re-checks the download
 * state and the free space, then either queues the files in DownloadingQueryDB or registers the
 * lot in DownloadingDB and starts DownloadFileService. Opening a lot decrypts its secure file into
 * the cache directory, unless a plain PDF is already there, and launches the reader activity with
 * that path. State shared between calls includes the static no-space dialog, the storage helper
 * built in every constructor, and the "DownloadPeddingList" and "favPage" preference files.
 */
package com.cyvalor.mdn.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.cyvalor.jsonDownloader.XmlDownloader;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.LocaleHelper;
import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.SinChewMuActivity;
import com.cyvalor.mdn.SplashScreenActivity;
import com.cyvalor.mdn.URLHelp;
import com.cyvalor.mdn.database.DownloadBookCheckSizeDB;
import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.mdn.database.DownloadingQueryDB;
import com.cyvalor.mdn.database.ProcessingPDF;
import com.cyvalor.mdn.downloadModule.AutoDownloadSettingsHelper;
import com.cyvalor.mdn.downloadModule.DownloadFileService;
import com.cyvalor.mdn.downloadModule.ExternalStorageHelper;
import com.cyvalor.mdn.downloadModule.GET;
import com.cyvalor.mdn.downloadModule.ScheduledDownloadService;
import com.cyvalor.mdn.newspaper.Lots;
import com.cyvalor.mdn.newspaper.SectionCatogory;
import com.cyvalor.mdn.setting.SettingFragment_right;
import com.flurry.android.FlurryAgent;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// A GridView that can expand its height to show all of its rows.
@SuppressLint("NewApi")
public class ExpandableHeightGridView extends GridView {

	/**
	 * When true, onMeasure measures every row and writes the result into the layout params. The
	 * default false keeps normal GridView scrolling behaviour.
	 */
	boolean expanded = false;
	/**
	 * Static, so every grid and every thread shares one no-space dialog and repeated failed checks
	 * never stack dialogs. It keeps the context of the grid that last created it.
	 */
	private static AlertDialog spaceGG;

	/**
	 * Read by requestDownloadFileList: true fetches files for the tapped lot only, while false
	 * fetches every downloadable lot of its section.
	 */
	boolean isStore = false;
	private static final String TAG = "Gridview";
	/**
	 * Stays null until initSelfTouch is called, so by default onTouchEvent only performs the
	 * GridView's own handling.
	 */
	private GestureDetector gestureDetector;
	/**
	 * Assigned in every constructor, so it is set before any click, space check or open uses its
	 * storage paths and external-storage flag.
	 */
	ExternalStorageHelper storageHelper = null;


	/**
	 * Every constructor calls initExternalStorageHelper after super, so all ways of inflating or
	 * creating the grid leave storageHelper ready.
	 */
	public ExpandableHeightGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initExternalStorageHelper(context);
	}

	public ExpandableHeightGridView(Context context) {
		super(context);
		initExternalStorageHelper(context);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initExternalStorageHelper(context);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	private void initExternalStorageHelper(Context caller){
		storageHelper = ExternalStorageHelper.init(caller);
	}

	/**
	 * The detector sees each touch before the GridView does, but onTouchEvent ignores its return
	 * value, so it cannot consume events or block scrolling and item clicks.
	 */
	protected void initSelfTouch(GestureDetector sd) {
		gestureDetector = sd;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isExpanded()) {
			// MEASURED_SIZE_MASK with AT_MOST is the largest height a measure spec can carry. The
			// GridView therefore lays out all of its rows instead of being capped by the parent's
			// height.
			int expandSpec = MeasureSpec.makeMeasureSpec(
					MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
			// Storing the measured height in the layout params pins the view to that height on
			// later layout passes, for example inside a scrolling parent.
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = getMeasuredHeight();
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	public void setIsStore(boolean isStore) {
		this.isStore = isStore;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Deletes every downloaded book before switching storage. If the external flag is set, it
	 * re-checks secondary storage with true. Otherwise it resets the helper and re-checks with the
	 * default call. Either way it ends with a restart prompt.
	 */
	private void changeStorageToInternal() {
		SettingFragment_right.deleteAllBook(getContext());
		String useExternalStorageFlag = storageHelper.getUseExternalStorageFlag();
		String externalStoragePath = storageHelper.getExternalStoragePath();
		Log.v("ExpendableHeightGridView", "useExternalStorageFlag=" + useExternalStorageFlag + ", path=" + externalStoragePath);
		if (useExternalStorageFlag != null
				&& useExternalStorageFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
			ExternalStorageHelper.checkSecondaryStorage(getContext(), true);
		} else {
			ExternalStorageHelper.reset(getContext());
			ExternalStorageHelper.checkSecondaryStorage(getContext());
		}

		// ask the user to restart the app with the new storage
		AlertDialog.Builder restartDialog = new AlertDialog.Builder(
				getContext());
		restartDialog.setMessage(R.string.store_expandable_change_storage_title);
		restartDialog.setPositiveButton(
				getContext().getString(R.string.storage_dialog_change_file_path_conform),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// schedule the splash screen, then exit the process
						Intent restartIntent = new Intent(getContext(),
								SplashScreenActivity.class);
						// FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same
						// request code, so only this restart intent is delivered.
						int pendingIntentId = 123456;
						PendingIntent pendingIntent = PendingIntent.getActivity(
								getContext(), pendingIntentId, restartIntent,
								PendingIntent.FLAG_CANCEL_CURRENT);
						AlarmManager alarmManager = (AlarmManager) getContext()
								.getSystemService(Context.ALARM_SERVICE);
						// The alarm fires 10 ms later through the system alarm service, which
						// outlives this process. The process then exits, and the splash screen
						// relaunches the app against the new storage setting.
						alarmManager.set(AlarmManager.RTC,
								System.currentTimeMillis() + 10L, pendingIntent);
						System.exit(0);
					}
				});
		restartDialog.show();
	}

	/**
	 * Called from openMuPDF when neither a cached copy nor the secure file can be found. The
	 * dialog is not cancelable. OK goes on to changeStorageToInternal, which deletes all
	 * downloaded books, and Cancel only closes the dialog.
	 */
	private void alertChangeStorage(String missingPath) {
		AlertDialog.Builder changeStorageDialog = new AlertDialog.Builder(
				getContext());
		changeStorageDialog.setMessage(missingPath + "2131624520");
		changeStorageDialog.setCancelable(false);
		changeStorageDialog.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						changeStorageToInternal();
					}
				}).setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		changeStorageDialog.show();
	}

	/**
	 * A non-static inner class, so it uses the enclosing grid's context, adapter, isStore flag and
	 * storageHelper. Subclasses supply the five cell hooks, and this base implements the decision
	 * tree run on each tap plus the download, space and open logic.
	 */
	public abstract class NewsPaperGridViewEventCallBack implements
			OnItemClickListener {

		/**
		 * Each hook updates the tapped cell. The base class calls them alongside its own work; for
		 * example, startDownloadPDF is always followed by requestDownloadFileList.
		 */
		public abstract void startDownloadPDF(Lots book, View cell);

		public abstract void openPDF(Lots book, View cell);

		public abstract void purchasePDF(Lots book, View cell);

		public abstract void DownloadingPDF(Lots book, View cell);

		public abstract void cancelDownloadPDF(Lots book, View cell);

		@Override
		public void onItemClick(AdapterView<?> parent, View cell, int position,
				long arg3) {
			// The adapter must hold Lots objects, or this cast throws a ClassCastException.
			Lots book = (Lots) getAdapter().getItem(position);

			// Opened for this one tap and closed together at the end of onItemClick.
			// DownloadingQueryDB is built new each time, while the other two come from
			// getInstance.
			DownloadedBookDB db = DownloadedBookDB.getInstance(getContext());

			DownloadingDB downloadingBookList = DownloadingDB
					.getInstance(getContext());

			DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(getContext());

			// A lot without a category is treated as a library item. It is opened directly, and
			// none of the store checks for processing, downloading or space are run.
			boolean isLibraryLotsClick = book.getLotsCategory() == null;

			// BaseActivity.currentUser must already be set, because its ID decides ownership here
			// and which downloaded version counts as full below.
			String currentUser = BaseActivity.currentUser.getUserID();
			if (isLibraryLotsClick) {
				Log.v(TAG, "is library lots click is true");
				// Calls the openPDF hook first, then chooses a version. The full version is opened
				// when the lot's user ID matches the current user. Otherwise the preview is opened
				// only if a preview download exists, and the full version is the fallback.
				this.openPDF(book, cell);
				
				if(book.getUserIDForThisLot().equals(BaseActivity.currentUser.getUserID()))
				{//is my lot
					openMuPDF(book, true);
				}
				else if (BaseActivity.isPreviewVersionDownloaded(getContext(),
						book)) {
					openMuPDF(book,false);
				} else {
					openMuPDF(book, true);
				}
			} else {
				// Store taps are checked in a fixed order: still processing gives a toast; neither
				// downloading nor queued leads to the downloaded-version checks; any other case is
				// an active download.
				if (ProcessingPDF.isPdfUnderProcess(getContext(), book.getID())) {
					Log.v(TAG, "file is in processing");
					Toast.makeText(getContext(),
							R.string.store_book_under_process_text,
							Toast.LENGTH_SHORT).show();
				} else if (downloadingBookList.getBook(book.getID()) == null
						&& downloadingQueryDB.getAllQueryBookDownloadList(book.getID()) == null) {
					// Full downloads are recorded under the current user's ID and preview
					// downloads under "GUEST". Because the full version is checked first, a lot
					// with both records opens the full version.
					if (db.isUserDownloadBook(book.getID(), currentUser) != null) {
						Log.v(TAG, "already download full version");
						
						openMuPDF(book, true);
						this.openPDF(book, cell);
					} else if (db.isUserDownloadBook(book.getID(),
							"GUEST") != null) {
						Log.v(TAG, "already download preview version");
						askViewPreviewVersion(book, cell);
					} else {
						// When the edition sub-key flag is true, the lot can be downloaded
						// directly. When it is false, the preview or purchase dialog is shown
						// instead.
						if (book.getLotsCategory().getSectionCatogory()
								.getEditionParent().getEditionSubKey()) {
							Log.v(TAG, "able to download either full or preview version");
							// ask user as usual
							boolean isFullVersion = book.getLotsCategory()
									.getSectionCatogory().getEditionParent()
									.getEditionSubKey();
							// The grid's context must be a BaseActivity, or this cast throws.
							boolean networkIsAvailable = ((BaseActivity) getContext())
									.isNetworkAvailable();
							if (!networkIsAvailable) {
								showNoInternetError();
							} else {
								// Store this book into new check size database
								// table
								Log.v(TAG, "entering book into new database\nbook: " + book);
								// The lot is entered in the check-size table before the space
								// check. isSpaceEnoughToDownload adds its stored size as
								// reqPendingSize, and the entry is removed when the file list
								// fails or the download is registered.
								DownloadBookCheckSizeDB downloadBookCheckSizeDB = DownloadBookCheckSizeDB
										.getInstance(getContext());
								downloadBookCheckSizeDB.updateBook(book,
										isLibraryLotsClick,
										"GUEST");
								// When space is short, this call shows the no-space dialog and
								// returns false, and no download or file-list request starts.
								if (isSpaceEnoughToDownload(book,
										downloadingBookList, isFullVersion)) {
									this.startDownloadPDF(book, cell);
									this.requestDownloadFileList(isStore, book);
								}
							}
						} else {
							// show purchase dialog as per usual
							this.askDownloadPreviewVersion(book, cell);
						}
					}
				} else {
					// show red progress bar
					Log.d(TAG, "pdf is downloading");
					// Marks the cell as downloading, then offers to cancel the download.
					this.DownloadingPDF(book, cell);
					this.showCancelDownload(book, cell);
				}
			}
			
			// All three handles are closed on every branch, because each branch returns here
			// instead of leaving early.
			db.close();
			downloadingQueryDB.close();
			downloadingBookList.close();
		}

		/**
		 * The Buy, Download Preview and Cancel buttons share one listener that switches on the
		 * button id. Cancel falls to the default case and does nothing. The preview download
		 * starts without the onItemClick space check, but the check still runs in the file-list
		 * callback.
		 */
		private void askDownloadPreviewVersion(final Lots book, final View cell) {
			// dialog to ask user to download preview version
			AlertDialog.Builder downloadPreview = new AlertDialog.Builder(
					getContext());

			// the listener in between the button thing , so now use a common
			// listener for the button use
			DialogInterface.OnClickListener onDiaClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					switch (arg1) {
					case DialogInterface.BUTTON_NEUTRAL:
						purchasePDF(book, cell);
						break;
					case DialogInterface.BUTTON_POSITIVE:
						startDownloadPDF(book, cell);
						requestDownloadFileList(isStore, book);
						break;

					default:
						break;

					}
				}
			};

			String puchaseMsg = getContext()
					.getResources()
					.getString(
							R.string.store_purchase_message_text);

			downloadPreview.setNeutralButton(R.string.store_buy_button_text,
					onDiaClickListener);
			downloadPreview.setPositiveButton(
					R.string.store_download_preview_button_text, onDiaClickListener);
			downloadPreview.setNegativeButton(
					R.string.store_cancel_button_text, onDiaClickListener);
			downloadPreview.setMessage(puchaseMsg);
			downloadPreview.show();

		}

		/**
		 * A one-button alert that only dismisses itself.
		 */
		public void showNoInternetError() {
			AlertDialog alertDialog = new AlertDialog.Builder(getContext())
					.create();
			alertDialog.setTitle(R.string.dialog_noInternet_title);
			alertDialog.setMessage(getContext().getString(
					R.string.dialog_noInternet_message));
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getContext()
					.getString(R.string.dialog_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								android.content.DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			alertDialog.show();
		}

		/**
		 * Shown when only the preview is downloaded. Positive opens the preview. Neutral either
		 * downloads the full version or starts a purchase, following the same sub-key flag that
		 * chose its label below.
		 */
		private void askViewPreviewVersion(final Lots book, final View cell) {

			DialogInterface.OnClickListener previewClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_NEUTRAL:
						if (book.getLotsCategory().getSectionCatogory()
								.getEditionParent().getEditionSubKey()) {
							startDownloadPDF(book, cell);
							requestDownloadFileList(isStore, book);
						} else {
							// Cannot download full version. buy full version
							purchasePDF(book, cell);
						}
						break;

					case DialogInterface.BUTTON_POSITIVE:
						openMuPDF(book, false);
						break;
					}
				}
			};

			AlertDialog.Builder downloadPreview = new AlertDialog.Builder(
					getContext());
			String dialogMessage;
			
			// The message and neutral label follow the same flag as the neutral handler above, so
			// the button text matches its action: re-download when the flag is true, buy when it
			// is false.
			if (book.getLotsCategory().getSectionCatogory().getEditionParent()
					.getEditionSubKey()) {
				dialogMessage = getContext()
						.getString(
								R.string.store_redownload_full_version_message_text);
				downloadPreview
						.setNeutralButton(
								R.string.store_redownload_button_text,
								previewClickListener);
			} else {
				dialogMessage = getContext().getString(
						R.string.store_already_download_preview_message_text);
				downloadPreview.setNeutralButton(
						R.string.store_buy_button_text, previewClickListener);
			}

			downloadPreview.setMessage(dialogMessage);

			downloadPreview.setPositiveButton(
					R.string.store_preview_button_text, previewClickListener);
			downloadPreview.setNegativeButton(R.string.dialog_cancel,
					previewClickListener);

			downloadPreview.show();
		}

		/**
		 * Hides the cell's download icon as soon as the dialog appears, whatever the user then
		 * chooses. The dialog cannot be dismissed by tapping outside, so the user must pick OK or
		 * Cancel.
		 */
		private void showCancelDownload(final Lots book, final View cell) {
			// pop a dialog to ask user whether to cancel the download

			Log.d(TAG, "showing the cancel button");
			ImageView download = (ImageView) cell
					.findViewById(R.id.store_download);
			download.setVisibility(View.GONE);

			// produce the dialog box
			DialogInterface.OnClickListener stopDownload = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						break;

					// Rechecks processing at click time, because the lot may have entered
					// processing while the dialog was open. A lot being processed is left
					// untouched.
					case DialogInterface.BUTTON_POSITIVE:
						DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(
								getContext());
						if (ProcessingPDF.isPdfUnderProcess(getContext(),
								book.getID())) {
							downloadingQueryDB.close();
							Toast.makeText(getContext(),
									R.string.store_book_under_process_text,
									Toast.LENGTH_SHORT).show();
						} else {
							// Removes the queued rows, stops the active transfer, deletes the
							// downloaded record, broadcasts "updateStore" with the lot ID so store
							// screens refresh, and finally calls the cancel hook for the cell.
							downloadingQueryDB.removeFromQuery(book.getID());
							downloadingQueryDB.close();

							GET.stopDownload(book);
							DownloadedBookDB downloadedBookDB = DownloadedBookDB
									.getInstance(getContext());
							downloadedBookDB.deleteBook(book
									.getID());
							downloadedBookDB.close();

							Intent updateStore = new Intent(
									"updateStore");
							updateStore.putExtra("finishID",
									book.getID());
							BaseActivity.mContext.sendBroadcast(updateStore);

							cancelDownloadPDF(book, cell);
							break;
						}

					default:

						break;
					}
				}
			};
			AlertDialog.Builder stopDownloadBuilder = new AlertDialog.Builder(
					getContext());
			stopDownloadBuilder.setMessage(R.string.store_stop_download_message_text);
			stopDownloadBuilder.setPositiveButton(R.string.dialog_ok,
					stopDownload);
			stopDownloadBuilder.setNegativeButton(R.string.dialog_cancel, null);
	    	stopDownloadBuilder.setCancelable(false);
			stopDownloadBuilder.show();
		}

		/**
		 * In store mode only the tapped lot is fetched. Otherwise every downloadable lot of its
		 * section is fetched, filtered by the lot category's night flag.
		 */
		private void requestDownloadFileList(boolean isStore, Lots book) {
			Log.v(TAG, "request download file list");
			if (isStore) {
				Log.v(TAG, "is store");
				requestDownloadFileList(book, book.getLotsCategory().isNight());
			} else {
				requestDownloadFileList(book.getLotsCategory()
						.getSectionCatogory(), book.getLotsCategory().isNight());
			}
		}

		private void requestDownloadFileList(final Lots book,
				boolean nightVersion) {
			getDownloadXmlListAndExecute(book);
		}

		/**
		 * The lots are copied into a new list first. Each one gets its own XML request and its own
		 * callbacks, so a section of five lots sends five requests.
		 */
		private void requestDownloadFileList(SectionCatogory section,
				boolean nightVersion) {
			ArrayList<Lots> downloadSectionList = new ArrayList<Lots>();
			downloadSectionList.addAll(section.getAllDownloadLots(nightVersion));

			for (int i = 0; i < downloadSectionList.size(); i++) {
				final Lots book = downloadSectionList.get(i);
				getDownloadXmlListAndExecute(book);
			}
		}

		/**
		 * Builds and runs one XML file-list request for the lot. A failure clears the lot's
		 * check-size entry and reports the error. Success leads to a background thread that either
		 * queues the files or starts the download service.
		 */
		private void getDownloadXmlListAndExecute(final Lots book) {

			final SharedPreferences sharedPreferences = getContext()
					.getSharedPreferences("DownloadPeddingList",
							Context.MODE_PRIVATE);
			// The lot ID is added to the "tempSet" string set in the "DownloadPeddingList"
			// preferences, which the success callback below checks before registering a download.
			Set<String> tempPeddingListSet = sharedPreferences.getStringSet(
					"tempSet", new HashSet<String>());
			tempPeddingListSet.add(book.getID());

			sharedPreferences.edit().putStringSet("tempSet",
					tempPeddingListSet);
			sharedPreferences.edit().commit();

			final XmlDownloader xmlDownloadList = new XmlDownloader();
			xmlDownloadList
					.setXmlDownloaderCallBackFail(new XmlDownloader.XmlDownloaderCallBackFail() {
						@Override
						public void onFinshDownloadFail(String state) {
							// Only the FAIL state is handled, and any other state string is
							// ignored. Clearing the check-size entry stops this lot's size from
							// inflating later space checks, and the broadcast lets the store
							// refresh the cell.
							if (state.equals(XmlDownloader.XML_DOWNLOAD_STATE_FAIL)) {
								DownloadBookCheckSizeDB downloadBookCheckSizeDB = DownloadBookCheckSizeDB
										.getInstance(getContext());
								downloadBookCheckSizeDB.deleteBook(book.getID());

								AlertDialog.Builder builder = new AlertDialog.Builder(
										getContext());
								builder.setTitle(R.string.store_requestXML_file_list_fail_title_text);
								builder.setMessage("2131624524" + book.getTitle()
										+ "2131624525");

								builder.setPositiveButton(R.string.dialog_ok,
										null);
								builder.show();

								Intent updateStore = new Intent(
										"updateStore");
								updateStore.putExtra("finishID",
										book.getID());
								getContext().sendBroadcast(updateStore);
							}
						}
					});
			// Computed once and captured by both callbacks and by the request URL, so all three
			// use the same version of the lot.
			final boolean isFullVersion = book.getLotsCategory()
					.getSectionCatogory().getEditionParent().getEditionSubKey();

			xmlDownloadList
					.setXmlDownloaderCallBack(new XmlDownloader.XmlDownloaderCallBack() {
						@Override
						public void onFinshDownload(
								final HashMap<String, ArrayList<String>> arrayList) {
							// Database and space work runs on a new thread, off the callback
							// thread. Locking on the grid class serializes these blocks across all
							// grids, so two parallel file lists cannot both pass the checks and
							// register the same slot.
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									synchronized (ExpandableHeightGridView.class) {
									DownloadingDB downloadBookList = DownloadingDB
											.getInstance(getContext());
									// book not in downloading list
									// book not in pedding list
									SharedPreferences sharedPreferences = getContext()
											.getSharedPreferences(
													"DownloadPeddingList",
													Context.MODE_PRIVATE);
									// Continues only when the lot is not in DownloadingDB and its
									// ID is not in "tempSet". In every other case the callback
									// ends without doing anything.
									if (downloadBookList.getBook(book.getID()) == null
											&& !sharedPreferences
													.getStringSet("tempSet",
															new HashSet<String>())
													.contains(book.getID())) {
										// Check is there space is enough
										if (isSpaceEnoughToDownload(book,
												downloadBookList, isFullVersion)) {

											// Counts the distinct lots being downloaded. Four or
											// more means the list is full: with four active, this
											// lot's files are queued, and with three it starts
											// now.
											Cursor downloadingCursor = downloadBookList
													.getAllBookNoRepeat();
											boolean downloadListFull = downloadingCursor != null
													&& downloadingCursor.getCount() >= 4;
											if (downloadingCursor != null)
												downloadingCursor.close();
											if (downloadListFull) {
												// Download list is full,
												// queue the files
												// Books manage by database
												// helper
												DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(
														getContext());
												// Stores one queue row for each file name under the
												// "file" key. The result map must hold "file" and a
												// "folder" list with at least one entry, since only
												// folder 0 is used.
												for (int i = 0; i < arrayList
														.get("file").size(); i++) {
													URLHelp urlHelp = new URLHelp(
															getContext());

													downloadingQueryDB
															.storeBookInQuerry(
																	book.getID(),
																	arrayList
																			.get("folder")
																			.get(0),
																	urlHelp.getBaseDownloadURL(),
																	arrayList
																			.get("file")
																			.get(i),
																	book.getReleaseDate(),
																	isFullVersion);
												}
												downloadingQueryDB.close();
												downloadBookList.close();
											} else {
												// Books manage by database
												// helper
												downloadBookList
														.storeBookOnClick(
																book, 0,
																isFullVersion);
												downloadBookList.close();

												// notify the download progress receiver
												getContext()
														.sendBroadcast(
																new Intent(
																		"com.cyvalor.epeper.donwloadProgressReceiver"));
												// Start service
												Intent intent = new Intent(
														getContext(),
														DownloadFileService.class);

												// The context must be a MainActivity, since both the
												// download URL and the list URL come from its URL
												// helper. The lot ID is formatted into the base
												// download URL.
												String url = ((BaseActivity) getContext())
														.formatString(((MainActivity) getContext()).getSinChewURL().getBaseDownloadURL(), book.getID());
												
												intent.putExtra("dlURL",
														url);
												intent.putStringArrayListExtra(
														"mUrls",
														arrayList.get("file"));
												// The file count is passed as a String, so 12 files
												// arrive as "12".
												intent.putExtra(
														"downloadItemCount",
														arrayList
																.get("file")
																.size() + "");
												intent.putExtra(
														"folder",
														arrayList
																.get("folder")
																.get(0));
												intent.putExtra(
														"releaseDate",
														book.getReleaseDate());
												intent.putExtra("bundle",
														book.getLotsBundle());
												getContext()
														.startService(
																intent);
											}

											// Runs for both the queued and the started case. It
											// records the lot as downloaded under the user ID for
											// full versions or "GUEST" for previews, and removes
											// its check-size entry so reqPendingSize stops
											// counting it.
											DownloadedBookDB downloadedBookDB = DownloadedBookDB
													.getInstance(getContext());
											String userID;
											if (isFullVersion) {
												userID = BaseActivity.currentUser
														.getUserID();
											} else {
												userID = "GUEST";
											}

											DownloadBookCheckSizeDB downloadBookCheckSizeDB = DownloadBookCheckSizeDB
													.getInstance(getContext());
											downloadBookCheckSizeDB
													.deleteBook(book.getID());
											downloadedBookDB.updateBook(
													book, true, userID);
										}
									}
									}
								}
							});
							thread.start();
						}
					});
			// prepare xml url

			String url = ((MainActivity) getContext()).getSinChewURL().getBaseURLStore() + getContext().getString(R.string.url_requestdownloadXML);
			// Fills the resource's format placeholders with the lot ID and the negated
			// full-version flag, so a preview request passes true.
			String requestBookDate = String.format(
					url,
					book.getID(),!isFullVersion);
			// Runs on the shared thread-pool executor, so requests for several lots in a section
			// can be in flight at the same time.
			xmlDownloadList.executeOnExecutor(
					XmlDownloader.THREAD_POOL_EXECUTOR, requestBookDate);
		}

		/**
		 * Returns true when the lot fits both the app's size limit and the device's free space. If
		 * not, it first tries deleting downloaded lots whose release dates are not needed, and
		 * shows the no-space dialog when that still is not enough. appUsedSpace adds three parts:
		 * the sizes of queued lots, the storage folder's size when it exists, and this lot's
		 * check-size entry.
		 */
		protected boolean isSpaceEnoughToDownload(Lots book,
				DownloadingDB downloadBookList, boolean isFullVersion) {
			Log.v(TAG, "isSpaceEnoughToDownload() called.");
			
			DownloadBookCheckSizeDB downloadBookCheckSizeDB = DownloadBookCheckSizeDB.getInstance(getContext());
			long reqPendingSize = downloadBookCheckSizeDB.getBookSize(book.getID());
			Log.v("Download Required ", reqPendingSize + "");

			long requiredSpace = 0;
			if (isFullVersion) {
				// The size is read from the lot's string field, so the total size is used for a
				// full download and the preview size for a preview.
				requiredSpace = Long.parseLong(book.getTotalFileSize());

			} else {
				requiredSpace = Long.parseLong(book.getPreviewFileSize());
			}

			String dataStoragePath = storageHelper.getStoragePath();
			File storageDir = new File(dataStoragePath); 
			long appUsedSpace = 0;
			if (storageDir.exists() && storageDir.isDirectory()) {
				appUsedSpace = getCurrentPaddingAndUsedSize()
						+ ScheduledDownloadService.getFolderSize(storageDir)+reqPendingSize;
			} else {
				appUsedSpace = getCurrentPaddingAndUsedSize()+reqPendingSize;
			}

			AutoDownloadSettingsHelper autoDownloadSettingsHelper = new AutoDownloadSettingsHelper(
					getContext());
			// max used space setting is stored in MB
			long maxAppUsedSpace = autoDownloadSettingsHelper.getMaxUsedSpace() * 1024L * 1024L;
			
			Log.v("DownloadSize Check", "Lots required space:" + requiredSpace);
			Log.v("DownloadSize Check", "App storage:" + dataStoragePath+ ". used space:"+appUsedSpace+" with padding size: "+getCurrentPaddingAndUsedSize()+reqPendingSize);
			Log.v("DownloadSize Check", "Max used space:" + maxAppUsedSpace);
			try {
				Log.v("DownloadSize Check", "getStorageFreeSpace:" +ExternalStorageHelper.getStorageFreeSpace(dataStoragePath));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The lot is over budget only when it would push the app past its size limit while the
			// device itself still has room for it. Any other combination skips the clean-up
			// below.
			if ((requiredSpace+appUsedSpace) > maxAppUsedSpace
					&& requiredSpace <= ExternalStorageHelper.getStorageFreeSpace(dataStoragePath)) {
				//Trying to delete out dated lot to free max used space
				// Remove the out dated lots
				// Find out all dates of the lots in the download queue
				List<String> waitingDownloadBookIdList = getAllPendingAndDownloadingId();
				Log.v(TAG, ">>> START Found lot id >>>");
				for (String eachId : waitingDownloadBookIdList) {
					Log.v(TAG, "Found lot id=" + eachId);
				}

				// Release dates of queued and downloading lots, plus this lot's own date, are
				// protected. Downloaded lots with any other date can be deleted.
				List<String> dates = null;
				if (waitingDownloadBookIdList != null && waitingDownloadBookIdList.size() > 0) {
					dates = getAllReleaseDateById(waitingDownloadBookIdList);
					Log.v(TAG, ">>> START Found release date >>>");
					for (String eachDate : dates) {
						Log.v(TAG, "Found release date=" + eachDate);
					}
				}
				if(dates == null) {
					dates = new ArrayList<String>();
				} 
				if(!dates.contains(book.getReleaseDate())) {
					dates.add(book.getReleaseDate());
				}
				
				DownloadedBookDB downloadedDB = DownloadedBookDB.getInstance(getContext());
				// Walks the downloaded lots in the order the cursor returns them. Deletion stops
				// at the first point where the lot fits.
				Cursor allDownloadedCursor = downloadedDB.getAllOrderByReleaseDate();				
				while (allDownloadedCursor != null && allDownloadedCursor.moveToNext()) {
					String lotId = allDownloadedCursor.getString(allDownloadedCursor.getColumnIndex("id"));
					String releaseDate = allDownloadedCursor.getString(allDownloadedCursor.getColumnIndex("item_date"));
					if(!dates.contains(releaseDate)) {
						// Builds the lot's folder from its release date and ID. For release date R
						// and ID 42, the folder is the storage path plus "/R/draft/42".
						String lotDirPath = String.format(
								"%s/draft/%s", 
								releaseDate, 
								lotId);	
						String fullPath = storageHelper.getStoragePath()
								+ "/" + lotDirPath;
						Log.v(TAG, "Deleting lot dir:" + fullPath);
						File lotDirectory = new File(fullPath);
						// The database record is deleted only together with an existing folder. A
						// record whose folder is missing is kept, and no space is freed for it.
						if(lotDirectory.isDirectory()) {
							ExternalStorageHelper.deleteRecursive(lotDirectory);
							downloadedDB.deleteBook(lotId);
						}
						
						// Usage is measured again after each deletion, using the same formula as
						// before the loop.
						if (storageDir.exists() && storageDir.isDirectory()) {
							appUsedSpace = getCurrentPaddingAndUsedSize()
									+ ScheduledDownloadService.getFolderSize(storageDir)+reqPendingSize;
						} else {
							appUsedSpace = getCurrentPaddingAndUsedSize()+reqPendingSize;
						}
						
						if ((requiredSpace+appUsedSpace) > maxAppUsedSpace
								&& requiredSpace <= ExternalStorageHelper.getStorageFreeSpace(dataStoragePath)) {
							Log.v(TAG, "NOT ENOUGH SPACE NOW: appUserdSpace=" + appUsedSpace);
						} else {
							Log.v(TAG, "ENOUGH SPACE NOW: appUserdSpace=" + appUsedSpace);
							// Stops deleting as soon as the lot fits. The remaining older lots are
							// left in place.
							break;
						}
					}
				}
				if (allDownloadedCursor != null)
					allDownloadedCursor.close();
			}
			
			// The final test fails when the app limit is still exceeded or the device has less
			// free space than the lot needs. For example, 50 MB needed plus 480 MB used against a
			// 500 MB limit returns false.
			if ((requiredSpace+appUsedSpace) > maxAppUsedSpace
					|| requiredSpace > ExternalStorageHelper.getStorageFreeSpace(dataStoragePath)) {
				// Dialogs must be shown on the UI thread. When called from the download worker
				// thread, the dialog is posted through runOnUiThread, which requires the context
				// to be a BaseActivity.
				if(Looper.myLooper() == Looper.getMainLooper()) {					
					showNoSpaceDialog();
				} else {
					BaseActivity activity = (BaseActivity) getContext();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showNoSpaceDialog();
						}
					});					
				}
				return false;
			} else {
				return true;
			}
		}
		
		private void showNoSpaceDialog() {
			// The single dialog is reused while it belongs to the current activity. It is shown
			// only when not already visible.
			if(spaceGG == null
					|| (!spaceGG.isShowing() && spaceGG.getOwnerActivity() != getContext())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setPositiveButton(R.string.dialog_ok, null);
				spaceGG = builder.create();
				if (getContext() instanceof Activity)
					spaceGG.setOwnerActivity((Activity) getContext());
			}
			// The message and non-cancelable flag are set again each time before showing, so a
			// reused dialog always carries the no-space text.
			if(!spaceGG.isShowing()) {
				spaceGG.setMessage(getContext().getResources().getString(
						R.string.store_download_no_space));	
				spaceGG.setCancelable(false);
				spaceGG.show();
			}
		}
		
		/**
		 * Returns null for a null or empty list, and isSpaceEnoughToDownload replaces that null
		 * with an empty list. The database is closed in finally even if the query throws.
		 */
		private List<String> getAllReleaseDateById(List<String> bookIdList) {
			// returns the distinct release dates of the given lot ids
			DownloadedBookDB downloadedBookDB = null;
			List<String> releaseDate = null;
			try {
			if (bookIdList != null
					&& bookIdList.size() != 0) {
				downloadedBookDB = DownloadedBookDB.getInstance(getContext());
				String[] bookIdQuery = new String[bookIdList.size()];
				bookIdList.toArray(bookIdQuery);
				releaseDate = downloadedBookDB
						.getReleaseDateByIdsNoRepeat(bookIdQuery);
			}
			return releaseDate;
			} finally {
				if(downloadedBookDB != null)
					downloadedBookDB.close();
			}
		}

		/**
		 * Collects queued IDs first, then downloading IDs that are not yet listed. Each ID goes
		 * through Integer.parseInt, so "007" becomes "7", and a non-numeric ID is logged and
		 * skipped.
		 */
		private List<String> getAllPendingAndDownloadingId() {
			DownloadingDB downloadingBookDB = null;
			Cursor downloadingCursor = null;
			DownloadingQueryDB downloadQueryDB = null;
			Cursor pendingCursor = null;
			String bookID = null;
			
			List<String> idList = new ArrayList<String>();
			try {
				downloadingBookDB = DownloadingDB
						.getInstance(getContext());
				downloadQueryDB = new DownloadingQueryDB(getContext());
				pendingCursor = downloadQueryDB.getAllQueryBookNoRepeat();
				while (pendingCursor != null && pendingCursor.moveToNext()) {
					bookID = pendingCursor
							.getString(pendingCursor
									.getColumnIndex("id"));
					try {
						idList.add("" + Integer.parseInt(bookID));
					} catch (NumberFormatException e){
						Log.v(TAG, "Failed parsing PENDING lot id:"+bookID);
					}
				}
				
				downloadingCursor = downloadingBookDB.getAllBookNoRepeat();
				while (downloadingCursor != null
						&& downloadingCursor.moveToNext()) {
					bookID = downloadingCursor
							.getString(downloadingCursor
									.getColumnIndex("id"));
					
					try {
						String lotId = "" + Integer.parseInt(bookID);
						if (!idList.contains(lotId)) {
							idList.add(lotId);
						}
					} catch (NumberFormatException e){
						Log.v(TAG, "Failed parsing DOWNLOADING lot id:"+bookID);
					}
				}
			} finally {
				// The finally block closes both cursors and both databases, even when a query or
				// cursor read throws.
				if(downloadingBookDB != null)
					downloadingBookDB.close();
				if(downloadingCursor != null)
					downloadingCursor.close();
				if(pendingCursor != null)
					pendingCursor.close();
				if(downloadQueryDB != null)
					downloadQueryDB.close();
			}
			
			return idList;
		}

		/**
		 * Sums the stored sizes of the lots waiting in the download queue. It returns 0 when the
		 * queue cursor is null.
		 */
		protected long getCurrentPaddingAndUsedSize() {
			
			DownloadedBookDB bookDownloadedBookDB = null;
			DownloadingDB downloadingBookDB = null;
			DownloadingQueryDB downloadQueryDB = null;
			Cursor onQueryBook = null;
			Cursor tempDownloadCheck = null;

			long totalPanddingSize = 0;
			try {
				bookDownloadedBookDB = DownloadedBookDB
						.getInstance(getContext());
				downloadQueryDB = new DownloadingQueryDB(getContext());
				onQueryBook = downloadQueryDB.getAllQueryBookNoRepeat();
				if(onQueryBook == null) return 0;
				
				// The array is sized to the cursor's row count and filled in row order. With three
				// queued lots, all three IDs are passed to getMultiBookTotalSize.
				String[] tempQueryBook = new String[onQueryBook.getCount()];
				int i = 0;
				String bookID = null;
				while (onQueryBook != null && onQueryBook.moveToNext()) {
					bookID = onQueryBook.getString(onQueryBook.getColumnIndex("id"));
					tempQueryBook[i] = bookID;
					i++;
				}
				totalPanddingSize = bookDownloadedBookDB.getMultiBookTotalSize(tempQueryBook);
				Log.v("DownloadSize", totalPanddingSize+"");
			} finally {
				if (tempDownloadCheck != null)
					tempDownloadCheck.close();
				if (onQueryBook != null) {
					onQueryBook.close();
				}
				if (downloadQueryDB != null) {
					downloadQueryDB.close();
				}
			}
			return totalPanddingSize;
		}

		/**
		 * Lets the finally block below close all three streams. A null stream is skipped, and an
		 * IOException from one close is logged so it cannot stop the others.
		 */
		private void closeQuietly(Closeable stream) {
			if (stream == null)
				return;
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Always shows the storage-change prompt when the lot's files are missing.
		 */
		public boolean openMuPDF(Lots book, boolean openFullVersion) {
			return openMuPDF(book, openFullVersion, true);
		}
		
		/**
		 * Returns false only when neither the cached copy nor the secure file exists. The reader
		 * launch and each handled message or failure before it return true.
		 */
		public boolean openMuPDF(Lots book, boolean openFullVersion, boolean showWarning) {
			if (ProcessingPDF.isPdfUnderProcess(getContext(), book.getID())) {
				Toast.makeText(getContext(),
						R.string.store_book_under_process_text,
						Toast.LENGTH_SHORT).show();
				return true;
			}
			
			// Internal storage means the app-specific Downloads folder on external storage, and
			// external storage means the helper's configured path.
			File fo = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			String secureFile;
			// For release date R and ID 42, the full version's secure file is
			// "R/draft/42/Interactive_pdf/42.sc" and the preview's is "R/draft/42/preview/42.sc".
			if (openFullVersion) 
				secureFile = String.format("%s/draft/%s/Interactive_pdf/%s.sc",
						book.getReleaseDate(), book.getID(), book.getID());
			else
				secureFile = String.format("%s/draft/%s/preview/%s.sc",
						book.getReleaseDate(), book.getID(), book.getID());

			File fi;
			String useExternalStorageFlag = storageHelper.getUseExternalStorageFlag();
			String externalStoragePath = storageHelper.getExternalStoragePath();
			Log.v("ExpendableHeightGridView", "useExternalStorageFlag=" + useExternalStorageFlag+ ", path=" + externalStoragePath);
			if(useExternalStorageFlag != null && 
					useExternalStorageFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
				fi = new File(storageHelper.getExternalStoragePath(), secureFile);
			} else {
				fi = new File(fo, secureFile);
			}	
			
			// This path always points to the full version's unencrypted PDF. If that file exists,
			// it is opened for both the full and the preview request.
			String filePath = String.format("%s/draft/%s/Interactive_pdf/%s.PDF", 
					book.getReleaseDate(), book.getID(), book.getID());				
			// The decrypted cache copy uses the path of the requested version, which the reader is
			// given below.
			File tempFile = new File(getContext().getCacheDir(),	openFullVersion ? filePath : String.format("%s/draft/%s/preview/%s.PDF", book.getReleaseDate(), book.getID(), book.getID()));
			
			File originalPDFFile;
			if(useExternalStorageFlag != null && 
					useExternalStorageFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
				originalPDFFile = new File(storageHelper.getExternalStoragePath(), filePath);
			} else {
				originalPDFFile = new File(fo, filePath);
			}
			
			// Three cases are handled in turn. If an unencrypted PDF exists, a toast is shown and
			// that file is used. If the cache copy is missing but the secure file exists, it is
			// decrypted. If neither exists, the storage prompt is offered. An existing cache copy
			// skips decryption and is reused.
			if (originalPDFFile.exists()) {
				Toast.makeText(getContext(),
						R.string.store_expandable_not_sc,
						Toast.LENGTH_SHORT).show();
			} else if (!tempFile.exists() && fi.exists()){
				// decrypt the secure file into the cache directory

				Crypto crypto = new Crypto(
						new SharedPrefsBackedKeyChain(getContext()),
						new SystemNativeCryptoLibrary());
				// Without the native library, the method returns true without opening anything.
				if (!crypto.isAvailable()) {
					Log.v("ExpandableHeightGridView","crypto NOT VALID");
					return true;
				} else {
					FileInputStream fileStream = null;
					OutputStream fileStreamGET = null;
					InputStream inputStream = null;
					boolean decrypted = false;
					try {
						fileStream = new FileInputStream(fi);
						Log.d("crypto decrypter", tempFile.getAbsolutePath());

						// The cache path keeps the nested draft folders, so the parent folders are
						// created before the output file is opened.
						tempFile.getParentFile().mkdirs();
						fileStreamGET = new BufferedOutputStream(
								new FileOutputStream(tempFile));

						inputStream = crypto
								.getCipherInputStream(fileStream, new Entity(
										book.getReleaseDate() + book.getID()));
						// Copies the decrypted data in 1024-byte chunks until read returns -1.
						byte[] buffer = new byte[1024];
						int read;
						while ((read = inputStream.read(buffer)) != -1) {

							fileStreamGET.write(buffer, 0, read);
						}
						inputStream.close();
						fileStreamGET.close();
						// Set only after both streams have closed successfully. On any failure,
						// finally deletes the partial cache copy, so the next open decrypts again
						// instead of reusing a broken file.
						decrypted = true;
					} catch (KeyChainException e) {
						Log.v("ExpandableHeightGridView","KeyChainException");
						BaseActivity activity = (BaseActivity) getContext();
						activity.createAlert(null, "2131624522\n(KeyChainException)",
								null).show();
						e.printStackTrace();
					} catch (CryptoInitializationException e) {
						Log.v("ExpandableHeightGridView","KeyChainException");						
						BaseActivity activity = (BaseActivity) getContext();
						activity.createAlert(null, "2131624522\n(CryptoInitializationException)",
								null).show();
						e.printStackTrace();
					} catch (FileNotFoundException e) {	
						Log.v("ExpandableHeightGridView","Fail To crypto the file");
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						e.printStackTrace(pw);
						BaseActivity activity = (BaseActivity) getContext();
						activity.createAlert(null, "2131624527"+sw.toString(),
								null).show();
						activity.createAlert(null,
								"2131624523"+ fi.getAbsolutePath()+"\n(FileNotFoundException)",
								null).show();
						e.printStackTrace();
					} catch (Exception e) {
						Log.v("ExpandableHeightGridView","Fail To crypto the file");
						BaseActivity activity = (BaseActivity) getContext();				
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						e.printStackTrace(pw);
						activity.createAlert(null, sw.toString(),
								null)
								.show();
						activity.createAlert(null, "2131624522\n(Exception)",
								null).show();
						e.printStackTrace();
						return true;
					} finally {
						closeQuietly(inputStream);
						closeQuietly(fileStreamGET);
						closeQuietly(fileStream);
						if (!decrypted)
							tempFile.delete();
					}
				}
			}else if (!tempFile.exists()){
				// Enquire user to change storage
				BaseActivity context = (BaseActivity) getContext();
				// With showWarning false, the prompt is skipped but false is still returned, so
				// the caller learns that the files are missing.
				if(showWarning) {
					String missingPath;
					missingPath = "2131624529"+ fi.getAbsolutePath()+"2131624519";
						alertChangeStorage(missingPath);
				}
				return false;
			}
			
			// The path is worked out again for the requested version. The reader is given the
			// unencrypted PDF if it exists, or otherwise the cache copy for that version.
			if(openFullVersion) {
				filePath = String.format("%s/draft/%s/Interactive_pdf/%s.PDF", book.getReleaseDate(), book.getID(), book.getID());
			} else {
				filePath = String.format("%s/draft/%s/preview/%s.PDF", book.getReleaseDate(), book.getID(), book.getID());
			}
			
			if(originalPDFFile.exists()){
				fi = originalPDFFile;
			} else {
				fi = new File(getContext().getCacheDir(), filePath);
			}
			// Parsing a plain absolute path gives a Uri without a scheme, whose path is the file
			// path.
			Uri uri = Uri.parse(fi.getAbsolutePath());							

			System.out.println("Morgan:uri->"+uri);
			// default is ON
			boolean sysAutoRotate = true;
			// check the system setting of auto rotate
			try {
				// A value of 1 means auto-rotate is on, and any other value means off. If the
				// setting is missing, the default true is kept. The result is only logged.
				int sysAutoRotateInt = Settings.System.getInt(getContext()
						.getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION);
				if (sysAutoRotateInt == 1) {
					sysAutoRotate = true;
				} else {
					sysAutoRotate = false;
				}
			} catch (Settings.SettingNotFoundException e1) {
				e1.printStackTrace();
			}
			Log.d("ORIENTATION_TEST",
					"Auto-rotate Screen from Device Settings:" + sysAutoRotate);


			LocaleHelper.putDialogStatus(getContext(), "");
			Intent intent = new Intent(getContext(),
					SinChewMuActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);

			// The secure-file path is rebuilt with the same storage choice as above and passed as
			// settingFilePath.
			File fi1;
			if(useExternalStorageFlag != null && 
					useExternalStorageFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
				fi1 = new File(storageHelper.getExternalStoragePath(), secureFile);
			} else {
				fi1 = new File(fo, secureFile);
			}	
			
			SharedPreferences s = getContext().getSharedPreferences("favPage",
					Context.MODE_PRIVATE);
			// A stored page of -1 means none. A stored page is passed once and then the whole
			// "favPage" file is cleared, so the next open starts without it.
			if (s.getInt("favPage", -1) != -1) {
				intent.putExtra("favPage", s.getInt("favPage", -1));
				s.edit().clear().commit();
			} 
			intent.putExtra("settingFilePath", fi1.getAbsolutePath());
			intent.putExtra("bookID", book.getID());
			intent.putExtra("bookInfo", book.getLotsBundle());

			intent.putExtra("linkhighlight", true); // Highlight links
			// if available
			intent.putExtra("idleenabled", false); // The reader should
			// never go idle.
			intent.putExtra("horizontalscrolling", true); // Scroll
			// horizontally
			intent.putExtra("docname", "PDF document name");

			// The share endpoint is the API base URL followed by the social-share path resource.
			URLHelp urlHelp = new URLHelp(ExpandableHeightGridView.this
					.getContext());
			intent.putExtra("mainShareAPI", urlHelp.getAPIURL()
					+ getResources().getString(R.string.url_socialshare_php));
			
			FlurryAgent.logEvent("2131624528"+ book.getSKU());
			getContext().startActivity(intent);
			return true;
	}

		
	}

	/**
	 * Overrides onSingleTapConfirmed only to return the base result, so it behaves like a plain
	 * SimpleOnGestureListener.
	 */
	public class ABD extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}
	}
}
