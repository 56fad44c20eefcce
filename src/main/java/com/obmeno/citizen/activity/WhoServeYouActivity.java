/*
 * Shows the officers for a department, sub-department and location that are passed in the
 * launching intent's extras. onCreate reads the extras, then initViews wires the toolbar, list,
 * adapter and swipe-to-refresh and starts the first load. Each load runs an OfficerListTask on a
 * background executor. Its result callback fills two parallel officer lists, sets the header
 * labels and updates the empty-state text. Phone numbers appear only when the signed-in user's
 * email is in a comma-separated list from the extras. Failures show an alert, or open a
 * server-sent link for status code 104.
 */
package com.obmeno.citizen.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.response.WhoServeYouResponse;
import com.obmeno.citizen.model.Officer;
import com.obmeno.citizen.task.OfficerListTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhoServeYouActivity extends AppCompatActivity {

    /**
     * Created only when a load starts without a swipe refresh in progress, so it can still hold
     * the dialog from an earlier load.
     */
    private ProgressDialog progressDialog = null;
    private TypefaceTextView wardView;
    private TypefaceTextView departmentNameView;
    private ListView officersList;
    /**
     * Filled with the same response data as officers; getView takes the name from officers and the
     * phone from this list at the same position, so both must keep the same order and size.
     */
    private List<Officer> allOfficers = new ArrayList<>();
    private List<Officer> officers = new ArrayList<>();
    private OfficerListTask officerTask;
    private OfficerAdapter officerAdapter;
    private String departmentId;
    private String departmentName;
    private String subDepartmentId;
    private String subDepartmentName;
    private double latitude;
    private double longitude;
    private TypefaceTextView noDataView;
    private String emails;
    /**
     * Stays false unless the "emails" extra is present and contains the user's email.
     */
    private boolean canCallOfficers;

    private SwipeRefreshLayout refreshLayout;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_serve_you);
        // Each extra is read only when its key is present; a missing latitude or longitude leaves
        // the field at 0.0.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("department_id"))
                departmentId = extras.getString("department_id");

            if (extras.containsKey("sub_department_id"))
                subDepartmentId = extras.getString("sub_department_id");

            if (extras.containsKey("department_name"))
                departmentName = extras.getString("department_name");

            if (extras.containsKey("sub_department_name"))
                subDepartmentName = extras.getString("sub_department_name");

            if (extras.containsKey("latitude"))
                latitude = extras.getDouble("latitude");

            if (extras.containsKey("longitude"))
                longitude = extras.getDouble("longitude");

            if (extras.containsKey("emails")) {
                emails = extras.getString("emails");
                // Must follow the assignment above, because isUserInEmails reads the emails field.
                canCallOfficers = isUserInEmails();
            }
        }
        // initViews also starts the first load, so every extra has to be read before this call.
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is drawn in the custom tvActionBarTitle view instead, see applyTitleTypeface.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        officersList = (ListView) findViewById(R.id.lvOfficer);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        noDataView = (TypefaceTextView) findViewById(R.id.tvNoData);
        departmentNameView = (TypefaceTextView) findViewById(R.id.tvDepartmentName);
        wardView = (TypefaceTextView) findViewById(R.id.tvWard);

        officerAdapter = new OfficerAdapter();
        officersList.setAdapter(officerAdapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshOfficers();
            }
        });
        applyTitleTypeface();
        loadOfficers();
    }

    private void refreshOfficers() {
        if (refreshLayout != null)
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    noDataView.setVisibility(View.GONE);
                    if (!isOffline())
                        loadOfficers();
                    else {
                        // When offline, nothing is fetched, so the spinner is stopped here and the
                        // no-data text is shown again if the list is still empty.
                        refreshLayout.setRefreshing(false);
                        updateEmptyState();
                    }
                }
            });
    }

    void applyTitleTypeface() {
        // Retrieve the app's font
        Typeface typeface = UMApp.getInstance().getTypeface(3);
        titleView.setTypeface(typeface);
        titleView.setText(getString(R.string.title_activity_who_serve_you));
    }

    public void loadOfficers() {
        // When AppUtils.showNoInternetDialog returns true, the load is abandoned without touching
        // the spinner or the lists.
        if (isOffline()) {
            return;
        }
        // During a swipe refresh the spinner already shows progress, so the blocking dialog is
        // created only for other loads.
        if (!refreshLayout.isRefreshing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.progress_dialog_message_officer));
            progressDialog.show();
        }
        officerTask = new OfficerListTask(this, "",false);
        // Captured so the callback dismisses the dialog of this load; if no dialog was created, it
        // may refer to one from an earlier load, and the isShowing check covers that.
        final ProgressDialog dialog = progressDialog;
        officerTask.setResultListener(new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cached) {
                WhoServeYouResponse response = officerTask.getResult();
                // Both progress indicators are cleared before the result is handled, whether it
                // succeeded or not.
                refreshLayout.setRefreshing(false);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (!success) {
                    // Failure has three paths: status code 104 opens a link, any other status
                    // shows the server's message, and a missing response or status shows a generic
                    // string.
                    if (response != null && response.getStatus() != null) {
                        if (response.getStatus().getCode() == 104) {
                            // Code 104: open the link sent by the server
                            String link = response.getStatus().getMessage();
                            if (!link.startsWith("http://") && !link.startsWith("https://"))
                                link = "http://" + link;
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            startActivity(marketIntent);
                        } else {
                            //show error
                            if (response != null && response.getStatus() != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(WhoServeYouActivity.this);
                                builder.setCancelable(false);
                                builder.setMessage(response.getStatus().getMessage())
                                        .setPositiveButton(getString(R.string.ok), null);
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(WhoServeYouActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage(getString(R.string.error_fetch_officer))
                                .setPositiveButton(getString(R.string.ok), null);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                } else {
                    // Both lists are cleared first, so a refresh replaces the rows instead of
                    // appending duplicates.
                    allOfficers.clear();
                    officers.clear();
                    allOfficers.addAll(response.getOfficers());
                    officers.addAll(response.getOfficers());
                    officerAdapter.notifyDataSetChanged();
                    // With department "Water" and sub-department "Supply" the title is "Water -
                    // Supply"; with only the sub-department it is "Supply"; with neither it is
                    // empty and firstNonEmpty gets "Other" as its second choice.
                    StringBuilder title = new StringBuilder();
                    if (departmentName != null && !departmentName.isEmpty())
                        title.append(departmentName);

                    if (subDepartmentName != null && !subDepartmentName.isEmpty()) {
                        if (title.length() > 0)
                            title.append(" - ");
                        title.append(subDepartmentName);
                    }
                    departmentNameView.setText(UMApp.getInstance().firstNonEmpty(title.toString(),"Other"));
                    wardView.setText(UMApp.getInstance().firstNonEmpty(response.getWard(),"Other"));
                }
                // Runs after both success and failure, so a failed first load leaves the no-data
                // text visible.
                updateEmptyState();
            }
        });
        // The task's parameters are set before it is started below.
        officerTask.setDepartmentId(departmentId);
        officerTask.setSubDepartmentId(subDepartmentId);
        officerTask.setLatitude(latitude);
        officerTask.setLongitude(longitude);
        // Below API 11 execute() is used. From API 11 on, the thread-pool executor lets this task
        // run in parallel with other AsyncTasks instead of queuing on the serial default executor.
        if (Build.VERSION.SDK_INT < 11)
            officerTask.execute();
        else
            officerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void updateEmptyState() {
        // The no-data text is visible whenever the displayed list is empty.
        noDataView.setVisibility((officers != null && officers.size() > 0) ? View.GONE : View.VISIBLE);
    }

    public boolean isUserInEmails() {
        String userEmail = UMApp.getInstance().getPrefs().getEmail();
        //TODO : Do both the upper and lowercase mean the same?
        ArrayList<String> emailsList = new ArrayList<>();
        if (emails != null && !emails.isEmpty())
            emailsList.addAll(Arrays.asList(emails.split(",")));
        return userEmail != null && emailsList.contains(userEmail);
    }

    protected boolean isOffline() {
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

    /**
     * Rows read officers directly by position. getItem returns null and getItemId returns 0, so no
     * caller can get officer data through those two methods.
     */
    public class OfficerAdapter extends BaseAdapter {

        private Context context = WhoServeYouActivity.this;

        private OfficerAdapter() {
        }

        @Override
        public int getCount() {
            return WhoServeYouActivity.this.officers.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Cached in each row's tag, so a recycled row skips the findViewById lookups.
         */
        private class ViewHolder {
            TextView nameView;
            TextView designationView;
            ImageView avatarView;
            TextView phoneView;
            TextView emailView;
            ImageView phoneIconView;
            LinearLayout phoneLayout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater) WhoServeYouActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = convertView;
            ViewHolder holder;

            if (view == null) {
                // Inflated without a parent, so attributes that depend on a parent layout are not
                // applied.
                view = vi.inflate(R.layout.item_officer_list, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.tvAuthor);
                holder.designationView = (TextView) view.findViewById(R.id.tvDesignation);
                holder.avatarView = (ImageView) view.findViewById(R.id.ivAvatar);
                holder.emailView = (TextView) view.findViewById(R.id.tvEmail);
                holder.phoneView = (TextView) view.findViewById(R.id.tvPhoneNumber);
                holder.phoneIconView = (ImageView) view.findViewById(R.id.ivPhone);
                holder.phoneLayout = (LinearLayout) view.findViewById(R.id.llPhoneNumber);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Officer officer = officers.get(position);
            holder.nameView.setText(officer.getName());
            holder.designationView.setText(officer.getDesignation() == null ? "Other" : officer.getDesignation());
            holder.emailView.setText(UMApp.getInstance().firstNonEmpty(officer.getEmail(),"Not Available"));
            // Cancels any pending Picasso load on a recycled view, so an image requested for a
            // previous officer cannot land on this row later.
            Picasso.with(context).cancelRequest(holder.avatarView);
            if (officer.getImage() != null && officer.getImage().getUrl() != null) {
                // A URL containing "missing_img" switches to a local file named after the officer
                // id, for example id 42 gives filesDir + "/42.jpg". The placeholder is shown if
                // that file does not exist.
                if (officer.getImage().getUrl().contains("missing_img")) {
                    // Fall back to a locally stored image named after the officer id
                    String imagePath = context.getFilesDir() + "/" + officer.getId() + ".jpg";
                    Logger.debug("imagepath " + imagePath);
                    File imgFile = new File(imagePath);
                    if (imgFile.exists()) {
                        holder.avatarView.setImageURI(Uri.fromFile(imgFile));
                    } else {

                        holder.avatarView.setImageResource(R.drawable.img_place_holder);
                    }
                } else {
                    // Remote images show the placeholder while loading and again if loading fails.
                    Picasso.with(context).load(officer.getImage().getUrl())
                            .error(R.drawable.img_place_holder)
                            .placeholder(R.drawable.img_place_holder)
                            .into(holder.avatarView);
                }
            } else {
                holder.avatarView.setImageResource(R.drawable.img_place_holder);
            }
            // Read from allOfficers at the same index as the officer bound above.
            final String phone = allOfficers.get(position).getPhoneNumber();


            // The phone row's visibility is set on every bind, so a recycled row never keeps the
            // state of the officer it showed before.
            if(canCallOfficers) {
                holder.phoneLayout.setVisibility(View.VISIBLE);
                holder.phoneView.setText(UMApp.getInstance().firstNonEmpty(phone,"Not Available"));
            }else{
                holder.phoneLayout.setVisibility(View.GONE);
            }


            // The listener is replaced on every bind so a recycled row dials its current officer.
            // ACTION_DIAL only opens the dialer with the number filled in, and a null or empty
            // phone does nothing.
            holder.phoneIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (phone != null && !phone.isEmpty()) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + phone));
                        startActivity(callIntent);
                    }
                }
            });
            return view;
        }
    }
}
