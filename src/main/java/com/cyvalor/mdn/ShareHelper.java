/*
 * Builds an ACTION_SEND intent with subject and text, adds the image URI only when it is not null,
 * and opens a chooser titled with the subject.
 */
package com.cyvalor.mdn;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a text, and an image when one is given, through the system's share chooser.
 */
public class ShareHelper {

	private Context context;
	private String subject;
	private String text;
	private Uri image;

	public ShareHelper(Context context, String subject, String text, Uri image) {
		this.context = context;
		this.subject = subject;
		this.text = text;
		this.image = image;
	}

	public void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (image != null) {
			intent.putExtra(Intent.EXTRA_STREAM, image);
			intent.setType("image/*");
		} else {
			intent.setType("text/plain");
		}
		// No new-task flag is added, so the context should be an Activity.
		context.startActivity(Intent.createChooser(intent, subject));
	}
}
