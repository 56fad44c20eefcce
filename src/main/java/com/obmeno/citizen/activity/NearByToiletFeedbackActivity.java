/*
 * Shows the feedback for one toilet and lets the user add a rating and comment. onCreate reads the
 * toilet id from the intent, then initViews binds the views, attaches the adapter to the comments
 * list and starts a background fetch. The fetch callback appends to that same list and shows
 * either the overall-rating header or the no-comments text. Tapping the submit image checks the
 * input and runs a submit task that closes the screen on success. Both task callbacks return early
 * once the activity is finishing.
 */
package com.obmeno.citizen.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.ToiletFeedbackAdapter;
import com.obmeno.citizen.api.response.ToiletFeedbackResponse;
import com.obmeno.citizen.task.FetchFeedbackTask;
import com.obmeno.citizen.task.SubmitFeedbackTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.sanand.R;

import java.util.ArrayList;
import java.util.List;

public class NearByToiletFeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Stays null when the intent has no "toiletId" extra; it is still handed to both tasks.
     */
    private String toiletId;

    /**
     * The adapter is built over this very list, so the fetch callback only appends to it and calls
     * notifyDataSetChanged instead of replacing it.
     */
    private List<ToiletFeedbackResponse.FeedbackData.Feedback> comments = new ArrayList<ToiletFeedbackResponse.FeedbackData.Feedback>();
    ToiletFeedbackAdapter feedbackAdapter;

    private RecyclerView commentList;
    private LinearLayout overallRatingLayout;
    private TextView overallRatingText, noCommentsText;
    private RatingBar feedbackRatingBar, overallRatingBar;
    private EditText commentInput;
    private ImageView submitButton;

    private FetchFeedbackTask fetchTask;
    private SubmitFeedbackTask submitTask;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_near_by_toilet_feedback);
        Bundle extras = getIntent().getExtras();

        if(extras != null && extras.containsKey("toiletId")){

            toiletId = extras.getString("toiletId");

        }

        initViews();

    }

    private void initViews() {

        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView)findViewById(R.id.tvActionBarTitle)).setText(getString(R.string.feedback));

        commentList = (RecyclerView)findViewById(R.id.rvCommentList);
        overallRatingLayout = (LinearLayout)findViewById(R.id.llOverAllRatings);
        overallRatingText = (TextView)findViewById(R.id.tvOverallRating);
        noCommentsText = (TextView)findViewById(R.id.tvNoComments);
        feedbackRatingBar = (RatingBar)findViewById(R.id.ratingInFeedback);
        commentInput = (EditText)findViewById(R.id.etFeedbackComment);
        submitButton = (ImageView)findViewById(R.id.ivSubmitFeedback);
        overallRatingBar = (RatingBar)findViewById(R.id.overallRating);

        feedbackAdapter = new ToiletFeedbackAdapter(this,comments);

        commentList.setAdapter(feedbackAdapter);

        submitButton.setOnClickListener(this);

        // Runs last, so the adapter and every view the callback touches already exist when the
        // result arrives.
        fetchFeedback();

    }

    private void fetchFeedback() {

        fetchTask = new FetchFeedbackTask(this, "Please wait...Fetching Feedback list.", new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {

                // Avoids touching views or finishing again on an activity that is already closing.
                if(NearByToiletFeedbackActivity.this.isFinishing()){
                    return;
                }

                // A cancelled fetch leaves nothing to show, so the whole screen is closed.
                if (cancelled) {
                    NearByToiletFeedbackActivity.this.finish();
                    return;
                }

                ToiletFeedbackResponse feedbackResponse = fetchTask.getResponse();

                if(success){

                    if(feedbackResponse != null){

                        comments.addAll(fetchTask.getResponse().getData().getFeedbackList());

                    }

                    // A success with a null response leaves the list empty and falls into the
                    // no-comments branch, the same as an empty feedback list.
                    if(comments.size() > 0){

                        if(feedbackAdapter != null){
                            feedbackAdapter.notifyDataSetChanged();

                        }

                        overallRatingLayout.setVisibility(View.VISIBLE);
                        // The label puts the raw overall value in parentheses, and the bar below
                        // is set to that same value.
                        overallRatingText.setText("Overall Rating ("+fetchTask.getResponse().getData().getOverallRating()+")");
                        overallRatingBar.setRating(fetchTask.getResponse().getData().getOverallRating());

                    }
                    else{

                        noCommentsText.setVisibility(View.VISIBLE);
                        overallRatingLayout.setVisibility(View.GONE);

                    }

                }

            }
        },true);
        // The id is set before the task is started.
        fetchTask.setToiletId(toiletId);
        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // Only the submit image registers this activity as its click listener.
        if(v.getId() == R.id.ivSubmitFeedback){
            submitFeedback();
        }

    }

    private void submitFeedback() {

        // A rating of 0 means no star was chosen; the rating is checked before the comment, so a
        // missing rating is reported first.
        if(feedbackRatingBar.getRating() == 0){
            showAlert(getString(R.string.give_rating_alert));
        }
        else if(commentInput.getText().toString().isEmpty()){
            showAlert(getString(R.string.add_comment_alert));
        }
        else{

            submitTask = new SubmitFeedbackTask(this, "Please wait...submitting feedback.", new TaskCallbacks.ResultListener() {
                @Override
                public void onResult(boolean success, boolean cancelled) {

                    if(NearByToiletFeedbackActivity.this.isFinishing()){
                        return;
                    }

                    // Unlike the fetch, a cancelled submit keeps the screen open so the user can
                    // try again.
                    if (cancelled) {
                        return;
                    }

                    // On failure the screen stays open with the rating and comment still filled
                    // in.
                    if(success){
                        NearByToiletFeedbackActivity.this.finish();
                    }

                }
            },true);
            submitTask.setUserId(UMApp.getInstance().getPrefs().getUserId());
            submitTask.setToiletId(toiletId);
            // The float rating is sent as text, so three stars become "3.0".
            submitTask.setRating(String.valueOf(feedbackRatingBar.getRating()));
            submitTask.setComment(commentInput.getText().toString().trim());
            submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

    }

    private void showAlert(String message){

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        // Not cancelable, so only the OK button closes the alert.
        ab.setCancelable(false);
        ab.setMessage(message).setPositiveButton(getString(R.string.ok), null);
        ab.create().show();

    }


}
