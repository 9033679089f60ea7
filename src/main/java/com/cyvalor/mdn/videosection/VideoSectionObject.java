/*
 * Holds one video category read from a JSON element: title, url, id and icon. The fields are read
 * in that order. A missing key stops reading at that point, leaving that field and the ones after
 * it null, and the exception is printed, not thrown.
 */
package com.cyvalor.mdn.videosection;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoSectionObject {
    private static String SECTION_TITLE = "section_title";
    private static String SECTION_URL = "url";
    private static String SECTION_ID = "id";
    private static String SECTION_ICON = "icon";

    private String title;
    private String url;
    private String id;
    private String icon;

    /**
     * For example, an element without "id" keeps its title and url but has null id and icon.
     */
    public VideoSectionObject(JSONObject object) {
        try {
            title = object.getString(SECTION_TITLE);
            url = object.getString(SECTION_URL);
            id = object.getString(SECTION_ID);
            icon = object.getString(SECTION_ICON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public String getIcon() {

        return icon;
    }
}
