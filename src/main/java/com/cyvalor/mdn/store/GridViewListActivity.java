/*
 * Base activity for grid screens that share lib_delete_layout: onCreate inflates the layout and
 * looks up the GridView, which subclasses reach through getMainGridView. Subclasses then call
 * initLayoutView to hide the controls that don't apply, and initActionBarClickEvent to send
 * back-image and delete-button clicks to one listener that can switch on the view id.
 */
package com.cyvalor.mdn.store;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;

public abstract class GridViewListActivity extends BaseActivity {
    private GridView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lib_delete_layout);
        initSetting();
    }

    public void initLayoutView(Activity currentActivity) {
        // A SearchActivity hides the delete controls and changes the title; any other activity
        // hides the search controls instead.
        if (currentActivity instanceof SearchActivity) {
            findViewById(R.id.delete_book_spinner).setVisibility(View.GONE);
            findViewById(R.id.delete_book).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.lots_delete_title)).setText(getString(R.string.store_grid_search));
        } else {
            findViewById(R.id.search_newspaper).setVisibility(View.GONE);
            findViewById(R.id.search_date_layout).setVisibility(View.GONE);
        }

    }

    public void initActionBarClickEvent(View.OnClickListener actionBarOnClick) {
        ((ImageView) findViewById(R.id.backImg)).setOnClickListener(actionBarOnClick);
        Button deleteBook = (Button) findViewById(R.id.delete_book);
        deleteBook.setOnClickListener(actionBarOnClick);
    }

    public GridView getMainGridView() {
        return lv;
    }

    private void initSetting() {
        setContentView(R.layout.lib_delete_layout);
        lv = (GridView) findViewById(R.id.listView);
    }
}
