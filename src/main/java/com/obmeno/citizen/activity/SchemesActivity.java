/*
 * Shows a paged list of schemes in a RecyclerView, fetching one page at a time through
 * StatusCheckTask. Page 1 is requested as soon as the views are set up. Each later page is
 * requested by the scroll listener once the last loaded row is on screen. The listener and the
 * task callback share page, totalPages and loading: the listener clears loading and advances page
 * before each request, and the callback sets loading again and reads totalPages from each
 * successful response. Page 1 replaces the list and the adapter, while later pages are appended to
 * the same list.
 */
package com.obmeno.citizen.activity;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.SchemesAdapter;
import com.obmeno.citizen.model.SchemesResponse;
import com.obmeno.citizen.task.StatusCheckTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.sanand.R;

import java.util.ArrayList;
import java.util.List;

public class SchemesActivity extends AppCompatActivity
{

    private String title;
    private TextView titleView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    SchemesAdapter schemesAdapter;

    private ProgressBar progressBar;
    /**
     * Next page to request, starting at 1. The scroll listener advances it, and a failed later
     * page steps it back.
     */
    private int page = 1;
    /**
     * Starts at 1, so only page 1 can be fetched until a response reports the real count.
     */
    private int totalPages = 1;
    /**
     * True while another page may be requested. It starts true so that the first scroll to the end
     * can ask for page 2.
     */
    private boolean loading = true;

    int firstVisiblePosition, visibleItemCount, totalItemCount;
    private List<SchemesResponse.SchemeItem> schemes = new ArrayList<>();
    StatusCheckTask schemesTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schemes);
        // The title extra is optional; without it, title stays null when setTitleFont copies it
        // into the title view.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            title = bundle.getString("title");
        }
        setupViews();
    }

    private void setupViews()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.rvSchemes);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Page 1 is loaded before the scroll listener is attached, so the first request never
        // depends on scrolling.
        loadSchemes(page);
        setTitleFont();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                if (loading)
                {
                    // For example, with 10 rows loaded, first visible position 4 and 6 rows on
                    // screen, 4 + 6 = 10 reaches the end, so the next page is requested.
                    if ((visibleItemCount + firstVisiblePosition) >= totalItemCount)
                    {
                        // Cleared before the request so repeated onScrolled calls cannot ask for
                        // the same page twice; the result of the request sets it back to true.
                        loading = false;
                        page++;
                        // Once page passes totalPages, nothing is requested and loading stays
                        // false, so further scrolling asks for nothing more.
                        if (page <= totalPages)
                        {
                            progressBar.setVisibility(View.VISIBLE);
                            loadSchemes(page);
                        }
                    }
                }
            }
        });

    }

    private void loadSchemes(final int pageNumber)
    {
         schemesTask = new StatusCheckTask(this, new TaskCallbacks.ResultListener()
        {

            @Override
            public void onResult(final boolean success, final boolean canceled)
            {
                // A cancelled task leaves the list, the spinner and the paging state untouched.
                if (canceled) return;

                final SchemesResponse schemesResponse = schemesTask.getResult();
                progressBar.setVisibility(View.GONE);
                if (success && schemesTask.getResult() != null)
                {
                    loading = true;
                    totalPages = schemesResponse.getTotalPages();


                    // Only page 1 creates the adapter, and the notify call for later pages relies
                    // on the adapter made here.
                    if (pageNumber == 1)
                    {
                        schemes.clear();
                        schemes = schemesResponse.getSchemes();

                        schemesAdapter = new SchemesAdapter(schemes);
                        recyclerView.setAdapter(schemesAdapter);
                    }
                    else
                    {
                        schemes.addAll(schemesResponse.getSchemes());
                        schemesAdapter.notifyDataSetChanged();
                    }

                    Log.e("result", "==" + schemesResponse.toString());
                }
                else if (pageNumber > 1)
                {
                    // A failed later page sets page back by one and allows loading again, so the
                    // next scroll to the end retries it. For example, a failed page 3 leaves page
                    // at 2, and the next trigger asks for 3 again.
                    page = pageNumber - 1;
                    loading = true;
                }
            }

        }, getString(R.string.progress_loading_dynnamicstring), false);
        // The page number reaches the task through setStatusCode.
        schemesTask.setStatusCode(pageNumber);

        // The thread-pool executor lets this request run alongside other AsyncTasks instead of
        // waiting on the default serial executor.
        schemesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void setTitleFont()
    {
        Typeface typeface = UMApp.getInstance().getTypeface(3);
        titleView.setTypeface(typeface);
        titleView.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            default:
                break;
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                this.onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }
}
