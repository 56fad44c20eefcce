/*
 * Lists the drafts saved in the local database, lets the user delete one (with undo), and uploads
 * the selected drafts one after another. The `issues` list backs the adapter. `onSyncReports`
 * copies the selected drafts into `syncQueue`, and `syncIssueAt(0)` uploads the entry at the front
 * of that queue. A success ends in `removeIssue(index, false)` and a failure ends in
 * `markSyncFailed`. Each of these removes the handled entry from the queue, adds to a counter, and
 * calls `syncIssueAt(0)` again until successes plus failures reach `syncTotal`. Then the progress
 * dialog closes and a summary dialog appears. The list and the database table are changed
 * together, so a draft removed from one is deleted from the other.
 */
package com.obmeno.citizen.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.DraftIssueAdapter;
import com.obmeno.citizen.model.IdResult;
import com.obmeno.citizen.model.GeoLocationResult;
import com.obmeno.citizen.task.DraftIssueUploader;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.model.DraftIssue;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;
import com.google.android.gms.maps.model.LatLng;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DraftIssueListActivity extends AppCompatActivity {

    private TextView actionBarTitle, noIssuesView;
    /**
     * Drafts loaded from the database that back the adapter. Changes here appear on screen only
     * after notifyDataSetChanged.
     */
    private List<DraftIssue> issues;
    /**
     * Selected drafts still waiting to upload. Index 0 is the draft in flight, and it is removed
     * from the queue once its result has been handled.
     */
    private List<DraftIssue> syncQueue;
    private DraftIssueAdapter adapter;
    private ListView listView;
    /**
     * syncTotal is the queue size when a run starts, and the run ends when successes plus failures
     * equal it. For example, with 3 selected drafts, 2 uploaded and 1 failed gives 2 + 1 = 3,
     * which triggers the summary.
     */
    private int syncTotal = 0, syncSuccessCount = 0, syncFailureCount = 0;
    private ProgressDialog progressDialog;
    /**
     * The uploader for the current draft. Its callback reads the reply back through getResult().
     */
    private DraftIssueUploader syncTask;
    /**
     * The draft last chosen for deletion. It is kept so the Snackbar undo can put it back after
     * removeIssue has dropped it from the list and the database.
     */
    private DraftIssue pendingDeleteIssue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_issue_list);
        setupViews();

        UMApp.getInstance().trackScreen(getString(R.string.title_activity_draft_issue_list), this);
    }

    void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        noIssuesView = (TextView) findViewById(R.id.tvNoIssues);
        try {
            issues = UMApp.getInstance().getDbHelper().getAllOrderedBy(DraftIssue.class, "date", false);
            if (issues == null || issues.size() == 0) {
                noIssuesView.setVisibility(View.VISIBLE);
            } else {
                noIssuesView.setVisibility(View.GONE);
                // Every loaded draft starts out selected, so syncing without touching any
                // selection uploads them all.
                for (DraftIssue issue : issues) {
                    issue.setIsSelected(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView = (ListView) findViewById(R.id.lvDraftIssue);
        adapter = new DraftIssueAdapter(this, issues);
        // Deleting a row from the adapter opens a confirmation dialog instead of removing the
        // draft at once.
        adapter.setListener(new DraftIssueAdapter.DraftDeleteListener() {
            @Override
            public void onDelete(int position) {
                showDeleteConfirmation(position);
            }
        });
        listView.setAdapter(adapter);
        setupTitle();
    }

    void setupTitle() {
        Typeface tf = UMApp.getInstance().getTypeface(3);
        actionBarTitle.setTypeface(tf);
        actionBarTitle.setText(getString(R.string.title_activity_draft_issue_list));
    }

    private void showDeleteConfirmation(final int position) {
        // Captured before the dialog opens, so the undo action still holds the draft after it has
        // left `issues`.
        pendingDeleteIssue = issues.get(position);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.delete_issue);
        // set dialog message
        alertDialogBuilder
                .setMessage(R.string.delete_this_issue_message)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // With fromIssues true, the row slides out first; only after the animation
                        // is the draft removed from `issues` and deleted from the database.
                        removeIssue(position, true);
                        adapter.closeItem(position);
                        Snackbar.make(listView, R.string.delete_issue_draft_message, Snackbar.LENGTH_LONG).setAction("UNDO", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // undo selected, so add issue back into the list
                                issues.add(pendingDeleteIssue);
                                try {
                                    // The row has already been deleted, so undo inserts it again.
                                    // The draft is appended to the end of the list, not returned
                                    // to its old position.
                                    UMApp.getInstance().getDbHelper().insert(DraftIssue.class, pendingDeleteIssue);
                                    Logger.debug("Issue Restored " + pendingDeleteIssue.getId());
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }).show();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    // Choosing "no" only closes the dialog, because nothing has been changed yet.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * When fromIssues is true, position indexes `issues`; when it is false, it indexes
     * `syncQueue`. The animation lasts 500 ms, and the data change is posted with the same delay
     * so the row finishes sliding out before the list changes. In sync mode the draft leaves
     * `issues` at once through removeAnimatedIssue, and the delayed step removes it from the
     * queue, counts a success and starts the next upload.
     */
    private void removeIssue(final int position, final boolean fromIssues) {
        Animation animation = AnimationUtils.loadAnimation(DraftIssueListActivity.this, android.R.anim.slide_out_right);
        animation.setDuration(500);
        if (!fromIssues) {
            // The draft is found in `issues` by id because queue positions differ from list
            // positions. For example, issues [A, B, C] with only B and C selected gives the queue
            // [B, C], so queue index 0 is B, which sits at list position 1.
            removeAnimatedIssue(syncQueue.get(position).getId(), animation);
        } else if( listView.getChildAt( position ) != null) {
            listView.getChildAt( position ).startAnimation(animation);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The id is read before the entry is removed, so the matching database row
                        // can still be deleted afterwards.
                        String issueId = null;
                        if (fromIssues) {
                            issueId = String.valueOf(issues.get(position).getId());
                            issues.remove(position);
                            adapter.notifyDataSetChanged();
                        } else if (syncQueue != null) {
                            issueId = String.valueOf(syncQueue.get(position).getId());
                            syncQueue.remove(position);
                            adapter.notifyDataSetChanged();
                            // move onto next issue to upload
                            syncSuccessCount++;
                            // While results are fewer than syncTotal, the sync goes on with index
                            // 0, because the entry just handled was removed. For example, with a
                            // total of 3, one success and no failures gives 1 < 3, so
                            // syncIssueAt(0) runs.
                            if ((syncSuccessCount + syncFailureCount) < syncTotal) {
                                // When isOffline reports true, the run stops here. The remaining
                                // drafts stay in syncQueue, the progress dialog closes, and no
                                // summary is shown.
                                if (isOffline()) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    return;
                                }
                                syncIssueAt(0);
                            } else {
                                // Reached only when every queued draft has a result. The summary
                                // reports how many drafts succeeded and how many failed.
                                if (progressDialog != null && progressDialog.isShowing() && (syncSuccessCount + syncFailureCount) == syncTotal) {
                                    progressDialog.dismiss();
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DraftIssueListActivity.this);
                                    alertDialogBuilder.setCancelable(false);
                                    // set dialog message
                                    alertDialogBuilder
                                            .setMessage(String.format(DraftIssueListActivity.this.getString(R.string.success_error_sync_msg), syncSuccessCount, syncFailureCount))
                                            .setPositiveButton(DraftIssueListActivity.this.getString(R.string.ok), null);
                                    // create alert dialog
                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    // show it
                                    alertDialog.show();
                                    // update menu
                                    supportInvalidateOptionsMenu();
                                }
                            }
                        }
                        try {
                            if (issueId != null) {
                                UMApp.getInstance().getDbHelper().deleteById(DraftIssue.class, Integer.parseInt(issueId));
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // The empty-state text is shown once the last draft has gone from the
                        // list.
                        if (issues.size() == 0) {
                            noIssuesView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, animation.getDuration());
    }

    /**
     * Removes the draft from `issues` by id and starts the slide-out on its on-screen row. The
     * list no longer holds the draft when the delayed step in removeIssue calls
     * notifyDataSetChanged.
     */
    private int removeAnimatedIssue(int issueId, Animation animation) {
        int position = findIssuePosition(issueId, issues);
        issues.remove(position);
        if( listView.getChildAt( position ) != null) {
            listView.getChildAt( position ).startAnimation(animation);
        }
        return 0;
    }

    /**
     * Linear scan comparing ids. It returns the index of the first match, or 0 when no draft has
     * that id.
     */
    public int findIssuePosition(int issueId, List<DraftIssue> issueList) {
        for (int position = 0; position < issueList.size(); position++) {
            if (issues.get(position).getId() == issueId) {
                return position;
            }
        }
        return 0;
    }

    /**
     * Collects the selected drafts into a new queue in list order and clears their previous error
     * text, so messages from an earlier run disappear. After that it asks for confirmation before
     * uploading.
     */
    public void onSyncReports(View view) {
        syncQueue = new ArrayList<>();
        //Go through the list and grab selected to update.
        for (int i = 0; i < issues.size(); i++) {
            if (issues.get(i).isSelected()) {
                DraftIssue datum = issues.get(i);
                syncQueue.add(datum);
                issues.get(i).setErrorMessage(null);
            }
            adapter.notifyDataSetChanged();
        }
        // If nothing is selected, an information dialog opens and no upload starts.
        if (syncQueue != null && syncQueue.size() == 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DraftIssueListActivity.this);
            alertDialogBuilder.setCancelable(false);
            // set dialog message
            alertDialogBuilder
                    .setMessage("Please select atleast ONE Complaint")
                    .setPositiveButton(getString(R.string.ok), null);
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.sync_issues);
        // set dialog message
        alertDialogBuilder
                .setMessage(R.string.msg_sync_this_report)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // When offline, the confirmation does nothing further, and the queue keeps
                        // its drafts until the next attempt.
                        if (isOffline()) {
                            return;
                        }
                        if (syncQueue != null && syncQueue.size() > 0) {
                            // The counters are reset for each run, so the summary counts only this
                            // run's results.
                            syncTotal = syncQueue.size();
                            syncSuccessCount = 0;
                            syncFailureCount = 0;
                            syncIssueAt(0);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    private void syncIssueAt(final int index) {
        // A progress dialog is created for the first upload of a run, when there are no results
        // yet. It is also created when a dialog exists but is no longer showing.
        if (syncQueue != null && ((syncSuccessCount + syncFailureCount) == 0 || (progressDialog != null && !progressDialog.isShowing()))) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(DraftIssueListActivity.this.getString(R.string.progress_draft_dialog_message));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            // The maximum is the queue size at this moment; on the first call of a run it equals
            // syncTotal.
            progressDialog.setMax(syncQueue.size());
            progressDialog.show();
        }
        // The coordinates must be present and non-empty, because they are parsed as doubles below.
        // A draft without them is not uploaded, and it is counted as a failure.
        final DraftIssue issue = syncQueue.get(index);
        if(issue.getLocation_latitude() == null || issue.getLocation_latitude().equalsIgnoreCase("") || issue.getLocation_longitude() == null || issue.getLocation_longitude().equalsIgnoreCase("")) {
            markSyncFailed(index, "Location missing");
            return;
        }
        // The coordinates are stored as text and are converted into the LatLng that the uploader
        // expects.
        LatLng selectedLatLng = new LatLng(Double.parseDouble(issue.getLocation_latitude()), Double.parseDouble(issue.getLocation_longitude()));
        // The callback judges the outcome by the reply object from getResult(), not by the flags
        // passed in.
        syncTask = new DraftIssueUploader(DraftIssueListActivity.this, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean plainResponse) {
                IdResult response = syncTask.getResult();
                // The progress bar advances once for each reply from the uploader, whether it is a
                // success or a failure.
                progressDialog.incrementProgressBy(1);
                if (response != null && response.isSuccess()) {
                    UMApp.getInstance().trackEvent("Draft Issue", "Synced", DraftIssueListActivity.this);
                    try {
                        // The uploaded draft's database row is deleted here. removeIssue then
                        // animates the row and updates both lists.
                        UMApp.getInstance().getDbHelper().deleteById(DraftIssue.class, syncQueue.get(index).getId());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    DraftIssueListActivity.this.removeIssue(index, false);
                } else {
                    // This fallback text is used when there is no reply or no error message, and
                    // markSyncFailed shows it on the draft's row.
                    String errorResult = "Unknown Error";
                    if (response != null) {
                        if (response.getError() != null) {
                            if (response.getError().getMessage() != null) {
                                errorResult = response.getError().getMessage();
                            }
                        }
                    }
                    // markSyncFailed runs before the code-specific handling below. The next
                    // upload, or the summary, is therefore started before any of these dialogs
                    // opens.
                    markSyncFailed(index, errorResult);
                    if (response != null && response.getError() != null && response.getError().getCode() == 104) {
                        String content = response.getError().getMessage();
                        if (!content.startsWith("http://") && !content.startsWith("https://")) {
                            content = "http://" + content;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
                        DraftIssueListActivity.this.startActivity(i);
                    } else if (response != null && response.getError() != null && response.getError().getCode() == 404) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DraftIssueListActivity.this);
                        alertDialogBuilder.setCancelable(false);
                        // set dialog message
                        alertDialogBuilder
                                .setMessage(response.getError().getMessage())
                                .setPositiveButton(DraftIssueListActivity.this.getString(R.string.re_enter), null);
                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show it
                        alertDialog.show();
                    } else if (response != null && response.getError() != null && response.getError().getCode() == 406) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DraftIssueListActivity.this);
                        alertDialogBuilder.setCancelable(false);
                        // set dialog message
                        alertDialogBuilder
                                .setMessage(response.getError().getMessage())
                                .setPositiveButton(DraftIssueListActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(DraftIssueListActivity.this, HomeActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        DraftIssueListActivity.this.startActivity(intent);
                                        DraftIssueListActivity.this.finish();
                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show it
                        alertDialog.show();
                    } else if (response != null && response.getError() != null && response.getError().getCode() == 302) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DraftIssueListActivity.this);
                        alertDialogBuilder.setCancelable(false);
                        // set dialog message
                        alertDialogBuilder
                                .setMessage(response.getError().getMessage())
                                .setPositiveButton(DraftIssueListActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        UMApp.getInstance().getPrefs().setLoggedIn(false);
                                        Intent intent = new Intent(DraftIssueListActivity.this, StartActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        DraftIssueListActivity.this.startActivity(intent);
                                        DraftIssueListActivity.this.finish();
                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show it
                        alertDialog.show();
                    } else if (response != null && response.getError() != null) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DraftIssueListActivity.this);
                        alertDialogBuilder.setCancelable(false);
                        // set dialog message
                        alertDialogBuilder
                                .setMessage(response.getError().getMessage())
                                .setPositiveButton(DraftIssueListActivity.this.getString(R.string.ok), null);
                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show it
                        alertDialog.show();
                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DraftIssueListActivity.this);
                        alertDialogBuilder.setCancelable(false);
                        // set dialog message
                        alertDialogBuilder
                                .setMessage(DraftIssueListActivity.this.getString(R.string.error_sync_reports))
                                .setPositiveButton(DraftIssueListActivity.this.getString(R.string.ok), null);

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show it
                        alertDialog.show();
                    }
                }
            }
        }, "", false);
        String documentNotes = issue.getDescription();
        try {
            // The stored date text is converted to a UTC ISO string. If parsing fails, no date is
            // set and the upload still goes ahead.
            syncTask.setDate(toIsoDateString(issue.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // No geocoding result or address is passed, so the LatLng is the only location given to
        // the uploader.
        syncTask.setGeoLocation((GeoLocationResult) null);
        syncTask.setChannelIds(issue.getChannelIds());
        syncTask.setLatLng(selectedLatLng);
        syncTask.setCategoryId(issue.getCategory());
        syncTask.setSubCategoryId(issue.getSubCategory());
        // Drafts are always uploaded as not anonymous.
        syncTask.setAnonymous(false);
        syncTask.setAddress(null);
        // The version code is turned into a string by appending it to an empty string.
        syncTask.setAppVersion(UMApp.getVersionCode(DraftIssueListActivity.this) + "");
        syncTask.setOsVersion(Build.VERSION.RELEASE);
        syncTask.setDeviceName(UMApp.getDeviceName());
        syncTask.setMenuName(issue.getMenuName());
        String mainCategoryName = issue.getCategoryName();
        // A subcategory id of 0 is treated as having no subcategory. Otherwise the name combines
        // both parts, for example "Roads" and "Potholes" become "Roads - Potholes".
        if(issue.getSubCategory() != 0) {
            mainCategoryName += " - " + issue.getSubCategoryName();
        }
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting on
        // the default serial executor. The arguments are, in order, the image path, the category
        // name built above, and the description.
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{issue.getImagePath(), mainCategoryName, documentNotes});
    }

    @SuppressLint("SimpleDateFormat")
    private String toIsoDateString(String dateString) throws ParseException {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
        Date date = inputFormat.parse(dateString);

        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The output pattern has no zone field, so a fixed "+00:00" is appended, which matches the
        // UTC zone set on the formatter.
        return outputFormat.format(date) + "+00:00"; //Zulu Time
    }

    /**
     * Counts a failure, writes the message onto the matching draft in `issues` (found by id), and
     * drops the draft from the queue. The draft stays in the list and the database so it can be
     * retried later. After that the run continues exactly as it does after a success.
     */
    private void markSyncFailed(int index, String errorMessage) {
        syncFailureCount++;
        int syncIndex = findIssuePosition(syncQueue.get(index).getId(), issues);
        issues.get(syncIndex).setErrorMessage(errorMessage);
        syncQueue.remove(index);

        // For example, with a total of 2: a first failure gives 0 + 1 < 2, so the next upload
        // starts; a second failure gives 0 + 2 == 2, so the summary appears.
        if ((syncSuccessCount + syncFailureCount) < syncTotal) {
            if (isOffline()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                return;
            }
            syncIssueAt(0);
        } else {
            if (progressDialog != null && progressDialog.isShowing() && (syncSuccessCount + syncFailureCount) == syncTotal) {
                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DraftIssueListActivity.this);
                alertDialogBuilder.setCancelable(false);
                // set dialog message
                alertDialogBuilder
                        .setMessage(String.format(DraftIssueListActivity.this.getString(R.string.success_error_sync_msg), syncSuccessCount, syncFailureCount))
                        .setPositiveButton(DraftIssueListActivity.this.getString(R.string.ok), null);
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
                // update menu
                supportInvalidateOptionsMenu();
            }
        }
        // Refreshes the list so the failed draft's row shows its error message.
        adapter.notifyDataSetChanged();
    }

    /**
     * Callers stop the sync whenever this returns true.
     */
    protected boolean isOffline() {
        return AppUtils.showNoInternetDialog(DraftIssueListActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_draft_issu_list, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only the first menu item is toggled; it is visible while at least one draft is listed.
        menu.getItem(0).setVisible(issues.size() > 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_sync:
                // A null view is passed because onSyncReports never reads its view parameter.
                onSyncReports(null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
