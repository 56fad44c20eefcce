/*
 * Shows one complaint in full. Intent extras supply the issue id and related values, and an
 * IssueDetailTask fetches the issue in the background. Its result listener stores the issue in
 * currentIssue, then showIssueDetail fills the header, photos, tab titles and feedback counts.
 * currentIssue is the shared state every later handler reads. Statuses stored in the local
 * database are sorted by name into closed, reopened and resolved, and these decide whether voting
 * is offered and whether feedback can be given. Votes go through a TokenFetchTask, while comments,
 * vote lists, sharing and feedback are handed to other activities.
 */
package com.obmeno.citizen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.IssueStatus;
import com.obmeno.citizen.model.IssueDetailResponse;
import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.task.IssueDetailTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.task.TokenFetchTask;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.Date;

/**
 * Acts as its own tab and click listener, so onTabSelected and onClick receive events from the two
 * tabs and the three action buttons.
 */
public class ComplaintDetailActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {
  /**
   * Read from the "extra.issue.id" extra and passed to both the detail task and the feedback
   * screen; stays null when the extra is absent.
   */
  private String issueId;
  private String notificationId;
  /** issue status in integer form, receieved with the intent */
  private int statusCode;
  /**
   * Set only when the detail load succeeds and null until then, which is why the tab and click
   * handlers test it before use.
   */
  private IssueDetailResponse.IssueDetail currentIssue;
  /**
   * Kept as a field so the result listener can read getResponse() from the finished task.
   */
  private IssueDetailTask detailTask;
  /**
   * Kept as a field so the result listener can read getResult() once the vote request ends.
   */
  private TokenFetchTask voteTask;
  /**
   * Records which tab showTab last displayed; onLoadMoreClicked uses it to choose between the
   * comments list and the votes list.
   */
  private boolean showingComments = false;
  /**
   * These three are filled by name matching in initViews and stay null when no stored status name
   * matches.
   */
  private IssueStatus closedStatus = null;
  private IssueStatus reopenStatus = null;
  private IssueStatus resolvedStatus = null;
  /**
   * Request code for the feedback screen; onActivityResult acts only on results that carry it.
   */
  private int feedbackRequestCode = 100;
  /**
   * Checked for null in onActivityResult, so the close and reopen items are toggled only once it
   * holds a menu.
   */
  private Menu optionsMenu;
  private TextView titleText;
  private Button loadMoreButton;
  private TabLayout tabLayout;
  private RelativeLayout commentsList;
  private TextView noItemsText;
  private TextView commentStatus;
  private TextView commentFeedback;
  private TextView commentComplainerName;
  private TextView voteUpButton;
  private TextView commentsButton;
  private TextView shareButton;
  private ImageView commentAvatar;
  private ImageView userAvatar;
  private ImageView issuePhoto;
  private LinearLayout voteCommentLayout;
  private LinearLayout resolvedLayout;
  /**
   * Defaults to empty rather than null when the "extra.user.id" extra is missing.
   */
  private String userId = "";
  private TextView issueTitle;
  private TextView complainerName;
  private TextView issueAddress;
  private TextView issueStatus;
  private TextView landmark;
  private TextView complaintTime;
  public TextView satisfiedCount;
  public TextView neutralCount;
  public TextView dissatisfiedCount;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_complaint_detail);
    initViews();
  }

  private void initViews() {
    // Each extra is read only if present, so a missing one keeps its default: null ids, statusCode
    // 0 and an empty userId.
    Bundle args = getIntent().getExtras();
    if (args != null) {
      if (args.containsKey("extra.issue.id")) {
        issueId = args.getString("extra.issue.id");
      }
      if (args.containsKey("extra.issue.status.code")) {
        statusCode = args.getInt("extra.issue.status.code");
      }
      if (args.containsKey("extra.user.id")) {
        userId = args.getString("extra.user.id");
      }
      if (args.containsKey("extra.issue.notification.id")) {
        notificationId = args.getString("extra.issue.notification.id");
      }
    }

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    loadMoreButton = (Button) findViewById(R.id.btnLoadMore);
    voteCommentLayout = (LinearLayout) findViewById(R.id.llGiveVoteComment);
    resolvedLayout = (LinearLayout) findViewById(R.id.llIssueResolved);
    commentsList = (RelativeLayout) findViewById(R.id.issuecommentslist);
    userAvatar = (ImageView) findViewById(R.id.ivUserAvtar);
    issuePhoto = (ImageView) findViewById(R.id.ivIssuePhoto);
    voteUpButton = (TextView) findViewById(R.id.btnVoteUp);
    commentsButton = (TextView) findViewById(R.id.btnComments);
    shareButton = (TextView) findViewById(R.id.btnShare);
    noItemsText = (TextView) findViewById(R.id.tvNocomplaints);
    issueAddress = (TextView) findViewById(R.id.tvIssueAddress);
    complainerName = (TextView) findViewById(R.id.tvComplainerName);
    commentStatus = (TextView) findViewById(R.id.tvCommentIssueStatus);
    commentFeedback = (TextView) findViewById(R.id.tvCommentComplainfeedback);
    commentComplainerName = (TextView) findViewById(R.id.tvCommentComplainerName);
    commentAvatar = (ImageView) findViewById(R.id.ivCommentUserAvtar);
    titleText = (TextView) findViewById(R.id.tvActionBarTitle);
    tabLayout = (TabLayout) findViewById(R.id.tabVoteComment);
    // The listener is attached before setupTabs adds tabs, so the automatic selection of the first
    // added tab reaches onTabSelected, which ignores it while currentIssue is still null.
    tabLayout.setOnTabSelectedListener(this);
    issueTitle = (TypefaceTextView) findViewById(R.id.tvIssueTitle);
    issueStatus = (TypefaceTextView) findViewById(R.id.tvIssueStatus);
    landmark = (TypefaceTextView) findViewById(R.id.tvLandmark);
    complaintTime = (TypefaceTextView) findViewById(R.id.tvComplaintime);
    satisfiedCount = (TypefaceTextView) findViewById(R.id.tvSatisfiedcount);
    neutralCount = (TypefaceTextView) findViewById(R.id.tvNeutralCount);
    dissatisfiedCount = (TypefaceTextView) findViewById(R.id.tvDissatisfiedcount);

    voteUpButton.setOnClickListener(this);
    shareButton.setOnClickListener(this);
    commentsButton.setOnClickListener(this);

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Must run after the findViewById calls above, because it sets text and fonts on titleText and
    // loadMoreButton.
    applyFonts();

    try {
      // Names are compared in lower case, and the checks run in order: "closed" or "complied"
      // first, then "reopen" or "re-open", then "resolved". For example, "Closed and Resolved"
      // becomes closedStatus, and "Re-Open" becomes reopenStatus. A later row that matches the
      // same group replaces the earlier one.
      for(IssueStatus status: UMApp.getInstance().getDbHelper().getAll(IssueStatus.class)) {
        if (!status.getName().toLowerCase().contains("closed") && !status.getName().toLowerCase().contains("complied")) {
          if (!status.getName().toLowerCase().contains("reopen") && !status.getName().toLowerCase().contains("re-open")) {
            if (status.getName().toLowerCase().contains("resolved")) {
              resolvedStatus = status;
            }
          } else {
            reopenStatus = status;
          }
        } else {
          closedStatus = status;
        }
      }
    } catch (SQLException e) {
      // On a database error the three status fields keep whatever was assigned before the failure.
      e.printStackTrace();
    }
    // Tabs are added right after the load starts; showIssueDetail later reads tabs 0 and 1 with
    // getTabAt, so both must exist when the result arrives.
    loadIssueDetail();
    setupTabs();
  }

  private void loadIssueDetail() {
    // When isBlocked reports no connection, nothing is loaded and the screen stays empty.
    if (isBlocked()) return;
    detailTask = new IssueDetailTask(this, getString(R.string.progress_issue_detail), true);
    detailTask.setIssueId(issueId);
    // The notification id is sent only when the screen was opened with that extra.
    if (notificationId!=null) {
      detailTask.setNotificationId(notificationId);
    }
    detailTask.setResultListener(new TaskCallbacks.ResultListener() {
      @Override public void onResult(boolean success, boolean cancelled) {
        // A cancelled load leaves nothing to show, so the screen closes.
        if (cancelled) {
          // Task was cancelled, just exit
          finish();
          return;
        }
        final IssueDetailResponse response = detailTask.getResponse();
        if (!success) {
          if (response != null && response.getError() != null) {
            if (response.getError().getCode() == 104) {
              String newStoreUrl = response.getError().getMessage();
              if (!newStoreUrl.startsWith("http://") && !newStoreUrl.startsWith("https://"))
                newStoreUrl = "http://" + newStoreUrl;
              Intent newWebInt = new Intent(Intent.ACTION_VIEW, Uri.parse(newStoreUrl));
              startActivity(newWebInt);
            } else if (response.getError().getCode() == 302) {
              AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintDetailActivity.this);
              builder.setCancelable(false);
              builder.setMessage(detailTask.getResponse().getError().getMessage())
                  .setPositiveButton(getString(R.string.ok),
                      new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                          UMApp.getInstance().getPrefs().setLoggedIn(false);
                          // Create an Intent to start the first activity
                          Intent cIntent = new Intent(ComplaintDetailActivity.this, StartActivity.class);
                          // CLEAR_TOP removes any activities above an existing StartActivity in
                          // the task, and NEW_TASK lets the start run in a new task when needed.
                          cIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                          startActivity(cIntent);
                          ComplaintDetailActivity.this.finish();
                        }
                      });
              // Create and Show Dialog
              AlertDialog dialog = builder.create();
              dialog.show();
            } else {
              AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintDetailActivity.this);
              builder.setCancelable(false);
              // Any other error code shows the server's message in a dialog that the OK button
              // dismisses.
              builder.setMessage(response.getError().getMessage())
                  .setPositiveButton(getString(R.string.ok), null);
              AlertDialog dialog = builder.create();
              dialog.show();
            }
          } else {
            // A failure with no error object falls back to the generic error_unknown text.
            AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintDetailActivity.this);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.error_unknown))
                .setPositiveButton(getString(R.string.ok), null);
            AlertDialog dialog = builder.create();
            dialog.show();
          }
        } else {
          // currentIssue must be set before showIssueDetail, which reads it directly for the date,
          // votes, status and feedback.
          currentIssue = response.getIssue();
          showIssueDetail(response);
        }
      }
    });
    // THREAD_POOL_EXECUTOR lets the load run in parallel instead of waiting behind other
    // AsyncTasks on the default serial executor.
    detailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void showIssueDetail(IssueDetailResponse response) {
    issueTitle.setText(response.getIssue().getTitle());
    complainerName.setText(response.getIssue().getUser().getName());
    issueStatus.setText(response.getIssue().getStatusName());
    issueAddress.setText(response.getIssue().getAddress());
    // The landmark is preferred and the locality is used as a fallback; if both are null, the
    // landmark text stays unchanged.
    if (response.getIssue().getLandmark() != null) {
      landmark.setText(response.getIssue().getLandmark().toString());
    } else if (response.getIssue().getLocality() != null) {
      landmark.setText(response.getIssue().getLocality().toString());
    }
    if ("Sanand".equalsIgnoreCase("Jabalpur")) {
      titleText.setText("ID:" + response.getIssue().getIssueNumber());
    }
    // Tab titles embed the counts; for example, 3 votes gives "VOTES(3)".
    TabLayout.Tab tab1 = tabLayout.getTabAt(0);
    tab1.setText("VOTES(" + response.getIssue().getVoteCount() + ")");

    TabLayout.Tab tab2 = tabLayout.getTabAt(1);
    tab2.setText("COMMENTS(" + response.getIssue().getCommentCount() + ")");

    // createdAt is in seconds. It is cast to long before multiplying because 1,600,000,000 × 1000
    // would overflow an int.
    int time = currentIssue.getCreatedAt();
    String date = UMApp.getInstance().formatDate(new Date(time * (long) 1000), true);
    // formatDate's output must contain a newline, since the first two parts are joined with a
    // space and index 1 is read.
    String[] dateNew = date.split("\n");
    complaintTime.setText(dateNew[0] + " " + dateNew[1]);

    // The placeholder shows while loading, and the same image stays if the load fails.
    Picasso.with(this).load(response.getIssue().getPhoto().getUrl())
        .error(R.drawable.img_place_holder)
        .placeholder(R.drawable.img_place_holder)
        .into(issuePhoto);

    Picasso.with(this).load(response.getIssue().getUser().getAvatar().getUrl())
        .error(R.drawable.img_place_holder)
        .placeholder(R.drawable.img_place_holder)
        .into(userAvatar);

    // Called directly because the first tab was auto-selected before any data existed, when
    // onTabSelected ignored it.
    showTab(0);
    // The label and icon show whether the current user has already voted.
    if (currentIssue.isVoted()) {
      voteUpButton.setText("Voted up");
      voteUpButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_votedup, 0, 0, 0);
    } else {
      voteUpButton.setText("Vote up");
      voteUpButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_voteup, 0, 0, 0);
    }
    // Resolved or closed issues hide the vote/comment bar and show the resolved panel instead;
    // this needs resolvedStatus and closedStatus to have been found in initViews.
    if(currentIssue!=null && (currentIssue.getStatusCode() == resolvedStatus.getCode() || currentIssue.getStatusCode() == closedStatus.getCode())) {
      voteCommentLayout.setVisibility(View.GONE);
      resolvedLayout.setVisibility(View.VISIBLE);
    } else {
      voteCommentLayout.setVisibility(View.VISIBLE);
      resolvedLayout.setVisibility(View.GONE);
    }
    // The single feedback string becomes one count of 1; for example, "Neutral" gives 0, 0 and 1.
    // Any other non-empty value leaves the three texts unchanged.
    if(currentIssue.getFeedback().equals(""))
    {
      satisfiedCount.setText("0");
      dissatisfiedCount.setText("0");
      neutralCount.setText("0");
    }
    else if (currentIssue.getFeedback().equals("Dissatisfied"))
    {
      satisfiedCount.setText("0");
      dissatisfiedCount.setText("1");
      neutralCount.setText("0");
    }
    else if(currentIssue.getFeedback().equals("Satisfied"))
    {
      satisfiedCount.setText("1");
      dissatisfiedCount.setText("0");
      neutralCount.setText("0");
    }
    else if (currentIssue.getFeedback().equals("Neutral"))
    {
      satisfiedCount.setText("0");
      dissatisfiedCount.setText("0");
      neutralCount.setText("1");
    }
  }

  /**
   * Also sets the fixed toolbar title; both views must already be found by initViews.
   */
  void applyFonts() {
    Typeface semiBold = UMApp.getInstance().getTypeface(3);
    titleText.setTypeface(semiBold);
    titleText.setText(getString(R.string.title_all_complaintdetail));
    loadMoreButton.setTypeface(UMApp.getInstance().getTypeface(2));
  }

  private void setupTabs() {
    // Adding order fixes the positions (0 for votes, 1 for comments) that showTab and
    // onTabSelected rely on; showIssueDetail later replaces these titles with counted ones.
    tabLayout.addTab(tabLayout.newTab().setText("Votes"));
    tabLayout.addTab(tabLayout.newTab().setText("Comments"));
  }

  @Override public void onTabSelected(TabLayout.Tab tab) {
    // Selections made before the issue has loaded are ignored.
    if (currentIssue != null) {
      if (tab.getPosition() == 0) {
        showTab(0);
      } else {
        showTab(1);
      }
    }
  }

  @Override public void onTabUnselected(TabLayout.Tab tab) {

  }

  @Override public void onTabReselected(TabLayout.Tab tab) {

  }

  private void showTab(int tab) {
    switch (tab) {
      case 0: {
        showingComments = false;
        // Only the first vote is shown, so both the count and the list must be non-empty. For
        // example, a voteCount of 3 with one loaded vote shows that vote plus the load-more
        // button.
        if (currentIssue.getVoteCount() > 0 && currentIssue.getVotes().size() > 0) {
          commentsList.setVisibility(View.VISIBLE);
          loadMoreButton.setVisibility(currentIssue.getVoteCount() > 1 ? View.VISIBLE : View.GONE);
          noItemsText.setVisibility(currentIssue.getVoteCount() > 0 ? View.GONE : View.VISIBLE);
          commentComplainerName.setText(currentIssue.getVotes().get(0).getUser().getFirstName() + " " + currentIssue.getVotes().get(0).getUser().getLastName());
          int time = currentIssue.getVotes().get(0).getCreatedAt();
          String date = UMApp.getInstance().formatDate(new Date(time * (long) 1000), true);
          String[] dateNew = date.split("\n");
          commentStatus.setText(dateNew[0] + " " + dateNew[1]);
          // Shows the voter's complaint count, for example "2 Complaints".
          commentFeedback.setText(currentIssue.getVotes().get(0).getComplaintCount()+" Complaints");
          Picasso.with(this).load(currentIssue.getVotes().get(0).getUser().getAvatar().getUrl())
              .error(R.drawable.bg_emoji_circle)
              .placeholder(R.drawable.bg_emoji_circle)
              .into(commentAvatar);
        } else {
          commentsList.setVisibility(View.GONE);
          loadMoreButton.setVisibility(View.GONE);
          noItemsText.setVisibility(View.VISIBLE);
          noItemsText.setText(getString(R.string.hint_novotes));
        }
        break;
      }
      case 1: {
        showingComments = true;
        // Only the count is checked here; get(0) below expects the comments list to be non-empty
        // whenever the count is positive.
        if (currentIssue.getCommentCount()>0) {
          commentsList.setVisibility(View.VISIBLE);
          noItemsText.setVisibility(currentIssue.getCommentCount()>0?View.GONE:View.VISIBLE);
          loadMoreButton.setVisibility(currentIssue.getCommentCount() > 1 ? View.VISIBLE : View.GONE);
          // The name and avatar shown are those of the officer on the first comment.
          commentComplainerName.setText(currentIssue.getComments().get(0).getOfficer().getFirstName() + " " + currentIssue.getComments().get(0).getOfficer().getLastName());
          commentFeedback.setText(currentIssue.getComments().get(0).getText());
          int time = currentIssue.getComments().get(0).getCreatedAt();
          String date = UMApp.getInstance().formatDate(new Date(time * (long) 1000), true);
          String[] dateNew = date.split("\n");
          commentStatus.setText(dateNew[0] + " " + dateNew[1]);
          Picasso.with(this).load(currentIssue.getComments().get(0).getOfficer().getAvatar().getUrl())
              .error(R.drawable.bg_emoji_circle)
              .placeholder(R.drawable.bg_emoji_circle)
              .into(commentAvatar);
        } else {
          commentsList.setVisibility(View.GONE);
          loadMoreButton.setVisibility(View.GONE);
          noItemsText.setVisibility(View.VISIBLE);
          noItemsText.setText(getString(R.string.hint_nocomments));
        }
      }
    }
  }

  public void onLoadMoreClicked(View v) {
    // showingComments becomes true only inside showTab(1), which runs only after the issue has
    // loaded, so currentIssue is set on this path.
    if (showingComments) {
      Intent intent = new Intent(this, CommentListActivity.class);
      intent.putExtra("issue_id", currentIssue.getId());
      intent.putExtra("viewerId", currentIssue.getUser().getId());
      intent.putExtra("open_keyboard", true);
      startActivity(intent);
    } else {
      Intent intent = new Intent(this, VoteListActivity.class);
      if (currentIssue != null) {
        intent.putExtra("issue_id", currentIssue.getId());
      }
      startActivity(intent);
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Respond to the action bar's Up/Home button
    switch (item.getItemId()) {
      // The Up arrow behaves like the back key.
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /** Opens IssueFeedbackActivity for this issue; the result arrives in onActivityResult */
  private void openFeedback(final int nextState) {
    // Without a connection the feedback screen is not opened.
    if (isBlocked()) return;
    final Intent intent = new Intent(this, IssueFeedbackActivity.class);
    intent.putExtra("extra.issue.id", issueId);
    // The request code ties the returned result to onActivityResult.
    startActivityForResult(intent, feedbackRequestCode);
  }

  private void openComments(IssueDetailResponse.IssueDetail currentIssue) {
    // Does nothing until the issue has loaded.
    if (currentIssue != null) {
      Intent intent = new Intent(this, CommentListActivity.class);
      intent.putExtra("issue_id", currentIssue.getId());
      intent.putExtra("viewerId", currentIssue.getUser().getId());
      intent.putExtra("open_keyboard", true);
      startActivity(intent);
    }
  }

  private void submitVote(IssueDetailResponse.IssueDetail currentIssue) {
    // A cancelled vote is ignored silently. Success also needs a non-null result before the
    // confirmation is shown.
    voteTask = new TokenFetchTask(this, new TaskCallbacks.ResultListener() {
      @Override public void onResult(boolean success, boolean cancelled) {
        if (cancelled) {
          return;
        }
        final SubmitResponse result = voteTask.getResult();
        if (success && voteTask.getResult() != null) {
          AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintDetailActivity.this);
          builder.setCancelable(false);
          builder.setMessage("Vote Submitted")
              .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  dialog.dismiss();
                }
              });
          AlertDialog dialog = builder.create();
          dialog.show();
        } else {
          if (result != null && result.getError() != null) {
            // Errors are handled as in loadIssueDetail, except that code 302 returns to
            // HomeActivity instead of StartActivity.
            if (result.getError().getCode() == 104) {
              String newStoreUrl = result.getError().getMessage();
              if (!newStoreUrl.startsWith("http://") && !newStoreUrl.startsWith("https://"))
                newStoreUrl = "http://" + newStoreUrl;
              Intent newWebInt = new Intent(Intent.ACTION_VIEW, Uri.parse(newStoreUrl));
              startActivity(newWebInt);
            } else if (result.getError().getCode() == 302) {
              AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintDetailActivity.this);
              builder.setCancelable(false);
              builder.setMessage(result.getError().getMessage())
                  .setPositiveButton(getString(R.string.ok),
                      new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                          UMApp.getInstance().getPrefs().setLoggedIn(false);
                          Intent cIntent = new Intent(ComplaintDetailActivity.this, HomeActivity.class);
                          cIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                          // Create an Intent to start the first activity
                          startActivity(cIntent);
                          ComplaintDetailActivity.this.finish();
                        }
                      });
              // Create and Show Dialog
              AlertDialog dialog = builder.create();
              dialog.show();
            } else {
              AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintDetailActivity.this);
              builder.setCancelable(false);
              builder.setMessage(result.getError().getMessage())
                  .setPositiveButton(getString(R.string.ok), null);
              AlertDialog dialog = builder.create();
              dialog.show();
            }
          } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintDetailActivity.this);
            builder.setCancelable(false);
            // Any failure without an error object uses the error_send_comment text.
            builder.setMessage(getString(R.string.error_send_comment))
                .setPositiveButton(getString(R.string.ok), null);
            AlertDialog dialog = builder.create();
            dialog.show();
          }
        }
      }
    }, getString(R.string.progress_dialog_message_voting_issue), true);
    // The issue id is given to the task as its token.
    voteTask.setToken(currentIssue.getId());
    voteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void shareIssue(IssueDetailResponse.IssueDetail currentIssue) {
    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    // Flags depend on the API level: before Lollipop, CLEAR_WHEN_TASK_RESET is added; from
    // Lollipop on, a flag given by its numeric value is added instead.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      shareIntent.addFlags(524288);
    }
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
    // The shared text holds the issue id and the app's web_api_key string from resources.
    shareIntent.putExtra(Intent.EXTRA_TEXT, "Citizen shared a " + getString(R.string.app_name) + " complaint with you. Support this complaint by VOTING Up on it.\nhttp://capi.complaints.example/api/v1/issues/" + currentIssue.getId() +
        "/share_issue?app_id=" + UMApp.getInstance().getResources().getString(R.string.web_api_key));
    // A chooser lets the user pick the app to share with every time.
    startActivity(Intent.createChooser(shareIntent, "Share link!"));
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      // If the user has not voted yet, the vote is submitted; otherwise the vote list opens.
      case R.id.btnVoteUp:
        if (currentIssue == null) break;
        if (!currentIssue.isVoted()) {
          submitVote(currentIssue);
        } else {
          Intent intent = new Intent(this, VoteListActivity.class);
          intent.putExtra("issue_id", currentIssue.getId());
          startActivity(intent);
        }
        break;
      case R.id.btnComments:
        // openComments does its own null check on the issue.
        openComments(currentIssue);
        break;
      case R.id.btnShare:
        if (currentIssue == null) break;
        shareIssue(currentIssue);
        break;
    }
  }

  public void onGiveFeedbackClick(View v) {
    // Feedback is offered only to the user whose intent id matches the logged-in id, and only when
    // the status code from the intent equals the resolved code; otherwise the click does nothing.
    if (userId!=null && userId.equals(UMApp.getInstance().getPrefs().getUserId())) {
      if (statusCode==resolvedStatus.getCode()) {
        // The reopen status code is passed as the next state.
        openFeedback(reopenStatus.getCode());
      }
    }
  }

  protected boolean isBlocked() {
    // Returns whatever AppUtils.showNoInternetDialog returns; callers treat true as a signal to
    // stop.
    return AppUtils.showNoInternetDialog(this);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode,
      Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Both RESULT_OK and the feedback request code are required, and a null data intent is
    // ignored.
    if (resultCode == RESULT_OK && requestCode == feedbackRequestCode) {
      if (data == null) return;
      // Update the display state of the "close/reopen issue" button depending on the current status
      IssueStatus status = data.getParcelableExtra("extra.issue.status");
      // This local value hides the statusCode field and is 0 when the extra is missing.
      int statusCode = data.getIntExtra("extra.issue.status.code", 0);
      if (optionsMenu != null) {
        // Check if the menu options are available yet
        MenuItem btnReopen = optionsMenu.findItem(R.id.action_reopen_issue);
        MenuItem btnClose = optionsMenu.findItem(R.id.action_close_issue);
        // A closed issue offers reopening, and any other status offers closing.
        if (statusCode == closedStatus.getCode()) {
          btnReopen.setVisible(true);
          btnClose.setVisible(false);
        } else {
          btnClose.setVisible(true);
          btnReopen.setVisible(false);
        }
      }
      // Update the issue status shown on the detail
      issueStatus.setText(status.getName());
    }
  }
}
