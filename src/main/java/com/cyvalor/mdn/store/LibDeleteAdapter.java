/*
 * Grid adapter for downloaded Lots on the delete screen. Each getView call inflates a new row,
 * fills in title, date, section and file size, loads a thumbnail from local storage, and ticks the
 * checkbox when its position is in the selected set. The owning activity toggles positions in that
 * set through getSelecedItem, then calls notifyDataSetChanged to redraw the checkboxes.
 * setThumbnail casts the context to LibDeleteListActivity, so the adapter must be built with that
 * activity.
 */
package com.cyvalor.mdn.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.mdn.R;
import com.cyvalor.mdn.downloadModule.ExternalStorageHelper;
import com.cyvalor.mdn.newspaper.Lots;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class LibDeleteAdapter extends ArrayAdapter<Lots> {
    protected Context c;
    protected ArrayList<Lots> lotsArray;
    /**
     * Holds positions, not items, so they only match while the list order stays the same; the
     * activity builds a new adapter whenever it reloads the list.
     */
    private HashSet<Integer> selecedItem;

    public LibDeleteAdapter(Context context, int resource, ArrayList<Lots> objects, GridView listView) {
        super(context, resource, objects);

        this.lotsArray = objects;
        this.c = context;
        selecedItem = new HashSet<Integer>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused: every call inflates a new row, so each checkbox starts
        // unticked and only the selected-set check below ticks it.
        View view = li.inflate(R.layout.lib_delete_row, null);
        final ViewHolder holder = new ViewHolder();

        holder.ePaperImage = (ImageView) view.findViewById(R.id.ePaper_image);
        holder.ePaperTitle = (TextView) view.findViewById(R.id.ePaper_title);
        holder.ePaperDate = (TextView) view.findViewById(R.id.ePaper_date);
        holder.ePaperSection = (TextView) view.findViewById(R.id.ePaper_edittion);
        holder.ePaperSize = (TextView) view.findViewById(R.id.ePaper_size);
        holder.ePaperCheckbox = (CheckBox) view.findViewById(R.id.ePaper_checkbox);
        view.setTag(holder);

        holder.ePaperTitle.setText(lotsArray.get(position).getTitle());
        holder.ePaperDate.setText(lotsArray.get(position).getReleaseDate());
        holder.ePaperSection.setText(lotsArray.get(position).getSectionName());

        // Guest lots show the preview file size and get a preview suffix on the section; other
        // lots show the total size. The size string must parse as a long, otherwise Long.valueOf
        // throws NumberFormatException.
        if (lotsArray.get(position).getUserIDForThisLot().equals("GUEST")) {
            holder.ePaperSize.setText(lotsArray.get(position).humanReadableByteCount(Long.valueOf(lotsArray.get(position).getPreviewFileSize()), true));
            holder.ePaperSection.setText(lotsArray.get(position).getSectionName() + " (预览)");
        } else {
            holder.ePaperSize.setText(lotsArray.get(position).humanReadableByteCount(Long.valueOf(lotsArray.get(position).getTotalFileSize()), true));

        }
        //set Thumbnail
        setThumbnail(holder, position);

        // This only ever ticks the box; the unticked state comes from the fresh inflate above.
        if (selecedItem.contains(position)) {
            holder.ePaperCheckbox.setChecked(true);
        }
        return view;
    }

    public HashSet<Integer> getSelecedItem() {
        return this.selecedItem;
    }

    protected void setThumbnail(final ViewHolder holder, int position) {
        File fo = c.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Builds the path "<releaseDate>/<thumbnail name>" relative to the storage root; the fixed
        // English locale keeps the formatting the same whatever the device locale.
        String filePath = String.format(new Locale("en"), "%s/%s", lotsArray.get(position).getReleaseDate(), lotsArray.get(position).getThumbnailURL(true, ((LibDeleteListActivity) getContext()).getSinChewURL().getBaseDownloadURL()));

        ExternalStorageHelper storageHelper = ExternalStorageHelper.init(this.c);
        String useExternalStorageFlag = storageHelper.getUseExternalStorageFlag();
        String externalStoragePath = storageHelper.getExternalStoragePath();
        Log.v("ExpendableHeightGridView", "useExternalStorageFlag=" + useExternalStorageFlag + ", path=" + externalStoragePath);
        File fi = null;
        // The helper's flag picks the root: the custom external path when it equals
        // USE_EXTERNAL_STORAGE_TRUE, otherwise the app's external Downloads folder, which is also
        // used when the flag is null.
        if (useExternalStorageFlag != null && useExternalStorageFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            fi = new File(storageHelper.getExternalStoragePath(), filePath);
        } else {
            fi = new File(fo, filePath);
        }

        // decodeFile returns null for a missing or unreadable file, which leaves the image empty.
        final Bitmap myBitmap = BitmapFactory.decodeFile(fi.getAbsolutePath());
        holder.ePaperImage.setImageBitmap(myBitmap);

        ViewTreeObserver vto = holder.ePaperImage.getViewTreeObserver();
        // One-shot listener: it removes itself on the first pre-draw and only logs the measured
        // size; returning true lets that draw go ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                holder.ePaperImage.getViewTreeObserver().removeOnPreDrawListener(this);
                int finalHeight = holder.ePaperImage.getMeasuredHeight();
                int finalWidth = holder.ePaperImage.getMeasuredWidth();
                Log.v("ASJDkl", "Height: " + finalHeight + " Width: " + finalWidth);
                return true;
            }
        });
    }

    /**
     * Holds one row's views; getView stores it as the row's tag.
     */
    public class ViewHolder {
        public ImageView ePaperImage;
        public TextView ePaperTitle;
        public TextView ePaperDate;
        public TextView ePaperSection;
        public TextView ePaperSize;
        public CheckBox ePaperCheckbox;

        protected ViewHolder() {
        }
    }

}
