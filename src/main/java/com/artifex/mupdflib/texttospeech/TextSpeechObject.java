/*
 * Holds one article's title, text, image file path, caption, link, date and page number. It is
 * Parcelable so that lists of these objects can travel in intent extras; the parcel constructor
 * and writeToParcel must read and write the fields in the same order.
 */
package com.artifex.mupdflib.texttospeech;

import android.os.Parcel;
import android.os.Parcelable;

public class TextSpeechObject implements Parcelable {

    private String url;
    private String title;
    private String image;
    private String message;
    private int page;
    private String date;
    private String caption;

    /**
     * The argument order here (title, image, caption, message, url, date, page) differs from the
     * parcel order, so callers have to follow this signature.
     */
    public TextSpeechObject(String title, String image, String caption,
            String message, String url, String date, int page) {

        this.caption = caption;
        this.date = date;
        this.image = image;
        this.message = message;
        this.page = page;
        this.title = title;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }

    public int getPage() {
        return page;
    }

    public String getDate() {
        return date;
    }

    public String getArticleCaption() {
        return caption;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and an int, with no file descriptors.
        return 0;
    }

    /**
     * Reads image, message, title, url, page, date and caption in exactly the order writeToParcel
     * writes them; changing one side without the other shifts every later field.
     */
    private TextSpeechObject(Parcel in) {
        image = in.readString();
        message = in.readString();
        title = in.readString();
        url = in.readString();
        page = in.readInt();
        date = in.readString();
        caption = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(image);
        out.writeString(message);
        out.writeString(title);
        out.writeString(url);
        out.writeInt(page);
        out.writeString(date);
        out.writeString(caption);
    }

    /**
     * Parcelable requires CREATOR to rebuild instances and arrays, for example when the activity
     * reads the list from its intent.
     */
    public static final Parcelable.Creator<TextSpeechObject> CREATOR = new Parcelable.Creator<TextSpeechObject>() {

        @Override
        public TextSpeechObject createFromParcel(Parcel in) {
            return new TextSpeechObject(in);
        }

        @Override
        public TextSpeechObject[] newArray(int size) {
            return new TextSpeechObject[size];
        }
    };

}
