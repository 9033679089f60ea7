/*
 * Wraps an ImageDownloader set up with the flipboard loading drawable and forwards
 * DisplayImage(url, view) to it with a null third argument.
 */
package com.cyvalor.mdn.flipboard.ImageProcessing;

import android.content.Context;
import android.widget.ImageView;

import com.cyvalor.mdn.R;
import com.cyvalor.mdn.downloadModule.ImageDownloader;

public class ImageLoader {

	private ImageDownloader imageDownloader;

	public ImageLoader(Context context) {
		imageDownloader = new ImageDownloader(context, R.drawable.flipboard_loading);
	}

	public void DisplayImage(String url, ImageView imageView) {
		imageDownloader.displayImage(imageView, url, null);
	}
}
