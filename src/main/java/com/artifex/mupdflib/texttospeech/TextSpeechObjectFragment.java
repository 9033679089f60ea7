/*
 * Renders one article: the HTML message in a WebView, the title, date, an optional caption and an
 * image decoded from a file path, with font size applied as WebView text zoom. Taps and scroll
 * movement drive the shared BarControl: a tap toggles the bars, sustained scrolling down hides
 * them, sustained scrolling up shows them, and they are shown whenever the top padding area is in
 * view. The scroll listener is registered in onCreateView and removed in onDestroyView.
 */
package com.artifex.mupdflib.texttospeech;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.artifex.mupdfdemo.R;
import com.artifex.mupdflib.texttospeech.InteractiveTextToSpeechActivity.BarControl;

import java.io.FileInputStream;
import java.io.IOException;

public class TextSpeechObjectFragment extends Fragment {

    /**
     * Public so the activity can read the displayed article for speech, sharing, copying and
     * printing.
     */
    public final TextSpeechObject mTso;
    private WebView tsoContent;
    private TextView tsoDate, tsoTitle, tsoCaption;
    private ImageView tsoImage;
    private ScrollView tsoScroll;
    /**
     * Stays at 100 percent until setFontSize(int) is called; a value stored before the view exists
     * is applied in onCreateView.
     */
    private int fontSizePercentage = 100; // Determines the default font size.
    private float topPaddingHeight = 0; // Determines the height of the top padding layout in pixels.
    private BarControl mBarControl;
    private ViewTreeObserver.OnScrollChangedListener mScrollListener;
    
    public TextSpeechObjectFragment(TextSpeechObject tso, BarControl barControl) {
        mTso = tso;
        mBarControl = barControl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.textspeechobject_fragment, container, false);

        View tsoArticle = v.findViewById(R.id.tso_article);
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        // Converts 48 dp to pixels; at a density of 2.0 this gives 96, so scroll offsets below 96
        // px count as the top padding being in view.
        topPaddingHeight = dm.density * 48;

        tsoCaption = (TextView) v.findViewById(R.id.tso_image_caption);
        tsoContent = (WebView) v.findViewById(R.id.tso_text);
        tsoDate = (TextView) v.findViewById(R.id.tso_datetime);
        tsoImage = (ImageView) v.findViewById(R.id.tso_image);
        tsoScroll = (ScrollView) v.findViewById(R.id.tso_scroll);
        tsoTitle = (TextView) v.findViewById(R.id.tso_title);
        
        // The charset is given in the MIME type as well as the encoding argument so the WebView
        // decodes the HTML as UTF-8.
        tsoContent.loadData(mTso.getMessage(), "text/html; charset=utf-8", "utf-8");
        setFontSize();
        tsoTitle.setText(mTso.getTitle());
        tsoDate.setText(mTso.getDate());

        /* Caption is optional. So we need to make it invisible if it is not required. */
        String caption = mTso.getArticleCaption();
        // A null or empty caption gets GONE, so its view takes no space in the layout.
        if (caption != null && !caption.isEmpty()) {
            tsoCaption.setText(caption);
        } else {
            tsoCaption.setVisibility(View.GONE);
        }
        
        final OnClickListener pageClickedListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBarControl.barsVisible()){
                    // Only hide the bars when the top padding layout is out of sight.
                    boolean topPaddingVisible = tsoScroll.getScrollY() < topPaddingHeight;
                    if (!topPaddingVisible) {
                        mBarControl.hideBars();
                    }
                } else {
                    mBarControl.showBars();
                }
            }
        };

        tsoArticle.setOnClickListener(pageClickedListener);

        /* Treat a short touch on the WebView as a click rather than a scroll. */
        tsoContent.setOnTouchListener(new OnTouchListener() {

            private long m_DownTime;
            private static final long MAX_TOUCH_DURATION = 100;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    m_DownTime = event.getEventTime();
                    break;
                case MotionEvent.ACTION_UP:
                    long touchDuration = event.getEventTime() - m_DownTime;
                    // Only a down-to-up interval of at most 100 ms counts as a tap; returning
                    // false lets the WebView still handle every touch, including scrolls.
                    if (touchDuration <= MAX_TOUCH_DURATION) {
                        pageClickedListener.onClick(tsoContent);
                    }
                default:
                    break;
                }
                return false;
            }
        });

        /* Detect article scroll. */
        mScrollListener =
                new ViewTreeObserver.OnScrollChangedListener() {

                    private int lastY = 0;
                    private int scrollDistance = 0;
                    // Thresholds are in scroll pixels; showing needs more upward movement (50)
                    // than hiding needs downward movement (30).
                    private final int SHOW_THRESHOLD = 50;
                    private final int HIDE_THRESHOLD = 30;
                    
                    @Override
                    public void onScrollChanged() {
                        int currentY = tsoScroll.getScrollY();

                        if (currentY != lastY) {

                            // scrollDistance accumulates only movement that would change the bar
                            // state, meaning down while the bars are shown and up while they are
                            // hidden, and it is checked before the current step is added. For
                            // example, with the bars shown, steps of 20, 20 and then 1 px give
                            // totals of 20, 40 and then a hide on the third event, because 40 is
                            // greater than 30.
                            boolean topPaddingVisible = currentY < topPaddingHeight;
                            if (topPaddingVisible) {
                                if (!mBarControl.barsVisible()) {
                                    mBarControl.showBars();
                                }
                            } else if (scrollDistance > HIDE_THRESHOLD && mBarControl.barsVisible()) {
                                mBarControl.hideBars();
                                // Resetting the total means the opposite change needs fresh
                                // movement past its own threshold.
                                scrollDistance = 0;
                            } else if (scrollDistance < -(SHOW_THRESHOLD) && !mBarControl.barsVisible()) {
                                mBarControl.showBars();
                                scrollDistance = 0;
                            }

                            int dy = currentY - lastY;
                            if (mBarControl.barsVisible() && dy > 0 || !mBarControl.barsVisible() && dy < 0) {
                                scrollDistance += dy;
                            }
                        }
                        // lastY is updated on every callback so the next dy is measured from the
                        // latest position.
                        lastY = currentY;
                    }
                };
        tsoScroll.getViewTreeObserver().addOnScrollChangedListener(mScrollListener);

        // The image is decoded from the file path stored in the object; any exception is printed
        // and leaves the image view empty, and the stream is closed in the finally block on every
        // path.
        FileInputStream in = null;
        try {
            in = new FileInputStream(mTso.getImage());
            Bitmap b = BitmapFactory.decodeStream(in);
            tsoImage.setImageBitmap(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return v;
    }
    
    @Override
    public void onDestroyView() {
        ViewTreeObserver vto = tsoScroll.getViewTreeObserver();
        // Removing a listener from an observer that is no longer alive throws, so removal happens
        // only while it is still alive.
        if (vto.isAlive()) {
            vto.removeOnScrollChangedListener(mScrollListener);
        }
        super.onDestroyView();
    }

    /**
     * Set the default font size.
     * @param percentage A value in percentage.
     */
    public void setFontSize(int percentage) {
        
        // The value is stored even before the view exists; the private overload applies it once
        // the WebView has been created.
        fontSizePercentage = percentage;
        setFontSize();
    }

    private void setFontSize() {
        // Values below 10 are ignored, as are calls made before onCreateView has created the
        // WebView.
        if (fontSizePercentage >= 10 && tsoContent != null) {
            WebSettings settings = tsoContent.getSettings();
            settings.setTextZoom(fontSizePercentage);
        }
    }
}
