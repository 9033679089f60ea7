/*
 * Shows the article objects passed in the launching intent as swipeable pages, with a top bar for
 * back and article navigation and a bottom bar for font size, more options and read-aloud.
 * onCreate builds the pager adapter around one shared BarControl and wires both bars and the
 * options-dialog callbacks, which always act on the fragment at the pager's current index. onStart
 * creates the speech engine and onStop shuts it down and drops it, so speaking works only between
 * those calls and only after the engine's asynchronous init succeeds. onResume builds the bar
 * slide animators once layout has run and reapplies the stored font size.
 */
package com.artifex.mupdflib.texttospeech;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.artifex.mupdfdemo.R;

import java.util.ArrayList;
import java.util.Locale;

public class InteractiveTextToSpeechActivity extends FragmentActivity {

    private ViewPager mPager;
    private SharedPreferences mSharedPrefs;
    private TsoFragmentAdapter mAdapter;
    /**
     * Both stay null until the first global layout after onResume, and BarControl checks for null,
     * so hiding or showing the bars before then does nothing.
     */
    private ValueAnimator mBottomBarSlideAnim, mTopBarSlideAnim;
    private TextToSpeech mTextToSpeech;
    /**
     * Set only in onInit once the engine and its language are ready, and cleared in onStop;
     * startTTS and stopTTS do nothing while it is false.
     */
    private boolean mIsTTSInitialized = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /* Set to portrait only. */
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.tts_speech_activity);
        
        final BarControl barControl = new BarControl();
        
        // The caller must put the list under "textspeechobject_lst"; the adapter receives it
        // exactly as read.
        ArrayList<TextSpeechObject> objectList = 
            getIntent().<TextSpeechObject>getParcelableArrayListExtra("textspeechobject_lst");
        mAdapter = new TsoFragmentAdapter(getSupportFragmentManager(), objectList, barControl); 
        mSharedPrefs = this.getSharedPreferences("FontSize_Storage", Context.MODE_PRIVATE);
        mPager = (ViewPager) findViewById(R.id.vpPager);
        
        // With no index extra, the pager opens on the first object; passing false jumps there
        // without the smooth-scroll animation.
        int objectIndex = getIntent().getIntExtra("textspeechobject_idx", 0);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(objectIndex, false);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Any page change brings the bars back, so each newly selected article starts with
                // its controls in view.
                if (!barControl.barsVisible()) {
                    barControl.showBars();
                }
                
                /* Stop Text-To-Speech when swipe to a new page. */
                if (mTextToSpeech.isSpeaking()) {
                    stopTTS();
                }
            }
        });
        
        /* Top bar buttons on-click event. */
        final View btnBack = findViewById(R.id.back_btn);
        final View btnNextArticle = findViewById(R.id.next_article);
        final View btnPrevArticle = findViewById(R.id.prev_article);
        
        OnClickListener topBarControl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == btnBack) {
                    InteractiveTextToSpeechActivity.this.finish();
                } else if (v == btnNextArticle) {
                    // ViewPager clamps the requested index to the adapter's range, so next on the
                    // last page or previous on the first leaves the page unchanged.
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                } else if (v == btnPrevArticle) {
                    mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                }
            }
        };
        
        btnBack.setOnClickListener(topBarControl);
        btnNextArticle.setOnClickListener(topBarControl);
        btnPrevArticle.setOnClickListener(topBarControl);
        
        final InteractiveTextToSpeechActivity ctx = this;
        
        /* More Options callbacks. */
        final MoreOptionsTTS.Callbacks moreOptionsCallbacks = new MoreOptionsTTS.Callbacks() {
            @Override
            public void onSharePressed() {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Example News Articles");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getCurrentTSO().getUrl());

                ctx.startActivity(Intent.createChooser(shareIntent, "Share link!"));
            }

            @Override
            public void onPageviewPressed() {
                /* Return the selected page number to the caller. */
                Intent returnIntent = new Intent();
                // The caller gets the current object's page under "switchToPage" with RESULT_OK,
                // and this screen then closes.
                returnIntent.putExtra("switchToPage", getCurrentTSO().getPage());
                ctx.setResult(Activity.RESULT_OK, returnIntent);
                ctx.finish();
            }

            @Override
            public void onCopyPressed() {
                String text = getCurrentTSO().getMessage();
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Article is copied", text);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ctx, "Article is copied.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onListenPressed() {
                if (mTextToSpeech.isSpeaking()) {
                    stopTTS();
                } else {
                    startTTS();
                }
            }

            // PrintManager and print adapters exist only from API 19.
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onPrintPressed() {
                TextSpeechObject tso = getCurrentTSO();
                TextSpeechObjectPrintAdapter printAdapter = new TextSpeechObjectPrintAdapter(ctx, tso);

                PrintManager printManager = (PrintManager) ctx.getSystemService(Context.PRINT_SERVICE);
                printManager.print("Example News ePaper", printAdapter, null);
            }
            
            // Resolves the current article through the adapter entry at the pager's current index,
            // cast to the fragment type that holds it.
            private TextSpeechObject getCurrentTSO() {
                TextSpeechObjectFragment fragment = 
                    (TextSpeechObjectFragment) mAdapter.getItem(mPager.getCurrentItem());
                return fragment.mTso;
            }
        };
        
        /* Bottom bar buttons on-click event. */
        final View btnFontSizeDec = findViewById(R.id.btn_font_dec);
        final View btnFontSizeInc = findViewById(R.id.btn_font_inc);
        final View btnMoreOptions = findViewById(R.id.btn_more_options);
        final View btnTextToSpeech = findViewById(R.id.btn_volume_toggle);
        
        OnClickListener bottomBarControl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == btnFontSizeDec) {
                    mAdapter.setFontSize(changeFontSize(false));
                } else if (v == btnFontSizeInc) {
                    mAdapter.setFontSize(changeFontSize(true));
                } else if (v == btnMoreOptions) {
                    Dialog dialog = new MoreOptionsTTS(InteractiveTextToSpeechActivity.this, moreOptionsCallbacks);
                    dialog.show();
                } else if (v == btnTextToSpeech) {
                    if (mTextToSpeech.isSpeaking()) {
                        stopTTS();
                    } else {
                        startTTS();
                    }
                }
            }
            
            // Reads the stored percentage, which defaults to 100, steps it by 10, clamps it to
            // 50..350, saves it synchronously with commit and returns it. For example, 350 plus 10
            // gives 360, which is clamped back to 350; 50 minus 10 gives 40, which becomes 50.
            private int changeFontSize(boolean increase) {
                int fontSize = mSharedPrefs.getInt("fontsize", 100);
                fontSize += increase ? 10 : -10;
                fontSize = Math.min(350, Math.max(50,  fontSize));
                mSharedPrefs.edit().putInt("fontsize", fontSize).commit();
                return fontSize;
            }
        };
        
        btnFontSizeDec.setOnClickListener(bottomBarControl);
        btnFontSizeInc.setOnClickListener(bottomBarControl);
        btnMoreOptions.setOnClickListener(bottomBarControl);
        btnTextToSpeech.setOnClickListener(bottomBarControl);
    }

    @Override
    public void onResume() {
        super.onResume();

        /* Setup the sliding animations for the bottom and top bars. */
        final View bottomBar = findViewById(R.id.bottom_bar);
        final View topBar = findViewById(R.id.top_bar);

        bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the animators are built from the first measured
                // height; each onResume registers a fresh listener, so they are rebuilt after
                // every resume.
                bottomBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Both animators use the bottom bar's height, so the top bar slides by that same
                // distance.
                int barHeight = bottomBar.getHeight();

                // The animator drives the bottom margin from 0 down to minus the bar height,
                // pushing the bar off screen; reversing it brings the margin back to 0.
                mBottomBarSlideAnim = ValueAnimator.ofInt(0, -barHeight);
                mBottomBarSlideAnim.setDuration(250);
                mBottomBarSlideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator anim) {
                        Integer value = (Integer) anim.getAnimatedValue();
                        InteractiveTextToSpeechActivity.setMargins(bottomBar, 0, 0, 0, value.intValue());
                    }
                });

                mTopBarSlideAnim = ValueAnimator.ofInt(0, -barHeight);
                mTopBarSlideAnim.setDuration(250);
                mTopBarSlideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator anim) {
                        Integer value = (Integer) anim.getAnimatedValue();
                        InteractiveTextToSpeechActivity.setMargins(topBar, 0, value.intValue(), 0, 0);
                    }
                });
            }
        });

        /* Restore the last font size. */
        int fontSize = mSharedPrefs.getInt("fontsize", 0);
        if (fontSize >= 10) {
            mAdapter.setFontSize(fontSize);
        }
    }
    
    /**
     * Initialize the TextToSpeech engine.
     */
    @Override
    public void onStart() {
        super.onStart();
        
        // The engine is created only when none exists; because onStop sets it to null, every start
        // after a stop builds a new engine.
        if (mTextToSpeech == null) {
            mTextToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.SUCCESS) {
                        Toast.makeText(InteractiveTextToSpeechActivity.this,
                                        "Text to speech is not available.",
                                        Toast.LENGTH_SHORT).show();
                    } else {
                        // If language data is missing or the language is unsupported, the user
                        // sees a toast and the engine stays marked uninitialized.
                        int result = mTextToSpeech.setLanguage(Locale.CHINESE);
                        if (result == TextToSpeech.LANG_MISSING_DATA ||
                                        result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Toast.makeText(InteractiveTextToSpeechActivity.this,
                                    "Text to speech is not available.",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mIsTTSInitialized = true;
                            mTextToSpeech.stop();
                        }
                    }
                }
            });
        }
    }

    /**
     * Shutdown TextToSpeech service and instance.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopTTS();
        mTextToSpeech.stop();
        mTextToSpeech.shutdown();
        mIsTTSInitialized = false;
        mTextToSpeech = null;
    }
    
    /**
     * Start TextToSpeech service. 
     */
    private void startTTS() {
        if (mIsTTSInitialized) {
            // Stopping first and then speaking with QUEUE_FLUSH replaces anything already queued;
            // the button switches to the mute icon, so the next tap stops playback.
            mTextToSpeech.stop();
            TextSpeechObjectFragment fragment = (TextSpeechObjectFragment) mAdapter.getItem(mPager.getCurrentItem());
            String text = fragment.mTso.getMessage();
            // The engine is given the object's raw message string, which is the same string the
            // fragment loads as HTML.
            mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            ImageView btnTextToSpeech = (ImageView) findViewById(R.id.btn_volume_toggle);
            btnTextToSpeech.setImageResource(R.drawable.mute);
        }
    }
    
    /**
     * Stop TextToSpeech service. 
     */
    private void stopTTS() {
        // The button icon changes back to the volume icon only when the engine is ready, so it is
        // left unchanged before init completes.
        if (mIsTTSInitialized) {
            ImageView btnTextToSpeech = (ImageView) findViewById(R.id.btn_volume_toggle);
            btnTextToSpeech.setImageResource(R.drawable.volume);
            mTextToSpeech.stop();
        }
    }

    /**
     * Margins are changed only when the view's layout params support them; otherwise the call does
     * nothing. requestLayout makes the new margin take effect on the next layout pass.
     */
    private static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
    
    /**
     * Tracks whether the bars are shown and is shared with every fragment, so taps and scrolling
     * on any page drive the same two animators.
     */
    public class BarControl {
        private boolean mBarsVisible = true;
        
        public boolean barsVisible() {
            return mBarsVisible;
        }
        
        public void hideBars() {
            // Hiding is skipped while either animation is running or before the animators exist,
            // so the flag changes only when the animations actually start.
            if (mBottomBarSlideAnim != null && mTopBarSlideAnim != null &&
                    !mBottomBarSlideAnim.isRunning() && !mTopBarSlideAnim.isRunning()) {
                mBottomBarSlideAnim.start();
                mTopBarSlideAnim.start();
                mBarsVisible = false;
            }
        }
        
        public void showBars() {
            if (mBottomBarSlideAnim != null && mTopBarSlideAnim != null &&
                    !mBottomBarSlideAnim.isRunning() && !mTopBarSlideAnim.isRunning()) {
                // Reversing plays each animator from its current value back to a margin of 0,
                // sliding both bars back into view.
                mBottomBarSlideAnim.reverse();
                mTopBarSlideAnim.reverse();
                mBarsVisible = true;
            }
        }
    }
}
