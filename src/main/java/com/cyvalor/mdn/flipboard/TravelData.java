/*
 * Holds the data of one flip page: a layout number and lists of titles, descriptions, layout
 * numbers, images, link URLs, styles and backgrounds, all kept exactly as given. Only the titles,
 * descriptions, images and link URLs have getters.
 */
package com.cyvalor.mdn.flipboard;

import java.util.ArrayList;

public class TravelData {

	private String pageLayoutNo;
	private ArrayList<String> titles;
	private ArrayList<String> descriptions;
	private ArrayList<String> layoutNumbers;
	private ArrayList<String> images;
	private ArrayList<String> linkurls;
	private ArrayList<String> styles;
	private ArrayList<String> backgrounds;

	public TravelData(String pageLayoutNo, ArrayList<String> titles, ArrayList<String> descriptions,
			ArrayList<String> layoutNumbers, ArrayList<String> images, ArrayList<String> linkurls,
			ArrayList<String> styles, ArrayList<String> backgrounds) {
		// The constructor keeps the caller's lists themselves, so later changes to them show
		// through the getters.
		this.pageLayoutNo = pageLayoutNo;
		this.titles = titles;
		this.descriptions = descriptions;
		this.layoutNumbers = layoutNumbers;
		this.images = images;
		this.linkurls = linkurls;
		this.styles = styles;
		this.backgrounds = backgrounds;
	}

	public ArrayList<String> getTitles() {
		return titles;
	}

	public ArrayList<String> getDescriptions() {
		return descriptions;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public ArrayList<String> getLinkurls() {
		return linkurls;
	}
}
