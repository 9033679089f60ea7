/*
 * Holds a main and a backup base URL as public, mutable static strings.
 */
package com.cyvalor.mdn;

public class HttpUrl {
	public static String BASE_URL = "http://news-api.example/api/mdn/";
	public static String BASE_BACKUP_URL = "http://news-backup.example/";
}
