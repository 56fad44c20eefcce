/*
 * Common parent that keeps a static list of live smart-parking activities. Each one adds itself in
 * onCreate and removes itself in onDestroy, which is what lets finishAll reach all of them.
 */
package com.obmeno.citizen.smartparking.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the smart-parking screens: the toolbar, and finishAll to leave the whole module.
 */
public class BaseActivity extends AppCompatActivity {

    private static final List<BaseActivity> openScreens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openScreens.add(this);
    }

    @Override
    protected void onDestroy() {
        openScreens.remove(this);
        super.onDestroy();
    }

    /** Uses the layout's R.id.toolbar as the action bar, with the title and an optional back arrow. */
    protected void setupToolbar(String title, boolean showBack) {
        // Call only after setContentView, with a layout that contains R.id.toolbar.
        Toolbar toolbar = (Toolbar) findViewById(com.obmeno.sanand.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
    }

    /** Finishes every smart-parking screen still open. */
    protected void finishAll() {
        // Iterates over a copy so the list can change while screens finish without breaking the
        // loop.
        for (BaseActivity screen : new ArrayList<>(openScreens)) {
            screen.finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Makes the toolbar's back arrow act exactly like the device back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
