/*
 * Shows a news feed in a list with pull-to-refresh. onCreate reads an optional title, builds the
 * views, starts the first load and then tracks the screen under that title. fetchNews stops early
 * when hasNetwork reports no connection. Otherwise it runs DatedListTask with the title, or with
 * an empty string on refresh. The task's callback stops the refresh spinner and either installs a
 * new NewsAdapter holding the feed entries or shows the no-news layout.
 */
package com.obmeno.citizen.activity;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.NewsAdapter;
import com.obmeno.citizen.task.DatedListTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.sanand.R;

public class GoogleNewsActivity extends AppCompatActivity {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView newsList;
    private NewsAdapter newsAdapter;
    private TextView titleView;
    /**
     * Null when the title extra is absent. It serves as the query for the first load, the toolbar
     * text and the tracked screen name.
     */
    private String newsTitle;
    private DatedListTask newsTask;
    private LinearLayout noNewsLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_googlenews);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("title")) {
            newsTitle = bundle.getString("title");
        }
        initViews();
        UMApp.getInstance().trackScreen(newsTitle, this);
    }
    // Initializing views
    void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        newsList = (RecyclerView) findViewById(R.id.rvNews);
        // The layout manager is set up front because the adapter is attached only later, inside
        // the task callback.
        newsList.setLayoutManager(new LinearLayoutManager(this));
        noNewsLayout = (LinearLayout) findViewById(R.id.llNoNews);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh passes true, which makes the task query with an empty string
                // instead of newsTitle.
                fetchNews(true);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.refreshColor);
        loadNews();
        // The title is set regardless of how the asynchronous load turns out.
        updateTitle();
    }

    //set title to views as per selected
    void updateTitle() {
        Typeface mFont = UMApp.getInstance().getTypeface(3);
        titleView.setTypeface(mFont);
        // Falls back to a fixed heading when no title extra was given.
        titleView.setText(newsTitle != null ? newsTitle : "What's New Today");
    }
    //load news as per selected
    private void loadNews() {
        fetchNews(false);
    }

    // Fetching news as per selected
    private void fetchNews(boolean isRefresh) {
        // hasNetwork returns true when there is no connection, after showing the no-internet
        // dialog, so no task is started in that case.
        if (hasNetwork()) {
            return;
        }
        // The callback ignores both the success and cancel flags and decides only from the data. A
        // null list, a null feed, null entries or zero entries all show the no-news layout.
        newsTask = new DatedListTask(this, isRefresh ? "" : newsTitle, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean isCancel) {
                // Stops the spinner on every outcome, so a pull always ends once the task reports
                // back.
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                if (newsTask.getList() != null) {
                    if (newsTask.getList().getFeed() != null) {
                        if (newsTask.getList().getFeed().getEntries() != null
                                && newsTask.getList().getFeed().getEntries().size() > 0) {
                            // A new adapter replaces the previous one on each load, so a refresh
                            // shows only the latest entries and does not merge them with older
                            // ones.
                            newsAdapter = new NewsAdapter(GoogleNewsActivity.this, newsTask.getList().getFeed().getEntries());
                            newsList.setAdapter(newsAdapter);
                            noNewsLayout.setVisibility(View.GONE);
                        } else {
                            noNewsLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noNewsLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    noNewsLayout.setVisibility(View.VISIBLE);
                }

            }
        });
        // executeOnExecutor exists only from API 11, so older devices fall back to execute.
        if (Build.VERSION.SDK_INT < 11) {
            newsTask.execute();
        } else {
            newsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // returns true when there is no connection and the no-internet dialog was shown
    protected boolean hasNetwork() {
        // Only delegates, so the returned value and the dialog both come from AppUtils.
        return AppUtils.showNoInternetDialog(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
