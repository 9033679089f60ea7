package com.cyvalor.mdn.drawerFragement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.mdn.R;

public class DownloadTypeGrid extends BaseAdapter {
	/**
	 * downtype and dlIcon are matched by index. dlIcon needs at least as many entries as downtype,
	 * since the count comes from downtype alone.
	 */
	public DownloadTypeGrid(Context c, String[] downtype, int[] dlIcon) {
		mContext = c;
		dlTypeIcons = dlIcon;
		downloadType = downtype;
	}

	public int getCount() {
		return downloadType.length;
	}

	/**
	 * No item objects or stable ids are exposed, so callers work from the position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	// Inflates a grid cell showing the download type label and its icon
	public View getView(int position, View convertView, ViewGroup parent) {
		View grid;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A cell is inflated only when none is recycled; label and icon are set on either.
		if (convertView == null) {
			grid = new View(mContext);
			grid = inflater.inflate(R.layout.download_type_grid, null);
		} else {
			grid = (View) convertView;
		}
		TextView textView = (TextView) grid
				.findViewById(R.id.download_type_text);
		ImageView dlIcon = (ImageView) grid.findViewById(R.id.dlType_icon);

		textView.setText(downloadType[position]);
		dlIcon.setImageResource(dlTypeIcons[position]);

		return grid;
	}

	private Context mContext;
	private final int[] dlTypeIcons;
	private final String[] downloadType;
}
