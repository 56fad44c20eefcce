/*
 * Shows a paged list of vote feedback for the issue id passed in the launching intent. onCreate
 * reads that id, and setupViews wires the toolbar and list and starts the first load. loadVotes
 * runs a RecordTask in the background. Its callback merges each page into the shared issues list
 * behind the adapter, or reports the error. The adapter's load-more callback advances page and
 * calls loadVotes again.
 */
package com.obmeno.citizen.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.LoadMoreListener;
import com.obmeno.citizen.adapter.VotesAdapter;
import com.obmeno.citizen.api.response.VoteListResponse;
import com.obmeno.citizen.task.RecordTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.sanand.R;

import java.util.ArrayList;
import java.util.List;

public class VoteListActivity extends AppCompatActivity {

	private RecordTask listTask;

	/**
	 * Backs the adapter. A response whose page is 1 replaces the contents; any other page is
	 * appended.
	 */
	private List<VoteListResponse.FeedbackItem> issues = new ArrayList<VoteListResponse.FeedbackItem>();

	private VotesAdapter adapter;

	private TextView emptyView;
	private boolean hasLoaded = false;

	private SwipeRefreshLayout refreshLayout;
	private String issueId;
	//handle load more issue
	private int page = 1;
	/**
	 * Stays 0 until a page count is known, and while it is 0 load-more does nothing.
	 */
	private int pageCount = 0;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_vote_list);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			issueId = b.getString("issue_id");
		}
		setupViews();
	}

	private TextView titleView;

	private void setupViews() {
		Toolbar tbar = findViewById(R.id.toolbar);
		setSupportActionBar(tbar);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		titleView = findViewById(R.id.tvActionBarTitle);
		emptyView = (TextView) findViewById(R.id.tvNoComments);

		refreshLayout = findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setColorSchemeResources(R.color.refreshColor);
		listView = findViewById(R.id.lvVote);

		adapter = new VotesAdapter(this, issues);
		adapter.setListener(new LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// A next page is requested only while the count is positive and page is below it,
				// e.g. page 2 with pageCount 3 moves to page 3.
				if (pageCount > 0 && page < pageCount) {
					page += 1;
					loadVotes();
				}
			}
		});
		listView.setAdapter(adapter);

		setupTitle();
		loadVotes();
	}

	private void setupTitle() {
		Typeface tpfc = UMApp.getInstance().getTypeface(3);
		titleView.setTypeface(tpfc);
		titleView.setText(getString(R.string.title_voteslist));
	}


	private void loadVotes() {

		// With no connection the helper shows its dialog and returns true, so the spinner is
		// stopped here to keep a pull-to-refresh from spinning forever.
		if (AppUtils.showNoInternetDialog(this)) {
			if (refreshLayout.isRefreshing())
				refreshLayout.setRefreshing(false);
			return;
		}

		if (UMApp.getInstance().getPrefs().getLoaderMode() == 1) {
			// Posted to the layout's queue so the spinner is turned on from the UI thread's
			// message loop instead of mid-setup.
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
		}

		listTask = new RecordTask(this, new TaskCallbacks.ResultListener() {

			@Override
			public void onResult(boolean s, boolean cancel) {

				// Cleared before the finishing and cancel checks, so the spinner stops on every
				// outcome.
				refreshLayout.setRefreshing(false);

				if (isFinishing()) {
					return;
				}

				if (cancel) {
					return;
				}
				VoteListResponse result = listTask.getResult();
				if (s && listTask.getResult() != null) {
					if (listTask.getResult().getPage() == 1) {
						issues.clear();
					}
					hasLoaded = true;
					issues.addAll(result.getItems());
					// The adapter is given the current page and the page count after each
					// successful load.
					adapter.setMode(page);
					adapter.setHighlight(pageCount);
					adapter.notifyDataSetChanged();
					// The empty label reflects the merged list, so it appears only when no page
					// has produced any items.
					if (issues.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				} else {
					if (result != null && result.getError() != null) {
						if (result.getError().getCode() == 104) {
							String url = result.getError().getMessage();
							if (!url.startsWith("http://") && !url.startsWith("https://"))
								url = "http://" + url;
							Intent callKarori = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(callKarori);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(VoteListActivity.this);
							builder.setCancelable(false);
							builder.setMessage(result.getError().getMessage()).setPositiveButton(getString(R.string.ok), null);
							builder.create().show();
						}

					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(VoteListActivity.this);
						builder.setCancelable(false);
						builder.setMessage(getString(R.string.error_unknown)).setPositiveButton(getString(R.string.ok), null);
						builder.create().show();
					}
				}
			}
		}, "", false);

		// issueId stays null when the intent had no extras.
		listTask.setQuery(issueId);

		// The thread-pool executor lets this task run alongside other AsyncTasks instead of
		// queuing behind them.
		listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		onBackPressed();
		return true;
	}







}
