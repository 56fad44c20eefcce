/*
 * Shows the user's subscribed routes and opens a map screen for the route the user taps. Each
 * resume loads the list with a DefaultLoadTask and shows it in a RecyclerView. A tap runs two more
 * loads in a fixed order: a QueryTask with the route's query, then, only if that succeeds, a
 * DetailLoadTask for the route's "longitude,latitude" string. The last load starts ISWMMapActivity
 * with the results. Every load shares the one progressDialog field, and the second load's
 * routeInfo stays in a field until the third load's callback reads it.
 */
package com.obmeno.citizen.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.obmeno.citizen.adapter.SubscribedRoutesAdapter;
import com.obmeno.citizen.api.response.SubscribedRoutesResponse;
import com.obmeno.citizen.api.response.IswmLocationResponse;
import com.obmeno.citizen.api.response.IswmRouteResponse;
import com.obmeno.citizen.task.DefaultLoadTask;
import com.obmeno.citizen.task.DetailLoadTask;
import com.obmeno.citizen.task.QueryTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.sanand.R;

import java.util.ArrayList;
import java.util.List;

public class ISWMSubscriptionListActivity extends AppCompatActivity implements SubscribedRoutesAdapter.RouteClickListener {

    /**
     * Replaced by the server's list after each successful load; onRouteClick indexes into it, so
     * it must be the same list the current adapter shows.
     */
    List<SubscribedRoutesResponse.Route> routes = new ArrayList<>();
    SubscribedRoutesAdapter routeAdapter;
    /**
     * Written when the route query finishes, then read by the location callback to build the map
     * intent, so it must be set before fetchLocationInfo runs.
     */
    QueryTask routeInfoTask;
    DetailLoadTask locationTask;
    IswmRouteResponse routeInfo;
    private IswmLocationResponse locationInfo;
    /**
     * Shared by all three loads: each load builds and shows a new dialog in this field, and each
     * callback dismisses whatever dialog the field holds at that moment.
     */
    ProgressDialog progressDialog;
    private TextView titleView;
    DefaultLoadTask routeTask;
    private RecyclerView routeRecyclerView;
    /**
     * Both start empty; routeId is set only by a tap and then passed to the map screen.
     */
    private String title = "", routeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iswmsubscription_list);

        // Without extras the title stays ""; with extras but no "title" key, Bundle.getString
        // gives null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            title = b.getString("title");
        }
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = findViewById(R.id.tvActionBarTitle);
        titleView.setText(title);

        routeRecyclerView = findViewById(R.id.rvRoutes);
        routeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Shows the empty list until fetchRoutes swaps in a new adapter; only that later adapter
        // gets setRouteClickListener.
        routeAdapter = new SubscribedRoutesAdapter(routes, this);
        routeRecyclerView.setAdapter(routeAdapter);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first start after onCreate, so the list reloads each
        // time the screen comes back to the front.
        fetchRoutes();
        super.onResume();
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

    private void fetchRoutes() {
        // When this returns true the load is skipped, so no progress dialog is shown.
        if(AppUtils.showNoInternetDialog(ISWMSubscriptionListActivity.this)) {
            return;
        }
        progressDialog = new ProgressDialog(ISWMSubscriptionListActivity.this);
        // The user can't dismiss the dialog; only the task callback closes it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_fetch_route));
        progressDialog.show();

        routeTask = new DefaultLoadTask(ISWMSubscriptionListActivity.this, new TaskCallbacks.ResultListener() {
            public void onResult(boolean success, boolean isCancelled) {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                // A cancelled load just closes the dialog and shows nothing else.
                if (isCancelled) return;

                SubscribedRoutesResponse result = routeTask.getResult();
                if (success && routeTask.getResult() != null) {
                    // A new adapter replaces the old one instead of the old one being told its
                    // data changed, so the click listener is set again each time.
                    routes = result.getRoutes();
                    routeAdapter = new SubscribedRoutesAdapter(routes, ISWMSubscriptionListActivity.this);
                    routeAdapter.setRouteClickListener(ISWMSubscriptionListActivity.this);
                    routeRecyclerView.setAdapter(routeAdapter);
                } else {
                    if (result != null && result.getError() != null) {
                        if (result.getError().getCode() == 104) {
                            String url = result.getError().getMessage();
                            if (!url
                                .startsWith("http://") &&
                                !url.startsWith("https://")) {
                                url = "http://" + url;
                            }
                            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            startActivity(browserIntent);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ISWMSubscriptionListActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(result.getError().getMessage())
                                .setPositiveButton(getString(R.string.ok), null);
                            builder.create().show();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ISWMSubscriptionListActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage(getString(R.string.error_unknown))
                            .setPositiveButton(getString(R.string.ok), null);
                        builder.create().show();
                    }
                }
            }
        }, getString(R.string.progress_fetch_route), false);
        routeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRouteClick(int position) {
        // Kept so the map screen gets the main id of the route the user tapped.
        routeId = routes.get(position).getId();
        // The location is sent as "longitude,latitude", for example latitude 23.0 and longitude
        // 72.4 give "72.4,23.0".
        fetchRouteInfo(routes.get(position).getQuery(), routes.get(position).getLongitude() + "," + routes.get(position).getLatitude());
    }

    /**
     * s is the "longitude,latitude" string; it is not used by this query and is only passed on to
     * fetchLocationInfo.
     */
    private void fetchRouteInfo(String query, final String s) {
        if(AppUtils.showNoInternetDialog(ISWMSubscriptionListActivity.this)) {
            return;
        }
        progressDialog = new ProgressDialog(ISWMSubscriptionListActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_fetch_route_info));
        progressDialog.show();

        routeInfoTask = new QueryTask(ISWMSubscriptionListActivity.this, new TaskCallbacks.ResultListener() {
            public void onResult(boolean success, boolean isCancelled) {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                if (isCancelled) return;

                routeInfo = routeInfoTask.getResult();
                // Success needs both the task's success flag and a non-null segment list; only
                // then does the location load start.
                if (success && routeInfo.getSegments() != null) {
                    fetchLocationInfo(s);
                } else {
                    if (routeInfo != null && routeInfo.getError() != null) {
                        if (routeInfo.getStatusCode() == 200) {
                            String url = routeInfo.getMessage().toString();
                            if (!url
                                .startsWith("http://") &&
                                !url.startsWith("https://")) {
                                url = "http://" + url;
                            }
                            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            startActivity(browserIntent);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ISWMSubscriptionListActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(routeInfo.getMessage().toString())
                                .setPositiveButton(getString(R.string.ok), null);
                            builder.create().show();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ISWMSubscriptionListActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage(getString(R.string.error_unknown))
                            .setPositiveButton(getString(R.string.ok), null);
                        builder.create().show();
                    }
                }
            }
        }, getString(R.string.progress_fetch_route_info), false);
        // The query has to be set before the task runs.
        routeInfoTask.setQuery(query);
        routeInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fetchLocationInfo(final String chosenLocation) {
        if(AppUtils.showNoInternetDialog(ISWMSubscriptionListActivity.this)) {
            return;
        }
        progressDialog = new ProgressDialog(ISWMSubscriptionListActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_fetch_location_info));
        progressDialog.show();

        // The listener is attached with setListener after construction, unlike the other two
        // tasks, which take it in the constructor.
        locationTask = new DetailLoadTask(ISWMSubscriptionListActivity.this, getString(R.string.progress_fetch_location_info), false);
        locationTask.setListener(new TaskCallbacks.ResultListener() {
            public void onResult(boolean success, boolean isCancelled) {

                // There is no isCancelled check here, so a cancelled run is treated like any other
                // result.
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

                locationInfo = locationTask.getResult();
                // Open the map only when the location lookup succeeded without errors
                if (success && (locationInfo.getErrors() == null || locationInfo.getErrors().size() <= 0)) {
                    // If the first item list along this nested path is empty, the callback returns
                    // without a message or a map, leaving the user on the list.
                    if (locationInfo.getResults().get(0).getComponents().get(0).getDetails().get(0).getValues().get(0).getItems().size() == 0) {
                        return;
                    }
                    Intent intent = new Intent(ISWMSubscriptionListActivity.this, ISWMMapActivity.class);
                    // The polygon and lane extras are added only when the route has at least one
                    // segment. The polygon comes from the first coordinate entry of the first leg
                    // of the first segment, and the lane info from the first location result.
                    if (routeInfo.getSegments().size() > 0) {
                        intent.putExtra("extra.polygon", routeInfo.getSegments().get(0).getLegs().get(0).getPath().getGeometry().getCoordinates().get(0).getPolygon());
                        intent.putExtra("extra.lane", locationInfo.getResults().get(0).getLaneInfo());

                    }
                    intent.putExtra("extra.route.info.location", routeInfo);
                    intent.putExtra("extra.chosen.location", chosenLocation);
                    // The map screen always gets this flag as true when it is opened from this
                    // list.
                    intent.putExtra("extra.unsubscribe", true);
                    intent.putExtra("extra.route.mainId", routeId);
                    startActivity(intent);
                }
            }
        });
        // The task's id carries the chosen "longitude,latitude" string into the lookup.
        locationTask.id = chosenLocation;

        // AsyncTask.executeOnExecutor exists only from API 11, so older devices use execute() and
        // newer ones use the thread pool, as the other two loads do.
        if (Build.VERSION.SDK_INT < 11) {
            locationTask.execute();
        } else {
            locationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
