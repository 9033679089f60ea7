/*
 * Shows remote images in ImageViews through the shared Universal Image Loader singleton, using an
 * unlimited disc cache under a "Fireworks/Cache" folder. Each instance configures the singleton
 * only if it is not yet initialised, and builds its own display options around one drawable. That
 * drawable is used while loading, on failure and for empty URIs. Every display method first looks
 * the URI up in the loader's disc cache. If nothing is cached, the loader fetches the image and a
 * listener shows the optional spinner while loading and hides it on success or failure.
 */
package com.cyvalor.mdn.downloadModule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyvalor.mdn.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageDownloader
{
	/**
	 * Cache folder handed to the UnlimitedDiscCache in the configuration.
	 */
	private File cacheDir;
	private ImageLoader imageLoader;
	private ImageLoaderConfiguration config;
	private DisplayImageOptions options;
	private final String directoryName = "Fireworks";

	public ImageDownloader(Context context)
	{
		initImageLoader(context, R.drawable.default_image);
	}

	public ImageDownloader(Context context, final int image)
	{
		initImageLoader(context, image);
	}

	/**
	 * The configuration is built only when context is non-null. The singleton is initialised only
	 * once, so a later instance's configuration is ignored, while its display options are always
	 * rebuilt.
	 */
	private void initImageLoader(Context context, final int image)
	{
		if (context != null)
		{

			// This configuration tuning is custom. You can tune every option,
			// you may tune some of them,
			// or you can create default configuration by
			// ImageLoaderConfiguration.createDefault(this);
			// method.

			cacheDir = StorageUtils.getOwnCacheDirectory(context,
					directoryName + "/Cache");
			// The same loader object is returned to every instance, so its caches and
			// configuration are shared.
			imageLoader = ImageLoader.getInstance();
			// Five loading threads at one step below normal priority, and a 4 * 1024 * 1024 =
			// 4,194,304 byte memory cache. Only one decoded size per image is kept in memory.
			config = new ImageLoaderConfiguration.Builder(context)
					.threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 1)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCacheSize(4 * 1024 * 1024)
					.discCache(new UnlimitedDiscCache(cacheDir))
					.defaultDisplayImageOptions(
							DisplayImageOptions.createSimple()).build();
		}

		// Initialize ImageLoader with configuration. Do it once.
		if (!imageLoader.isInited())
		{
			imageLoader.init(config);
		}

		// Images wait 1000 ms before loading and fade in over 200 ms. RGB_565 uses 2 bytes per
		// pixel instead of 4 and drops alpha, and EXACTLY_STRETCHED scales to the view size.
		options = new DisplayImageOptions.Builder()
				.showStubImage(android.R.color.darker_gray)
				.showImageOnFail(image).showImageOnLoading(image)
				.showImageForEmptyUri(image).cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(false)
				.delayBeforeLoading(1000).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new FadeInBitmapDisplayer(200)).build();

	}

	/**
	 * Clears both caches of the shared loader, which affects every ImageDownloader instance.
	 */
	public void clearCache()
	{
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
	}

	/**
	 * The disc cache hands back a File named for the URL; the display methods below check exists()
	 * on the same lookup before using it, since the path may not hold a downloaded image yet.
	 */
	public String getImageFromURL(String url)
	{
		return imageLoader.getDiscCache().get(url).getAbsolutePath();
	}

	/**
	 * On a cache hit the file is decoded with BitmapFactory on the calling thread at full size.
	 * That path bypasses the options, the fade and the spinner.
	 */
	@SuppressLint("NewApi")
	public void displayImage(final ImageView imageView, final String imageURI,
			final ProgressBar spinner, View resize)
	{

		File file = imageLoader.getDiscCache().get(imageURI);
		if (file.exists())
		{
			Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			imageView.setImageBitmap(myBitmap);
		}
		else
		{
			imageLoader.displayImage(imageURI, imageView, options,
					new ImageLoadingListener()
					{

						@Override
						public void onLoadingStarted(String imageUri, View view)
						{
							if (spinner != null)
							{
								spinner.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason)
						{
							if (spinner != null)
							{
								spinner.setVisibility(View.INVISIBLE);
							}
							Log.v("HAHAHA", "FAIL TO LOAD");
							// view is the ImageView passed in, so the cast holds; this stops the
							// loader's pending task for that view.
							imageLoader.cancelDisplayTask((ImageView) view);

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage)
						{
							if (spinner != null)
							{
								spinner.setVisibility(View.INVISIBLE);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view)
						{
						}
					});

		}
	}

	public void displayImage(final ImageView imageView, final String imageURI,
			final ProgressBar spinner)
	{
		File file = imageLoader.getDiscCache().get(imageURI);

		String displayUri;
		if (file.exists())
		{
			displayUri = "file://" + file.getAbsolutePath();
		}
		else
		{
			displayUri = imageURI;
		}

		imageLoader.displayImage(displayUri, imageView, options,
				new ImageLoadingListener()
				{

					@Override
					public void onLoadingStarted(String imageUri, View view)
					{
						if (spinner != null)
						{
							spinner.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason)
					{
						if (spinner != null)
						{
							spinner.setVisibility(View.INVISIBLE);
						}
						Log.v("HAHAHA", "FAIL TO LOAD");
						imageLoader.cancelDisplayTask((ImageView) view);

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage)
					{
						if (spinner != null)
						{
							spinner.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view)
					{
					}
				});

	}

	/**
	 * Same flow as the four-argument displayImage, but downloads use the caller's options, which
	 * shadow the instance's options field.
	 */
	public void displayImageGallery(final ImageView imageView,
			final String imageURI, DisplayImageOptions options,
			final ProgressBar spinner)
	{
		File file = imageLoader.getDiscCache().get(imageURI);
		if (file.exists())
		{
			Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			imageView.setImageBitmap(myBitmap);
		}
		else
		{
			imageLoader.displayImage(imageURI, imageView, options,
					new ImageLoadingListener()
					{

						@Override
						public void onLoadingStarted(String imageUri, View view)
						{
							if (spinner != null)
							{
								spinner.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason)
						{
							if (spinner != null)
							{
								spinner.setVisibility(View.INVISIBLE);
							}
							Log.v("HAHAHA", "FAIL TO LOAD");
							imageLoader.cancelDisplayTask((ImageView) view);

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage)
						{
							if (spinner != null)
							{
								spinner.setVisibility(View.INVISIBLE);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view)
						{
						}
					});

		}
	}

}
