// Stand-in for aphidmobile's UI helper: a typed findViewById.
package com.aphidmobile.utils;

import android.view.View;

public final class UI {

    private UI() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
