/*
 * Supplies the cells of one library group grid from the list passed in, which is held by reference
 * rather than copied. getView reuses convertView when one is given and otherwise inflates the cell
 * layout, then sets the title, the preview or open icon and the thumbnail for the position on
 * every call. Thumbnails are read from local files whose root directory depends on
 * ExternalStorageHelper's flag, and are loaded through ImageDownloader.
 */
package com.cyvalor.mdn.store;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.downloadModule.ExternalStorageHelper;
import com.cyvalor.mdn.downloadModule.ImageDownloader;
import com.cyvalor.mdn.newspaper.Lots;

import java.io.File;
import java.util.ArrayList;

public class LibrayAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<Lots> lotsArray;
	StoreSortByListener listener;
	private boolean showDate;
	private boolean deleteMode = false;
	private ExternalStorageHelper storageHelper;
	
	public LibrayAdapter(Context context,final ArrayList<Lots> lotsArray,StoreSortByListener listener, boolean show){
		this.context = context;
		this.lotsArray = lotsArray;
		this.listener = listener;
		this.showDate = show;
		this.storageHelper = ExternalStorageHelper.init(context);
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
		// Every position reports id 0, so positions rather than ids tell items apart.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new cell is inflated only when no convertView is passed in. Title, button and
		// thumbnail are set for the current position on every call.
		View cellView = convertView;
		if (cellView == null)
		{
			cellView = View.inflate(context, R.layout.store_gridview_cellview, null);
		}
		setTitle(cellView,position);
		setButton(cellView,position);
		setThumbnail(cellView,position);
		return cellView;
	}
	
	/**
	 * Shows the preview icon for lots whose user ID is "GUEST" and the open icon otherwise; both
	 * visibilities are set each time because a recycled cell may carry the other state.
	 */
	private void setButton(View cellView, int position){
		ImageView preview = (ImageView) cellView.findViewById(R.id.store_preview);
		ImageView openButton = (ImageView) cellView.findViewById(R.id.store_view);
		if (lotsArray.get(position).getUserIDForThisLot().equals("GUEST")) {
			preview.setVisibility(View.VISIBLE);
			openButton.setVisibility(View.GONE);
		} else {
			openButton.setVisibility(View.VISIBLE);
			preview.setVisibility(View.GONE);
		}
	}
	
	private boolean isPreviewVersionDownloaded(int position){
		File fo = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		String previewFile = String.format("%s/draft/%s/preview/%s.PDF", lotsArray.get(position).getReleaseDate(), lotsArray.get(position).getID(), lotsArray.get(position).getID());
		File previewFilePath = new File(fo, previewFile);
		return previewFilePath.exists();
	}
	
	/**
	 * With showDate the release date goes on a second line, so title "A" with date "D" becomes
	 * "A\nD".
	 */
	private void setTitle(View cellView, int position){
		String title = lotsArray.get(position).getTitle();
		if (showDate) {
			title += "\n"+lotsArray.get(position).getReleaseDate();
		}
		 TextView text = (TextView) cellView.findViewById(R.id.store_book_title);
		 text.setText(title);
	}
	
	/**
	 * Builds the thumbnail path as releaseDate + "/" + getThumbnailURL(true, base URL) under one
	 * of two roots: the helper's external path when the flag equals USE_EXTERNAL_STORAGE_TRUE,
	 * otherwise the app's Downloads directory from BaseActivity.mContext, which is also used for a
	 * null flag. The context must be a MainActivity, since the cast throws ClassCastException
	 * otherwise.
	 */
	private void setThumbnail(View cellView,int position){
		ImageView thumbnail = (ImageView) cellView.findViewById(R.id.store_book_image);
		File file;
		String useExternalStorageFlag = storageHelper.getUseExternalStorageFlag();
		String externalStoragePath = storageHelper.getExternalStoragePath();
		Log.v("ExpendableHeightGridView", "useExternalStorageFlag="+useExternalStorageFlag+", path="+externalStoragePath);
		if (useExternalStorageFlag != null && useExternalStorageFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
			file = new File(storageHelper.getExternalStoragePath(), lotsArray.get(position).getReleaseDate()+"/"+ lotsArray.get(position).getThumbnailURL(true,((MainActivity) context).getSinChewURL().getBaseDownloadURL()));
		} else {
			file = new File(BaseActivity.mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), lotsArray.get(position).getReleaseDate() + "/" + lotsArray.get(position).getThumbnailURL(true, ((MainActivity) context).getSinChewURL().getBaseDownloadURL()));
		}
		ImageDownloader downloader = new ImageDownloader(context);
		View gradaint =cellView.findViewById(R.id.view1);
		// The file goes to displayImage as a file-scheme URI string, with the view1 overlay passed
		// along.
		String uri =Uri.fromFile(file).toString();
		downloader.displayImage(thumbnail, String.valueOf(uri),null,gradaint);
	}

	public void setDelectMode(boolean delectMode){
		this.deleteMode = delectMode;
	}
}
