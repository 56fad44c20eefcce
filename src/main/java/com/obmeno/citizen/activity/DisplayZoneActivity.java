/*
 * Lists the zones stored in the local database and opens the reports screen for the tapped zone.
 * initViews loads every Zone row through the app's database helper, drops rows named "HEAD
 * QUARTER" and hands the list to ZoneAdapter. A row click calls openNavigation with the row's
 * position, which reads the zone from that same list. The title extra also decides whether the
 * reports screen is told to show parking reports.
 */
package com.obmeno.citizen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.listener.ReportClickListener;
import com.obmeno.citizen.model.Zone;
import com.obmeno.sanand.R;

import java.sql.SQLException;
import java.util.List;

public class DisplayZoneActivity extends AppCompatActivity implements ReportClickListener {

    private String title;
    private TextView actionBarTitleText;

    private RecyclerView zoneRecyclerView;
    private ZoneAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so an adapter position indexes the zone
     * shown in that row; stays null if the query fails.
     */
    List<Zone> zones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_zone);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.title = bundle.getString("title");
        }

        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actionBarTitleText = (TextView) findViewById(R.id.tvActionBarTitle);
        zoneRecyclerView = (RecyclerView) findViewById(R.id.rvZones);

        actionBarTitleText.setText(title);

        try {
            // On SQLException only the stack trace is printed; zones stays null and the adapter
            // then reports zero items.
            zones = UMApp.getInstance().getDbHelper().getAll(Zone.class);
            // Matching is exact and case-sensitive, and removal is by index from the very list the
            // adapter will show.
            for(int i=0; i<zones.size(); i++){
                if(zones.get(i).getName().equals("HEAD QUARTER")){
                    zones.remove(i);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The activity serves as both the inflation context and the click listener that receives
        // row positions.
        adapter = new ZoneAdapter(this, zones, this);
        zoneRecyclerView.setAdapter(adapter);
    }

    @Override
    public void openNavigation(int position) {
        Intent intent = new Intent(this, DisplayFetchedReportsActivity.class);
        intent.putExtra("title", "Reports");
        // Only a title exactly equal to "Parking Site" sends parkingReport true; every other title
        // sends false.
        if(title.equals("Parking Site")) {
            intent.putExtra("parkingReport", true);
        } else {
            intent.putExtra("parkingReport", false);
        }

        // The position comes from the adapter row, and both share the zones list, so it picks the
        // zone that was tapped.
        intent.putExtra("selected_zone_id", zones.get(position).getZoneId());
        startActivity(intent);
    }

    /**
     * The adapter for recycler view used to display list of zones
     */
    private class ZoneAdapter extends RecyclerView.Adapter<ZoneAdapter.ZoneViewHolder> {

        private Context context;
        private List<Zone> zones;
        private ReportClickListener listener;

        ZoneAdapter(Context context, List<Zone> zones, ReportClickListener listener) {
            this.context = context;
            this.zones = zones;
            this.listener = listener;
        }

        @Override
        public ZoneViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ZoneViewHolder(LayoutInflater.from(context).inflate(R.layout.zone_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ZoneViewHolder zoneViewHolder, final int i) {
            // With a null list the row text is left unset, though getItemCount returns 0 then, so
            // no rows are bound.
            if (zones != null) {
                zoneViewHolder.zoneNameText.setText(zones.get(i).getName());
            }
            // The click listener keeps the position it was bound with and passes it back to the
            // activity's openNavigation.
            zoneViewHolder.mainZoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.openNavigation(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty rather than failing.
            return zones == null ? 0 : zones.size();
        }

        class ZoneViewHolder extends RecyclerView.ViewHolder {

            LinearLayout mainZoneLayout;
            TextView zoneNameText;

            ZoneViewHolder(View itemView) {
                super(itemView);
                zoneNameText = (TextView) itemView.findViewById(R.id.tvZoneName);
                mainZoneLayout = (LinearLayout) itemView.findViewById(R.id.llMainZone);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        // The toolbar's up arrow is treated as a back press; anything else is left to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
