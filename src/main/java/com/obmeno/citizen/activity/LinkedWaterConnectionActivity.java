/*
 * Keeps the user's linked water connections in one list that the activity and its adapter share.
 * onCreate wires the adapter to that list. onResume runs LinkedConnectionsTask for the stored user
 * id, and its callback parses the OData answer into Connection objects, then refreshes the rows
 * and the empty-state text. A row tap passes the connection's number, address and name to
 * WaterConnectionDetailActivity, and the link button opens SearchWaterTaxPayerActivity. Both
 * screens get the same title extra, so they show this screen's heading.
 */
package com.obmeno.citizen.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.LinkedConnectionAdapter;
import com.obmeno.citizen.model.Connection;
import com.obmeno.citizen.task.LinkedConnectionsTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.sanand.R;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The water connections linked to the user's account. A row opens the connection's bills; the
 * button searches for a connection to link.
 */
public class LinkedWaterConnectionActivity extends AppCompatActivity implements LinkedConnectionAdapter.ConnectionClickListener {

    /**
     * Title from the launching intent, kept so it can be forwarded to both screens this one opens.
     */
    private String title;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never
     * reassigned; a new list would leave the adapter showing the old rows.
     */
    private final List<Connection> connections = new ArrayList<>();
    private LinkedConnectionAdapter adapter;
    private TextView emptyView;
    /**
     * The callback reads the response back through this field, so it must refer to the task that
     * is running.
     */
    private LinkedConnectionsTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linked_water_connection);
        title = getIntent().getStringExtra("title");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setTypeface(UMApp.getInstance().getTypeface(3));
        titleView.setText(title);

        emptyView = (TextView) findViewById(R.id.tvNoItem);
        adapter = new LinkedConnectionAdapter(this, this, connections);
        ((RecyclerView) findViewById(R.id.rvConnections)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, so a connection linked on the search screen shows up.
        loadConnections();
    }

    /**
     * When showNoInternetDialog returns true nothing is requested and the list keeps whatever it
     * showed before.
     */
    private void loadConnections() {
        if (AppUtils.showNoInternetDialog(this))
            return;
        loadTask = new LinkedConnectionsTask(this, getString(R.string.progress_dialog_message), new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                // A cancelled task or a closing screen leaves the list and views untouched.
                if (cancelled || isFinishing())
                    return;
                // Cleared before parsing, so a failed request or a JSONException leaves an empty
                // list and shows the empty text rather than stale rows.
                connections.clear();
                if (success) {
                    try {
                        // The service answers in OData form: {"d": {"results": [...]}}.
                        String results = new JSONObject(loadTask.getResult()).getJSONObject("d").getJSONArray("results").toString();
                        // Gson maps each element of the results array to a Connection; an empty
                        // array adds nothing.
                        connections.addAll(Arrays.asList(new Gson().fromJson(results, Connection[].class)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
                // For example, three parsed connections hide the empty text, while zero, from an
                // empty answer or a failure, show it.
                emptyView.setVisibility(connections.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, true);
        // The service is asked for the connections of the user id held in the app preferences.
        loadTask.setUserId(UMApp.getInstance().getPrefs().getUserId());
        // The thread pool executor lets this run without waiting behind AsyncTasks queued on the
        // default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onConnectionClick(int position) {
        // position comes from the adapter and indexes the same shared list.
        Connection connection = connections.get(position);
        Intent intent = new Intent(this, WaterConnectionDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("connectionNo", connection.details.connectionNo);
        intent.putExtra("address", connection.details.address);
        intent.putExtra("name", connection.details.name);
        startActivity(intent);
    }

    /**
     * Takes a View so it can serve as a click handler; a connection linked on the search screen
     * appears here because onResume reloads on return.
     */
    public void onLinkConnectionClick(View view) {
        Intent intent = new Intent(this, SearchWaterTaxPayerActivity.class);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
