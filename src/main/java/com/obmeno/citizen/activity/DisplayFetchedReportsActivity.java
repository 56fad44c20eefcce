/*
 * Lists reports for a zone page by page, each fetch carrying the device location, and opens
 * navigation to a chosen item. onCreate reads the title, zone id and parkingReport flag, then
 * creates one of two adapters, each showing the same shared reports list with its own row layout.
 * The Play services client connects in onStart, and onConnected requests fused location updates.
 * The first location that passes the mock check triggers the fetch for page 1. Later pages load
 * when the adapter binds its last row, and each task result updates the list and pushes the paging
 * state into the active adapter.
 */
package com.obmeno.citizen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.LoadMoreListener;
import com.obmeno.citizen.model.ReportItem;
import com.obmeno.citizen.api.response.DataCaptureReportResponse;
import com.obmeno.citizen.listener.ReportClickListener;
import com.obmeno.citizen.task.ReportFetchTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DisplayFetchedReportsActivity extends AppCompatActivity implements ReportClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Passed to every fetch task; it is null until a location passes the mock check, and no fetch
     * starts before then.
     */
    private Location lastLocation;
    /**
     * Activity-side paging state: currentPage is the page last requested, starting at 1, and
     * pageCount stays 0 until a successful response sets it. Each adapter keeps its own copies,
     * which are pushed after every result.
     */
    private int currentPage = 1;
    private int pageCount = 0;
    ReportAdapter reportAdapter;
    /**
     * One list instance, shared by reference with whichever adapter is created, so clearing or
     * appending here changes what that adapter shows once it is notified.
     */
    private List<ReportItem> reports = new ArrayList<>();
    private String title;
    private TextView noIssuesText;
    ReportFetchTask reportTask;
    private LocationRequest locationRequest;
    private GoogleApiClient apiClient;
    private LatLng latLng;
    private boolean resumeLocationUpdates = true;
    /**
     * Set when a location is reported as mock; from then on onLocationChanged passes no update on,
     * so no fetch starts.
     */
    private boolean locationHandled = false;
    /**
     * Keeps page 1 from being fetched again on every location update; it becomes true only once a
     * task has actually been created.
     */
    private boolean fetchStarted = false;
    private String zoneId;
    /**
     * Chooses both the adapter and the report type sent with each fetch.
     */
    private boolean isParkingReport = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_fetched_reports_activity);
        Bundle extras = getIntent().getExtras();
        if ((extras != null) && (extras.getString("title") != null)) {
            title = extras.getString("title");
        }
        if ((extras != null) && (extras.getString("selected_zone_id") != null)) {
            zoneId = extras.getString("selected_zone_id");
        }
        // getBoolean returns false when the extra is absent, so the default report list is used.
        if (extras != null)
            isParkingReport = extras.getBoolean("parkingReport");
        setupRecyclerView();
        // The request must exist before the client connects, because onConnected passes it to
        // requestLocationUpdates.
        createLocationRequest();
        connectApiClient();
    }

    private void setupRecyclerView() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvReports);
        noIssuesText = (TextView) findViewById(R.id.tvNoIssues);
        toolbarTitle.setText(title);
        // Only one adapter is created, so the other field stays null; the fetch callback checks
        // for null before notifying.
        if (isParkingReport) {
            parkingAdapter = new ParkingReportAdapter(this, reports, this);
            parkingAdapter.setLoadMoreListener(new LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Loads the next page only when the page count is known and not yet reached;
                    // with pageCount 3, page 2 advances to 3, and at page 3 nothing happens.
                    if ((pageCount > 0) && (currentPage < pageCount)) {
                        currentPage++;
                        fetchReports();
                    }
                }
            });
            recyclerView.setAdapter(parkingAdapter);

        } else {
            reportAdapter = new ReportAdapter(this, reports, this);
            reportAdapter.setLoadMoreListener(new LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Same page guard as the parking branch.
                    if ((pageCount > 0) && (currentPage < pageCount)) {
                        currentPage++;
                        fetchReports();
                    }
                }
            });
            recyclerView.setAdapter(reportAdapter);
        }
    }

    /**
     * Create a GoogleApiClient instance
     */
    protected synchronized void connectApiClient() {
        // The location API is added only if it is available, so building does not fail without it;
        // the connection itself is made in onStart.
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApiIfAvailable(LocationServices.API, new Scope[0]).build();

    }

    /**
     * Create a LocationRequest object
     */
    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        // Updates are requested every 5 seconds, but may arrive as often as every 0.5 seconds when
        // other requests provide locations.
        locationRequest.setInterval(5000L);
        //Use the highest accuracy
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setFastestInterval(500L);
    }

    private void fetchReports() {
        // When offline, the helper shows its dialog and no task is created.
        boolean noInternet = AppUtils.showNoInternetDialog(this);
        if (noInternet) {
            // onLoadMore has already advanced currentPage, so it is stepped back to the last page
            // actually requested; for example 2 becomes 3 and then returns to 2. Page 1 is left
            // unchanged.
            if (currentPage > 1)
                currentPage--;
            return;
        }
        reportTask = new ReportFetchTask(this, "Please wait...\nFetching the reports",
                new TaskCallbacks.ResultListener() {
                    @Override
                    public void onResult(boolean result, boolean canceled) {
                        DataCaptureReportResponse response = reportTask.getResponse();
                        if (result) {
                            pageCount = response.getPageCount();
                            // Uses the page stored on the task; a page-1 result replaces the list
                            // instead of appending to it.
                            if (reportTask.getPage() == 1) {
                                reports.clear();
                                // Notifies right after clearing so the recycler view drops rows
                                // for the removed items before the new ones are added.
                                if (isParkingReport && parkingAdapter != null) {
                                    parkingAdapter.notifyDataSetChanged();
                                } else if (reportAdapter != null) {
                                    reportAdapter.notifyDataSetChanged();
                                }
                            }
                            Log.e("size", String.valueOf(response.getReports().size()));

                            reports.addAll(response.getReports());
                        }
                        // Also runs for failed results, so the loading row and the empty text are
                        // refreshed from the current paging state and list.
                        if (isParkingReport && parkingAdapter != null) {
                            parkingAdapter.setCurrentPage(currentPage);
                            parkingAdapter.setPageCount(pageCount);
                            parkingAdapter.notifyDataSetChanged();
                        } else if (reportAdapter != null) {
                            reportAdapter.setCurrentPage(currentPage);
                            reportAdapter.setPageCount(pageCount);
                            reportAdapter.notifyDataSetChanged();
                        }
                        // Shown whenever the list is empty after a result, whether the server
                        // returned no items or the first fetch failed.
                        if (reports.size() == 0) {
                            noIssuesText.setVisibility(View.VISIBLE);
                        } else {
                            noIssuesText.setVisibility(View.GONE);
                        }
                    }
                }, true);
        // zoneId is null when the extra was absent; it is passed through as is.
        reportTask.setZoneId(zoneId);
        if(isParkingReport){
            // The report type is chosen only by the parking flag and sent as a string.
            reportTask.setReportType("7");
        }else{
            reportTask.setReportType("15");
        }
        reportTask.setPage(currentPage);
        // Every call path runs after onLocationReceived has stored a location: the first call
        // comes from there, and onLoadMore needs a page count that only a fetch can set.
        reportTask.setLocation(lastLocation);
        reportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void openNavigation(int index) {
        // index is the adapter position captured when the row was bound.
        ReportItem item = reports.get(index);
        try {
            // Builds a navigation URI from the item's coordinates; latitude 23.02 and longitude
            // 72.57 give google.navigation:q=23.02,72.57. If no app handles it, startActivity
            // throws and an alert is shown instead.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:q=" + item.getLatitude() + "," + item.getLongitude())));
        } catch (Exception e) {
            e.printStackTrace();
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage("Google Map Application not found");
            alertBuilder.create().show();
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Every update refreshes latLng, but updates are passed on only until a mock location
            // is detected.
            if (!locationHandled) {
                boolean offline = AppUtils.checkMockLocation(DisplayFetchedReportsActivity.this, location);
                // A mock result stops all later handling; otherwise the location is stored and may
                // start the first fetch.
                if (offline) {
                    locationHandled = true;
                } else {
                    onLocationReceived(location);
                }
            }
        }
    }

    private void onLocationReceived(Location location) {
        lastLocation = location;
        latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Later locations are recorded for the next page fetch but do not restart page 1.
        if (fetchStarted) {
            return;
        }
        fetchReports();
        // fetchReports leaves reportTask null when it is offline on the first try, so fetchStarted
        // stays false and the next location update retries.
        fetchStarted = reportTask != null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Without either location permission no updates are requested, so no location arrives and
        // the list is never fetched.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        LocationServices.FusedLocationApi.getLastLocation(apiClient);
        // Updates start as soon as the client connects; onResume restarts them after a pause only
        // if the client is connected.
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Request location updates if a location permission is granted.
     */
    protected void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A resolvable failure launches the Play services resolution screen with request code
        // 9000; otherwise an error dialog for the code is shown.
        if (result.hasResolution()) {
            final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
            try {
                // Start an Activity that tries to resolve the error
                result.startResolutionForResult(this, PLAY_SERVICES_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            showPlayServicesError(result.getErrorCode());
        }
    }

    private void showPlayServicesError(int code) {
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(code, this,
                PLAY_SERVICES_RESOLUTION_REQUEST);
        // getErrorDialog can return null, so show is called only when a dialog was created.
        if (errorDialog != null) {
            errorDialog.show();
        }
    }

    /**
     * Remove location updates while the client is connected.
     */
    protected void stopLocationUpdates() {
        // removeLocationUpdates needs a connected client, and onPause can run before the
        // connection completes.
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here leads to onConnected, which starts location updates; onStop disconnects,
        // so updates last only while the activity is started.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        apiClient.disconnect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the client has not connected yet, onConnected starts the updates instead; later
        // resumes restart what onPause stopped.
        if ((apiClient.isConnected()) && resumeLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int viewId = item.getItemId();
        switch (viewId) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Binds each ReportItem to a row of display_report_layout and asks for the next page when its
     * last row is bound. Its currentPage and pageCount are copies pushed by the activity after
     * each result, and they decide only whether the last row shows the loading footer.
     */
    private class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {
        private int currentPage = 1;
        private int pageCount = 0;
        private Context context;
        private ReportClickListener itemClickListener;
        private LoadMoreListener loadMoreListener;
        private int furthestPosition = 0;

        /**
         * The same list instance as the activity's reports field, so items appended there appear
         * here after a notify.
         */
        List<ReportItem> reports;

        ReportAdapter(Context context, List<ReportItem> reports, ReportClickListener clickListener) {
            this.context = context;
            this.reports = reports;
            this.itemClickListener = clickListener;
        }

        public void setLoadMoreListener(LoadMoreListener listener) {
            this.loadMoreListener = listener;
        }

        @Override
        public ReportViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createReportHolder(viewGroup, viewType);
        }

        class ReportViewHolder extends RecyclerView.ViewHolder {
            TextView unipoleName;
            TextView unipoleNumber;
            TextView agencyName;
            TextView allotmentDate;
            TextView expiryDate;
            TextView reporter;
            TextView wardName;
            LinearLayout loadingItems;
            ImageView directionsButton;
            TextView distanceText;

            public ReportViewHolder(View v) {
                super(v);
                unipoleName = (TextView) v.findViewById(R.id.tvUnipoleValue);
                unipoleNumber = (TextView) v.findViewById(R.id.tvUnipoleNumberValue);
                agencyName = (TextView) v.findViewById(R.id.tvAgencyNameValue);
                allotmentDate = (TextView) v.findViewById(R.id.tvDateofAllotmentValue);
                expiryDate = (TextView) v.findViewById(R.id.tvDateofExpiryValue);
                reporter = (TextView) v.findViewById(R.id.tvReporterValue);
                wardName = (TextView) v.findViewById(R.id.tvWardNameValue);
                loadingItems = (LinearLayout) v.findViewById(R.id.loadingItems);
                directionsButton = (ImageView) v.findViewById(R.id.ivDirections);
                distanceText = (TextView) v.findViewById(R.id.tvDistance);
            }
        }

        public ReportViewHolder createReportHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.display_report_layout, viewGroup, false);
            ReportViewHolder holder = new ReportViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ReportViewHolder holder, int position) {
            bindReport(holder, position);
        }

        public void bindReport(ReportViewHolder holder, final int position) {
            boolean showLoading = false;
            // Binding the last row, for example position 19 of 20 items, calls onLoadMore; the
            // activity decides whether another page exists.
            int lastItemPosition = reports.size() - 1;
            // LoadMore
            if (loadMoreListener != null && position == lastItemPosition) {
                loadMoreListener.onLoadMore();
            }
            furthestPosition = Math.max(furthestPosition, position);

            if (reports != null) {

                holder.unipoleName.setText(reports.get(position).getDetails().getUnipoleName());
                holder.unipoleNumber.setText(reports.get(position).getDetails().getUnipoleNumber());
                holder.agencyName.setText(reports.get(position).getDetails().getAgencyName());
                holder.allotmentDate.setText(reports.get(position).getDetails().getAllotmentDate());
                holder.expiryDate.setText(reports.get(position).getDetails().getExpiryDate());
                holder.reporter.setText(reports.get(position).getReporter().getName());
                holder.wardName.setText(reports.get(position).getWardName());
                // The distance and the directions button are hidden when the distance is null,
                // empty or the literal text "null", so navigation is offered only on rows that
                // have a distance.
                if (reports.get(position).getDistance() == null || reports.get(position).getDistance().equals("null") || reports.get(position).getDistance().isEmpty()) {
                    holder.distanceText.setVisibility(View.GONE);
                    holder.directionsButton.setVisibility(View.GONE);
                } else {
                    // Shown with two decimals followed by the unit string; for example "1.23456"
                    // becomes "1.23" plus the unit.
                    Float distance = Float.valueOf(reports.get(position).getDistance());
                    holder.distanceText.setVisibility(View.VISIBLE);
                    holder.directionsButton.setVisibility(View.VISIBLE);
                    holder.distanceText.setText(String.format("%.2f", distance) + " " + UMApp.getInstance().getString(R.string.distance_metric));
                }
                // When the unipole name is null, the name set above is replaced with the details'
                // getName value.
                if(reports.get(position).getDetails().getUnipoleName()!=null){
                    holder.unipoleName.setText(reports.get(position).getDetails().getUnipoleName());
                }else{
                    holder.unipoleName.setText(reports.get(position).getDetails().getName());
                }
                // The loading footer appears only on the last row, and only while the adapter's
                // copy of the paging state says pages remain.
                if ((position == lastItemPosition) && hasMorePages()) {
                    showLoading = true;
                }

                holder.loadingItems.setVisibility(showLoading ? View.VISIBLE : View.GONE);

                //set listener
                holder.directionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null)
                            itemClickListener.openNavigation(position);
                    }
                });

                // Both listeners pass the position captured at bind time to the activity's
                // openNavigation.
                holder.distanceText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null)
                            itemClickListener.openNavigation(position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return reports.size();
        }

        private boolean hasMorePages() {
            Logger.debug("lastPage " + currentPage + " pageCount " + pageCount);
            // For example, currentPage 2 and pageCount 3 give true; pageCount 0, before any
            // successful result, gives false.
            return (pageCount != 0) && (currentPage < pageCount);
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }
    }

    /**
     * Set only in parking mode; it stays null otherwise.
     */
    ParkingReportAdapter parkingAdapter;

    /**
     * Same paging and load-more behavior as ReportAdapter, but binds the parking fields into
     * display_parking_report_layout and has no distance text, so only the directions button opens
     * navigation.
     */
    private class ParkingReportAdapter extends RecyclerView.Adapter<ParkingReportAdapter.ParkingViewHolder> {
        private int currentPage = 1;
        private int pageCount = 0;
        private Context context;
        private ReportClickListener itemClickListener;
        private LoadMoreListener loadMoreListener;
        private int furthestPosition = 0;

        List<ReportItem> reports;

        ParkingReportAdapter(Context context, List<ReportItem> reports, ReportClickListener clickListener) {
            this.context = context;
            this.reports = reports;
            this.itemClickListener = clickListener;
        }

        public void setLoadMoreListener(LoadMoreListener listener) {
            this.loadMoreListener = listener;
        }

        @Override
        public ParkingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createParkingHolder(viewGroup, viewType);
        }

        class ParkingViewHolder extends RecyclerView.ViewHolder {
            TextView parkingName;
            TextView contractorName;
            TextView monthlyFee;
            TextView startDate;
            TextView endDate;
            TextView twoWheelCapacity;
            TextView fourWheelCapacity;
            LinearLayout loadingItems;
            ImageView directionsButton;
            TextView busCapacity;

            public ParkingViewHolder(View v) {
                super(v);
                parkingName = (TextView) v.findViewById(R.id.tvParkingNameValue);
                contractorName = (TextView) v.findViewById(R.id.tvContractorNameValue);
                monthlyFee = (TextView) v.findViewById(R.id.tvMonthlyFeeValue);
                startDate = (TextView) v.findViewById(R.id.tvStartDateValue);
                endDate = (TextView) v.findViewById(R.id.tvEndDateValue);
                twoWheelCapacity = (TextView) v.findViewById(R.id.tvTwoWheelCapacityValue);
                fourWheelCapacity = (TextView) v.findViewById(R.id.tvFourWheelCapacityValue);
                loadingItems = (LinearLayout) v.findViewById(R.id.loadingItems);
                directionsButton = (ImageView) v.findViewById(R.id.ivDirections);
                busCapacity = (TextView) v.findViewById(R.id.tvBusCapacityValue);
            }
        }

        public ParkingViewHolder createParkingHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.display_parking_report_layout, viewGroup, false);
            ParkingViewHolder holder = new ParkingViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ParkingViewHolder holder, int position) {
            bindParkingReport(holder, position);
        }

        public void bindParkingReport(ParkingViewHolder holder, final int position) {
            boolean showLoading = false;
            int lastItemPosition = reports.size() - 1;
            // LoadMore
            if (loadMoreListener != null && position == lastItemPosition) {
                loadMoreListener.onLoadMore();
            }
            furthestPosition = Math.max(furthestPosition, position);

            if (reports != null) {

                holder.parkingName.setText(reports.get(position).getDetails().getParkingName());
                holder.contractorName.setText(reports.get(position).getDetails().getContractorName());
                holder.monthlyFee.setText(reports.get(position).getDetails().getMonthlyFee());
                holder.startDate.setText(reports.get(position).getDetails().getStartDate());
                holder.endDate.setText(reports.get(position).getDetails().getEndDate());
                holder.fourWheelCapacity.setText(reports.get(position).getDetails().getFourWheelCapacity());
                holder.twoWheelCapacity.setText(reports.get(position).getDetails().getTwoWheelCapacity());
                holder.busCapacity.setText(reports.get(position).getDetails().getBusCapacity());
                // The footer follows the same rule as in ReportAdapter: last row only, while more
                // pages remain.
                if ((position == lastItemPosition) && hasMorePages()) {
                    showLoading = true;
                }

                holder.loadingItems.setVisibility(showLoading ? View.VISIBLE : View.GONE);

                //set listener
                holder.directionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null)
                            itemClickListener.openNavigation(position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return reports.size();
        }

        private boolean hasMorePages() {
            Logger.debug("lastPage " + currentPage + " pageCount " + pageCount);
            // No footer is shown until a successful response has set a non-zero page count.
            return (pageCount != 0) && (currentPage < pageCount);
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }
    }
}
