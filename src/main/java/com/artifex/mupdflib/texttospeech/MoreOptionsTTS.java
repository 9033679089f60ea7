/*
 * A dialog with six buttons: close dismisses it, and each of the other five forwards its press to
 * the Callbacks given at construction. The dialog does not dismiss itself after forwarding, so it
 * stays open unless the callback ends it or the user closes it. It can be cancelled with back or a
 * touch outside.
 */
package com.artifex.mupdflib.texttospeech;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.artifex.mupdfdemo.R;

/**
 * More Options buttons dialog for Text-To-Speech.
 */
public class MoreOptionsTTS extends Dialog implements OnClickListener {

    private View mBtnClose, mBtnCopy, mBtnListen, mBtnPrint, mBtnShare, mBtnViewPage;

    /**
     * Supplied by the creating activity; every button except close calls into it.
     */
    private Callbacks mCallbacks;
    
    public static interface Callbacks {
        /**
         * When share button is pressed.
         */
        public void onSharePressed();
        /**
         * When view page button is pressed.
         */
        public void onPageviewPressed();
        /**
         * When copy button is pressed.
         */
        public void onCopyPressed();
        /**
         * When listen button is pressed.
         */
        public void onListenPressed();
        /**
         * When print button is pressed.
         */
        public void onPrintPressed();
    }

    public MoreOptionsTTS(Activity activity, Callbacks callbacks) {
        super(activity);
        mCallbacks = callbacks;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background means only the layout's own drawing is visible around
        // the buttons.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.more_options_layout);
        mBtnClose = findViewById(R.id.close_btn);
        mBtnCopy = findViewById(R.id.copy_btn);
        mBtnListen = findViewById(R.id.listen_btn);
        mBtnPrint = findViewById(R.id.print_btn);
        mBtnShare = findViewById(R.id.share_btn);
        mBtnViewPage = findViewById(R.id.pageview_btn);

        mBtnClose.setOnClickListener(this);
        mBtnCopy.setOnClickListener(this);
        mBtnListen.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mBtnViewPage.setOnClickListener(this);
        mBtnPrint.setOnClickListener(this);
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Dispatch is by view ID, so a click from a view with no matching ID is ignored.
        int viewId = v.getId();
        if (viewId == R.id.close_btn) {
            dismiss();
        } else if (viewId == R.id.share_btn) {
            mCallbacks.onSharePressed();
        } else if (viewId == R.id.pageview_btn) {
            mCallbacks.onPageviewPressed();
        } else if (viewId == R.id.copy_btn) {
            mCallbacks.onCopyPressed();
        } else if (viewId == R.id.listen_btn) {
            mCallbacks.onListenPressed();
        } else if (viewId == R.id.print_btn) {
            mCallbacks.onPrintPressed();
        }
    }
}
