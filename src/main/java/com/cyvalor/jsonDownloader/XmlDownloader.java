/*
 * Downloads an XML file list on a background thread from the URL passed as the first parameter and
 * turns it into a map. The "folder" key holds a one-element list with the folder attribute of the
 * first files element. The "file" key holds the src attribute of each child element. onPostExecute
 * hands a non-null map to the success callback, and a null result (any caught exception) to the
 * fail callback.
 */
package com.cyvalor.jsonDownloader;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlDownloader extends AsyncTask<String, Void, HashMap<String, ArrayList<String>>> {
	public static String XML_DOWNLOAD_STATE_FAIL = "internet_Fail";
	@Override
	protected void onPostExecute(HashMap<String, ArrayList<String>> result) {
		// Any non-null map counts as success, including an empty map returned when no files
		// element exists.
		if (this.xmlDownloaderCallBack != null && result != null) {
			this.xmlDownloaderCallBack.onFinshDownload(result);
		}

		// Null comes only from doInBackground's exception paths, so the fail callback sees the
		// fixed XML_DOWNLOAD_STATE_FAIL string, never the exception.
		if (this.xmlDownloaderCallBackFail != null && result == null) {
			this.xmlDownloaderCallBackFail.onFinshDownloadFail(XML_DOWNLOAD_STATE_FAIL);
		}

	}

	public interface XmlDownloaderCallBack {
		void onFinshDownload(HashMap<String, ArrayList<String>> data);
	}

	public interface XmlDownloaderCallBackFail {
		void onFinshDownloadFail(String result);
	}

	private XmlDownloaderCallBack xmlDownloaderCallBack;

	public void setXmlDownloaderCallBack(XmlDownloaderCallBack xmlDownloaderCallBack) {
		this.xmlDownloaderCallBack = xmlDownloaderCallBack;
	}

	private XmlDownloaderCallBackFail xmlDownloaderCallBackFail;

	public void setXmlDownloaderCallBackFail(XmlDownloaderCallBackFail xmlDownloaderCallBackFail) {
		this.xmlDownloaderCallBackFail = xmlDownloaderCallBackFail;
	}

	@Override
	protected HashMap<String, ArrayList<String>> doInBackground(String... params) {
		// Expects at least one parameter; only params[0] is read, as the URL.
		Log.v("current xmlDownloader URL: ", params[0]);
		HttpURLConnection conn = null;
		try {
			URL url = new URL(params[0]);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// the file list needs no DOCTYPE; refuse it so no external entities get resolved
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// parser does not support this feature
			}
			DocumentBuilder db;
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(conn.getInputStream()));
			doc.getDocumentElement().normalize();
			// Only the first files element is read; later ones are ignored.
			Node elem = doc.getElementsByTagName("files").item(0);
			HashMap<String, ArrayList<String>> map = new HashMap<>();
			ArrayList<String> tempDownloadPath;
			ArrayList<String> tempDownloadList;

			tempDownloadPath = new ArrayList<String>();
			tempDownloadList = new ArrayList<String>();
			if (elem == null)
				return map;
			// Relies on the files element carrying a folder attribute.
			tempDownloadPath.add(elem.getAttributes().getNamedItem("folder").getNodeValue());
			map.put("folder", tempDownloadPath);

			// A files element with no children yields a map with only the "folder" key and no
			// "file" key.
			if (elem == null || !elem.hasChildNodes())
				return map;

			for (Node child = elem.getFirstChild(); child != null; child = child
					.getNextSibling()) {
				// Only element children count, so whitespace text between tags is skipped; for
				// example, a files element with folder "a" holding two children with src "x" and
				// "y" yields {folder:[a], file:[x, y]}.
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					tempDownloadList.add(child.getAttributes().getNamedItem("src").getNodeValue());
				}
			}
			map.put("file", tempDownloadList);
			return map;

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (final SocketException e) {
			e.printStackTrace();
			Log.v("TIME OUT","INTERNET ISSUE");

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on every caught failure, so the connection is released either
			// way.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
