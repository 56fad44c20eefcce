/*
 * Lets the user pick zones and wards in an expandable list, in the same way as the category
 * picker. loadZones reads every zone, queries each zone's wards by parent_id, and keys them by
 * group index, with "0" left null for the select-all row. On apply, a non-empty selection causes
 * every zone and ward the adapter holds to be saved, and the selection text is returned under
 * "zone_selection". An empty selection shows an alert instead.
 */
package com.obmeno.citizen.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.ZoneExpandableAdapter;
import com.obmeno.citizen.model.Ward;
import com.obmeno.citizen.model.Zone;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class FilterZoneActivity extends AppCompatActivity {
    private TextView titleView;
    private ExpandableListView zoneListView;

    private ZoneExpandableAdapter zoneAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_zone);

        initViews();
    }

    void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_close_white);
        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        zoneListView = (ExpandableListView) findViewById(R.id.elvZone);

        applyTitleStyle();

        // If loading fails, zoneAdapter is never set, and onApplyFilterClick would fail when it
        // reads it.
        try {
            loadZones();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    void applyTitleStyle() {
        Typeface typeface = UMApp.getInstance().getTypeface(3);
        titleView.setTypeface(typeface);
        titleView.setText(getString(R.string.title_activity_filter_zone));
    }

    private void loadZones() throws SQLException {
        HashMap mDataCollection = new HashMap();

        // Zones are read with no version or role filter, unlike categories.
        List<Zone> mZoneList = UMApp.getInstance().getDbHelper()
                .getAll(Zone.class);
        List<Ward> mWardList;

        // Key "i" holds the wards whose parent_id equals the id of mZoneList[i-1]. The offset
        // leaves key "0" free for select-all.
        for (int i = 1; i < mZoneList.size() + 1; i++) {
            mWardList = UMApp.getInstance().getDbHelper()
                    .getDao(Ward.class).queryBuilder().where()
                    .eq("parent_id", mZoneList.get(i - 1).getZoneId())
                    .query();
            mDataCollection.put("" + i, mWardList);
        }

        mDataCollection.put("0", null); // To add select all

        zoneAdapter = new ZoneExpandableAdapter(this, mZoneList, mDataCollection);
        zoneListView.setAdapter(zoneAdapter);

        for (int i = 0; i < mZoneList.size(); i++)
            zoneListView.expandGroup(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onApplyFilterClick(View view) {
        if (!TextUtils.isEmpty(zoneAdapter.getSelectionText())) {

            // Group 0 is the select-all row
            for (int i = 1; i < zoneAdapter.getGroupCount(); i++) {
                try {
                    UMApp.getInstance().getDbHelper().save(zoneAdapter.getZone(i));
                    for (int j = 0; j < zoneAdapter.getChildrenCount(i); j++) {
                        UMApp.getInstance().getDbHelper().save(zoneAdapter.getWard(i, j));
                    }
                } catch (SQLException e) {
                    Logger.error(e.getMessage());
                    // Any save failure is rethrown and ends the loop. Rows already written are not
                    // rolled back.
                    throw new RuntimeException(e);
                }
            }

            Intent returnIntent = new Intent();
            returnIntent.putExtra("zone_selection", zoneAdapter.getSelectionText());
            setResult(RESULT_OK, returnIntent);

            finish();
        } else {
            // The alert cannot be cancelled and the screen stays open until a zone or ward is
            // chosen or the user backs out.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.alert_select_zone))
                    .setPositiveButton(getString(R.string.ok), null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
