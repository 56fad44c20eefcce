/*
 * Loads the congested routes once, from onCreate, with SuccessCheckTask keyed by the device id. It
 * shows them through TrafficAdapter over a list the activity owns. The callback empties the list
 * and refills it from the task's result when the call succeeded and returned routes, then toggles
 * the empty-state text. Nothing reloads while the screen stays open.
 */
package com.obmeno.citizen.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.TrafficAdapter;
import com.obmeno.citizen.model.TrafficItem;
import com.obmeno.citizen.task.SuccessCheckTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.sanand.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Roads with heavy traffic now, as "from" and "to" points, from the congestion service.
 */
public class TrafficMapActivity extends AppCompatActivity {

    /**
     * Shared with the adapter and changed only in place, each time followed by
     * notifyDataSetChanged.
     */
    private final List<TrafficItem> routes = new ArrayList<>();
    private TrafficAdapter adapter;
    private TextView emptyView;
    private SuccessCheckTask trafficTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_map);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setTypeface(UMApp.getInstance().getTypeface(3));
        titleView.setText(getString(R.string.title_activity_traffic));

        emptyView = (TextView) findViewById(R.id.tvNoTraffic);
        adapter = new TrafficAdapter(this, routes);
        ((ListView) findViewById(R.id.lvTraffic)).setAdapter(adapter);
        loadTraffic();
    }

    private void loadTraffic() {
        // When showNoInternetDialog returns true nothing is requested and the empty text keeps its
        // layout visibility.
        if (AppUtils.showNoInternetDialog(this))
            return;
        // The listener and the query are both set before executeOnExecutor, so they are in place
        // when the task runs.
        trafficTask = new SuccessCheckTask(this, getString(R.string.progress_dialog_message), true);
        trafficTask.setListener(new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (cancelled || isFinishing())
                    return;
                // Cleared first, so a failure or a null route list shows the empty text instead of
                // stale rows.
                routes.clear();
                // getResult() is only read after a successful call.
                if (success && trafficTask.getResult().getRoutes() != null) {
                    routes.addAll(trafficTask.getResult().getRoutes());
                }
                adapter.notifyDataSetChanged();
                // For example, a successful answer with an empty route list leaves the list empty
                // and shows the no-traffic text.
                emptyView.setVisibility(routes.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        // The congestion service identifies the asking device.
        trafficTask.setQuery(UMApp.getDeviceId(this));
        trafficTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
