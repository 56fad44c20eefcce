/*
 * Lists complaints from a search, pages through IssueListTask results, and sends each row action
 * (vote, share, detail, comments, feedback) to another screen or to a task. The starting location
 * and search type come from intent extras. While the activity is started, a GoogleApiClient keeps
 * userLocation current from the fused location provider, and each request sends whatever location
 * is current at that moment. Paging runs on page and totalPages: swipe-to-refresh and a submitted
 * search reset both and reload page 1, and the adapter's load-more callback advances page. Listing
 * and voting handle server errors the same way: code 104 opens its message as a web address, code
 * 302 clears the logged-in flag and leaves this screen, and any other error is shown in a dialog.
 */
package com.obmeno.citizen.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.ComplaintListAdapter;
import com.obmeno.citizen.adapter.LoadMoreListener;
import com.obmeno.citizen.api.response.NewSearchResponse;
import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.task.IssueListTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.task.TokenFetchTask;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.sanand.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SearchComplaintListActivity extends AppCompatActivity implements ComplaintListAdapter.OnRowActionListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    private ListView listView;
    private ComplaintListAdapter issuesAdapter;
    private TextView noIssuesView;
    private LocationRequest locationRequest;
    private LatLng userLocation;
    protected GoogleApiClient apiClient;
    private SwipeRefreshLayout refreshLayout;
    private TextView titleView;
    /**
     * These names are compared with the action string passed to onRowAction to choose what a row
     * tap does.
     */
    private String shareAction = "share";
    private String commentAction = "comment";
    private String voteAction = "vote";
    private String detailAction = "detail";
    private String feedbackAction = "feedback";
    private TokenFetchTask voteTask;

    private List<NewSearchResponse.Complaint> issues = new ArrayList<>();
    /**
     * Set once any response contains at least one complaint. initViews only requests page 1 while
     * it is false.
     */
    private boolean loaded = false;
    private int page = 1;
    /**
     * Stays 0 until a response arrives, which blocks load-more before the first page is in.
     */
    private int totalPages = 0;

    /**
     * Nothing in this code changes it, so a last-known location from the API client replaces the
     * extras' location whenever one is available.
     */
    private boolean useLocation = true;
    /**
     * Sent with each request as the issue type. It starts from the type extra and is replaced by a
     * submitted or closed search query.
     */
    private String issueType = "";
    private String latitude = "";
    private String longitude = "";

    private SearchView searchView;
    private MenuItem searchMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_complaintslist);
        initViews();

    }

    private void initViews()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey("latitude"))
            {
                latitude = bundle.getString("latitude");
            }
            if (bundle.containsKey("longitude"))
            {
                longitude = bundle.getString("longitude");
            }
            if (bundle.containsKey("type"))
            {
                issueType = bundle.getString("type");
            }
            // A location is built if either coordinate extra is non-empty. With both empty,
            // userLocation stays null until the location client supplies one.
            if (!(latitude.isEmpty() && longitude.isEmpty()))
            {
                userLocation = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        noIssuesView = (TextView) findViewById(R.id.tvNoIssues);
        noIssuesView.setVisibility(View.GONE);
        setTitleFont();
        // The request must exist before the client connects, because onConnected starts updates
        // with it.
        createLocationRequest();
        buildApiClient();


        listView = (ListView) findViewById(R.id.lvIssue);
        issuesAdapter = new ComplaintListAdapter(this, issues);

        issuesAdapter.setLoadMoreListener(new LoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                // For example, after page 1 of 3 loads, totalPages is 3. Load-more then asks for
                // pages 2 and 3 and stops once page equals 3.
                if (totalPages > 0 && page < totalPages)
                {
                    page++;
                    loadIssues("");
                }
            }
        });

        listView.setAdapter(issuesAdapter);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.refreshColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The list reloads from page 1 only when showNoInternetDialog returns false.
                // Otherwise the spinner started by the swipe is stopped.
                if (!AppUtils.showNoInternetDialog(SearchComplaintListActivity.this))
                {
                    resetPaging();
                    loadIssues("");
                }
                else
                {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        // initViews runs only from onCreate, where loaded is still false, so page 1 is requested
        // here on every create.
        if (!loaded)
        {
            loadIssues("");
        }

    }

    private void createLocationRequest()
    {
        locationRequest = LocationRequest.create();
        // Asks for an update every 5 seconds but accepts updates as often as every 500 ms.
        locationRequest.setInterval(5000L);
        locationRequest.setPriority(100);
        locationRequest.setFastestInterval(500L);
    }

    void setTitleFont()
    {
        Typeface typeface = UMApp.getInstance().getTypeface(3);
        titleView.setTypeface(typeface);
        titleView.setText(getString(R.string.title_search_complaintlist));
    }

    void loadIssues(String type)
    {
        // Each request gets a new task, so its callback reads the result of its own request.
        final IssueListTask issueListTask = new IssueListTask(this, getString(R.string.progress_issue_list), false, null);

        // While offline no request is sent; a load-more gives its page back and the refresh
        // spinner is stopped.
        if (AppUtils.showNoInternetDialog(this))
        {
            // A load-more attempt that was blocked gives its page back so the next load-more
            // retries it. For example, page 3 drops back to 2, and the next load-more asks for 3
            // again.
            if (page > 1)
                page--;
            if (refreshLayout.isRefreshing())
            {
                refreshLayout.setRefreshing(false);
            }

            return;
        }

        if (page == 1)
        {
            // show refresh animation while loading fresh data
            refreshLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
        // The request carries the current page, a location that may be null, the type argument as
        // the query, and issueType. Every caller here passes an empty type.
        issueListTask.setPage(page);
        issueListTask.setLocation(userLocation);
        issueListTask.setQuery(type);
        issueListTask.setIssueType(issueType);
        issueListTask.setResultListener(new TaskCallbacks.ResultListener()
        {
            @Override
            public void onResult(boolean completed, boolean cancelled)
            {
                // The spinner stops for every outcome, success or error.
                refreshLayout.setRefreshing(false);
                NewSearchResponse response = issueListTask.getResult();

                if (!completed)
                {
                    if (response != null && response.getError() != null)
                    {

                        if (response.getError().getCode() == 104)
                        {
                            String url = response.getError().getMessage();
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(openBrowser);
                        }
                        else if (response.getError().getCode() == 302)
                        {

                            // The dialog can't be dismissed except by OK. OK clears the logged-in
                            // flag, opens StartActivity with CLEAR_TOP and NEW_TASK, and finishes
                            // this screen.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SearchComplaintListActivity.this);
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage(issueListTask.getResult().getError().getMessage())
                                     .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            UMApp.getInstance().getPrefs().setLoggedIn(false);
                                            Intent register = new Intent(SearchComplaintListActivity.this, StartActivity.class);
                                            register.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(register);
                                            SearchComplaintListActivity.this.finish();
                                        }
                                    });
                            AlertDialog alert = alertDialog.create();
                            alert.show();

                        }
                        else
                        {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SearchComplaintListActivity.this);
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage(response.getError().getMessage())
                                       .setPositiveButton(getString(R.string.ok), null);
                            AlertDialog alert = alertDialog.create();
                            alert.show();
                        }
                    }
                    else
                    {
                        // Skips the generic dialog when the activity is already finishing, since a
                        // dialog needs a live window to attach to.
                        if (isFinishing())
                        {
                            return;
                        }
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SearchComplaintListActivity.this);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(getString(R.string.error_unknown))
                                   .setPositiveButton(getString(R.string.ok), null);
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    }
                }
                else
                {
                    // totalPages is refreshed from each successful response, so the load-more
                    // limit follows the latest server count.
                    totalPages = response.getTotalPages();

                    // Checks the page the task was sent with rather than the field, since the
                    // field may have changed while the request ran.
                    if (issueListTask.getPage() == 1)
                    {

                        // Page 1 replaces the list: the old rows are cleared and the adapter is
                        // notified before the new complaints are added.
                        issues.clear();
                        issuesAdapter.notifyDataSetChanged();
                    }

                    issues.addAll(response.getIssues());
                    issuesAdapter.setFilterMode(SearchComplaintListActivity.this.page);
                    issuesAdapter.setSortMode(totalPages);

                    issuesAdapter.notifyDataSetChanged();
                    // Once any page returns complaints, loaded stays true; an empty page never
                    // resets it.
                    if (!response.getIssues().isEmpty())
                    {
                        loaded = true;
                    }


                    // The empty-state text depends on the whole list, so an empty later page keeps
                    // the earlier rows on screen.
                    if (issues.size() == 0)
                    {
                        noIssuesView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        noIssuesView.setVisibility(View.GONE);
                    }
                }
            }
        });
        issueListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called before every reload from scratch. Setting totalPages to 0 also disables load-more
     * until the new first page answers.
     */
    private void resetPaging()
    {
        page = 1;
        totalPages = 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            //If home is clicked in the ActionBar
            case android.R.id.home:
                this.onBackPressed();
                return true;
            // The search item opens its action view, so the tap is consumed here.
            case R.id.action_search:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_search_location, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // The query field is looked up by the support library's search_src_text id to give it
        // white text and a visible cursor.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.white));
        searchEditText.setCursorVisible(true);

        try
        {
            // Reflection points a private TextView field at the custom cursor drawable. If the
            // field is missing or can't be set, the exception is ignored and the default cursor
            // stays.
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(searchEditText, R.drawable.cursor);
        } catch (Exception ignored)
        {
        }

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                // Posted so the query is set after the view expands, which refills it with the
                // current issueType.
                searchView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Passing false keeps setQuery from submitting, so expanding the search
                        // never reloads the list.
                        searchView.setQuery(issueType, false);
                    }

                });
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener()
        {
            @Override
            public boolean onClose()
            {
                // Closing keeps whatever text is in the field as issueType without reloading; the
                // next load uses it.
                issueType = searchView.getQuery().toString();
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {

            @Override
            public boolean onQueryTextSubmit(final String query) {
                // A submitted query becomes the issue type. The search view collapses, the title
                // shows the query in quotes, and the list reloads from page 1.
                issueType = query;
                searchView.setIconified(true);
                searchMenuItem.collapseActionView();
                titleView.setText("\"" + query + "\"");
                resetPaging();
                loadIssues("");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                return false;
            }

        });


        return true;
    }


    @Override
    public void onRowAction(String action, final NewSearchResponse.Complaint issue)
    {
        // A vote tap submits a vote if the user hasn't voted, or lists the votes otherwise.
        // Unknown action strings are ignored.
        if (action.equals(voteAction))
        { // clicked voted button

            if (!issue.isVoted())
            {
                // the current user hasn't voted yet, submit his vote
                voteIssue(issue);
            }
            else
            {
                Intent votelist = new Intent(SearchComplaintListActivity.this, VoteListActivity.class);
                votelist.putExtra("issue_id", issue.getId());
                startActivity(votelist);
            }
        }

        else if (action.equals(shareAction))
        {
            shareIssue(issue);
        }
        else if (action.equals(detailAction))
        {
            openDetail(issue);
        }
        else if (action.equals(commentAction))
        {
            openComments(issue);
        }
        else if (action.equals(feedbackAction))
        {
            openFeedback(issue);
        }
    }

    private void shareIssue(NewSearchResponse.Complaint issue)
    {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Below Lollipop the older CLEAR_WHEN_TASK_RESET flag is used; from Lollipop on,
        // NEW_DOCUMENT takes its place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The shared link is built from the issue id and the app's web API key string resource.
        intent.putExtra(Intent.EXTRA_TEXT, "Citizen shared a " + getString(R.string.app_name) + " complaint with you. Support this complaint by VOTING Up on it.\nhttp://capi.complaints.example/api/v1/issues/" + issue.getId() + "/share_issue?app_id=" + UMApp.getInstance().getResources().getString(R.string.web_api_key));
        startActivity(Intent.createChooser(intent, "Share link!"));
    }

    private void openFeedback(NewSearchResponse.Complaint issue)
    {
        // Feedback opens only when the complaint's author id matches the stored user id and its
        // status code is 1505; otherwise the tap does nothing. The null check keeps equals from
        // being called on a missing id.
        if (issue.getUser().getId() != null && issue.getUser().getId().equals(UMApp.getInstance().getPrefs().getUserId()) && issue.getStatusCode() == 1505)
        {
            Intent intent = new Intent(SearchComplaintListActivity.this, IssueFeedbackActivity.class);
            intent.putExtra("extra.issue.id", issue.getId());
            startActivity(intent);
        }

    }

    private void openDetail(NewSearchResponse.Complaint issue)
    {
        Intent intent = new Intent(this, ComplaintDetailActivity.class);
        intent.putExtra("extra.issue.id", issue.getId());
        intent.putExtra("extra.issue.status.code", issue.getStatusCode());
        intent.putExtra("extra.user.id", issue.getUser().getId());
        startActivity(intent);
    }

    private void openComments(NewSearchResponse.Complaint issue)
    {
        Intent commentsList = new Intent(this, CommentListActivity.class);
        commentsList.putExtra("issue_id", issue.getId());
        commentsList.putExtra("viewerId", issue.getUser().getId());
        commentsList.putExtra("open_keyboard", true);
        startActivity(commentsList);
    }

    private void voteIssue(final NewSearchResponse.Complaint issue)
    {

        voteTask = new TokenFetchTask(this, new TaskCallbacks.ResultListener()
        {

            @Override
            public void onResult(final boolean success, final boolean canceled)
            {
                if (canceled) return;
                final SubmitResponse submitResponse = voteTask.getResult();

                // A success dialog can only be closed with OK, and the row is updated locally at
                // that point without fetching the list again.
                if (success && voteTask.getResult() != null)
                {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SearchComplaintListActivity.this);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("Vote Submitted")
                               .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                              {
                                  public void onClick(DialogInterface dialog, int id)
                                  {

                                      dialog.dismiss();
                                      issue.setVoted(true);
                                      // Marks the issue voted and adds one to its count, so the
                                      // row shows the vote right away and a second tap opens the
                                      // vote list.
                                      issue.setVoteCount(issue.getVoteCount() + 1);
                                      issuesAdapter.notifyDataSetChanged();
                                  }
                              });
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
                else if (submitResponse != null && submitResponse.getError() != null)
                {
                    // Error codes are handled as in loadIssues, except that code 302 goes to
                    // HomeActivity instead of StartActivity.
                    if (submitResponse.getError().getCode() == 104)
                    {
                        String url = submitResponse.getError().getMessage();
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;
                        Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(openBrowser);
                    }
                    else if (submitResponse.getError().getCode() == 302)
                    {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SearchComplaintListActivity.this);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(submitResponse.getError().getMessage())
                                   .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                                  {
                                      public void onClick(DialogInterface dialog, int id)
                                      {

                                          UMApp.getInstance().getPrefs().setLoggedIn(false);
                                          Intent register = new Intent(SearchComplaintListActivity.this, HomeActivity.class);
                                          register.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                          startActivity(register);

                                          SearchComplaintListActivity.this.finish();
                                      }
                                  });
                        AlertDialog alert = alertDialog.create();
                        alert.show();

                    }
                    else
                    {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SearchComplaintListActivity.this);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(submitResponse.getError().getMessage())
                                   .setPositiveButton(getString(R.string.ok), null);
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    }
                }
                else
                {
                    // Reached when there is no success and no error object, for example a null
                    // result; the generic send-error string is shown.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SearchComplaintListActivity.this);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getString(R.string.error_send_comment))
                               .setPositiveButton(getString(R.string.ok), null);
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            }

        }, getString(R.string.progress_dialog_message_voting_issue), true);

        // The issue id reaches the task through setToken.
        voteTask.setToken(issue.getId());
        voteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onConnectionSuspended(int i)
    {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        // Location is read only when fine or coarse permission is already granted; this activity
        // never asks for either.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        // A last-known location replaces any location taken from the intent extras.
        if (lastLocation != null && useLocation)
        {
            userLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }


        startLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location location)
    {
        if (location != null)
        {
            // Each update only replaces userLocation; the next request uses it, but it does not
            // trigger a reload.
            userLocation = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }

    protected void startLocationUpdates()
    {
        // Same check as onConnected, comparing with 0, which is the value of PERMISSION_GRANTED.
        if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0
        && ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != 0)
        {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    protected synchronized void buildApiClient()
    {
        // enableAutoManage ties the client to this activity with client id 0. addApiIfAvailable
        // adds location services only if the device's Play services offer them.
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).enableAutoManage(this, 0, this)
                .addOnConnectionFailedListener(this)
                .addApiIfAvailable(LocationServices.API, new Scope[0])
                .build();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // After a resume, updates restart here only if the client is already connected; otherwise
        // onConnected starts them.
        if (apiClient.isConnected() && useLocation)
        {
            startLocationUpdates();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Connecting leads to onConnected, which reads the last location and starts updates.
        apiClient.connect();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        apiClient.disconnect();
    }
}
