/*
 * Lets the user choose zones and wards to filter by and returns the choice to the caller. It loads
 * every zone from the database, groups each zone's wards by parent_id and hands both to an
 * expandable adapter with all zone groups open. On apply, it writes the adapter's zones and wards
 * back to the database and returns the selection text, the count of filtered wards and, when
 * exactly one is filtered, its name.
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
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class ElectedFilterZoneActivity extends AppCompatActivity {

    private TextView titleView;
    private ExpandableListView zoneListView;
    private ZoneExpandableAdapter zoneAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_zone);

        setupViews();
    }

    void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationIcon(R.drawable.ic_close_white);

        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        zoneListView = (ExpandableListView) findViewById(R.id.elvZone);

        applyTitleStyle();

        try {
            loadZonesAndWards();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    void applyTitleStyle() {
        Typeface typeface = UMApp.getInstance().getTypeface(3);

        titleView.setTypeface(typeface);
        titleView.setText(getString(R.string.title_activity_filter_zone));
    }

    /**
     * Builds the ward map keyed by 1-based position as a string. With three zones, keys "1", "2"
     * and "3" hold the wards of list positions 0, 1 and 2, and key "0" maps to null. One query
     * runs per zone.
     */
    private void loadZonesAndWards() throws SQLException {

        HashMap<String, List<Ward>> zoneWardsMap = new HashMap<String, List<Ward>>();
        List<Zone> zones = UMApp.getInstance().getDbHelper().getAll
                (Zone.class);

        for (int i = 1; i < zones.size() + 1; i++) {
            QueryBuilder<Ward, ?> queryBuilder = UMApp.getInstance().getDbHelper().getDao(Ward.class).queryBuilder();
            Where<Ward, ?> where = queryBuilder.where();
            List<Ward> wards = where.eq("parent_id", zones.get(i - 1).getZoneId()).query();
            zoneWardsMap.put((i) + "", wards);
        }
        zoneWardsMap.put("0", null);
        zoneAdapter = new ZoneExpandableAdapter(this, zones, zoneWardsMap);
        zoneListView.setAdapter(zoneAdapter);

        // Expands groups 0 up to one less than the zone count, so every zone starts open.
        for (int i = 0; i < zones.size(); i++) {
            zoneListView.expandGroup(i);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Works only when the adapter reports a non-empty selection text; otherwise an alert asks for
     * a zone and the activity stays open.
     */
    public void onApplyFilterClick(View view) {
        if(!TextUtils.isEmpty(zoneAdapter.getSelectionText())) {
            int filteredWards = 0;
            String filteredWardName = "";
            // Starts at group 1, the same base as the ward-map keys, so group 0 is never saved.
            // Each zone and every one of its wards is saved, whatever its filter state.
            for(int i = 1; i < zoneAdapter.getGroupCount(); i++) {
                try {
                    UMApp.getInstance().getDbHelper().save(zoneAdapter.getZone(i));
                    for (int j = 0; j < zoneAdapter.getChildrenCount(i); j++) {
                        UMApp.getInstance().getDbHelper().save(zoneAdapter.getWard(i, j));
                        Ward ward = zoneAdapter.getWard(i, j);
                        if(ward.isFiltered()) {
                            filteredWards++;
                            // Only the first filtered ward's name is kept; it is sent only when
                            // the count ends at exactly one.
                            if(filteredWards == 1)
                                filteredWardName = ward.getName();
                        }
                    }
                } catch (SQLException e) {
                    Logger.error(e.getMessage());
                    // A database failure is logged and rethrown unchecked, which stops the apply
                    // without setting a result.
                    throw  new RuntimeException(e);
                }
            }

            Intent intent = new Intent();
            intent.putExtra("zone_selection", zoneAdapter.getSelectionText());
            intent.putExtra("extra_ward_count", filteredWards);
            if(filteredWards == 1)
                intent.putExtra("extra_ward_name", filteredWardName);
            setResult(RESULT_OK, intent);
            finish();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.alert_select_zone))
                    .setPositiveButton(getString(R.string.ok), null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
}
