/*
 * Lists the user's linked properties alongside the assessment years available for bills, and opens
 * a bill detail screen for a chosen property and year. Loading is strictly sequential: assessment
 * years are fetched first, and only a successful year fetch starts a PropertyListTask for the
 * stored user id with type "P". Both results are appended into lists the adapter received by
 * reference, so `notifyDataSetChanged` alone refreshes the rows. A bill-details click passes the
 * selected year and the property id at that position to PropertyBillDetailActivity.
 */
package com.obmeno.citizen.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.PropertyAdapter2;
import com.obmeno.citizen.api.response.LinkedPropertyResponse;
import com.obmeno.citizen.task.AssessmentYearTask;
import com.obmeno.citizen.task.PropertyListTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.sanand.R;

import java.util.ArrayList;
import java.util.List;

public class MyPropertyListActivity extends AppCompatActivity implements PropertyAdapter2.PropertyListener{
    private String title;
    private TextView titleView;
    private RecyclerView propertyRecyclerView;
    private PropertyAdapter2 propertyAdapter;

    /**
     * Both lists are handed to the adapter at construction and only mutated in place, never
     * reassigned. Reassigning either one would leave the adapter showing a stale list.
     */
    private ArrayList<LinkedPropertyResponse.PropertyData.Property> properties = new ArrayList<LinkedPropertyResponse.PropertyData.Property>();
    private List<String> assessmentYears = new ArrayList<>();
    private PropertyListTask propertyListTask;
    private AssessmentYearTask assessmentYearTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_property_list);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            title = bundle.getString("title");
        }
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        propertyRecyclerView = (RecyclerView) findViewById(R.id.rvMyPropertyList);
        titleView.setText(title);
        // The activity passes itself as the listener, so row clicks arrive at
        // `onRemovePropertyClick` and `onBillDetailsClick` below.
        propertyAdapter = new PropertyAdapter2(MyPropertyListActivity.this,assessmentYears,properties,this);
        propertyRecyclerView.setAdapter(propertyAdapter);
        fetchAssessmentYears();
    }

    private void fetchAssessmentYears() {
        assessmentYearTask = new AssessmentYearTask(MyPropertyListActivity.this, "Please wait...Fetching Assessment Years",new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean isSuccessful, boolean isCancelled) {
                // Results are dropped if the screen is closing or the task was cancelled, so views
                // of a finishing activity are not touched.
                if (isFinishing()) return;
                if (isCancelled) return;

                if (isSuccessful) {
                    // A null year list leaves `assessmentYears` empty. On success, `getResult()`
                    // and `getData()` are assumed non-null.
                    if(assessmentYearTask.getResult().getData().getYears()!=null){
                        for(int i=0;i<assessmentYearTask.getResult().getData().getYears().size();i++){
                            assessmentYears.add(assessmentYearTask.getResult().getData().getYears().get(i).getYear());
                        }
                    }

                    if(propertyAdapter !=null)
                        propertyAdapter.notifyDataSetChanged();

                    //fetch property list after getting assessment years
                    propertyListTask = new PropertyListTask(MyPropertyListActivity.this,
                            "Please wait...Fetching Property List",new TaskCallbacks.ResultListener() {
                        @Override
                        public void onResult(boolean isSuccessful, boolean isCancelled) {
                            if (isFinishing()) return;
                            if (isCancelled) return;

                            if (isSuccessful) {
                                // Either a null data block or a null property list leaves the list
                                // unchanged. `addAll` appends, so the list stays duplicate-free
                                // only because this fetch runs once per activity creation.
                                if(propertyListTask.getResult().getData() != null && propertyListTask.getResult().getData().getProperties()!=null){
                                    properties.addAll(propertyListTask.getResult().getData().getProperties());
                                    if(propertyAdapter !=null)
                                        propertyAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    },true);
                    // The user id and type are both set before the task is started on the thread
                    // pool.
                    propertyListTask.runTask(UMApp.getInstance().getPrefs().getUserId());
                    propertyListTask.setType("P");
                    propertyListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            }
        }, true);
        assessmentYearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRemovePropertyClick(int position) {

    }

    @Override
    public void onBillDetailsClick(int position , String assessmentYear) {
        Intent intent = new Intent(MyPropertyListActivity.this,PropertyBillDetailActivity.class);
        intent.putExtra("selectedYear",assessmentYear);
        // `position` indexes `properties` directly, so adapter positions must match this list's
        // order.
        intent.putExtra("propertyId",properties.get(position).getPropertyId());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
