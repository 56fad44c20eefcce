/*
 * Shows the line items of one order. The title and order id arrive as intent extras, and a
 * LoadingTask fetches the order's details on a background executor. Its callback turns the JSON
 * reply into either an error dialog or a new list adapter. The RecyclerView first gets an adapter
 * over the empty items list, then a fresh one once a non-empty result arrives; the callback must
 * replace items before calling setupAdapter, because that method wraps whatever the field holds.
 */
package com.obmeno.citizen.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obmeno.citizen.adapter.KiranaDetailAdapter;
import com.obmeno.citizen.model.ApiError;
import com.obmeno.citizen.model.KiranaDetailResponse;
import com.obmeno.citizen.task.LoadingTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.DialogUtils;
import com.obmeno.sanand.R;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayKiranaDetailsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private String title;
    private int orderId;
    private KiranaDetailAdapter adapter;
    /**
     * Starts empty so the first setupAdapter call, made before the fetch returns, binds an empty
     * list; the callback later swaps in a new list rather than filling this one.
     */
    private ArrayList<KiranaDetailResponse.DetailGroup.DetailItem> items = new ArrayList<>();
    private LoadingTask loader;
    private TextView noItemView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_kirana_details);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }
            // Without this extra orderId keeps its default of 0, and that 0 is what is handed to
            // the task.
            if (bundle.containsKey("orderId")) {
                orderId = bundle.getInt("orderId");
            }
        }
        setupToolbar();
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        noItemView = (TextView) findViewById(R.id.tvNoItem);
        recyclerView = (RecyclerView) findViewById(R.id.rvKiranaDetailList);
        toolbarTitle.setText(title);
        // fetchDetails only starts the task, so the setupAdapter call right after it attaches an
        // adapter over the still-empty items. The views are looked up above because the callback
        // later uses noItemView and recyclerView.
        fetchDetails();
        setupAdapter();
    }

    private void fetchDetails() {
        loader = new LoadingTask(this, "Please wait..Fetching details", new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean flag, boolean isCancelled) {
                if (!isCancelled) {
                    try {
                        // The reply is read twice: as a JSONObject to test the type of "error",
                        // then with Gson into KiranaDetailResponse for the typed fields.
                        JSONObject object = new JSONObject(loader.getResponse());
                        // isNull is true both for a missing key and for JSON null, so either
                        // counts as success. A present error that is neither an array nor a string
                        // matches no branch and nothing is shown.
                        if (!object.isNull("error")) {
                            Object object1 = object.get("error");
                            if (object1 instanceof JSONArray) {
                                KiranaDetailResponse response = new Gson().fromJson(loader.getResponse(), KiranaDetailResponse.class);
                                ApiError error = response.getErrors().get(0);
                                DialogUtils.showMessageDialog(error.getMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }, DisplayKiranaDetailsActivity.this);
                                noItemView.setVisibility(View.VISIBLE);
                            } else if (object1 instanceof String) {
                                noItemView.setVisibility(View.VISIBLE);
                                DialogUtils.showMessageDialog(String.valueOf(object1), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }, DisplayKiranaDetailsActivity.this);
                            }
                        } else {
                            KiranaDetailResponse response = new Gson().fromJson(loader.getResponse(), KiranaDetailResponse.class);
                            // Only the first data group is read; its items list replaces the field
                            // before setupAdapter wraps it.
                            items = response.getData().get(0).getItems();
                            if (items.size() > 0) {
                                setupAdapter();
                                noItemView.setVisibility(View.GONE);
                            } else {
                                noItemView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, true);

        // The id is set before the task starts; THREAD_POOL_EXECUTOR lets it run alongside other
        // AsyncTasks instead of queueing on the serial default.
        loader.setOrderId(orderId);
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupAdapter() {
        adapter = new KiranaDetailAdapter(this, items);
        recyclerView.setAdapter(adapter);
    }

}
