/*
 * Holds one news item for the flip view: layout number, image link, title, description, link,
 * category, style and background, all as strings set once in the constructor and read through
 * getters.
 */
package com.cyvalor.mdn.flipboard.newsType;

public class NewsType {

	private String layoutnumber;
	private String imageLink;
	private String title;
	private String description;
	private String link;
	private String category;
	private String style;
	private String background;

	/**
	 * Arguments are stored as given, with no checks, so null or empty values reach the getters
	 * unchanged.
	 */
	public NewsType(String layoutnumber, String imageLink, String title, String description,
			String link, String category, String style, String background) {
		this.layoutnumber = layoutnumber;
		this.imageLink = imageLink;
		this.title = title;
		this.description = description;
		this.link = link;
		this.category = category;
		this.style = style;
		this.background = background;
	}

	public String getLayoutnumber() {
		return layoutnumber;
	}

	public String getImageLink() {
		return imageLink;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	public String getStyle() {
		return style;
	}

	public String getBackground() {
		return background;
	}
}
