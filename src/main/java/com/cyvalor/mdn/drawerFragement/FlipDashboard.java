/*
 * Parses one flip-dashboard entry from JSON into package-visible fields with getters; icon is
 * optional and the other five keys are expected.
 */
package com.cyvalor.mdn.drawerFragement;

import org.json.JSONException;
import org.json.JSONObject;

public class FlipDashboard {

	private final String ID = "id";
	private final String IMAGE = "image";
	private final String TITLE = "title";
	private final String DESC = "description";
	private final String LINK = "link";
	private final String ICON = "icon";

	String title;
	String desc;
	String link;
	String icon;
	String image;
	String id;

	public FlipDashboard(JSONObject sigleFlipData) {
		// All reads share one try, so a missing key logs a stack trace and leaves that field and
		// every later one null; for example, without "link", the fields link, icon, image and id
		// stay null while title and desc are set.
		try {
			title = sigleFlipData.getString(TITLE);
			desc = sigleFlipData.getString(DESC);
			link = sigleFlipData.getString(LINK);
			if (sigleFlipData.has(ICON))
				icon = sigleFlipData.getString(ICON);
			image = sigleFlipData.getString(IMAGE);
			id = sigleFlipData.getString(ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getID() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getDesc() {
		return desc;
	}
}
