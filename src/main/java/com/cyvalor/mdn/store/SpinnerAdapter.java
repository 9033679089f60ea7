/*
 * Spinner adapter over a string array with an optional icon for each item. The closed spinner row
 * gets white text, a white arrow drawable on its right and a white tint on the icon, while the
 * drop-down rows come from ArrayAdapter's getView without that styling applied here. Both views
 * look up the text and icon by fixed ids, so the layout passed in must contain spinner_item_text
 * and spinner_icon.
 */
package com.cyvalor.mdn.store;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.mdn.R;

/**
 * use this class to show background for SpinnerAdapter
 * 
 * 
 */
public class SpinnerAdapter extends ArrayAdapter<String>
{
	Context ctx;
	/**
	 * Indexed by item position in both getView methods, so when set it needs an entry for every item. The
	 * (ctx, resource) constructor leaves it unset.
	 */
	int icon[];

	public SpinnerAdapter(Context ctx, int resource)
	{
		super(ctx, resource, R.id.spinner_item_text);
		this.ctx = ctx;
	}

	public SpinnerAdapter(Context ctx, int spinnerListItem, String[] stringArray, int[] iconArray)
	{
		super(ctx, spinnerListItem, R.id.spinner_item_text, stringArray);
		this.ctx = ctx;
		this.icon = iconArray;
	}

	@Override
	public int getCount()
	{
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View cellView;
		cellView = super.getView(position, convertView, parent);

		((TextView) cellView.findViewById(R.id.spinner_item_text)).setTextColor(Color.WHITE);
		((TextView) cellView.findViewById(R.id.spinner_item_text)).setCompoundDrawablesWithIntrinsicBounds(
				0, 0, R.drawable.white_arrow2, 0);
		// Without an icon array, the icon view keeps the image the layout gives it but is still
		// tinted white.
		if (icon != null)
			((ImageView) cellView.findViewById(R.id.spinner_icon)).setImageResource(icon[position]);
		((ImageView) cellView.findViewById(R.id.spinner_icon)).setColorFilter(Color.argb(255, 255,
				255, 255));
		return cellView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{

		// Uses ArrayAdapter's getView rather than its drop-down view, so drop-down rows inflate
		// the same resource as the closed row.
		View cellview = super.getView(position, convertView, parent);
		if (icon != null)
			((ImageView) cellview.findViewById(R.id.spinner_icon)).setImageResource(icon[position]);
		return cellview;
	}
}
