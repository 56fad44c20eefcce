/*
 * Shows elected members grouped by zone, loaded page by page, with zone and ward filtering, text
 * search and pull-to-refresh. loadIssues starts a MembersLoadTask with the current page, the
 * selected zone and ward ids and any search query. Its result listener appends each page to items
 * and starts RefreshIssueListTask, which groups items into groupTitles and groupedItems and binds
 * them to an IssueExpandableAdapter in showResults. Paging state lives in the shared
 * AppPreferences and filter state in UMApp's SearchFilter. clearLists resets both the lists and
 * the paging before each fresh load.
 */
package com.obmeno.citizen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenchtose.tooltip.Tooltip;
import com.fenchtose.tooltip.TooltipAnimation;
import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.IssueExpandableAdapter;
import com.obmeno.citizen.model.Councillor;
import com.obmeno.citizen.model.PreselectedWard;
import com.obmeno.citizen.task.MembersLoadTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.model.SearchFilter;
import com.obmeno.citizen.model.Ward;
import com.obmeno.citizen.model.Zone;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.utils.NetworkUtils;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListViewNew;
import com.handmark.pulltorefresh.library.h;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewElectedMembersActivity extends AppCompatActivity {

    private Menu menu;

    private MenuItem searchMenuItem;

    private String searchQuery;

    private SearchView searchView;

    /**
     * The most recent member task. The result listener in loadIssues reads the response through
     * this field, not through the task that invoked it, and other callers cancel it before
     * starting a new one.
     */
    private MembersLoadTask issuesTask;

    private ViewGroup root;

    private TextView actionBarTitle;

    /**
     * Pixel sizes and the tooltip colour, resolved once in bindViews and read when the zone-filter
     * hint tooltip is built.
     */
    private int tooltipWidth, primaryColor, tooltipPadding, smallTipSize, regularTipSize, tipRadius;

    private ImageView arrowView;

    private FrameLayout issuesContainer;

    private LinearLayout zoneSortLayout;

    private TypefaceTextView zoneNameView;

    private PullToRefreshExpandableListViewNew issuesList;

    private IssueExpandableAdapter adapter;

    private LinearLayout noIssuesLayout;

    private TypefaceTextView noIssuesText;

    private TypefaceTextView showAllIssuesText;

    private ProgressBar progressBar;

    private ProgressDialog progressDialog;

    private String type;

    /**
     * Key of the intent extra holding type; a non-null type makes showResults pass true as the
     * adapter's report flag.
     */
    public final String extraTypeKey = "extra.type";

    @SuppressLint ("SimpleDateFormat")
    final private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");

    /**
     * Set true in loadIssues only when some, but not all, zone and ward ids are selected; cleared
     * by a reset or a show-all label.
     */
    private boolean filtered = false;

    /**
     * Guards the first-load path in onResume so it runs once. While it is false,
     * RefreshIssueListTask.onPreExecute clears the lists before taking its snapshot.
     */
    private boolean loaded = false;

    private int zonePosition = 0;

    private int wardPosition = 0;

    /**
     * Totals of all Zone and Ward rows, read in restoreFilterState; loadIssues compares their sum
     * with the number of selected ids to decide whether the filter means everything.
     */
    private int zoneCount = 0;

    private int wardCount = 0;

    private int selectedZoneCount = 0;

    /**
     * Number of selected wards: counted in restoreFilterState and overwritten from the filter
     * screen's result. It chooses between the single-ward and the count label.
     */
    private int selectedWardCount = 0;

    private boolean isReport = false;

    /**
     * Ward passed in the data extra; when present, onCreate rewrites the saved filter to it
     * instead of starting the initial grouping task.
     */
    private PreselectedWard preselection;

    private boolean refreshEnabled = true;

    /**
     * Text shown in zoneNameView; updateZoneLabel sets it to null when all zones are shown.
     */
    private String wardLabel;

    /**
     * Distinct zone names in first-seen order; the index of a title is the key of its members in
     * groupedItems.
     */
    private List<String> groupTitles = new ArrayList<>();

    /**
     * Despite its name, this holds member ids. groupItems clears it for each zone so that it can
     * mark the first occurrence of each member.
     */
    private List<String> addedGroupTitles = new ArrayList<>();

    /**
     * Maps a group index, as a string, to that zone's members. For example "0" holds the members
     * whose zone matches groupTitles.get(0).
     */
    private HashMap<String, List<Councillor>> groupedItems = new HashMap<>();

    /**
     * All members loaded so far across pages; each successful page is appended here before
     * regrouping.
     */
    private List<Councillor> items = new ArrayList<>();

    private int loadedCount = 0;

    private String title = "";

    private List<Councillor> pendingItems = new ArrayList<>();

    /**
     * Count of member tasks started but not yet answered; the progress dialog is dismissed only
     * once it drops to zero or below.
     */
    private int pendingRequests = 0;

    /**
     * Either the show_all_zones string or the selected zones' names joined with semicolons;
     * updateZoneLabel compares it with show_all_zones.
     */
    private String zoneFilterLabel = "";

    /**
     * Makes the zone-filter hint tooltip appear only after the first showResults of this activity
     * instance.
     */
    private boolean showHint = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_elected_members);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("extra.is.report")) {
                isReport = extras.getBoolean("extra.is.report");
            }
            if (extras.containsKey(extraTypeKey)) {
                type = extras.getString(extraTypeKey);
            }
            if (extras.containsKey("title")) {
                title = extras.getString("title");
            }
            if (extras.containsKey("data")) {
                preselection = (PreselectedWard) extras.getSerializable("data");
            }
        }
        // The returned value is ignored here; only the call itself matters.
        isOnline();
        checkPlayServices(ViewElectedMembersActivity.this);
        bindViews();
        updateLastUpdatedLabel();
        // The search filter is preloaded before restoreFilterState, which reads it through UMApp.
        UMApp.getInstance().preloadSearchFilter();
        filtered = false;
        // SQL failures are only printed, so the activity still opens with whatever label state was
        // reached.
        try {
            restoreFilterState();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // With a preselected ward, the saved filter is rewritten and a refresh is requested.
        // Otherwise a grouping task runs, and it finds items still empty at this point.
        if (preselection != null) {
            try {
                applyPreselection();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            // Before API 11 execute is the only option. From API 11, the thread pool executor is
            // chosen so the task does not queue behind other AsyncTasks on the default serial
            // executor.
            if (Build.VERSION.SDK_INT < 11) {
                new RefreshIssueListTask().execute();
            } else {
                new RefreshIssueListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Rewrites the stored filtered flag of every zone and ward so that only the preselected ward
     * stays selected, reloads the in-memory filter and requests a refresh. Map keys are 1-based
     * zone positions as strings: zones [A, B] give "1" → wards of A and "2" → wards of B. The key
     * "0" is mapped to null and never read by the loop below.
     */
    private void applyPreselection() throws SQLException {
        Map<String, List<Ward>> zoneWardMap = new HashMap<>();
        List<Zone> zones = UMApp.getInstance().getDbHelper().getAll(Zone.class);
        for (int i = 1; i < zones.size() + 1; i++) {
            zones.get(i - 1).setFiltered(false);
            // A zone's wards are the Ward rows whose parent_id equals that zone's id.
            List<Ward> wardsList = UMApp.getInstance().getDbHelper().getDao(Ward.class).queryBuilder().where().eq("parent_id",
                    zones.get(i - 1).getZoneId()).query();
            zoneWardMap.put(String.valueOf(i), wardsList);
        }
        zoneWardMap.put(String.valueOf(0), null);
        for (int i = 1; i < zones.size() + 1; i++) {
            List<Ward> wards = zoneWardMap.get(String.valueOf(i));
            if (wards != null && wards.size() > 0) {
                for (int j = 0; j < wards.size(); j++) {
                    // A ward is flagged only when both its zone id and its ward id match the
                    // preselection, ignoring case. Every other ward is unflagged, and each ward is
                    // saved.
                    if (zones.get(i - 1).getZoneId().equalsIgnoreCase(preselection.getZoneId())) {
                        if (wards.get(j).getWardId().equalsIgnoreCase(preselection.getWardId())) {
                            wards.get(j).setFiltered(true);
                        } else {
                            wards.get(j).setFiltered(false);
                        }
                    } else {
                        wards.get(j).setFiltered(false);
                    }
                    UMApp.getInstance().getDbHelper().save(wards.get(j));
                }
                // The zone itself is flagged only when it is the preselected zone and has exactly
                // one ward. A zone with [W1] and W1 preselected flags both the zone and W1, while
                // a zone with [W1, W2] flags only W1.
                if (wards.size() == 1) {
                    if (zones.get(i - 1).getZoneId().equalsIgnoreCase(preselection.getZoneId())) {
                        zones.get(i - 1).setFiltered(true);
                    }
                }
            }
            // Every zone is saved, including zones without wards, so their earlier filtered flag
            // is cleared.
            UMApp.getInstance().getDbHelper().save(zones.get(i - 1));
        }
        zoneSortLayout.setVisibility(View.VISIBLE);
        // The in-memory filter is reloaded from the rows just saved, so the next loadIssues sends
        // only the preselected ward.
        UMApp.getInstance().getSearchFilter().loadWards();
        UMApp.getInstance().getSearchFilter().loadZones();
        // This label is set directly, not through updateZoneLabel, so zoneFilterLabel keeps
        // whatever restoreFilterState produced.
        wardLabel = "Your Ward" + ": " + preselection.getWardName();
        zoneNameView.setText(wardLabel);
        issuesList.setRefreshingLabel("Loading...");
        issuesList.setRefreshing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run before any method that touches issuesList or the other views; onCreate calls it
     * ahead of updateLastUpdatedLabel.
     */
    private void bindViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        actionBarTitle.setText(title);
        root = (ViewGroup) findViewById(R.id.root);
        arrowView = (ImageView) findViewById(R.id.ivArrow);
        issuesContainer = (FrameLayout) findViewById(R.id.issuesContainer);
        zoneSortLayout = (LinearLayout) findViewById(R.id.llZoneIssueSort);
        zoneNameView = (TypefaceTextView) findViewById(R.id.tvZoneName);
        issuesList = (PullToRefreshExpandableListViewNew) findViewById(R.id.elvIssues);
        progressBar = (ProgressBar) findViewById(R.id.issuesProgressBar);
        noIssuesLayout = (LinearLayout) findViewById(R.id.lNoIssues);
        noIssuesText = (TypefaceTextView) findViewById(R.id.tvNoIssues);
        showAllIssuesText = (TypefaceTextView) findViewById(R.id.tvShowAllIssues);
        // The branch depends on what isOnline returns. On true, only the animation ends. On false,
        // the lists are emptied, the adapter is dropped, any running task is cancelled, and page 1
        // is loaded, because clearLists has reset the page.
        issuesList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                noIssuesLayout.setVisibility(View.GONE);
                if (isOnline()) {
                    // Nothing to load: just end the pull-to-refresh animation
                    scheduleRefreshComplete();
                } else {
                    clearLists();
                    if (adapter != null) {
                        adapter.setData(groupTitles, groupedItems);
                        adapter.notifyDataSetChanged();
                    }
                    // With no adapter, the next showResults builds a new one and sets it on the
                    // list again.
                    adapter = null;
                    if (issuesTask != null && issuesTask.getStatus() == AsyncTask.Status.RUNNING) {
                        issuesTask.cancel(true);
                    }
                    loadIssues();
                }
            }
        });
        Resources resources = getResources();
        tooltipWidth = resources.getDimensionPixelOffset(R.dimen.tooltip_width);
        primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);
        tooltipPadding = resources.getDimensionPixelOffset(R.dimen.tooltip_padding);
        smallTipSize = resources.getDimensionPixelSize(R.dimen.tip_dimen_small);
        regularTipSize = resources.getDimensionPixelSize(R.dimen.tip_dimen_regular);
        tipRadius = resources.getDimensionPixelOffset(R.dimen.tip_radius);
    }

    /**
     * Inflates a TextView, applies the string and the given size, and hands it to showTooltip with
     * primaryColor as the tip colour.
     */
    private void showTooltipText(View anchor, int stringID, int textPosition, boolean animated, int durationInSeconds,
                                 int width, int height) {
        LayoutInflater inflater = getLayoutInflater();
        TextView textView = (TextView) inflater.inflate(R.layout.tooltip_textview, null);
        textView.setText(stringID);
        textView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        showTooltip(anchor, textView, textPosition, animated, durationInSeconds, primaryColor);
    }

    private void showTooltip(View anchor, View tooltip, int textPosition, boolean animated, int durationInSeconds,
                             int arrowColor) {
        // The animated flag goes to autoAdjust, not to the animation. The tip is a square of
        // regularTipSize, and the tooltip is drawn into root.
        new Tooltip.Builder(this)
                .anchor(anchor, textPosition)
                .animate(new TooltipAnimation(durationInSeconds, 500))
                .autoAdjust(animated)
                .content(tooltip)
                .withTip(new Tooltip.Tip(regularTipSize, regularTipSize, arrowColor))
                .into(root)
                .debug(false)
                .show();
    }

    /**
     * The preference stores whole seconds in an int. It is widened with 1000L before multiplying,
     * because 1,000,000,000 seconds times 1000 would overflow an int. A stored zero is formatted
     * as the epoch start.
     */
    private void updateLastUpdatedLabel() {
        String updated = getResources().getString(R.string.last_updated);
        int lastUpdated = UMApp.getInstance().getPrefs().getLastUpdated();
        Date date = new Date(lastUpdated * 1000L);
        String updatedLabel = updated + " " + SimpleDateFormat.getDateTimeInstance().format(date);
        issuesList.setLastUpdatedLabel(updatedLabel);
    }

    private void saveRefreshTime(Date date) {
        // Milliseconds are divided by 1000 and cast to int, dropping the fraction of a second.
        int lastUpdated = (int) (date.getTime() / 1000);
        UMApp.getInstance().getPrefs().setLastUpdated(lastUpdated);
        updateLastUpdatedLabel();
    }

    /**
     * Resets the prefs cache, rebuilds groupTitles from items, then scans all items once per
     * title, using a case-insensitive zone match. Items [a(Z1,id1), b(Z2,id2), c(Z1,id1)] give
     * titles [Z1, Z2], with "0" → [a, c] where only a is first in its group, and "1" → [b] with b
     * first.
     */
    private HashMap<String, List<Councillor>> groupItems(List<Councillor> items) {
        UMApp.getInstance().getPrefs().resetCache();
        HashMap<String, List<Councillor>> retGroupedItems = new HashMap<>();
        // groupTitles is replaced by a new list, so the adapter only sees it through the setData
        // call or the constructor in showResults.
        groupTitles = new ArrayList<>();
        collectGroupTitles(items);

        for (int i = 0; i < groupTitles.size(); i++) {
            String zoneName = groupTitles.get(i);
            List<Councillor> list = new ArrayList<>();
            // Reset for each zone, so a member id can be first in every zone it appears in.
            addedGroupTitles.clear();
            for (int j = 0; j < items.size(); j++) {
                Councillor item = items.get(j);
                String itemZone = item.getZone();
                String itemId = item.getMemberId();
                // The first occurrence of a member within its zone starts a group
                if (!addedGroupTitles.contains(itemId)) {
                    if (zoneName.equalsIgnoreCase(itemZone)) {
                        addedGroupTitles.add(itemId);
                        item.setFirstInGroup(true);
                    }
                }
                if (zoneName.equalsIgnoreCase(itemZone)) {
                    list.add(item);
                }
            }
            if (list.size() > 0) {
                retGroupedItems.put(i + "", list);
            }
        }
        return retGroupedItems;
    }

    /**
     * The firstInGroup flag is cleared on every item so that marks from an earlier grouping don't
     * carry over. Titles keep first-seen order, and exact duplicates are skipped.
     */
    private void collectGroupTitles(List<Councillor> items) {
        for (Councillor item : items) {
            item.setFirstInGroup(false);
            String showForZone = item.getZone();
            if (!groupTitles.contains(showForZone)) {
                groupTitles.add(showForZone);
            }
        }
    }

    @SuppressLint ("NewApi")
    private void loadIssues() {
        issuesTask = new MembersLoadTask(ViewElectedMembersActivity.this);
        int currentPage = UMApp.getInstance().getPrefs().getCurrentPage();
        issuesTask.setPage(currentPage);
        SearchFilter searchFilter = UMApp.getInstance().getSearchFilter();
        List<String> zoneFilter = new ArrayList<>();
        for (Zone zone : searchFilter.getZones()) {
            zoneFilter.add(zone.getZoneId());
        }
        for (Ward ward : searchFilter.getWards()) {
            zoneFilter.add(ward.getWardId());
        }
        if (zoneFilter.size() == (wardCount + zoneCount)) {
            filtered = false;
        } else if (zoneFilter.size() > 0) {
            filtered = true;
            issuesTask.setZoneFilter(zoneFilter);
        }
        // Only a null query is skipped; an empty string is passed on.
        if (searchQuery != null) {
            issuesTask.setSearchQuery(searchQuery);
        }
        TaskCallbacks.ResultListener taskResults = new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean noData) {
                // Decremented before the finishing check, so the count stays balanced even when
                // the activity is closing.
                pendingRequests--;
                if (isFinishing()) {
                    return;
                }
                if (pendingRequests <= 0) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // A failure without any response shows nothing. Otherwise, status 104 opens its
                // message as a web address, and any other status shows an alert with the server
                // message or the fallback error string.
                if (!success) {
                    if (issuesTask.getResponse() != null) {
                        // Status 104 carries a web address to open instead of an error text
                        if (issuesTask.getResponse().getStatusCode() == 104) {
                            String message = issuesTask.getResponse().getMessage();
                            if (!message.startsWith("http://") && !message.startsWith("https://")) {
                                message = "http://" + message;
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message));
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(ViewElectedMembersActivity.this);
                            alert.setCancelable(false);
                            String errorMessage =
                                    issuesTask.getResponse().getMessage() != null
                                            ? issuesTask.getResponse().getMessage()
                                            : getString(R.string.error_fetching_reports);
                            alert.setMessage(errorMessage).setPositiveButton(getString(R.string.ok), null);
                            alert.create().show();
                        }
                    }
                }
                // The pull-to-refresh state and the progress bar end on every outcome once the
                // activity is not finishing.
                issuesList.onRefreshComplete();
                progressBar.setVisibility(View.GONE);
                // On data, the refresh time is saved and the page is appended, then the whole list
                // is regrouped from all loaded items.
                if (success && !noData) {
                    Date date = new Date();
                    saveRefreshTime(date);
                    items.addAll(issuesTask.getResponse().getItems());
                    if (Build.VERSION.SDK_INT < 11) {
                        new RefreshIssueListTask().execute();
                    } else {
                        new RefreshIssueListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    // On failure or an empty page, the page counter steps back so the next
                    // end-of-list event asks for the same page again; page 1 never goes below 1.
                    // For example, an empty page 3 sets the counter to 2.
                    AppPreferences prefs = UMApp.getInstance().getPrefs();
                    int currentPage = prefs.getCurrentPage();
                    if (currentPage > 1) {
                        prefs.setCurrentPage(currentPage - 1);
                    }
                    // The empty state shows only when nothing has been loaded at all, so earlier
                    // pages stay visible.
                    noIssuesLayout.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        };
        issuesTask.setResultListener(taskResults);
        // Incremented before execution, so the listener's decrement cannot run first.
        pendingRequests++;
        if (Build.VERSION.SDK_INT < 11) {
            issuesTask.execute();
        } else {
            issuesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns true only on SUCCESS. For errors the user can resolve, it also shows Play Services'
     * own error dialog.
     */
    public boolean checkPlayServices(Activity activity) {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                GooglePlayServicesUtil.getErrorDialog(status, activity, 9000).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Clears the lists and pushes the now-empty lists to the adapter so old rows disappear. It
     * then shows the filter label while refreshing.
     */
    private void applyFilters() {
        clearLists();
        noIssuesLayout.setVisibility(View.GONE);
        issuesList.setRefreshingLabel("Applying Filters...");
        if (adapter != null) {
            adapter.setData(groupTitles, groupedItems);
            adapter.notifyDataSetChanged();
        }
        issuesList.setRefreshing();
        updateZoneLabel();
    }

    /**
     * Empties the lists in place, keeping the objects the adapter may hold. Paging restarts at
     * page 1 with no known total and nothing loaded, so every caller reloads from the start.
     */
    private void clearLists() {
        pendingItems.clear();
        loadedCount = 0;
        items.clear();
        groupTitles.clear();
        groupedItems.clear();
        AppPreferences prefs = UMApp.getInstance().getPrefs();
        prefs.setCurrentPage(1);
        prefs.setTotalPages(0);
        prefs.setLoadedCount(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_elected_member_list, menu);
        this.menu = menu;
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(ContextCompat.getColor(this, R.color.white));
        searchText.setHintTextColor(ContextCompat.getColor(this, R.color.white_54));
        searchText.setHint("Search");
        searchText.setCursorVisible(true);
        // Sets TextView's private mCursorDrawableRes field by reflection to use the custom cursor;
        // any failure is ignored and the default cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchText, R.drawable.cursor);
        } catch (Exception e) {
        }
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Posted, so the stored query is written into the view after the current expand
                // handling finishes.
                searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        searchView.setQuery(searchQuery, false);
                    }
                });
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // The typed text is kept on close. Returning false leaves the close behaviour to
                // SearchView.
                searchQuery = searchView.getQuery().toString();
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is stored, the view collapsed, and the title shows the query in
                // quotes. The lists are then cleared and a refresh requested, and loadIssues sends
                // searchQuery.
                searchQuery = query;
                searchView.setIconified(true);
                Logger.debug("onQueryTextSubmit " + query);
                searchMenuItem.collapseActionView();
                actionBarTitle.setText("\"" + query + "\"");
                clearLists();
                issuesList.setRefreshing();
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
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

    @Override
    public void onBackPressed() {
        // The first back press with an active search drops the query, reloads and restores the
        // title. A back press with no query, or an empty one, finishes the activity.
        if (searchQuery != null && !searchQuery.isEmpty()) {
            searchQuery = null;
            clearLists();
            issuesList.setRefreshing();
            actionBarTitle.setText(title);
        } else {
            finish();
        }
    }

    public void selectZone(View view) {
        Intent intent;
        intent = new Intent(this, ElectedFilterZoneActivity.class);
        // Request code 60 is the one onActivityResult reads the zone and ward selection from.
        startActivityForResult(intent, 60);
    }

    /**
     * Clears the lists and saves the current SearchFilter before requesting a refresh. A save
     * failure is logged and rethrown unchecked.
     */
    public void filterDoneClick(View view) {
        clearLists();
        UMApp app = UMApp.getInstance();
        try {
            app.getDbHelper().save(app.getSearchFilter());
        } catch (SQLException e) {
            Logger.error(e.getMessage());
            throw new RuntimeException(e);
        }
        issuesList.setRefreshing();
    }

    /**
     * Loads the filter's wards and zones, counts all zone and ward rows, and builds
     * zoneFilterLabel. The label is show_all_zones when nothing or every zone is selected.
     * Otherwise it joins the distinct zones of the selected wards. Wards W1 and W2 in zone A and
     * W3 in zone B give "A;B;", trimmed to "A;B".
     */
    private void restoreFilterState() throws SQLException {
        UMApp.getInstance().getSearchFilter().loadWards();
        UMApp.getInstance().getSearchFilter().loadZones();
        selectedZoneCount = 0;
        String wardSelected = "";
        SearchFilter filter = UMApp.getInstance().getSearchFilter();
        zoneFilterLabel = "";
        List<Zone> zones = UMApp.getInstance().getDbHelper().getAll(Zone.class);
        List<Ward> wards = UMApp.getInstance().getDbHelper().getAll(Ward.class);
        List<Ward> selectedWards = filter.getWards();
        zoneCount = zones.size();
        wardCount = wards.size();
        if (filter.getZones().size() == 0 && filter.getWards().size() == 0) {
            zoneFilterLabel = getString(R.string.show_all_zones);
        } else if (filter.getZones().size() == zones.size()) {
            zoneFilterLabel = getString(R.string.show_all_zones);
        } else {
            // Counts the selected wards and keeps the first one's name for the single-ward label.
            for (Ward lp : selectedWards) {
                selectedWardCount++;
                if (selectedWardCount == 1) {
                    wardSelected = lp.getName();
                }
            }
            // Always true here, because the label was reset to empty above and nothing in this
            // branch has set it yet.
            if (TextUtils.isEmpty(zoneFilterLabel)) {
                for (Ward wp : filter.getWards()) {
                    Zone zone = null;
                    for (int i = 0; i < zones.size(); i++) {
                        if (wp.getZoneId().equalsIgnoreCase(zones.get(i).getZoneId())) {
                            zone = zones.get(i);
                            break;
                        }
                    }
                    // A zone whose subCategoryFiltered flag is already set is skipped. The flag is
                    // set on first use, so each zone name is added once.
                    if (zone != null && !zone.isSubCategoryFiltered()) {
                        zoneFilterLabel += String.format("%s;", zone.getName());
                        zone.setSubCategoryFiltered(true);
                    }
                }
            }
            if (!TextUtils.isEmpty(zoneFilterLabel)) {
                zoneFilterLabel = zoneFilterLabel.substring(0, zoneFilterLabel.length() - 1);
            }
        }
        // In the show-all branches the count stays 0, so wardLabel is not set and updateZoneLabel
        // is not called.
        if (selectedWardCount == 1) {
            wardLabel = "Selected " + "Ward" + ": " + wardSelected;
        } else if (selectedWardCount > 1) {
            wardLabel = String.format(getString(R.string.selected_wards_count), selectedWardCount + "");
        }
        if (selectedWardCount > 0) {
            updateZoneLabel();
        }
    }

    private void updateZoneLabel() {
        // The comparison ignores case. On a match the ward label is dropped and filtering is
        // cleared before "All" is shown.
        if (zoneFilterLabel.equalsIgnoreCase(getResources().getString(R.string.show_all_zones))) {
            wardLabel = null;
            filtered = false;
            zoneNameView.setText("Selected" + " Wards: All");
        } else {
            zoneNameView.setText("" + wardLabel);
        }
    }

    /**
     * Resets the filter for this screen's report mode, saves it, marks it unchanged, switches the
     * label to show all, and starts a reload through applyFilters.
     */
    public void resetFilterClick(View view) {
        Logger.info("resetFilterClick");
        filtered = false;
        SearchFilter filter = UMApp.getInstance().getSearchFilter();
        try {
            filter.reset(this, isReport);
            UMApp.getInstance().getDbHelper().save(UMApp.getInstance().getSearchFilter());
            UMApp.getInstance().getSearchFilter().setChanged(false);
        } catch (SQLException e) {
            Logger.error(e.getMessage());
            throw new RuntimeException(e);
        }
        zoneFilterLabel = getString(R.string.show_all_zones);
        applyFilters();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 30 regroups the current items and returns before data is checked.
        if (requestCode == 30) {
            if (Build.VERSION.SDK_INT < 11) {
                new RefreshIssueListTask().execute();
            } else {
                new RefreshIssueListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            return;
        }
        if (requestCode == 10) {
            adapter.notifyDataSetChanged();
        }
        if (requestCode == 50) {
            adapter.notifyDataSetChanged();
        }
        // Without result data, none of the filter-screen handling below can run.
        if (data == null) {
            return;
        }
        if (requestCode == 60) {
            // For example, extra_ward_count 3 gives the count label formatted with "3", and a
            // missing count defaults to 0 and also takes the count label. The single-ward text
            // puts "-" before the name.
            zoneFilterLabel = data.getExtras().getString("zone_selection");
            selectedWardCount = data.getExtras().getInt("extra_ward_count", 0);
            if (selectedWardCount == 1) {
                wardLabel =
                        "Selected " + "Ward" + ": -" + data.getExtras().getString("extra_ward_name");
            } else {
                wardLabel = String.format(getString(R.string.selected_wards_count), selectedWardCount + "");
            }
            zoneNameView.setText(wardLabel);
            // The in-memory filter is reloaded from storage so that the save in filterDoneClick
            // and the next loadIssues use the returned selection.
            UMApp.getInstance().getSearchFilter().loadZones();
            UMApp.getInstance().getSearchFilter().loadWards();
            updateZoneLabel();
            // filterDoneClick ignores its view argument, so null is passed.
            filterDoneClick(null);
        }
    }

    @Override
    protected void onResume() {
        // The saved zone and ward preferences are cleared on every resume.
        super.onResume();
        clearSavedFilter();
        // Only the first resume loads anything. With network and no items, the progress bar shows,
        // any running task is cancelled, and page 1 is loaded. With items, a refresh is requested.
        // Without network, loaded still becomes true, so later resumes do not retry.
        if (!loaded) {
            loaded = true;
            if (NetworkUtils.isNetworkAvailable()) {
                if (items.size() == 0) {
                    noIssuesLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    if (issuesTask != null && issuesTask.getStatus() == AsyncTask.Status.RUNNING) {
                        issuesTask.cancel(true);
                    }
                    clearLists();
                    loadIssues();
                } else {
                    issuesList.setRefreshing();
                }
            }
        }
    }

    private void clearSavedFilter() {
        AppPreferences prefs = UMApp.getInstance().getPrefs();
        prefs.setSavedZone("");
        prefs.setSavedWard("");
    }

    /**
     * Ends the pull-to-refresh animation 100 ms later through a Handler, instead of calling it
     * directly inside the refresh callback.
     */
    private void scheduleRefreshComplete() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                issuesList.onRefreshComplete();
            }
        }, 100);
    }

    /**
     * Hides the empty state and then follows the same path as a filter reset.
     */
    public void showAllIssuesClick(View view) {
        noIssuesLayout.setVisibility(View.GONE);
        resetFilterClick(view);
    }

    /**
     * Passes back AppUtils.showNoInternetDialog's result unchanged; the refresh listener branches
     * on it.
     */
    protected boolean isOnline() {
        return AppUtils.showNoInternetDialog(this);
    }

    /**
     * Groups the loaded members by zone on the UI thread and binds them to the list.
     */
    private class RefreshIssueListTask extends AsyncTask<Void, Void, HashMap<String, List<Councillor>>> {

        /**
         * A snapshot copy that shadows the activity's items; the outer list is reached through
         * ViewElectedMembersActivity.this.items.
         */
        private List<Councillor> items;

        @Override
        protected HashMap<String, List<Councillor>> doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String, List<Councillor>> result) {
            // Grouping runs here on the UI thread, which also clears and reads the shared lists.
            // An empty snapshot leaves groupedItems untouched and uses it as is.
            if (items.size() > 0) {
                groupedItems = groupItems(items);
            }
            showResults(groupedItems);
        }

        /**
         * The activity's items are copied here on the UI thread, so the grouping works
         * on a snapshot. Pages appended while it runs are not included. When loaded is false the
         * lists are cleared first, so the snapshot is empty.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!loaded) {
                clearLists();
            }
            items = new ArrayList<Councillor>();
            items.addAll(ViewElectedMembersActivity.this.items);
            // The empty state is toggled only while no refresh is running, so a refresh in
            // progress keeps its own display.
            if (!issuesList.isRefreshing()) {
                noIssuesLayout.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Handles three cases. Without an adapter and with groups, an adapter is built, wrapped,
         * set on the list, expanded and given its listener. With both, the data is swapped and the
         * groups are re-expanded. With an adapter but no groups, the lists are cleared and the
         * adapter is emptied. With neither, nothing is bound.
         */
        protected void showResults(HashMap<String, List<Councillor>> result) {
            super.onPostExecute(result);
            if (adapter == null && result.size() > 0) {
                // This local flag comes from the type extra, not from the extra.is.report value
                // held in the field.
                boolean isReport = type != null;
                adapter = new IssueExpandableAdapter(ViewElectedMembersActivity.this, groupTitles, result, isReport, type);
                h expandableAdapterWrapper = new h(adapter);
                issuesList.getExpandableListview().setAdapter(expandableAdapterWrapper);
                // Every group is expanded so each zone shows its members at once.
                for (int i = 0; i < groupTitles.size(); i++) {
                    issuesList.getExpandableListview().expandGroup(i);
                }
                adapter.setListener(new IssueExpandableAdapter.IssueActionListener() {
                    @Override
                    public void onEndReached() {
                        // The next page loads only when the total is known and not yet reached.
                        // Page 2 of 5 moves to 3, while page 5 of 5 or a total of 0 does nothing.
                        // The page is raised before loadIssues reads it.
                        AppPreferences prefs = UMApp.getInstance().getPrefs();
                        int currentPage = prefs.getCurrentPage();
                        int totalPages = prefs.getTotalPages();
                        if (totalPages > 0 && currentPage < totalPages) {
                            prefs.setCurrentPage(currentPage + 1);
                            if (issuesTask != null && issuesTask.getStatus() == AsyncTask.Status.RUNNING) {
                                issuesTask.cancel(true);
                            }
                            loadIssues();
                        }
                    }

                    @Override
                    public void onPhoneClick(Councillor item) {
                        // ACTION_DIAL opens the dialer with the number filled in, without placing
                        // the call.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + item.getPhone()));
                        startActivity(callIntent);
                    }
                });
            } else if (result.size() > 0 && adapter != null) {
                adapter.setData(groupTitles, result);
                for (int i = 0; i < groupTitles.size(); i++) {
                    issuesList.getExpandableListview().expandGroup(i);
                }
            } else if (adapter != null && result.size() == 0) {
                clearLists();
                adapter.setData(groupTitles, groupedItems);
                adapter.notifyDataSetChanged();
            }
            AppPreferences prefs = UMApp.getInstance().getPrefs();
            // The first grouping after an initial load clears the initial-load flag and sets the
            // empty state from this result.
            if (prefs.isInitialLoad()) {
                prefs.setInitialLoadDone(true);
                noIssuesLayout.setVisibility(result.size() == 0 ? View.VISIBLE : View.GONE);
            }
            // Restores the normal loading label after applyFilters switched it.
            String loading = getResources().getString(R.string.loading);
            issuesList.setRefreshingLabel(loading);
            Logger.info("RefreshIssueListTask Completed");
            if (showHint) {
                // Shown on the zone arrow after the first bind only, because showHint is cleared
                // right after.
                showTooltipText(arrowView, R.string.zone_filter_hint, 3, true, 3, tooltipWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                showHint = false;
            }
        }
    }
}
