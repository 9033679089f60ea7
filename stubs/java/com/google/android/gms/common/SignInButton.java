// Stand-in for Google Play services' SignInButton: a plain button; its click listener is the app's.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

    public static final int SIZE_WIDE = 1;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText() == null || getText().length() == 0) {
            setText("Google+");
        }
    }

    public void setSize(int size) {
    }
}
