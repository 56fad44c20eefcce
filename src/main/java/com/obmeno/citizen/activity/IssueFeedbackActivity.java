/*
 * Collects a citizen's feedback on one issue and submits it as a status change, either the
 * resolving path (onSubmitClick) or the reopen path (onReopenclick). onCreate reads the issue id
 * from the launching intent, builds the views and loads the checklist and status rows from the
 * local database. Tapping a satisfaction icon restyles the three choices, swaps the checklist
 * shown and records the choice. A checklist tap stores its text. Submitting checks the network and
 * comment length, then runs SendCommentTask with all this state and returns the chosen status to
 * the caller through setResult.
 */
package com.obmeno.citizen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.ChecklistAdapter;
import com.obmeno.citizen.model.ActionResponse;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.task.SendCommentTask;
import com.obmeno.citizen.model.Checklist;
import com.obmeno.citizen.model.IssueStatus;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.view.TypefaceEditText;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with each ChecklistAdapter it creates, so checklist taps come back through
 * onChecklistSelected.
 */
public class IssueFeedbackActivity extends AppCompatActivity implements ChecklistAdapter.ChecklistSelectListener {

    private TextView mTitleView;
    private EditText mCommentField;

    private ImageView mSatisfiedIcon;
    private TypefaceTextView mSatisfiedLabel;
    private ImageView mNeutralIcon;
    private TypefaceTextView mNeutralLabel;
    private ImageView mDissatisfiedIcon;
    private TypefaceTextView mDissatisfiedLabel;
    private RecyclerView checklistView;
    private Button btnReopenIssie;
    private ChecklistAdapter mChecklistAdapter;
    /**
     * Comes from the "extra.issue.id" extra and is passed unchanged to the task; it stays null if
     * the extra is absent.
     */
    private String issueId;
    private int issueStatusCode;
    /**
     * Starts empty so the size log in initViews works even when the database read fails.
     */
    private List<Checklist> checklists = new ArrayList<>();

    /**
     * These three stay null until loadIssueStatuses finds a matching status name;
     * changeIssueStatus reads the codes of closedStatus and reopenStatus, so those two are
     * expected to be set first.
     */
    private IssueStatus closedStatus = null;
    private IssueStatus reopenStatus = null;
    private IssueStatus resolvedStatus = null;
    /**
     * Kept as a field so the result callback can read the response of the same task instance after
     * it finishes.
     */
    private SendCommentTask submitTask;
    /**
     * Defaults to "Satisfied", so a submit with no icon tapped sends that level.
     */
    private String satisfaction = "Satisfied";

    /**
     * Holds the most recent checklist selection; it is not cleared when the satisfaction level
     * changes, so an earlier pick is still sent.
     */
    private String feedbackText = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_feedback);

        // Both extras are optional; without them the id stays null and the status code stays 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("extra.issue.id"))
                issueId = bundle.getString("extra.issue.id");
            if (bundle.containsKey("extra.issue.status.code"))
                issueStatusCode = bundle.getInt("extra.issue.status.code");
        }

        // Views must exist before statuses load only by convention here; loadIssueStatuses touches
        // no views, so this order just keeps setup first.
        initViews();
        loadIssueStatuses();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTitleView = (TypefaceTextView) findViewById(R.id.tvActionBarTitle);

        btnReopenIssie = (Button) findViewById(R.id.btnReopen);
        mCommentField = (EditText) findViewById(R.id.edComment);

        mSatisfiedIcon = (ImageView) findViewById(R.id.ivSatisfied);
        mSatisfiedLabel = (TypefaceTextView) findViewById(R.id.tvSatisfied);
        mNeutralIcon = (ImageView) findViewById(R.id.ivNeutral);
        mNeutralLabel = (TypefaceTextView) findViewById(R.id.tvNeutral);
        mDissatisfiedIcon = (ImageView) findViewById(R.id.ivDissatisfied);
        mDissatisfiedLabel = (TypefaceTextView) findViewById(R.id.tvDissatisfied);
        mCommentField = (TypefaceEditText) findViewById(R.id.edComment);
        checklistView = (RecyclerView) findViewById(R.id.rvFeedbackCheckList);
        checklistView.setLayoutManager(new LinearLayoutManager(this));
        // Disabling nested scrolling lets the list scroll with its parent instead of inside its
        // own area.
        checklistView.setNestedScrollingEnabled(false);

        // Shows every checklist row at first; onChangeSatisfactionLevel later replaces this with a
        // filtered set. On SQLException the adapter is never created and the list stays empty.
        try {
            checklists = UMApp.getInstance().getDbHelper().getAll(Checklist.class);
            mChecklistAdapter = new ChecklistAdapter(checklists, this);
            checklistView.setAdapter(mChecklistAdapter);
            mChecklistAdapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Log.e("Feedback","checklist" + checklists.size());

        updateTitle();
    }

    void updateTitle() {
        // Uses the typeface that the application object hands out for index 3.
        Typeface lato = UMApp.getInstance().getTypeface(3);
        mTitleView.setTypeface(lato);
        mTitleView.setText(getString(R.string.title_activity_write_feedback));
    }

    /**
     * Classifies statuses by a lowercase substring match on their names. Checks run in order, so a
     * name containing both "closed" and "reopen" counts as closed. When several statuses match the
     * same group, the last one in the list wins.
     */
    private void loadIssueStatuses() {
        try {
            List<IssueStatus> statuses = UMApp.getInstance().getDbHelper()
                    .getAll(IssueStatus.class);
            for (IssueStatus status : statuses) {
                if (status.getName().toLowerCase().contains("closed") || status.getName().toLowerCase().contains("complied"))
                    closedStatus = status;
                else if (status.getName().toLowerCase().contains("reopen") || status.getName().toLowerCase().contains("re-open"))
                    reopenStatus = status;
                else if (status.getName().toLowerCase().contains("resolved"))
                    resolvedStatus = status;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all three choices to the unselected ring and gray label so only the tapped one is
     * highlighted afterwards.
     */
    private void resetSatisfactionStyles() {

        mSatisfiedIcon.setBackgroundResource(R.drawable.bg_emoji_ring);
        mNeutralIcon.setBackgroundResource(R.drawable.bg_emoji_ring);
        mDissatisfiedIcon.setBackgroundResource(R.drawable.bg_emoji_ring);

        mSatisfiedLabel.setTextColor(ContextCompat.getColor(this, R.color.gray_6f));
        mNeutralLabel.setTextColor(ContextCompat.getColor(this, R.color.gray_6f));
        mDissatisfiedLabel.setTextColor(ContextCompat.getColor(this, R.color.gray_6f));
    }

    /**
     * Called with the tapped view, whose String tag names the level; comparison ignores case. The
     * reopen button is only visible for Dissatisfied. Neutral and Dissatisfied load checklist rows
     * filtered by the "inspection_area_name" column.
     */
    public void onChangeSatisfactionLevel(View view) {
        resetSatisfactionStyles();
        String tag = (String) view.getTag();


        // Satisfied only hides the checklist; the previous adapter and any stored feedbackText are
        // kept.
        if (tag.equalsIgnoreCase("Satisfied")) {

            btnReopenIssie.setVisibility(View.GONE);
            checklistView.setVisibility(View.GONE);
            mSatisfiedLabel.setTextColor(ContextCompat.getColor(this, R.color.feedback_satisfied));
            mSatisfiedIcon.setBackgroundResource(R.drawable.bg_emoji_circle);

        }
        else if (tag.equalsIgnoreCase("Neutral")) {

            btnReopenIssie.setVisibility(View.GONE);
            checklistView.setVisibility(View.VISIBLE);

            // If the query throws, checklists keeps its previous rows and the new adapter shows
            // those.
            try {
                checklists = UMApp.getInstance().getDbHelper().getAllByColumn(Checklist.class, "inspection_area_name", "FeedbackNeutral");
            } catch (SQLException e) {
                e.printStackTrace();
                Log.e("IssueFeedback","Checklist" + e.getMessage());
            }
            // A fresh adapter is built on each tap rather than updating the old one's list.
            mChecklistAdapter = new ChecklistAdapter(checklists, this);
            checklistView.setAdapter(mChecklistAdapter);
            mChecklistAdapter.notifyDataSetChanged();

            mNeutralLabel.setTextColor(ContextCompat.getColor(this, R.color.feedback_neutral));
            mNeutralIcon.setBackgroundResource(R.drawable.bg_emoji_circle);
        }
        else if (tag.equalsIgnoreCase("Dissatisfied")) {

            btnReopenIssie.setVisibility(View.VISIBLE);
            checklistView.setVisibility(View.VISIBLE);

            try {
                checklists = UMApp.getInstance().getDbHelper().getAllByColumn(Checklist.class, "inspection_area_name", "FeedbackDisatisfied");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            mChecklistAdapter = new ChecklistAdapter(checklists, this);
            checklistView.setAdapter(mChecklistAdapter);
            mChecklistAdapter.notifyDataSetChanged();

            mDissatisfiedLabel.setTextColor(ContextCompat.getColor(this, R.color.feedback_desatisfied));
            mDissatisfiedIcon.setBackgroundResource(R.drawable.bg_emoji_circle);
        }

        // Stored even when the tag matched none of the three branches, in which case no choice is
        // highlighted.
        satisfaction = tag;
    }

    /**
     * Same checks as onSubmitClick, but sends code 1507 instead of 1502.
     */
    public void onReopenclick(View v) {

        // A true result from the dialog helper means the caller should stop here.
        if (isNetworkUnavailable())
            return;

        String validationMessage = validateComment();
        // An empty message means the comment passed; otherwise a dismiss-only dialog shows the
        // reason and nothing is sent.
        if (!TextUtils.isEmpty(validationMessage)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(validationMessage)
                    .setPositiveButton(getString(R.string.ok), null);
            builder.create().show();
        } else {
            changeIssueStatus(1507);
        }
    }

    public void onSubmitClick(View v) {

        if (isNetworkUnavailable())
            return;

        String validationMessage = validateComment();

        if (!TextUtils.isEmpty(validationMessage)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(validationMessage)
                    .setPositiveButton(getString(R.string.ok), null);
            builder.create().show();
        } else {
            changeIssueStatus(1502);
        }
    }

    /**
     * The network is checked again here, so the check runs twice on both button paths.
     */
    private void changeIssueStatus(int statusCode) {

        if (isNetworkUnavailable())
            return;

        String message = "";
        // Picks the progress text by comparing the code with the loaded statuses; a code matching
        // neither still gets the close text.
        if (closedStatus.getCode() == statusCode)
            message = getString(R.string.progress_close_issue);
        else if (reopenStatus.getCode() == statusCode)
            message = getString(R.string.progress_reopen_issue);
        else
            message = getString(R.string.progress_close_issue);

        // Any code other than closedStatus's code maps to reopenStatus; for example, if
        // closedStatus has code 1502, onSubmitClick targets closedStatus and onReopenclick targets
        // reopenStatus.
        final IssueStatus targetStatus = statusCode == closedStatus.getCode() ? closedStatus : reopenStatus;

        submitTask = new SendCommentTask(IssueFeedbackActivity.this,
                new TaskCallbacks.ResultListener() {
                    @Override
                    public void onResult(boolean success, boolean cancelled) {
                        // A cancelled task shows nothing and leaves the activity open.
                        if (cancelled)
                            return;

                        final ActionResponse response = submitTask.getResponse();
                        // Success alone is not enough; a response object is needed for the message
                        // text.
                        if (success && submitTask.getResponse() != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(IssueFeedbackActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(response.getMessage())
                                    .setPositiveButton(getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The caller receives the target status, the raw
                                                    // code and the whole response, and only after the
                                                    // user dismisses the dialog.
                                                    Intent resultIntent = new Intent();
                                                    resultIntent.putExtra("extra.issue.status",
                                                            targetStatus);
                                                    resultIntent.putExtra("extra.issue.status.code",
                                                            statusCode);
                                                    resultIntent.putExtra("extra.issue.status.result",
                                                            response);
                                                    setResult(RESULT_OK, resultIntent);
                                                    finish();
                                                }
                                            });
                            builder.create().show();
                        } else if (response != null && response.getError() != null) {
                            if (response.getError().getCode() == 104) {
                                // the server sent a URL to open in the browser
                                String url = response.getError().getMessage();
                                if (!url.startsWith("http://")
                                        && !url.startsWith("https://"))
                                    url = "http://" + url;

                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(browserIntent);
                            } else if (response.getError().getCode() == 302) {
                                // session rejected: log out and go back to the home screen
                                AlertDialog.Builder builder = new AlertDialog.Builder(IssueFeedbackActivity.this);
                                builder.setCancelable(false);
                                builder.setMessage(response.getError().getMessage())
                                        .setPositiveButton(getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Clears the logged-in flag before navigating so
                                                        // HomeActivity starts in the logged-out state.
                                                        UMApp.getInstance().getPrefs().setLoggedIn(false);
                                                        Intent intent = new Intent(IssueFeedbackActivity.this, HomeActivity.class);
                                                        // CLEAR_TOP removes activities above an existing
                                                        // HomeActivity in the stack instead of adding
                                                        // another copy.
                                                        intent.setFlags
                                                                (Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                builder.create().show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(IssueFeedbackActivity.this);
                                builder.setCancelable(false);
                                builder.setMessage(response.getError().getMessage())
                                        .setPositiveButton(getString(R.string.ok), null);
                                builder.create().show();
                            }
                        } else {
                            // Covers a failed task with no response or a response with no error: a
                            // generic send-failure message.
                            AlertDialog.Builder builder = new AlertDialog.Builder(IssueFeedbackActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(getString(R.string.error_send_comment))
                                    .setPositiveButton(getString(R.string.ok), null);
                            builder.create().show();
                        }
                    }
                },
                message, true);
        // Every setter runs before executeOnExecutor, so the task sees the full payload when it
        // starts.
        submitTask.setCancelable(false);
        submitTask.setStatusCode(statusCode);
        submitTask.setSatisfaction(satisfaction);
        submitTask.setIssueId(issueId);
        // The comment is trimmed here, while validateComment measures it untrimmed.
        submitTask.setComment(mCommentField.getText().toString().trim());
        submitTask.setFeedbackText(feedbackText);
        submitTask.setFeedbackMode(true);
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected boolean isNetworkUnavailable() {
       // Returns whatever the helper returns; a true value makes each caller return early.
       return AppUtils.showNoInternetDialog(this);
    }

    /**
     * Returns "" when valid and a localized message otherwise; callers test it with
     * TextUtils.isEmpty. The length is counted before trimming, so five letters and a trailing
     * space give 6 and pass.
     */
    public String validateComment() {
        String message = "";

        if (mCommentField.getText().toString().length() < 6) {
            message = getString(R.string.alert_content_too_short);
        }
        return message;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow behaves like the back key, leaving without a result.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChecklistSelected(String selected) {
        feedbackText = selected ;
    }
}
