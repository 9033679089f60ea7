/*
 * List adapter whose row 0 is an inflated header and whose later rows each show a title with an
 * icon. getCount adds one to the title count to make room for the header, so the row index is
 * shifted down by one when looking up title and icon.
 */
package com.cyvalor.mdn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DrawerAdapter extends ArrayAdapter<String> {

	Context context;
	int[] icon;
	private int drawerLayout;
	private String[] drawerTitle;
	
	/**
	 * This constructor leaves the title, icon and layout fields unset.
	 */
	public DrawerAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
	}
	
	public DrawerAdapter(Context context, int textViewResourceId, String title[], int drawerIcon[]) {
		super(context, textViewResourceId, R.id.main_activity_drawer_title, title);
		this.context = context;
		this.icon = drawerIcon;
		this.drawerLayout = textViewResourceId;
		this.drawerTitle = title;

	}

	
	@Override
	public int getCount() {
		// one extra row for the header
		return super.getCount() +1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View cellView;
		if (position == 0) {
			cellView = inflater.inflate(R.layout.main_activity_drawer_header, null);			
		}else{
		    cellView = inflater.inflate(this.drawerLayout, null);
			TextView txtTitle = (TextView) cellView.findViewById(R.id.main_activity_drawer_title);
			// Row 3 shows title[2] and icon[2]; the icon array must be at least as long as the
			// title array.
			txtTitle.setText(this.drawerTitle[position-1]);
			
			ImageView imgTitle = (ImageView) cellView.findViewById(R.id.main_activity_drawer_image);
			imgTitle.setImageResource(this.icon[(position-1)]);
		}
		return cellView;
	}

}
