/*
 * Spinner adapter for the category list. It inflates the epaper_custom_spinner layout for each
 * row, hides the row image and shows the title of the VideoSectionObject at that position. The
 * closed spinner shows white text and the drop-down list grey text. Both methods inflate a fresh
 * row on every call instead of reusing convertView.
 */
package com.cyvalor.mdn.videosection;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvalor.mdn.R;

import java.util.ArrayList;
import java.util.List;

public class VideoSectionAdatper extends ArrayAdapter<String> {

    List<VideoSectionObject> videoSections;

    public VideoSectionAdatper(Context context, List<String> itmes, ArrayList<Integer> itmesImage, List<VideoSectionObject> videoSections) {
        // The string list given to super only sets the item count and item values. Row text comes
        // from videoSections at the same position, so both lists must have the same order.
        // VideoSection builds them in one loop.
        super(context, R.layout.epaper_custom_spinner, R.id.spinner_text, itmes);
        this.videoSections = videoSections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowItem = View.inflate(getContext(), R.layout.epaper_custom_spinner, null);
        rowItem.findViewById(R.id.spinner_image).setVisibility(View.GONE);
        // Logs the category icon URL each time the closed view is built; the icon itself is not
        // displayed.
        Log.v("URL", videoSections.get(position).getIcon());
        ((TextView) rowItem.findViewById(R.id.spinner_text)).setTextColor(Color.WHITE);
        ((TextView) rowItem.findViewById(R.id.spinner_text)).setText(videoSections.get(position).getTitle());
        return rowItem;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View rowItem = View.inflate(getContext(), R.layout.epaper_custom_spinner, null);
        rowItem.findViewById(R.id.spinner_image).setVisibility(View.GONE);
        ((TextView) rowItem.findViewById(R.id.spinner_text)).setTextColor(Color.GRAY);
        ((TextView) rowItem.findViewById(R.id.spinner_text)).setText(videoSections.get(position).getTitle());
        return rowItem;

    }
}
