/*
 * Renders download-list rows for the list held by the inherited NewsArrayAdapter, marking each row
 * by its download state: a progress label and a cancel icon while a book downloads, and an arrow
 * once it is downloaded.
 */
package com.cyvalor.mdn.drawerFragement;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.mdn.R;
import com.cyvalor.mdn.newspaper.Lots;
import com.cyvalor.mdn.store.NewsArrayAdapter;

import java.util.ArrayList;

public class CustomAdapter extends NewsArrayAdapter {
	public class Holder {
		TextView tv;
		TextView progress;
		ImageView img;
	}

	public CustomAdapter(FragmentActivity context, ArrayList<Lots> prgmNameList) {
		super(context, prgmNameList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		View rowView;

		rowView = View.inflate(context, R.layout.download_list, null);
		holder.tv = (TextView) rowView.findViewById(R.id.textView1);
		holder.progress = (TextView) rowView
				.findViewById(R.id.download_progress_textView);
		holder.img = (ImageView) rowView.findViewById(R.id.download_image);

		setProgressShowOrNot(holder.progress, position);
		setImageView(holder.img, position);
		holder.tv.setText(result.get(position).getTitle());

		return rowView;
	}

	private void setProgressShowOrNot(TextView textView, int position) {
		// GONE rather than INVISIBLE, so a row that is not downloading leaves no blank space for
		// the label.
		if (isBookDownloading(position))
			textView.setVisibility(View.VISIBLE);
		else
			textView.setVisibility(View.GONE);
	}

	private void setImageView(ImageView img, int position) {
		// Downloading is tested first, so it wins if both checks hold; when neither holds, the
		// layout's default image stays.
		if (isBookDownloading(position))
			img.setImageResource(R.drawable.cancel_icon);
		else if (isBookDownloaded(position))
			img.setImageResource(R.drawable.dashboard_right_arrow);
	}

}
