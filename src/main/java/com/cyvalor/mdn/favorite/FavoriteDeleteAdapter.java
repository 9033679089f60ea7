/*
 * Grid adapter for the favorite-delete screen: it reuses LibDeleteAdapter's rows and selection
 * handling, fills the inherited lotsArray with FavoriteLots, and overrides the page label and the
 * thumbnail loading.
 */
package com.cyvalor.mdn.favorite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.downloadModule.ImageDownloader;
import com.cyvalor.mdn.newspaper.FavoriteLots;
import com.cyvalor.mdn.store.LibDeleteAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class FavoriteDeleteAdapter extends LibDeleteAdapter {

    private final ImageDownloader imageDownloader;

	public FavoriteDeleteAdapter(Context context, int resource, ArrayList<FavoriteLots> favLots, GridView lv) {
		// The superclass starts with an empty list; the favorites are then copied into the
		// inherited lotsArray, which getView and setThumbnail index by position.
		super(context, resource, new ArrayList<>(), lv);
        imageDownloader = new ImageDownloader(context);
        for ( FavoriteLots favLot : favLots )
    		lotsArray.add(favLot);
		favArrays = favLots;
	}
	private ArrayList<FavoriteLots> favArrays;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Favorites hide the section label that the shared row layout contains.
		holder.ePaperSection.setVisibility(View.GONE);
		Locale locale = new Locale("en");
		holder.ePaperSize.setText(String.format(locale,"2131624173",((FavoriteLots)lotsArray.get(position)).getPage()));
		return convertView;
	}

	@Override
    protected void setThumbnail(ViewHolder holder, int position){
        // The thumbnail URL is built from the hosting activity's base download URL, so the context
        // must be a BaseActivity or the cast throws.
        String imageUrl = lotsArray.get(position).getThumbnailURL(false, ((BaseActivity)c).getSinChewURL().getBaseDownloadURL());
        imageDownloader.displayImage(holder.ePaperImage, imageUrl, null );
    }
}
