/*
 * Shows the comment notifications of one issue in a paged, swipe-refreshable list, and lets the
 * user delete entries. Paging state lives in the app-wide preferences: resetPagination sets page
 * 1, the load-more listener advances the page, and loadNotifications fetches whichever page is
 * stored. Each fetch result either replaces the list (page 1) or appends to it, after filling
 * display dates and officer names. A delete animates the row out, removes it locally, starts a
 * server delete, and broadcasts "notification_deleted" when the server confirms.
 */
package com.obmeno.citizen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.CommentAdapter;
import com.obmeno.citizen.adapter.LoadMoreListener;
import com.obmeno.citizen.model.Comment2;
import com.obmeno.citizen.model.Officer;
import com.obmeno.citizen.model.CommentListResponse;
import com.obmeno.citizen.model.ActionResponse;
import com.obmeno.citizen.task.NotificationFetchTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.task.DeleteCommentTask;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.sanand.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationListActivity extends AppCompatActivity {

    // Components
    private ListView notificationList;
    private CommentAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private TextView titleView;
    private TextView noNotificationsView;

    // Load more variables
    private NotificationFetchTask loadTask;
    /**
     * Backs the adapter directly. Changes to it become visible only after notifyDataSetChanged.
     */
    private List<Comment2> notifications = new ArrayList<>();
    /**
     * Sent with every fetch and delete. It stays null when the intent has no extras.
     */
    private String issueId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            issueId = extras.getString("issue_id");
        }
        // Must run before setupViews, because setupViews starts the first load and that load reads
        // the current page from preferences.
        resetPagination();
        setupViews();
        UMApp.getInstance().trackScreen(getString(R.string.title_activity_notification_list), this);
    }

    /**
     * Wires the toolbar, list adapter, refresh, load-more and delete listeners, then starts the
     * first page load. It is called once, from onCreate.
     */
    void setupViews() {
        // Set the toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get the title view
        titleView = (TextView) findViewById(R.id.tvActionBarTitle);

        // Get the notification list
        notificationList = (ListView) findViewById(R.id.lvNotification);

        // Initialize empty list view adapter and set it

        adapter = new CommentAdapter(this, notifications);
        notificationList.setAdapter(adapter);

        noNotificationsView = (TextView)findViewById(R.id.tvNoNotifications);
        noNotificationsView.setVisibility(View.GONE);

        // Listen to swipe refresh
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.refreshColor);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If we aren't offline, refetch data
                if (!isOffline()) {
                    // A refresh goes back to page 1. The page-1 result clears the list before
                    // adding, so the refresh replaces the content instead of appending to it.
                    resetPagination();
                    loadNotifications();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        // Load more notifications when the end of the list is reached
        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Called by the adapter at the end of the list. The page advances only while it is
                // below the total page count, so the last page is never requested twice.
                AppPreferences preferences = UMApp.getInstance().getPrefs();
                int currentPage = preferences.getCurrentPage();
                int totalPageCount = preferences.getTotalPages();
                if (totalPageCount > 0) { // Make sure we get the total page count before accepting
                    if (currentPage < totalPageCount) {
                        currentPage++;
                        // The new page is saved before loading because loadNotifications reads the
                        // page from preferences, not from a parameter.
                        preferences.setCurrentPage(currentPage);
                        loadNotifications();
                    }
                }
            }
        });

        adapter.setOnItemActionListener(new CommentAdapter.OnItemActionListener() {
            @Override
            public void onDeleteClick(int position) {
                // Confirm delete and then do the process
                confirmDelete(position);
            }
        });

        setTitleFont();

        // First fetch, using page 1 as set by resetPagination.
        loadNotifications();
    }

    /**
     * Applies typeface index 3 from UMApp to the custom toolbar title and sets its text.
     */
    void setTitleFont() {
        // Set the title font
        Typeface tf = UMApp.getInstance().getTypeface(3);
        titleView.setTypeface(tf);
        titleView.setText(getString(R.string.title_activity_notification_list));
    }

    /**
     * A true result from AppUtils is treated as having no connection.
     */
    protected boolean isOffline() {
        return AppUtils.showNoInternetDialog(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the page stored in preferences and merges the result into the list. Offline, it does
     * not fetch, and it undoes the page increment made by load-more so the same page is requested
     * again next time.
     */
    private void loadNotifications() {
        if (isOffline()) {
            // Example: load-more raised the page from 2 to 3, but there is no connection, so the
            // page drops back to 2. Page 1 is never decremented.
            if (UMApp.getInstance().getPrefs().getCurrentPage() > 1)
                UMApp.getInstance().getPrefs().setCurrentPage(UMApp.getInstance().getPrefs().getCurrentPage() - 1);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

            return;
        }

        // Check if this is the first page
        AppPreferences preferences = UMApp.getInstance().getPrefs();
        int currentPage = preferences.getCurrentPage();
        // The refresh spinner is shown only for a first-page load. Later pages load without it.
        if (currentPage == 1) {
            // Posted to the view's message queue instead of being set directly.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                }
            });
        }

        // The callback needs the task that produced this result. The loadTask field may already
        // point to a newer task by then, so this one-element array pins the task created here.
        final NotificationFetchTask[] taskHolder = new NotificationFetchTask[1];
        loadTask = new NotificationFetchTask(this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                swipeRefresh.setRefreshing(false);
                if (cancelled) {
                    return;
                }

                NotificationFetchTask task = taskHolder[0];
                CommentListResponse response = task.getResponse();
                if (success && task.getResponse() != null) {
                    // A first-page result replaces the current list, and any later page is
                    // appended.
                    if (task.getPage() == 1) {
                        notifications.clear();
                    }

                    for (Comment2 comment: response.getComments()) {
                        // createdAt is in seconds. Multiplying by 1000L gives milliseconds as a
                        // long, so large values do not overflow int arithmetic.
                        int timestamp = comment.getCreatedAt();
                         // formatDate with true returns the date and time separated by a newline.
                         // Part 0 becomes the date and part 1 the time.
                         String [] dateTimeSplit = UMApp.getInstance().formatDate(new Date(timestamp*1000L), true).split("\n");
                        comment.setDate(dateTimeSplit[0]);
                        comment.setTime(dateTimeSplit[1]);
                        Officer officer = comment.getOfficer();
                        if (officer != null) {
                            // Only an officer whose user type is 6 shows their own capitalized
                            // name. Every other type shows the generic government-user label with
                            // an empty last name.
                            if (officer.getUserType() == 6) {
                                officer.setDisplayFirstName(UMApp.capitalize(officer.getFirstName()));
                                officer.setDisplayLastName(UMApp.capitalize(officer.getLastName()));
                            } else {
                                officer.setDisplayFirstName(getString(R.string.governmentuser));
                                officer.setDisplayLastName("");
                            }
                        }
                        notifications.add(comment);
                    }

                    // This decision looks only at the page just received, not at the whole list.
                    if (response.getComments().size() == 0) {
                        noNotificationsView.setVisibility(View.VISIBLE);
                    } else {
                        noNotificationsView.setVisibility(View.GONE);
                    }

                    adapter.notifyDataSetChanged();
                } else {
                    if (response != null && response.getError() != null) {
                        // Error code 104 carries a URL to open in the browser
                        if(response.getError().getCode() == 104) {
                            String url = response.getError().getMessage();
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NotificationListActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(response.getError().getMessage()).setPositiveButton(getString(R.string.ok), null);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NotificationListActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage(getString(R.string.error_unknown)).setPositiveButton(getString(R.string.ok), null);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            }
        }, "", false);
        taskHolder[0] = loadTask;
        // The page is read from preferences here, after any load-more increment, and is what the
        // callback later compares against 1.
        loadTask.setPage(UMApp.getInstance().getPrefs().getCurrentPage());
        loadTask.setIssueId(issueId);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void animateView(View view, Animation animation){
        if(view != null) {
            view.startAnimation(animation);
        }
    }

    /**
     * Returns the on-screen row for a list position, or a newly built detached view when the row
     * is scrolled out. Example: first visible position 5 with 4 children covers positions 5 to 8,
     * so position 7 maps to child index 2.
     */
    public View getItemView(int position, ListView listView) {
        final int
                firstListItemPosition = listView.getFirstVisiblePosition(),
                lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition ) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Asks for confirmation. On "yes" it slides the row out, then deletes the item locally and on
     * the server once the animation has finished. "No" does nothing.
     */
    private void confirmDelete(int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.delete_notification);
        builder.setMessage(R.string.delete_this_notification_message).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {


                Animation slide = AnimationUtils.loadAnimation(NotificationListActivity.this,
                        android.R.anim.slide_out_right);
                // The handler delay below reuses this 500 ms duration, so the removal happens only
                // after the slide has finished.
                slide.setDuration(500);

                animateView(getItemView(position, notificationList), slide);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NotificationListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The task's result listener is set before execution, so the
                                // callback can read the response and act on it.
                                final DeleteCommentTask deleteTask = new DeleteCommentTask(NotificationListActivity.this, "", false);
                                deleteTask.setResultListener(new TaskCallbacks.ResultListener() {
                                    @Override
                                    public void onResult(boolean success, boolean cancelled) {
                                        ActionResponse response = deleteTask.getResponse();
                                        if(!success) {
                                            if(response != null && response.getError() != null && response.getError().getCode() == 104) {
                                                String url = response.getError().getMessage();
                                                if (!url.startsWith("http://") && !url.startsWith("https://"))
                                                    url = "http://" + url;
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                startActivity(browserIntent);
                                            }
                                        }
                                        if(success) {
                                            UMApp.getInstance().trackEvent("Notification List", "Notification Deleted", NotificationListActivity.this);
                                            Intent i = new Intent("notification_deleted");
                                            // Sent only after the server confirms. It carries the
                                            // comment id, the issue id and the list position the
                                            // row had before it was removed.
                                            i.putExtra("comment_id", response.getComment().getCommentId());
                                            i.putExtra("issue_id", issueId);
                                            i.putExtra("position", position);
                                            LocalBroadcastManager.getInstance(NotificationListActivity.this).sendBroadcast(i);
                                        }
                                    }
                                });

                                deleteTask.setIssueId(issueId);
                                // The comment id must be read before the local removal below,
                                // because removing the item shifts every later index.
                                deleteTask.setCommentId(notifications.get(position).getCommentId());
                                // executeOnExecutor is not available before API 11, so older
                                // devices use the default execute().
                                if (Build.VERSION.SDK_INT < 11) {
                                    deleteTask.execute();
                                } else {
                                    deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

                                // The row is removed locally right away, without waiting for the
                                // server. The snackbar below is shown whatever the delete result
                                // turns out to be.
                                notifications.remove(position);
                                adapter.notifyDataSetChanged();
                                adapter.closeItem(position);

                                Snackbar
                                        .make(notificationList, "Notification has been deleted successfully.", Snackbar.LENGTH_LONG)
                                        .show();
                            }
                        });
                    }
                }, slide.getDuration());

            }
        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Puts the shared paging state back to page 1 with totals of 0. Load-more stays disabled until
     * the total page count is above 0 again.
     */
    private void resetPagination() {
        AppPreferences preferences = UMApp.getInstance().getPrefs();
        preferences.setCurrentPage(1);
        preferences.setTotalItemCount(0);
        preferences.setTotalPages(0);
    }
}
