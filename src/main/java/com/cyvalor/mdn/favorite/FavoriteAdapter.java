/*
 * Adapts the favorites list for the grid. Each cell is built fresh with a thumbnail, a title line
 * and one action icon, chosen from the superclass's download and permission checks. getItem reads
 * the list passed to the constructor, while getView and setTitle read the inherited result list.
 */
package com.cyvalor.mdn.favorite;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.mdn.R;
import com.cyvalor.mdn.URLHelp;
import com.cyvalor.mdn.downloadModule.ImageDownloader;
import com.cyvalor.mdn.newspaper.FavoriteLots;
import com.cyvalor.mdn.store.NewsArrayAdapter;

import java.util.ArrayList;

public class FavoriteAdapter  extends NewsArrayAdapter {

     /**
      * The list is kept as FavoriteLots so getItem can return the narrower type without casting.
      */
     ArrayList<FavoriteLots> lotsArrayList;

    public FavoriteAdapter(FragmentActivity context, ArrayList<FavoriteLots> prgmNameList) {
        super(context, prgmNameList);
        lotsArrayList = prgmNameList;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so callers cannot use ids to tell items apart.
        return 0;
    }

    @Override
    public FavoriteLots getItem(int position) {
        return lotsArrayList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No convertView is reused: each call inflates a new cell and creates a new
        // ImageDownloader.
        View cellview = View.inflate(context, R.layout.store_gridview_cellview, null);

        ImageView mainImage = (ImageView) cellview.findViewById(R.id.store_book_image);


        ImageDownloader imageDownloader = new ImageDownloader(context);
        URLHelp urlHelp = new URLHelp(context);
        String imageURL = result.get(position).getThumbnailURL(false, urlHelp.getBaseDownloadURL());

        imageDownloader.displayImage(mainImage, imageURL, null);

        setTitle(cellview, position);
        setButton(cellview, position);

        return cellview;

    }

    /**
     * Puts title and page on the first line and the release date on the second.
     */
    private void setTitle(View cellView, int position) {

        ((TextView) cellView.findViewById(R.id.store_book_title)).
                setText(result.get(position).getTitle() + " " + String.format("2131624173", getItem(position).getPage())  + "\n" +
                        result.get(position).getReleaseDate());
    }



    /**
     * Hides all five action icons first, so only the branch below decides what shows. A
     * downloading book shows progress and cancel, a viewable one shows view, and any other shows
     * download. An offline favorite also shows cancel, whatever the branch.
     */
    public void setButton(View cellView, int position) {

        ((ImageView)cellView.findViewById(R.id.store_preview)).setVisibility(View.GONE);
        ((ImageView)cellView.findViewById(R.id.store_cancel)).setVisibility(View.GONE);
        ((ImageView)cellView.findViewById(R.id.store_view)).setVisibility(View.GONE);
        ((ImageView)cellView.findViewById(R.id.store_download)).setVisibility(View.GONE);
        ((ImageView)cellView.findViewById(R.id.store_buy)).setVisibility(View.GONE);


        if (isBookDownloading(position))
        {
            cellView.findViewById(R.id.store_book_dowloading).setVisibility(View.VISIBLE);
            ((TextView) cellView.findViewById(R.id.store_book_dowloading_text)).setVisibility(View.VISIBLE);
            ((ImageView)cellView.findViewById(R.id.store_cancel)).setVisibility(View.VISIBLE);

        } else if (isUserHavePermissionToView(position)
                )
        {
            ((ImageView)cellView.findViewById(R.id.store_view)).setVisibility(View.VISIBLE);
        }
        else //not paid
        {

            ((ImageView)cellView.findViewById(R.id.store_download)).setVisibility(View.VISIBLE);

        }

        if(getItem(position).getIsOffline()) {
            ((ImageView)cellView.findViewById(R.id.store_cancel)).setVisibility(View.VISIBLE);
        }

    }







}
