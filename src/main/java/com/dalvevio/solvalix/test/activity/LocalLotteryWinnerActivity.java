/*
 * Shows a screen with a heading and a grid of strings, both taken from the Intent that opened it,
 * under a toolbar whose back arrow closes the screen. initLayout inflates the layout and stores
 * the views, and init then fills them from the extras.
 */
package com.dalvevio.solvalix.test.activity;

import android.view.MenuItem;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.adapter.StringGridAdapter;

import utils.AppLogger;

public class LocalLotteryWinnerActivity extends BaseActivity {
    private GridView gridView;
    private TextView itemName;

    /**
     * Uses the layout's toolbar as the action bar with only a back indicator and an empty title,
     * so the heading text view is the visible label.
     */
    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayUseLogoEnabled(false);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.actionbar_back_selector);
            ab.setTitle("");
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_local_lottery_winner);
        initToolbar();
        gridView = (GridView) findViewById(R.id.gridView);
        itemName = (TextView) findViewById(R.id.tvItemName);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void init() {
        // Relies on itemName and gridView already being set by initLayout.
        String title = getIntent().getStringExtra("title");
        itemName.setText(title);
        String[] data = getIntent().getStringArrayExtra("data");
        StringGridAdapter adapter = new StringGridAdapter(this,data);
        gridView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLogger.logApp("onOptionsItemSelected > " + item.getItemId());
        // The toolbar's back arrow arrives as android.R.id.home; other items only go to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
