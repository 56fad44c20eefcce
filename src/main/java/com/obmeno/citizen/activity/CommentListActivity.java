/*
 * Shows the comments on one issue as a paged list and lets the user add comments and delete them
 * with a confirmation step. Paging state (current page, total pages, loaded count) lives in the
 * app-wide AppPreferences rather than in the activity: resetPaging sets it to page 1, the
 * adapter's load-more callback advances it, and loadComments reads it to decide which page to
 * fetch and whether to replace or append. Each network action runs as an AsyncTask whose result
 * callback updates the shared comments list, notifies the adapter, and sends a local broadcast
 * ("comment_added" or "comment_deleted") for other screens. onCreate must read the extras and
 * reset paging before initViews, because initViews ends by loading the first page.
 */
package com.obmeno.citizen.activity;

import android.content.Context;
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
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.CommentAdapter;
import com.obmeno.citizen.adapter.LoadMoreListener;
import com.obmeno.citizen.model.ActionResponse;
import com.obmeno.citizen.model.Comment2;
import com.obmeno.citizen.model.CommentListResponse;
import com.obmeno.citizen.model.Officer;
import com.obmeno.citizen.task.DeleteCommentTask;
import com.obmeno.citizen.task.LoadCommentsTask;
import com.obmeno.citizen.task.SendCommentTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.model.IssueStatus;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.sanand.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentListActivity extends AppCompatActivity {

    private ListView commentListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CommentAdapter commentAdapter;
    private TextView noCommentsView;
    private TextView titleView;
    private EditText commentEditText;
    /**
     * Backing list handed to CommentAdapter; every add, remove or clear here must be followed by
     * notifyDataSetChanged for the list view to match.
     */
    private List<Comment2> comments = new ArrayList<>();
    private LoadCommentsTask loadCommentsTask;
    private String issueId;
    /**
     * Set from the "open_keyboard" extra; when true it forces the comment box visible and requests
     * the soft keyboard in initViews.
     */
    private boolean openKeyboard = false;
    /**
     * Compared with the logged-in user's id to decide whether the comment box is shown; empty when
     * no "viewerId" extra arrives.
     */
    private String viewerId = "";
    private SendCommentTask sendCommentTask;
    /**
     * -1 means no "issue_status" extra was supplied, which skips the closed-status check in
     * initViews.
     */
    private int issueStatus = -1;
    private LinearLayout commentBoxContainer;
    /**
     * The three status fields are filled by name matching over the local status table in
     * initViews.
     */
    private IssueStatus closedStatus = null;
    private IssueStatus reopenedStatus = null;
    private IssueStatus resolvedStatus = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            issueId = extras.getString("issue_id");
            if (extras.containsKey("open_keyboard")) {
                openKeyboard = extras.containsKey("open_keyboard");
            }
            if (extras.containsKey("viewerId")) {
                viewerId = extras.getString("viewerId");
            }
            if (extras.containsKey("issue_status")) {
                issueStatus = extras.getInt("issue_status");
            }
        }
        // Must run before initViews, which calls loadComments and reads the current page from
        // preferences.
        resetPaging();

        initViews();
    }

    void initViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        noCommentsView = (TextView) findViewById(R.id.tvNoComments);
        commentBoxContainer = (LinearLayout) findViewById(R.id.llCommentBoxContainer);
        noCommentsView.setVisibility(View.GONE);

        commentListView = (ListView) findViewById(R.id.lvComment);
        commentAdapter = new CommentAdapter(CommentListActivity.this, comments);
        commentListView.setAdapter(commentAdapter);

        // Sorts statuses by lowercased name: any name containing "closed" or "complied" becomes
        // closedStatus; otherwise "reopen"/"re-open" gives reopenedStatus and "resolved" gives
        // resolvedStatus. The closed test runs first, so "Closed - Resolved" lands in
        // closedStatus. A later match overwrites an earlier one.
        try {
            List<IssueStatus> statuses = UMApp.getInstance().getDbHelper().getAll(IssueStatus.class);
            for (IssueStatus s : statuses) {
                if (!s.getName().toLowerCase().contains("closed") && !s.getName().toLowerCase().contains("complied")) {
                    if (s.getName().toLowerCase().contains("reopen") || s.getName().toLowerCase().contains("re-open")) {
                        reopenedStatus = s;
                    } else if (s.getName().toLowerCase().contains("resolved")) {
                        resolvedStatus = s;
                    }
                } else {
                    closedStatus = s;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Comment-box visibility: hidden when the viewer is not the current user, then shown again
        // if openKeyboard is set. Only under one particular app name is there an extra rule: an
        // issue whose status code equals the closed status code hides the box, and openKeyboard
        // does not bring it back.
        if (getString(R.string.app_name).equals("DDA 311")) {
            if (issueStatus != -1) {
                if (issueStatus == closedStatus.getCode()) {
                    commentBoxContainer.setVisibility(View.GONE);
                } else {
                    if (!viewerId.equals(UMApp.getInstance().getPrefs().getUserId())) {
                        commentBoxContainer.setVisibility(View.GONE);
                    }
                    if (openKeyboard) {
                        commentBoxContainer.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (!viewerId.equals(UMApp.getInstance().getPrefs().getUserId())) {
                    commentBoxContainer.setVisibility(View.GONE);
                }
                if (openKeyboard) {
                    commentBoxContainer.setVisibility(View.VISIBLE);
                }
            }

        } else {
            if (!viewerId.equals(UMApp.getInstance().getPrefs().getUserId())) {
                commentBoxContainer.setVisibility(View.GONE);
            }
            if (openKeyboard) {
                commentBoxContainer.setVisibility(View.VISIBLE);
            }
        }

        commentAdapter.setOnItemActionListener(new CommentAdapter.OnItemActionListener() {
            @Override
            public void onDeleteClick(int position) {
                showDeleteDialog(position);
            }
        });

        // Pages are 1-based. A new page is requested only when a positive total is known and the
        // current page is below it: on page 2 of 3 this moves to 3 and loads; on page 3 of 3, or
        // with total 0 after resetPaging, nothing happens.
        commentAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {

                AppPreferences prefs = UMApp.getInstance().getPrefs();
                int page = prefs.getCurrentPage();
                int totalPages = prefs.getTotalPages();
                if (totalPages > 0 && page < totalPages) {
                    page++;
                    prefs.setCurrentPage(page);
                    loadComments();
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refreshColor);
        // A pull resets to page 1 so the load callback clears and refills the list; offline, the
        // spinner is simply stopped.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (!isOffline()) {
                    resetPaging();
                    loadComments();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        commentEditText = (EditText) findViewById(R.id.edComment);
        // Both the window mode and the explicit showSoftInput request are set so the keyboard
        // opens for the comment box on arrival.
        if (openKeyboard) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
        }

        updateTitle();

        loadComments();
    }

    /**
     * Null-safe so a missing row view does not abort the delete flow.
     */
    public void animateView(View v, Animation animation) {
        if (v != null) {
            v.startAnimation(animation);
        }
    }

    /**
     * Converts an adapter position into a row view. With first visible position 5 and 4 children
     * the visible range is 5..8, so index 7 returns child 2; index 10 falls outside and gets a
     * newly built, unattached view from the adapter.
     */
    public View getChildViewAt(int index, ListView listView) {
        int firstViewPosition = listView.getFirstVisiblePosition();
        int lastViewPosition = listView.getChildCount() + firstViewPosition - 1;
        if (index < firstViewPosition || index > lastViewPosition) {
            return listView.getAdapter().getView(index, null, listView);
        } else {
            return listView.getChildAt(index - firstViewPosition);
        }
    }

    /**
     * Asks for confirmation, then slides the row out and, after the animation's duration, starts
     * the delete task and removes the comment locally. The dialog cannot be dismissed by tapping
     * outside; "no" only closes it.
     */
    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CommentListActivity.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.delete_comment);
        builder.setMessage(R.string.delete_this_comment_message)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Animation animation = AnimationUtils.loadAnimation(
                                CommentListActivity.this,
                                android.R.anim.slide_out_right);
                        // The same duration is passed to postDelayed below, so the removal happens
                        // once the slide-out has finished.
                        animation.setDuration(500);
                        animateView(getChildViewAt(position, commentListView), animation);

                        // The Handler is created inside the dialog click, on the main thread, so
                        // the delayed runnable also runs there.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final DeleteCommentTask deleteCommentTask = new DeleteCommentTask(CommentListActivity.this, "", false);
                                        deleteCommentTask.setListener(new TaskCallbacks.ResultListener() {
                                            @Override
                                            public void onResult(boolean succeeded, boolean cancelled) {

                                                ActionResponse response = deleteCommentTask.getResponse();
                                                if (!succeeded && response != null && response.getError() != null) {
                                                    if (response.getError().getCode() == 104) {
                                                        String message = response.getError().getMessage();
                                                        String url = message;

                                                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                                                            url = "http://" + url;
                                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                        startActivity(browserIntent);
                                                    }
                                                }

                                                if (succeeded) {
                                                    UMApp.getInstance().trackEvent("Comment List", "Comment Deleted", CommentListActivity.this);

                                                    // Local broadcast carrying the deleted comment's id
                                                    // from the response, the issue id and the list
                                                    // position for receivers in this app process.
                                                    Intent closePageIntent = new Intent("comment_deleted");
                                                    closePageIntent.putExtra("comment_id", response.getComment().getId());
                                                    closePageIntent.putExtra("issue_id", issueId);
                                                    closePageIntent.putExtra("position", position);
                                                    LocalBroadcastManager.getInstance(CommentListActivity.this).sendBroadcast(closePageIntent);
                                                }
                                            }
                                        });
                                        deleteCommentTask.setIssueId(issueId);
                                        // The id is read here, before comments.remove(position)
                                        // below shifts the later entries down.
                                        deleteCommentTask.setCommentId(comments.get(position).getId());
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                                            deleteCommentTask.execute();
                                        else
                                            deleteCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                                        // The row is removed and the confirmation snackbar shown
                                        // as soon as the task has started; the task's result only
                                        // drives the broadcast or the 104 redirect.
                                        comments.remove(position);
                                        commentAdapter.notifyDataSetChanged();
                                        commentAdapter.closeItem(position);
                                        Snackbar.make(commentListView, "Comment has been deleted successfully.", Snackbar.LENGTH_LONG).show();
                                    }
                                });

                            }
                        }, animation.getDuration());
                    }
                })
                .setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }
                );
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Applies the font returned for typeface index 3 and sets the title from the comment-title
     * string resource.
     */
    void updateTitle() {
        Typeface font = UMApp.getInstance().getTypeface(3);
        titleView.setTypeface(font);

        if ("com.obmeno.sanand".equalsIgnoreCase("com.obmeno.indore")) {
            titleView.setText(getString(R.string.title_activity_comment));
        } else if ("com.obmeno.sanand".equalsIgnoreCase("com.obmeno.jabalpur")) {
            titleView.setText(getString(R.string.title_activity_comment));
        } else {
            titleView.setText(getString(R.string.title_activity_comment));
        }
    }

    /**
     * true means offline; the answer comes from AppUtils.showNoInternetDialog, and both refresh
     * and loadComments stop when it is true.
     */
    protected boolean isOffline() {

        return AppUtils.showNoInternetDialog(CommentListActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Page 1 with total 0 is the starting state: the next load replaces the list, and load-more
     * stays inactive until a positive total is stored.
     */
    private void resetPaging() {
        AppPreferences prefs = UMApp.getInstance().getPrefs();
        prefs.setCurrentPage(1);
        prefs.setTotalPages(0);
        prefs.setLoadedCount(0);
    }

    private void loadComments() {
        // Offline: undoes the page increment made by the load-more callback so the same page is
        // retried on the next scroll (page 3 drops back to 2; page 1 stays), and stops any running
        // spinner.
        if (isOffline()) {
            if (UMApp.getInstance().getPrefs().getCurrentPage() > 1)
                UMApp.getInstance().getPrefs().setCurrentPage(UMApp.getInstance().getPrefs().getCurrentPage() - 1);
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        final AppPreferences prefs = UMApp.getInstance().getPrefs();
        // Only a first-page load shows the pull-to-refresh spinner; the call is posted so it takes
        // effect even before the layout has been measured.
        if (prefs.getCurrentPage() == 1) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }

        // One-element holder lets the callback reach the task object that is constructed after it;
        // it is filled before execute, so it is set when onResult runs.
        final LoadCommentsTask[] taskHolder = new LoadCommentsTask[1];
        loadCommentsTask = new LoadCommentsTask(CommentListActivity.this,
                new TaskCallbacks.ResultListener() {
                    @Override
                    public void onResult(boolean succeeded, boolean cancelled) {
                        // The spinner is stopped before the finishing and cancelled checks, so it
                        // never stays on after either.
                        swipeRefreshLayout.setRefreshing(false);

                        if (isFinishing()) return;
                        if (cancelled) return;

                        LoadCommentsTask task = taskHolder[0];
                        CommentListResponse response = task.getResponse();

                        if (succeeded && task.getResponse() != null) {

                            // Page 1 replaces the list; any later page is appended after the
                            // comments already shown.
                            if (task.getPage() == 1) {
                                comments.clear();
                            }

                            for (Comment2 c : response.getComments()) {

                                int created_at = c.getCreatedAt();

                                // createdAt is in seconds; multiplying by 1000L makes the product
                                // a long, since for example 1,500,000,000 × 1000 is far above the
                                // int limit of 2,147,483,647.
                                Date date = new Date(created_at * 1000L);
                                String formattedDate = UMApp.getInstance().formatDate(date, true);
                                // formatDate with true is split on the newline: piece 0 becomes
                                // the comment's date and piece 1 its time.
                                String[] pieces = formattedDate.split("\n");

                                c.setDate(pieces[0]);
                                c.setTime(pieces[1]);

                                Officer officer = c.getOfficer();
                                // Officers of user type 6 keep their own name and designation,
                                // capitalized; all others are shown under the governmentuser
                                // string with a blank designation.
                                if (officer.getUserType() == 6) {
                                    officer.setName(UMApp.capitalize(officer.getName()));
                                    officer.setDesignation(UMApp.capitalize(officer.getDesignation()));
                                } else {
                                    officer.setName(getString(R.string.governmentuser));
                                    officer.setDesignation("");
                                }

                                comments.add(c);
                            }

                            // The empty-state view follows the size of this response alone, not of
                            // the whole list.
                            if (response.getComments().size() == 0) {
                                noCommentsView.setVisibility(View.VISIBLE);
                            } else {
                                noCommentsView.setVisibility(View.GONE);
                            }

                            commentAdapter.notifyDataSetChanged();
                            // Scrolls toward the end of the list, where the newest comments sit
                            // because pages are requested in ascending order.
                            commentListView.smoothScrollToPosition(commentAdapter.getCount());

                        } else if (response != null && response.getError() != null) {
                            // Same error-code 104 handling as in the delete flow; any other error
                            // message is shown in a dialog that only its OK button closes.
                            if (response.getError().getCode() == 104) {
                                String message = response.getError().getMessage();
                                String url = message;

                                if (!url.startsWith("http://") && !url.startsWith("https://"))
                                    url = "http://" + url;
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(browserIntent);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(CommentListActivity.this);
                                builder.setCancelable(false);
                                builder.setMessage(response.getError().getMessage())
                                        .setPositiveButton(getString(R.string.ok), null);
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        } else {
                            // Failure with no usable error in the response falls back to the
                            // generic unknown-error message.
                            AlertDialog.Builder builder = new AlertDialog.Builder(CommentListActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(getString(R.string.error_unknown))
                                    .setPositiveButton(getString(R.string.ok), null);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                }, "", false);
        taskHolder[0] = loadCommentsTask;

        loadCommentsTask.setPage(UMApp.getInstance().getPrefs().getCurrentPage());
        // Ascending order places the oldest comments first, so appended pages and newly sent
        // comments extend the list at the bottom.
        loadCommentsTask.setOrder("asc");
        loadCommentsTask.setIssueId(issueId);
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        loadCommentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Send handler for the comment box; empty or whitespace-only text is ignored, and the trimmed
     * text is what gets sent.
     */
    public void onSendCommentClick(View view) {
        if (TextUtils.isEmpty(commentEditText.getText().toString().trim())) return;
        sendCommentTask = new SendCommentTask(CommentListActivity.this,
                new TaskCallbacks.ResultListener() {
                    @Override
                    public void onResult(boolean succeeded, boolean cancelled) {

                        if (cancelled) return;

                        ActionResponse response = sendCommentTask.getResponse();
                        if (succeeded && sendCommentTask.getResponse() != null) {
                            UMApp.getInstance().trackEvent("Comment List", "Comment Added", CommentListActivity.this);

                            Comment2 c = sendCommentTask.getResponse().getComment();

                            // Local broadcast with the issue id and the returned comment so other
                            // screens can add it.
                            Intent closePageIntent = new Intent("comment_added");
                            closePageIntent.putExtra("issue_id", issueId);
                            closePageIntent.putExtra("comment_detail", c);
                            LocalBroadcastManager.getInstance(CommentListActivity.this).sendBroadcast(closePageIntent);

                            // Formats the new comment's timestamp the same way as loaded comments:
                            // seconds to milliseconds, then the date and time pieces.
                            int created_at = c.getCreatedAt();

                            Date date = new Date(created_at * 1000L);
                            String formattedDate = UMApp.getInstance().formatDate(date, true);
                            String[] pieces = formattedDate.split("\n");

                            c.setDate(pieces[0]);
                            c.setTime(pieces[1]);

                            Officer officer = c.getOfficer();
                            // Unlike loaded comments, the sender's name and designation are
                            // capitalized here with no user-type check.
                            officer.setName(UMApp.capitalize(officer.getName()));
                            officer.setDesignation(UMApp.capitalize(officer.getDesignation()));

                            comments.add(c);
                            commentAdapter.notifyDataSetChanged();
                            noCommentsView.setVisibility(View.GONE);
                            // The box is cleared only on success, so after a failure the typed
                            // text remains for another attempt.
                            commentEditText.setText("");
                            commentListView.smoothScrollToPosition(commentAdapter.getCount());

                        } else if (response != null && response.getError() != null) {
                            if (response.getError().getCode() == 104) {
                                String message = response.getError().getMessage();
                                String url = message;

                                if (!url.startsWith("http://") && !url.startsWith("https://"))
                                    url = "http://" + url;
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(browserIntent);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(CommentListActivity.this);
                                builder.setCancelable(false);
                                builder.setMessage(response.getError().getMessage())
                                        .setPositiveButton(getString(R.string.ok), null);
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        } else {
                            // Failure with no usable error falls back to the send-comment error
                            // message.
                            AlertDialog.Builder builder = new AlertDialog.Builder(CommentListActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(getString(R.string.error_send_comment))
                                    .setPositiveButton(getString(R.string.ok), null);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                }, getString(R.string.progress_send_comment), true);

        sendCommentTask.setIssueId(issueId);
        sendCommentTask.setComment(commentEditText.getText().toString().trim());

        sendCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The keyboard is hidden right after the task is started, without waiting for its result.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }
}
