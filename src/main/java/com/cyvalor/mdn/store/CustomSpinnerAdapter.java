/*
 * Spinner adapter whose closed spinner always shows a plain icon, while each dropdown row pairs
 * the label from contentArray with the drawable at the same index in imageArray. getCustomView
 * indexes both arrays by position, so each must be at least as long as the item count.
 */
package com.cyvalor.mdn.store;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.mdn.R;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {
    private String[] contentArray;
    private int[] imageArray;
    private Context ctx;


    public CustomSpinnerAdapter(Context context, String[] objects, int[] images) {
        super(context, R.layout.epaper_custom_spinner, R.id.spinner_text, objects);

        this.ctx = context;
        this.contentArray = objects;
        this.imageArray = images;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * The selected item is never shown here; the closed spinner shows the more_icon image whatever
     * the position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imaView = new ImageView(ctx);
        imaView.setBackgroundResource(R.drawable.more_icon);

        return imaView;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.epaper_custom_spinner, parent, false);
        TextView textView = (TextView) row.findViewById(R.id.spinner_text);
        textView.setText(contentArray[position]);
        ImageView imageView = (ImageView) row.findViewById(R.id.spinner_image);
        imageView.setImageResource(imageArray[position]);
        // Every row starts black; only a row whose text equals the delete-publication string turns
        // red.
        textView.setTextColor(Color.BLACK);

        if (textView.getText().toString().equals(ctx.getString(R.string.store_custom_delete_publication))) {
            textView.setTextColor(Color.RED);
        }

        // A row whose text contains this literal digit string is relabelled with the "sortKEY"
        // value from the "sortKEY" shared preferences, or with the second literal when nothing is
        // stored.
        if (textView.getText().toString().contains("2131624511")) {
            textView.setText(getContext()
                    .getSharedPreferences("sortKEY", Context.MODE_PRIVATE)
                    .getString("sortKEY", "2131624510"));
        }

        return row;
    }
}
