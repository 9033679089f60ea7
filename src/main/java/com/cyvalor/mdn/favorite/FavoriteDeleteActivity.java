/*
 * Lets the user pick saved favorite pages from a grid and delete them. onCreate builds the layout
 * and wires the back and delete action-bar buttons, then loadFavorites reads every FavoriteDB row
 * into the adapter, and each tap toggles a book in both the adapter's selection and deleteList.
 * After confirmation, deleteSelection either sends one request to the server or, offline, deletes
 * the rows locally and queues server-known ones in OfflineRemoveFavoriteDB. A completed deletion
 * finishes the activity with RESULT_OK through the back button's handler; leaving any other way
 * returns RESULT_CANCELED.
 */
package com.cyvalor.mdn.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.URLHelp;
import com.cyvalor.mdn.database.FavoriteDB;
import com.cyvalor.mdn.database.OfflineFavoriteDB;
import com.cyvalor.mdn.database.OfflineRemoveFavoriteDB;
import com.cyvalor.mdn.membership.LoginUser;
import com.cyvalor.mdn.newspaper.FavoriteLots;
import com.cyvalor.mdn.store.GridViewListActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class FavoriteDeleteActivity extends GridViewListActivity {
	
	/** Http Request Var Key*/
	private final String REQUEST_DELETE_FAV_STATE_KEY = "state";
	/**
	 * Compared case-insensitively with the reply's "state" value; any other value, including a
	 * missing key, is treated as failure.
	 */
	private final String REQUEST_DELETE_FAV_STATE_SUCCESS = "success";
	/**
	 * Optional server text for the success dialog; when empty, the app's own favorite_deleted
	 * string is shown instead.
	 */
	private final String REQUEST_DELETE_FAV_MESSAGE = "message";
	
	private FavoriteDeleteAdapter adapter;
	private FavoriteDB db;
	private GridView mainGridView;
	/**
	 * Books currently ticked for deletion, kept in step with the adapter's selected positions by
	 * the item click listener.
	 */
	private ArrayList<FavoriteLots> deleteList = new ArrayList<>();
	/**
	 * Passed to setResult by the back handler; it becomes RESULT_OK only after the user
	 * acknowledges a finished deletion.
	 */
	private int activityResult = RESULT_CANCELED;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutView(this);
		// The shared layout holds both a delete button and a spinner; this screen shows the button
		// and hides the spinner.
		findViewById(R.id.delete_book).setVisibility(View.VISIBLE);
		findViewById(R.id.delete_book_spinner).setVisibility(View.GONE);
		// Set items onClick Listener
		this.initActionBarClickEvent(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch ( v.getId() ) {
						case R.id.backImg :
							// The post-deletion dialogs also end here by calling performClick on
							// backImg, so the result is set in one place.
							FavoriteDeleteActivity.this.setResult(activityResult);
							FavoriteDeleteActivity.this.finish();
							break;
						case R.id.delete_book :
							// With nothing selected the button does nothing, not even the
							// confirmation dialog.
							if ( FavoriteDeleteActivity.this.deleteList.size() == 0 )
								return;
							FavoriteDeleteActivity.this.confirmDeletion();
							break;
					}
				}
			}
		);
		mainGridView = this.getMainGridView();
		mainGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		// Runs after mainGridView is assigned, because initListView attaches the adapter and click
		// listener to it.
		this.loadFavorites();
	}
	@Override
	public void initLayoutView( Activity currentActivity ){
		// The super call has to set up the layout first, or the title view could not be found.
		super.initLayoutView(currentActivity);
		TextView headerText = (TextView) findViewById( R.id.lots_delete_title );
		headerText.setText( this.getString(R.string.delete_fav_title_text) );
	}
	private void confirmDeletion() {
		AlertDialog.Builder deleteAlert = new AlertDialog.Builder(this);
		deleteAlert.setTitle(R.string.dialog_delete_title);
		deleteAlert.setMessage(R.string.dialog_delete_message);
		deleteAlert.setNegativeButton(R.string.dialog_cancel, null);
		deleteAlert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FavoriteDeleteActivity.this.deleteSelection();
			}
		});
		deleteAlert.show();
	}
	private void deleteSelection() {
		if ( deleteList.size() >= 1 ) {
			final StringBuilder bookList = new StringBuilder();
			final StringBuilder pageList = new StringBuilder();
			LoginUser user = new LoginUser(this);
			for ( FavoriteLots deleteItem :deleteList ) {
				FavoriteLots deleteFavItem = deleteItem;
				// Each id and page is prefixed with a comma, e.g. (12, page 3) and (15, page 7)
				// give ",12,15" and ",3,7"; the leading comma is stripped before the request.
				bookList.append(","+deleteFavItem.getID());
				pageList.append(","+deleteFavItem.getPage());
				if(isNetworkAvailable()==true) {
				}
				else {
					OfflineFavoriteDB offlineFavoriteDB = new OfflineFavoriteDB(FavoriteDeleteActivity.this);
					OfflineRemoveFavoriteDB offlineRemoveFavoriteDB = new OfflineRemoveFavoriteDB(FavoriteDeleteActivity.this);
					FavoriteDB favoriteDB = new FavoriteDB(FavoriteDeleteActivity.this);

					// Offline, a favorite may sit in the pending-add table OfflineFavoriteDB, in
					// FavoriteDB, or in both.
					Cursor offlineCursor = offlineFavoriteDB.getBook(deleteFavItem.getID(), deleteFavItem.getPage());
					Cursor favoriteCursor = favoriteDB.getBook(deleteFavItem.getID(), deleteFavItem.getPage());
					if(offlineCursor.getCount()!=0 || favoriteCursor.getCount()!=0) {
						// Only rows present in FavoriteDB are recorded in OfflineRemoveFavoriteDB
						// with the user id; rows that exist only in OfflineFavoriteDB are just
						// deleted.
						if(favoriteCursor.getCount()!=0)
							offlineRemoveFavoriteDB.updateBook(deleteFavItem.getID(), deleteFavItem.getPage(), user.getUserID());

						offlineFavoriteDB.deleteBook(deleteFavItem.getID(), deleteFavItem.getPage());
						favoriteDB.deleteBook(deleteFavItem.getID(), deleteFavItem.getPage());
					}
					offlineCursor.close();
					favoriteCursor.close();
				}
			}
			// Network state is read again here, so this branch and the per-item branch above rest
			// on separate checks.
			if(isNetworkAvailable()==true) {
				bookList.deleteCharAt(0);
				pageList.deleteCharAt(0);
				URLHelp urlHelp = new URLHelp(FavoriteDeleteActivity.this);
				// The url_del_favorite string is a format template filled in order with the book
				// id list, the user id and the page list.
				String requestURL = String.format(
						urlHelp.getAPIURL() + FavoriteDeleteActivity.this.getString(R.string.url_del_favorite),
						bookList.toString(), user.getUserID(), pageList.toString());
				Log.v("FavoriteDeleteActivity", "Request URL: " + requestURL);
				JsonDownloader deleteApiCaller = new JsonDownloader(FavoriteDeleteActivity.this);
				deleteApiCaller.setResultCallback(
						new JsonDownloader.JsonCallback() {
							@Override
							public void onFinishDownload(JSONObject result) {
								// optString with an empty default sends a reply lacking "state"
								// into this failure branch instead of throwing.
								if ( !REQUEST_DELETE_FAV_STATE_SUCCESS.equalsIgnoreCase(result.optString(REQUEST_DELETE_FAV_STATE_KEY, "")) ) {
									new AlertDialog.Builder(FavoriteDeleteActivity.this).setMessage(R.string.favorite_delete_problem).setPositiveButton(R.string.dialog_ok, null).show();
									return;
								}
								AlertDialog.Builder ab = new AlertDialog.Builder(FavoriteDeleteActivity.this);
								ab.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Set before performClick so the back handler passes
										// RESULT_OK to setResult.
										FavoriteDeleteActivity.this.activityResult = RESULT_OK;
										((ImageView) FavoriteDeleteActivity.this.findViewById(R.id.backImg)).performClick();
									}
								});
								if(!result.optString(REQUEST_DELETE_FAV_MESSAGE, "").equals(""))
									ab.setMessage(result.optString(REQUEST_DELETE_FAV_MESSAGE, ""));
								else
									ab.setMessage(R.string.favorite_deleted);
								ab.show();
							}
						});
				deleteApiCaller.setResultCallbackFail(
						new JsonDownloader.JsonCallbackFail() {
							@Override
							public void onFinishDownloadFail() {
								new AlertDialog.Builder(FavoriteDeleteActivity.this).setMessage(R.string.favorite_delete_problem).setPositiveButton(R.string.dialog_ok, null).show();
							}
						});
				// SERIAL_EXECUTOR queues this request behind other tasks already on that executor.
				deleteApiCaller.executeOnExecutor(JsonDownloader.SERIAL_EXECUTOR, requestURL);
			}
			else {
				// The offline deletions were already applied in the loop, so success is reported
				// at once.
				new AlertDialog.Builder(FavoriteDeleteActivity.this).setMessage(R.string.favorite_delete).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FavoriteDeleteActivity.this.activityResult = RESULT_OK;
						((ImageView) FavoriteDeleteActivity.this.findViewById(R.id.backImg)).performClick();
					}
				}).show();
			}
		}
	}
	private void loadFavorites() {
		db = new FavoriteDB(FavoriteDeleteActivity.this);
		ArrayList<FavoriteLots> lotsList = new ArrayList<>();
		if ( db != null ) {
			// If the cursor is null or has no columns, initListView is skipped: the grid gets no
			// adapter and deleteList stays empty, so delete stays inert.
			Cursor favCursor = db.getAllBook();
			if ( favCursor != null && favCursor.getColumnCount() > 0 ) {
				while ( favCursor.moveToNext() ) {
					lotsList.add( new FavoriteLots(favCursor) );
				}
				initListView( lotsList );
			}
			if ( favCursor != null )
				favCursor.close();
		}
	}
	private void initListView( ArrayList<FavoriteLots> lotsList ) {
		// Resets the selection so a reload never keeps books from an earlier list.
		deleteList = new ArrayList<>();
		adapter = new FavoriteDeleteAdapter(this, R.layout.lib_delete_row, lotsList, mainGridView);
		mainGridView.setAdapter( adapter );
		mainGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// A tap toggles the position in the adapter's selection, and
					// notifyDataSetChanged redraws the rows to show it.
					if(FavoriteDeleteActivity.this.adapter.getSelecedItem().contains(position)) {
						FavoriteDeleteActivity.this.adapter.getSelecedItem().remove(position);
					}
					else {
						FavoriteDeleteActivity.this.adapter.getSelecedItem().add(position);
					}
					FavoriteDeleteActivity.this.adapter.notifyDataSetChanged();
					FavoriteLots book = (FavoriteLots) FavoriteDeleteActivity.this.adapter.getItem(position);
					// deleteList is toggled the same way, by book, so it mirrors the selected
					// positions.
					if ( !deleteList.contains(book) ) {
						deleteList.add(book);
					} else {
						deleteList.remove(book);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}
}
