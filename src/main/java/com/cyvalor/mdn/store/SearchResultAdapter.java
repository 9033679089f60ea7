/*
 * Shows search results from a SearchObjectContainer, inflating one search_row per item with a
 * thumbnail, the date, the section name and the content, with the keyword highlighted in the
 * content. The ArrayAdapter is built empty and reads its count and items from the container, so
 * appending to the container and calling notifyDataSetChanged shows the new rows.
 */
package com.cyvalor.mdn.store;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.mdn.R;
import com.cyvalor.mdn.downloadModule.ImageDownloader;

/**
 * use this class to show the list of search results.
 * 
 */
public class SearchResultAdapter extends ArrayAdapter<SearchResultObject>
{
	private SearchObjectContainer resultContainer;
	private String keyword;

	public SearchResultAdapter(Context context, int resource, SearchObjectContainer objectContainer,String keyword)
	{
		super(context, resource);
		resultContainer = objectContainer;
		this.keyword = keyword;
	}

	/**
	 * Swaps the backing container; callers follow this with notifyDataSetChanged to redraw.
	 */
	public void setResultContainer(SearchObjectContainer resultContainer)
	{
		this.resultContainer = resultContainer;
	}
	
	@Override
	public int getCount()
	{
		return resultContainer.getSearchList().size();
	}

	@Override
	public SearchResultObject getItem(int position)
	{
		return resultContainer.getSearchList().get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call, so convertView is never reused.
		View cellView = View.inflate(getContext(), R.layout.search_row, null);
		initImage(cellView, position);
		initText(cellView, position);
		return cellView;
	}

	private void initText(View cellView, int position)
	{
		TextView searchDate = (TextView) cellView.findViewById(R.id.search_paper_date);
		searchDate.setText(resultContainer.getSearchList().get(position).getMag_date());

		TextView titleView = (TextView) cellView.findViewById(R.id.search_title);
		titleView.setText(resultContainer.getSearchList().get(position).getMag_name());
		
		TextView textContent = (TextView)cellView.findViewById(R.id.search_content);
		textContent.setText(resultContainer.getSearchList().get(position).getContent());
		TextChangeColorTest(textContent,keyword);
	}

	private void initImage(View cellView, int position)
	{
		// A new ImageDownloader is created for each row and loads the thumbnail into that row's
		// image view.
		ImageDownloader imageDownloader = new ImageDownloader(getContext());
		imageDownloader.displayImage(
				(ImageView) cellView.findViewById(R.id.search_pdf_image),
				resultContainer.getSearchList().get(position).getMag_thumbnail(), null);

	}

	// highlights every occurrence of the keyword in bold red
	private void TextChangeColorTest(TextView textContent,String text)
	{
		// Matching is case-sensitive and resumes one character after each hit, so overlapping
		// matches are all marked: keyword aa in aaa is marked at 0 and at 1. The length check
		// skips the loop entirely for an empty keyword.
		Spannable wordtoSpan = new SpannableString(textContent.getText().toString());
		for (int i = textContent.getText().toString().indexOf(text); i >= 0 && text.length() > 0; i = textContent
				.getText().toString().indexOf(text, i + 1))
		{
			wordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i, i + text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), i, i + text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textContent.setText(wordtoSpan);
	}
}
