/*
 * Checks that XmlDownloader turns a book's file list from the replacement server into a map of
 * folder and file lists, or reports the fail state for an unknown book.
 */
package com.cyvalor.jsonDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;
import com.cyvalor.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

/** XmlDownloader: a book's file list, as the store and the scheduled download ask for it, or the fail state. */
@RunWith(RobolectricTestRunner.class)
public class XmlDownloaderTest {

    private HashMap<String, ArrayList<String>> list;
    private String failure;

    private void fetch(String bookId) {
        // Both results are cleared first so each fetch is judged alone; otherwise a callback that
        // never fires would leave the previous value.
        list = null;
        failure = null;
        final XmlDownloader downloader = new XmlDownloader();
        downloader.setXmlDownloaderCallBack(new XmlDownloader.XmlDownloaderCallBack() {
            public void onFinshDownload(HashMap<String, ArrayList<String>> data) {
                list = data;
            }
        });
        downloader.setXmlDownloaderCallBackFail(new XmlDownloader.XmlDownloaderCallBackFail() {
            public void onFinshDownloadFail(String result) {
                failure = result;
            }
        });
        String template = RuntimeEnvironment.getApplication().getString(R.string.url_requestdownloadXML);
        // The URL is the download host followed by the template filled with the book id and the
        // text false.
        downloader.executeOnExecutor(XmlDownloader.THREAD_POOL_EXECUTOR,
                String.format(Locale.ENGLISH, ShellRun.DL + template, bookId, "false"));
        ShellRun.waitFor("the file list", new Callable<Boolean>() {
            public Boolean call() {
                return downloader.getStatus() == android.os.AsyncTask.Status.FINISHED;
            }
        });
    }

    @Test
    public void fileListOfABookOrTheFailState() {
        ReplacementServer.start();
        // The id is asked from ReplacementServer, so it names a book that server holds.
        String id = ReplacementServer.bookId("2016-07-26", "1");
        fetch(id);
        assertNull(failure);
        assertEquals(Arrays.asList("/draft/" + id + "/"), list.get("folder"));
        // Files are expected in this order: the PDF, the thumbnail, then the large page images.
        assertEquals(Arrays.asList("Interactive_pdf/" + id + ".PDF", "thumb/" + id + ".jpg", "pages/large/1.JPG", "pages/large/2.JPG"),
                list.get("file"));

        // a book the server does not have
        fetch("99999999");
        assertNull(list);
        assertEquals(XmlDownloader.XML_DOWNLOAD_STATE_FAIL, failure);
    }
}
