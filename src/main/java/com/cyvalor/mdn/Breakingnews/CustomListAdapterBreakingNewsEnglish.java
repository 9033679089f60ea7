/*
 * Renders each BreakingNewsItem into list_row and opens MyShelf with this adapter's links on tap,
 * exactly as CustomListAdapterBreakingNews does. The only difference is the analytics screen name,
 * which is built from the news-in-English article string plus the item id.
 */
package com.cyvalor.mdn.Breakingnews;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvalor.mdn.AppUtlity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.downloadModule.ImageDownloader;
import com.cyvalor.mdn.drawerFragement.BreakingNewsItem;

import java.util.ArrayList;

public class CustomListAdapterBreakingNewsEnglish extends BaseAdapter {

	ArrayList<BreakingNewsItem> data;
	Context context;
	LayoutInflater inflater;
	ImageDownloader imageDownloader;


	public CustomListAdapterBreakingNewsEnglish(Context context,
			ArrayList<BreakingNewsItem> arrayList) {
		this.context = context;
		data = arrayList;
		imageDownloader=new ImageDownloader(context);

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public BreakingNewsItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids shift whenever the data changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call, with no reuse of convertView.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemVIew;
		itemVIew = inflater.inflate(R.layout.list_row, parent, false);

		BreakingNewsItem resultp = data.get(position);

		TextView title = (TextView) itemVIew.findViewById(R.id.breaking_title);
		TextView description=(TextView)itemVIew.findViewById(R.id.breakingsubtext);
		ImageView icon = (ImageView)itemVIew.findViewById(R.id.breakinglistimage);

		
		title.setText(Html.fromHtml(resultp.getTitle()));
		description.setText(Html.fromHtml(resultp.getDescription()));
		// Called even when the URL is "none"; visibility is decided just below.
		imageDownloader.displayImage(icon, resultp.getImageURL(), null);

		// "none" means no image: the icon goes away and the text gets 5 pixels of right padding
		// instead.
		if (resultp.getImageURL().equals("none")){
			icon.setVisibility(View.GONE);
			((LinearLayout)itemVIew.findViewById(R.id.title_and_desc_layout)).
			setPadding(0, 0, 5,0);
		}else{
			icon.setVisibility(View.VISIBLE);	
		}

		itemVIew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Built from the whole data list, so position indexes straight into linkarray.
				ArrayList<String> tempLinkList = new ArrayList<String>();

				for (int i = 0; i < data.size(); i++) {
					tempLinkList.add(data.get(i).getLink());
				}

				// Looked up again from data at click time with the position captured when the row
				// was built.
				BreakingNewsItem resultp = data.get(position);
				//This is Google ananlytics
				AppUtlity.analyticsScreenName(context.getApplicationContext(),context.getString(R.string.analytics_news_in_english_article)+"_"+resultp.id);
				Log.v("Analytics  .... ", "News In Screen Article");
				// Send data to another class
				Intent intent = new Intent(context, MyShelf.class);
				// linkarray, link and position travel together so MyShelf can start at the tapped
				// article within the listed links.
				intent.putExtra("linkarray", tempLinkList);
				intent.putExtra("link", resultp.getLink());
				intent.putExtra("position", position);
				context.startActivity(intent);
				Log.i("position_tag", "position = " + position);
			}
		});

		return itemVIew;
	}

}
