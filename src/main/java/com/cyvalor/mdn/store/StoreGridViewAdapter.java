/*
 * Backs a grid of Lots items, sorted once by arrange id in the constructor, where each cell shows
 * a title, a thumbnail and one action state. getView fills a recycled or newly inflated cell
 * through setTitle, setButton and setThumbnail. setButton picks the state by asking the local
 * download tables (DownloadingDB, DownloadingQueryDB, DownloadedBookDB), the item's edition sub
 * key and an optional search Intent. Every state check opens its own cursor and closes it before
 * returning, so nothing stays open between cells.
 */
package com.cyvalor.mdn.store;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.mdn.database.DownloadingQueryDB;
import com.cyvalor.mdn.downloadModule.GET;
import com.cyvalor.mdn.downloadModule.ImageDownloader;
import com.cyvalor.mdn.newspaper.Lots;
import com.cyvalor.mdn.newspaper.SectionCatogory;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

/**
 * Adapter whose rows come straight from the Lots list it was given; positions index that list in
 * its sorted order.
 */
public class StoreGridViewAdapter extends BaseAdapter {

	private ArrayList<Lots> lotsArray;
	private Context context;

	private StoreBookButtonClick onClick;
	/**
	 * Search result Intent whose "mag_id" extra marks one item to show as downloading; it is
	 * cleared after its first match.
	 */
	private Intent searchData;

	private ImageDownloader mImageDownload;
	/**
	 * Stored from the constructor; no method shown here reads it.
	 */
	boolean isStore;

	public StoreGridViewAdapter(Context context, ArrayList<Lots> data,
			Intent searchData, StoreBookButtonClick onClick, boolean isStore) throws JSONException {
		this.context = context;
		mImageDownload = new ImageDownloader(context);
		lotsArray = data;

		// Collections.sort works on the passed list itself, so the caller's list is reordered too.
		Collections.sort(lotsArray, new FishNameComparator());
		this.isStore=isStore;
		this.searchData = searchData;
		Log.v("lotsArray lengh", String.valueOf(lotsArray.size()));
		if (onClick != null) {
			this.onClick = onClick;
		}
	}

	@Override
	public int getCount() {
		return lotsArray.size();
	}

	@Override
	public Lots getItem(int position) {
		return lotsArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are recycled, so every binding step below resets all of a reused cell's content
		// rather than relying on the layout defaults.
		View cellView = convertView;
		if (cellView == null) {
			cellView = View
					.inflate(context, R.layout.store_gridview_cellview, null);

		}
		setTitle(cellView, position);
		
		setButton(cellView, position);
		
		setThumbnail(cellView, position);

		return cellView;
	}
	
	private void clearFreeVersionIfBookPossibleToDownload(int position) {
		File parentPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
     	String previewFile = String.format("%s/draft/%s/preview/%s.PDF",
     			lotsArray.get(position).getReleaseDate() , lotsArray.get(position).getID(),	lotsArray.get(position).getID());
     	
     	String fullVersion = String.format("%s/draft/%s/Interactive_pdf",
     			lotsArray.get(position).getReleaseDate() , lotsArray.get(position).getID());
     	File fullVersionFilePath = new File(parentPath, fullVersion);
     	File previewFilePath = new File(parentPath, previewFile);
     	
     	DownloadingDB downloadingDB = DownloadingDB.getInstance(context);
     	
     	if(isBookPossibleToDownload(position)){
     		if(!fullVersionFilePath.exists() && previewFilePath.exists()){
     			Toast.makeText(context, R.string.store_store_grid_preview, Toast.LENGTH_SHORT).show();
         		DownloadedBookDB downloadedBookList = DownloadedBookDB.getInstance(context);
         		GET.stopDownload(lotsArray.get(position));
         		downloadingDB.removeBook(lotsArray.get(position));
             	
         		downloadedBookList.deleteBook(lotsArray.get(position));
 	            downloadedBookList.close();
 	            downloadingDB.close();
         		DeleteRecursive(fullVersionFilePath.getParentFile());
         	}
     	}
	}
	
	void DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);

	    fileOrDirectory.delete();
	}
	/**
	 * Shows exactly one state per cell: the downloading row with cancel, view, preview, download
	 * or buy.
	 */
	public void setButton(View cellView, final int position) {
		((ImageView) cellView.findViewById(R.id.store_preview))
				.setVisibility(View.GONE);
		((ImageView) cellView.findViewById(R.id.store_cancel))
				.setVisibility(View.GONE);
		((ImageView) cellView.findViewById(R.id.store_view))
				.setVisibility(View.GONE);
		((ImageView) cellView.findViewById(R.id.store_download))
				.setVisibility(View.GONE);
		((ImageView) cellView.findViewById(R.id.store_buy))
				.setVisibility(View.GONE);
		cellView.findViewById(R.id.store_book_dowloading).setVisibility(
				View.GONE);
		((TextView) cellView.findViewById(R.id.store_book_dowloading_text))
				.setVisibility(View.GONE);
		// Because || short-circuits, the search check runs only when the item is in neither
		// download table, so the search Intent is consumed only by an item not already
		// downloading.
		if (isBookDownloading(position)||showDownloadingUIwhenSearchItemCanDownload(position)) {
			cellView.findViewById(R.id.store_book_dowloading).setVisibility(
					View.VISIBLE);
			((TextView) cellView.findViewById(R.id.store_book_dowloading_text))
					.setVisibility(View.VISIBLE);
			((ImageView) cellView.findViewById(R.id.store_cancel))
					.setVisibility(View.VISIBLE);
		} else {
			// Precedence is downloading, then downloaded by the current user (view), then
			// downloaded as "GUEST" (preview), then download if the edition sub key is true, else
			// buy.
			if (isUserHavePermissionToView(position)) {
				cellView.findViewById(R.id.store_book_dowloading)
						.setVisibility(View.GONE);
				((TextView) cellView
						.findViewById(R.id.store_book_dowloading_text))
						.setVisibility(View.GONE);
				((ImageView) cellView.findViewById(R.id.store_view))
						.setVisibility(View.VISIBLE);
			  
			} else {
				if(isUserDownloadPreviewBefore(position)){
					((ImageView) cellView.findViewById(R.id.store_preview))
					.setVisibility(View.VISIBLE);
					
				} else { 
					if (isBookPossibleToDownload(position))
						((ImageView) cellView.findViewById(R.id.store_download))
								.setVisibility(View.VISIBLE);
					else
						((ImageView) cellView.findViewById(R.id.store_buy))
								.setVisibility(View.VISIBLE);
				}
			
				
			}

		}

	}

	// check user permission to view this lots
	public boolean isUserHavePermissionToView(int position) {
		DownloadedBookDB db = DownloadedBookDB.getInstance(context);
		
		// Only whether the query returned a cursor decides the answer; no row of it is read.
		Cursor bookDB = db.isUserDownloadBook(lotsArray.get(position).getID(),
				BaseActivity.currentUser.getUserID());
		if (bookDB != null) bookDB.close();
      
		
		// Comparing the reference after close() is valid because close() does not change the
		// variable.
		if (bookDB != null) {
			return true;
		}
		return false;
	}
	
	private boolean isUserDownloadPreviewBefore(int position) {
		DownloadedBookDB db = DownloadedBookDB.getInstance(context);
		
		// Same lookup as the permission check, but against the "GUEST" user id.
		Cursor bookDB = db.isUserDownloadBook(lotsArray.get(position).getID(),
				"GUEST");
		if (bookDB != null) bookDB.close();
      
		
		if (bookDB != null) {
			return true;
		}
		return false;
	}

	private boolean isBookPossibleToDownload(int position) {
		// The edition sub key, read through category, section and edition parent, is the flag that
		// chooses download over buy.
		return lotsArray.get(position).getLotsCategory().getSectionCatogory()
				.getEditionParent().getEditionSubKey();
	}

	// same logic as isBookPossibleToDownload
	private boolean possibleToViewDownloadedFile(int position) {
		return lotsArray.get(position).getLotsCategory().getSectionCatogory()
				.getEditionParent().getEditionSubKey();
	}

	private boolean isPreviewVersionDownloaded(int position) {
     	File parentPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
     	String previewFile = String.format("%s/draft/%s/preview/%s.PDF",
     			lotsArray.get(position).getReleaseDate() , lotsArray.get(position).getID(),	lotsArray.get(position).getID());
     	
     	File previewFilePath = new File(parentPath, previewFile);
     	if(previewFilePath.exists()){
     		return true;
     	}
     	return false;
	}

	private boolean isBookDownloaded(int position) {
		DownloadedBookDB db = DownloadedBookDB.getInstance(context);
		
		// Unlike the per-user lookups, this scans every downloaded row regardless of user,
		// matching the "id" column against the item's ID.
		Cursor bookDB = db.getAllBook();
       
		if (bookDB != null) {

			while (bookDB.moveToNext()) {
				String ID = bookDB.getString(bookDB.getColumnIndex("id"));
				if (lotsArray.get(position).getID().equals(ID)) {
					// The cursor is closed on both the early-return path and the end-of-scan path.
					bookDB.close();
					return true;
				}
			}
			bookDB.close();
		}
		return false;
	}
	
	private boolean showDownloadingUIwhenSearchItemCanDownload(int position){
		// Matches only when a search Intent is still held and its "mag_id" equals this item's ID.
		if(searchData!=null && lotsArray.get(position).getID().equals(searchData.getStringExtra("mag_id"))){
			if(isBookPossibleToDownload(position) && !isBookDownloaded(position) )
			{
				// Clearing the Intent makes this a one-shot: the first bind of the matching item
				// returns true, and later redraws fall back to the table checks.
				searchData=null;
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks first in the active downloads table, then in the queued downloads table; a match in
	 * either counts as downloading.
	 */
	private boolean isBookDownloading(int position) {
		DownloadingDB db = DownloadingDB.getInstance(context);
		Cursor bookDB = db.getAllBookNoRepeat();
		// A null cursor ends the check as not downloading without consulting the queue table.
		if (bookDB == null) {
			db.close();
			return false;
		}

		while (bookDB.moveToNext()) {
			String ID = bookDB.getString(bookDB.getColumnIndex("id"));

			if (lotsArray.get(position).getID().equals(ID)) {
				bookDB.close();
				// Both the cursor and the database helper are closed before each return.
				db.close();
				return true;
			}

		}
		
		bookDB.close();
		db.close();

		// not in the downloading list, check the queued downloads
		DownloadingQueryDB queryDB = new DownloadingQueryDB(context);
		Cursor queryBook = queryDB.getAllQueryBookNoRepeat();

		if (queryBook == null) {
			queryDB.close();
			return false;
		}
		while (queryBook.moveToNext()) {
			String ID = queryBook.getString(queryBook.getColumnIndex("id"));

			if (lotsArray.get(position).getID().equals(ID)) {
				queryBook.close();
				queryDB.close();
				return true;
			}

		}
		queryBook.close();
		queryDB.close();
		return false;
	}

	private void setButtonOnClick(View cellView, final int position) {
		View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.store_download:
					onClick.onBtnClick(getItem(position).getLotsCategory()
							.getSectionCatogory());
					break;
				}
			}
		};
		ImageButton downloadButton = (ImageButton) cellView
				.findViewById(R.id.store_download);
		downloadButton.setOnClickListener(buttonOnClickListener);
	}

	private void setTitle(View cellView, int position) {
		((TextView) cellView.findViewById(R.id.store_book_title))
				.setText(lotsArray.get(position).getTitle());

	}

	private void setThumbnail(View cellView, int position) {
		// The thumbnail load is handed to ImageDownloader together with the cell, which it may use
		// for progress or recycling checks.
		ImageView LotThumbnail = (ImageView) cellView
				.findViewById(R.id.store_book_image);

        // The context must be a MainActivity, since its base download URL is needed to build the
        // thumbnail address; any other context type fails the cast.
        String  imageURL = lotsArray.get(position).getThumbnailURL(false,((MainActivity) context).getSinChewURL().getBaseDownloadURL());
        mImageDownload.displayImage(LotThumbnail, imageURL,null,cellView);

	}
	
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		ProgressBar progressBar;

		public DownloadImageTask(ImageView bmImage, ProgressBar bar) {
			this.bmImage = bmImage;
			progressBar = bar;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Callback that receives the section of a tapped item.
	 */
	public interface StoreBookButtonClick {
		public void onBtnClick(SectionCatogory sectionCatogory);
	}
	
	/**
	 * Orders items ascending by arrange id as integers, e.g. ids 3 and 10 give 3 - 10 = -7, so 3
	 * sorts before 10.
	 */
	public class FishNameComparator implements Comparator<Lots> {
		
	    public int compare(Lots left, Lots right) {
	        return Integer.valueOf(left.getArrangeid()) - Integer.valueOf(right.getArrangeid());
	    }
	}

}
