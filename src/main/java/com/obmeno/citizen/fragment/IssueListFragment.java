/*
 * Shows a paged, pull-to-refresh list of issues fetched by a background task, and keeps comment
 * and notification counts on the shown items in step with local broadcasts. The host sets status,
 * location, radius and search mode through setters. searchIssue turns these, plus the app-wide
 * SearchFilter, into a task request, and the result callback fills the shared issues list that the
 * adapter displays and the host listener receives. The first load waits until the view exists and
 * the page is visible, in whichever order those happen. Scrolling to the end requests the next
 * page, while a refresh or applyFilter goes back to page 1.
 */
package com.obmeno.citizen.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.IssueAdapter;
import com.obmeno.citizen.adapter.LoadMoreListener;
import com.obmeno.citizen.activity.ComplaintDetailActivity;
import com.obmeno.citizen.activity.StartActivity;
import com.obmeno.citizen.model.Comment2;
import com.obmeno.citizen.model.Issue2;
import com.obmeno.citizen.model.IssueListResponse;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.task.IssueListTask2;
import com.obmeno.citizen.model.Category;
import com.obmeno.citizen.model.SearchFilter;
import com.obmeno.citizen.model.SubCategory;
import com.obmeno.citizen.model.Ward;
import com.obmeno.citizen.model.Zone;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;
import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IssueListFragment extends Fragment {

    /**
     * Set from getActivity in onCreateView, so it is null until the view is created; the adapter,
     * tasks, dialogs and isOffline all rely on it.
     */
    private Context activity;
    /**
     * Assigned only when the fragment attaches to an Activity; most calls through it check for
     * null first.
     */
    private IssueListFragment.IssueListListener listener;
    private ListView listView;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The adapter and the host listener hold this same list, so it is cleared and appended in
     * place and never replaced.
     */
    private List<Issue2> issues = new ArrayList<>();
    private IssueAdapter adapter;
    /**
     * Pages are 1-based; a totalPages of 0 means no response has arrived yet, which keeps
     * load-more from firing.
     */
    private int page = 1;
    private int totalPages = 0;
    /**
     * A value of 0 sends no status filter; otherwise it is sent as the only status id and is
     * echoed back to the listener with each result.
     */
    private int statusCode = 0;
    /**
     * Locale.US keeps the request dates in ASCII digits whatever the device locale is.
     */
    private DateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * dataLoaded, visibleToUser and viewCreated together decide when the first load runs;
     * nearbyOnly is set by the host.
     */
    private boolean dataLoaded = false, visibleToUser = false, viewCreated = false, nearbyOnly = false;

    private LatLng location;
    /**
     * An empty searchType builds a filter listing and "search" builds a keyword search; any other
     * value sends only the page number.
     */
    private String searchType = "", keyword, searchTag;
    private double searchRadius;
    /**
     * -1 means no item is waiting to be opened after login.
     */
    private int selectedPosition = -1;

    /**
     * Opens the issue remembered when a logged-out user tapped it; selectedPosition is not cleared
     * and indexes the current list, so that list must still hold the item at that position.
     */
    public void openSelectedIssue() {
        if (selectedPosition != -1) {
            adapter.notifyDataSetChanged();
            Intent intent = new Intent(activity, ComplaintDetailActivity.class);
            intent.putExtra("extra.issue.id", issues.get(selectedPosition).getId());
            intent.putExtra("extra.issue.status.code", issues.get(selectedPosition).getStatusCode());
            intent.putExtra("extra.user.id", issues.get(selectedPosition).getUser().getId());
            startActivity(intent);
        }
    }

    /**
     * Implemented by the host Activity, which gets each result with the status it was filtered by,
     * load failures, and taps that need a login.
     */
    public interface IssueListListener {
        void onIssuesLoaded(List<Issue2> issueList, int statusCode);
        void onLoadFailed();
        void onLoginRequired();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A non-Activity context leaves listener null, while an Activity that does not implement
        // the interface fails here straight away.
        if (context instanceof Activity) {
            try {
                listener = (IssueListFragment.IssueListListener) (Activity) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(((Activity) context).toString()
                        + " must implement OnHeadlineSelectedListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_issue_list, container, false);

        // Must be set before initViews, because the adapter and the first searchIssue use it.
        activity = getActivity();
        // Set before initViews so that its first-load check can pass.
        viewCreated = true;
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Balances the registrations made in initViews.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeReceiver);
        super.onDestroy();
    }

    void initViews(View v) {
        listView = (ListView) v.findViewById(R.id.lvIssue);

        adapter = new IssueAdapter(activity, issues);
        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For example, with 3 total pages, page 2 moves to 3 and loads it, while page 3
                // does nothing.
                if (totalPages > 0 && page < totalPages) {
                    page = page + 1;
                    searchIssue();
                }
            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Logged-out taps are deferred: the position is stored and the host is asked to
                // log the user in.
                if (UMApp.getInstance().getPrefs().isLoggedIn()) {
                    Intent intent = new Intent(activity, ComplaintDetailActivity.class);
                    intent.putExtra("extra.issue.id", issues.get(position).getId());
                    intent.putExtra("extra.issue.status.code", issues.get(position).getStatusCode());
                    intent.putExtra("extra.user.id", issues.get(position).getUser().getId());
                    startActivity(intent);
                } else {
                    selectedPosition = position;
                    listener.onLoginRequired();
                }
            }
        });

        emptyView = (TextView) v.findViewById(R.id.tvNoIssues);
        emptyView.setVisibility(View.GONE);

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.refreshColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isOffline shows its own dialog, so the spinner only needs stopping here.
                if (isOffline()) {
                    refreshLayout.setRefreshing(false);
                } else {
                    // A refresh reloads from page 1, and the result handler then replaces the list
                    // instead of appending to it.
                    resetPaging();
                    searchIssue();
                }
            }
        });

        Logger.log("initControls isVisibleToUser " + visibleToUser + " statusCode " + statusCode + " isDataLoaded " + dataLoaded + " isViewCreated " + viewCreated);

        // The same check appears in setUserVisibleHint, so the first load starts in whichever of
        // the two runs last; if data is already loaded, it is handed to the host again instead.
        if (visibleToUser && !dataLoaded && viewCreated) {
            searchIssue();
        } else if (visibleToUser && dataLoaded && listener != null) {
            listener.onIssuesLoaded(issues, statusCode);
        }

        // A view made again for the same fragment registers the receiver once more, so the earlier
        // registration goes first.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeReceiver);
        // One receiver serves all three actions, and onReceive tells them apart by the intent
        // action.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeReceiver,
                new IntentFilter("comment_added")
        );

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeReceiver,
                new IntentFilter("comment_deleted")
        );

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeReceiver,
                new IntentFilter("notification_deleted")
        );
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Stored so that initViews can repeat this check if the view is created after the page
        // became visible.
        visibleToUser = isVisibleToUser;

        Logger.log("setUserVisibleHint isVisibleToUser " + isVisibleToUser + " statusCode " + statusCode + " isDataLoaded " + dataLoaded + " isViewCreated " + viewCreated);

        if (issues != null) {
            Logger.log("setUserVisibleHint statusCode " + statusCode + "List Size " + issues.size());
        }

        // This only triggers a load when the view already exists; otherwise initViews does it
        // later.
        if (isVisibleToUser && !dataLoaded && viewCreated) {
            searchIssue();
        } else if (isVisibleToUser && dataLoaded && listener != null) {
            listener.onIssuesLoaded(issues, statusCode);
        }
    }

    /**
     * Called after the host changes the shared filter or the setters; it restarts at page 1.
     */
    public void applyFilter() {
        Logger.log("applyFilter");
        resetPaging();
        searchIssue();
    }

    void searchIssue() {

        Logger.log("searchIssue statusCode " + statusCode);

        final IssueListTask2 task = new IssueListTask2(activity, getString(R.string.progress_issue_list), false, null);

        if (isOffline()) {
            // This undoes the increment made by load-more, so the same page is requested again
            // next time; for example, page 3 requested while offline falls back to 2.
            if (page > 1)
                page--;
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }

        // The full-screen spinner is shown only for first-page loads. It is posted to the view's
        // message queue instead of being set directly.
        if (page == 1) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }

        task.setPage(page);

        if (TextUtils.isEmpty(searchType)) {
            final SearchFilter filter = UMApp.getInstance().getSearchFilter();

            if (statusCode != 0) {
                List<Integer> statusIds = new ArrayList<>();
                statusIds.add(statusCode);
                task.setStatusIds(statusIds);
            }
            if (nearbyOnly) {
                // A location counts only when it is non-null, both coordinates are non-zero and
                // the radius is non-zero; it then becomes a nearby filter with that radius.
                if (location != null && location.latitude != 0 && location.longitude != 0 && searchRadius != 0) {
                    task.setLocation(location);
                    task.setFilterType("nearby");
                    task.setRadius(searchRadius);
                } else {
                    // Without a usable location, a filter sort type of 2 asks for distance order
                    // with whatever location is held, which may be null; any other sort type asks
                    // for newest first.
                    if (filter.getSortType() == 2) {
                        task.setSortBy("distance");
                        task.setLocation(location);
                    } else {
                        task.setSortBy("recent");
                    }
                }
            } else {
                // Builds the same location and sort parameters as the nearbyOnly branch above.
                if (location != null && location.latitude != 0 && location.longitude != 0 && searchRadius != 0) {
                    task.setLocation(location);
                    task.setFilterType("nearby");
                    task.setRadius(searchRadius);
                } else {
                    if (filter.getSortType() == 2) {
                        task.setSortBy("distance");
                        task.setLocation(location);
                    } else {
                        task.setSortBy("recent");
                    }
                }
            }

            if (location != null)
                Logger.log("Fragment Latlng " + location.latitude + " " + location.longitude);
            else
                Logger.log("Fragment Latlng null");
            task.setStatus("1");

            // Default to the last seven days when no date range is set
            if (filter.getDateStart() == null || filter.getDateEnd() == null) {
                // The seven-day default is written back into the shared filter, so later loads and
                // other screens see the same range.
                Calendar cal = Calendar.getInstance();
                filter.setDateEnd(cal.getTime());
                cal.add(Calendar.DATE, -7);
                filter.setDateStart(cal.getTime());
            }
            final Date dateStart, dateEnd;

            // Reversed bounds are swapped, so dateFrom is never after dateTo.
            if (filter.getDateStart().after(filter.getDateEnd())) {
                dateStart = filter.getDateEnd();
                dateEnd = filter.getDateStart();
            } else {
                dateStart = filter.getDateStart();
                dateEnd = filter.getDateEnd();
            }

            task.setDateFrom(dateFormat.format(dateStart));
            task.setDateTo(dateFormat.format(dateEnd));


            // Category and subcategory ids are sent as two separate lists, but only when the
            // filter marks categories as chosen.
            if (filter.isCategoryFiltered()) {
                List<Integer> ids = new ArrayList<>();
                for (Category category : filter.getCategories()) {
                    ids.add(category.getCategoryId());
                }

                List<Integer> subCatIds = new ArrayList<>();
                for (SubCategory subCategory : filter.getSubCategories()) {
                    subCatIds.add(subCategory.getSubCategoryId());
                }

                task.setCategoryIds(ids);
                task.setSubCategoryIds(subCatIds);
            }

            if (filter.isZoneFiltered()) {
                // Zone ids and ward ids go into one list, with zones first.
                List<String> zoneIds = new ArrayList<>();
                for (Zone zone : filter.getZones()) {
                    zoneIds.add(zone.getZoneId());
                }
                for (Ward ward : filter.getWards()) {
                    zoneIds.add(ward.getWardId());
                }

                task.setZoneIds(zoneIds);
            }

        } else if (searchType.equals("search")) {
            // A keyword search ignores the shared filter, location and status code, and always
            // sorts by newest first.
            task.setSortBy("recent");
            task.setStatus("1");
            task.setKeyword(keyword);
            task.setSearchTag(searchTag);
        }

        task.setResultListener(new TaskCallbacks.ResultListener() {

            @Override
            public void onResult(boolean success, boolean resetSession) {
                // The spinner stops on both success and failure.
                refreshLayout.setRefreshing(false);

                final IssueListResponse response = task.getResponse();

                if (success) {
                    totalPages = response.getTotalPages();
                    task.getPage();

                    for (Issue2 data : response.getIssues()) {
                        // createdAt is in seconds; multiplying by 1000L makes the product a long,
                        // because a value such as 1,600,000,000 times 1000 would overflow an int.
                        int dateTime = data.getCreatedAt();
                        String format = UMApp.getInstance().formatDate(new Date(dateTime * 1000L), true);
                        // formatDate must return the date and time separated by a newline; with no
                        // newline, parts[1] throws.
                        String[] parts = format.split("\n");
                        String date = parts[0];
                        String time = parts[1];
                        data.setDate(date);
                        data.setTime(time);
                    }

                    // Marks the fragment as loaded, so later visibility changes re-deliver this
                    // list instead of fetching again.
                    dataLoaded = true;

                    // The task's own page decides between replacing and appending, because the
                    // page field may have moved on while the task ran.
                    if (task.getPage() == 1) {
                        issues.clear();
                        adapter.notifyDataSetChanged();
                    }
                    issues.addAll(response.getIssues());

                    if (listener != null) {
                        listener.onIssuesLoaded(issues, statusCode);
                    }
                    // The adapter uses the current page and total to decide when to call
                    // onLoadMore.
                    adapter.setCurrentPage(page);
                    adapter.setPageCount(totalPages);
                    adapter.notifyDataSetChanged();

                    // The empty view appears only when the combined list is empty, not when a
                    // later page adds nothing.
                    if (issues.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        if ("Riverton".equals("Lakeside")) {
                            emptyView.setText(R.string.please_select_date_from_filter);
                        }

                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // Failures that carry a status from the server are handled by status code; all
                    // others get a generic message.
                    if (response != null && response.getStatus() != null) {
                        // Status 104 carries a URL that is opened in the browser
                        if (response.getStatus().getCode() == 104) {
                            String worldPopulation = response.getStatus().getMessage();

                            String url = "http://";
                            if(worldPopulation.startsWith("http://") || worldPopulation.startsWith("https://")){
                                url = worldPopulation;
                            }else{
                                url += worldPopulation;
                            }
                            Intent myAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(myAppIntent);
                        } else if (response.getStatus().getCode() == 302) {
                            // Status 302 logs the user out and returns to the start screen
                            final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
                            // The dialog cannot be dismissed without pressing OK, which is the
                            // only path to the logout.
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setMessage(task.getResponse().getStatus().getMessage())
                                    .setPositiveButton(getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // The logged-out state is saved before StartActivity
                                                    // opens, so the next launch does not treat the user
                                                    // as logged in.
                                                    UMApp.getInstance().getPrefs().setLoggedIn(false);

                                                    Intent intent = new Intent(activity, StartActivity.class);
                                                    // CLEAR_TOP with NEW_TASK, together with finishing
                                                    // the host, leaves the start screen on top.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                    getActivity().finish();
                                                }
                                            });
                            alertDialogBuilder.create().show();
                        } else {
                            final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setMessage(response.getStatus().getMessage())
                                    .setPositiveButton(getString(R.string.ok), null);
                            alertDialogBuilder.create().show();
                        }
                    } else {
                        // When the fragment has been detached, this returns early, before both the
                        // dialog and onLoadFailed.
                        if (getActivity() == null) {
                            return;
                        }
                        final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage(getString(R.string.error_unknown))
                                .setPositiveButton(getString(R.string.ok), null);
                        alertDialogBuilder.create().show();
                    }

                    // Runs after every failure dialog, letting the host react once per failed
                    // request.
                    if (listener != null) {
                        listener.onLoadFailed();
                    }
                }
            }
        });

        // The thread-pool executor lets this task run beside other AsyncTasks instead of queuing
        // behind them; the task takes no parameters.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    private void resetPaging() {
        // totalPages goes back to 0 so that load-more stays blocked until the new first page
        // arrives.
        page = 1;
        totalPages = 0;
    }

    protected boolean isOffline() {
        // Returns whatever showNoInternetDialog returns, and callers treat true as offline; the
        // context must be an Activity, so this must not be called before onCreateView.
        return AppUtils.showNoInternetDialog((Activity) activity);
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * None of these setters reloads anything; they apply from the next searchIssue, for example
     * through applyFilter.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setNearbyOnly(boolean nearbyOnly) {
        this.nearbyOnly = nearbyOnly;
    }

    public void setSearchRadius(double searchRadius) {
        this.searchRadius = searchRadius;
    }

    public void setSearchTag(String searchTag) {
        this.searchTag = searchTag;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    /**
     * Patches items already in the list in place and redraws, so changes made on the detail screen
     * show without a reload.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared ignoring case, and each branch updates only the first issue
            // whose id matches the issue_id extra.
            if (intent.getAction().equalsIgnoreCase("comment_added")) {

                String issueID = intent.getStringExtra("issue_id");

                if (issues != null && issues.size() > 0) {
                    for (Issue2 issue : issues) {
                        if (issue.getId().equals(issueID)) {

                            // The parcelable comment_detail extra holds the new comment that is
                            // added to the issue.
                            Comment2 comment = intent.getParcelableExtra("comment_detail");

                            if (issue.getComments() == null) {
                                issue.setComments(new ArrayList<Comment2>());
                            }
                            // The comment is inserted at index 0, so the newest comment comes
                            // first, and the count rises by one to match.
                            issue.getComments().add(0, comment);

                            issue.setCommentsCount(issue.getCommentsCount() + 1);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } else if (intent.getAction().equalsIgnoreCase("comment_deleted")) {
                String issueID = intent.getStringExtra("issue_id");

                if (issues != null && issues.size() > 0) {
                    for (Issue2 issue : issues) {
                        if (issue.getId().equals(issueID)) {
                            // The count is decremented by one with no lower bound.
                            issue.setCommentsCount(issue.getCommentsCount() - 1);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }

            } else if (intent.getAction().equalsIgnoreCase("notification_deleted")) {
                String issueID = intent.getStringExtra("issue_id");

                if (issues != null && issues.size() > 0) {
                    for (Issue2 issue : issues) {
                        if (issue.getId().equals(issueID)) {
                            // The notification count is adjusted the same way as the comment
                            // count, down by one with no lower bound.
                            issue.setNotificationsCount(issue.getNotificationsCount() - 1);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    };

}
