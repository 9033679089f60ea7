// Stand-in for MuPDF's MuPDFActivity, without a renderer: opens the PDF its intent names, counts its pages, shows the page number and moves between pages.
package com.artifex.mupdflib;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.artifex.mupdfdemo.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Intent: ACTION_VIEW with the document as data (a path or a file/content Uri), extra "favPage"
 * the 0-based page to open at, "docname" the title. The first page is reported through
 * updatePageNumView once onCreate is done, and each later page change too. The favourite and
 * share controls call favPage and sharePage with the 1-based page number.
 */
public class MuPDFActivity extends Activity {

    private static final String TAG = "MuPDFActivity";
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private int mPageCount;
    private int mCurrentPage;
    private String mDocName;
    private TextView mPageNumberView;
    private TextView mPageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mupdf_reader);
        mPageNumberView = (TextView) findViewById(R.id.mupdf_page_number);
        mPageView = (TextView) findViewById(R.id.mupdf_page_view);

        mDocName = getIntent().getStringExtra("docname");
        mPageCount = countPages(getIntent().getData());
        mCurrentPage = Math.max(0, Math.min(getIntent().getIntExtra("favPage", 0), mPageCount - 1));

        findViewById(R.id.mupdf_prev_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToPage(mCurrentPage - 1);
            }
        });
        findViewById(R.id.mupdf_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToPage(mCurrentPage + 1);
            }
        });
        findViewById(R.id.favButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favPage(mCurrentPage + 1);
            }
        });
        findViewById(R.id.mupdf_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePage(mCurrentPage + 1);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        updatePageNumView(mCurrentPage);
    }

    private void moveToPage(int index) {
        if (index < 0 || index >= mPageCount || index == mCurrentPage) {
            return;
        }
        mCurrentPage = index;
        updatePageNumView(index);
    }

    public void updatePageNumView(int index) {
        String number = (index + 1) + " / " + mPageCount;
        mPageNumberView.setText(number);
        mPageView.setText(mDocName != null ? mDocName + "\n" + number : number);
    }

    public void favPage(int page) {
    }

    public void sharePage(int page) {
    }

    /**
     * Counts the page objects in the file. A file that can't be read, or whose pages sit in
     * compressed object streams, counts as one page.
     */
    private int countPages(Uri uri) {
        if (uri == null) {
            return 1;
        }
        InputStream in = null;
        try {
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                in = new FileInputStream(new File(uri.getPath()));
            } else {
                in = getContentResolver().openInputStream(uri);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            Matcher matcher = PAGE_OBJECT.matcher(new String(bytes.toByteArray(), Charset.forName("ISO-8859-1")));
            int count = 0;
            while (matcher.find()) {
                count++;
            }
            return Math.max(1, count);
        } catch (IOException e) {
            Log.w(TAG, "Cannot read " + uri, e);
            return 1;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
