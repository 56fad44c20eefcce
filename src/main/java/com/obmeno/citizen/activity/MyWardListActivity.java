/*
 * Shows the officers who serve the ward at the coordinates passed in, with the ward and zone
 * names, and supports pull-to-refresh. `loadOfficers` runs on creation and on refresh. It shows a
 * blocking progress dialog only when the swipe spinner isn't already active, then starts an
 * OfficerListTask with latitude and longitude. On success the callback replaces both officer lists
 * and fills the ward text. On failure it opens the status message as a link when the code is 104,
 * or shows an alert otherwise; every outcome ends by updating the empty-state view. The inner
 * adapter renders `filteredOfficers`, taking avatars from Picasso or a local file and wiring a
 * dial action per row.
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

public class MyWardListActivity extends AppCompatActivity {
    /**
     * Defaults to "" so the title view shows empty text when no title extra is given.
     */
    private String title ="";
    /**
     * Latitude and longitude stay 0.0 when the corresponding extras are absent.
     */
    private double latitude;
    private double longitude;
    /**
     * A comma-separated email list, consumed by `isWardOfficer()`.
     */
    private String ownerEmails;
    private TypefaceTextView noDataView,wardInfoView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Computed only when the "emails" extra is present; otherwise it keeps the default of false.
     */
    private boolean isWardOfficer;
    private TextView titleView;
    private List<Officer> officers = new ArrayList<Officer>();
    /**
     * The adapter counts and draws from `filteredOfficers`, and the empty state checks it too.
     * After each successful load, both lists hold the same officers in the same order.
     */
    private List<Officer> filteredOfficers = new ArrayList<Officer>();
    private ListView officerListView;

    private ProgressDialog progressDialog = null;
    private OfficerListTask officerTask;
    private OfficerAdapter officerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ward);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if(bundle.containsKey("latitude")) {
                latitude = bundle.getDouble("latitude");
            }
            if(bundle.containsKey("longitude")) {
                longitude = bundle.getDouble("longitude");
            }
            if(bundle.containsKey("emails")) {
                ownerEmails = bundle.getString("emails");
                isWardOfficer = isWardOfficer();
            }
            if(bundle.containsKey("title")) {
                title = bundle.getString("title");
            }
        }

        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        officerListView = (ListView) findViewById(R.id.lvOfficer);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        noDataView = (TypefaceTextView) findViewById(R.id.tvNoData);
        wardInfoView = (TypefaceTextView) findViewById(R.id.tvWard);

        // The adapter is attached before `loadOfficers`, so the result callback always has an
        // adapter to notify.
        officerAdapter = new OfficerAdapter();
        officerListView.setAdapter(officerAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MyWardListActivity.this.onRefresh();
            }
        });

        applyTitleTypeface();

        loadOfficers();
    }

    private void onRefresh() {
        if(swipeRefreshLayout != null) {
            // Posting defers the work to the UI queue. `setRefreshing(true)` then runs before
            // `loadOfficers` checks `isRefreshing()`, so a pull-to-refresh never opens the
            // blocking progress dialog.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    noDataView.setVisibility(View.GONE);

                    if(!isNoInternet()) {
                        loadOfficers();
                    } else {
                        // When offline, the spinner is stopped and the empty state re-evaluated,
                        // while the current lists are kept.
                        swipeRefreshLayout.setRefreshing(false);
                        updateEmptyState();
                    }
                }
            });
        }
    }

    void applyTitleTypeface() {
        Typeface typeface = UMApp.getInstance().getTypeface(3);
        titleView.setTypeface(typeface);
        titleView.setText(title);
    }

    public void loadOfficers() {
        if(isNoInternet()) {
            return ;
        }

        // only show a blocking dialog when not triggered by pull-to-refresh
        if (!swipeRefreshLayout.isRefreshing()) {
            // Not cancelable by back or outside touch; only the task callback dismisses it.
            progressDialog = new ProgressDialog(MyWardListActivity.this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.progress_dialog_message_officer));
            progressDialog.show();
        }

        officerTask = new OfficerListTask(MyWardListActivity.this, "", false);
        // Captured in a final local so the callback dismisses the dialog created for this request.
        // The value is null when the load came from pull-to-refresh.
        final ProgressDialog progress = progressDialog;
        officerTask.setListener(new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean isSuccessful, boolean isCancelled) {

                WhoServeYouResponse wardData = officerTask.getResult();
                // The spinner and the progress dialog are cleared before branching, so every
                // outcome ends the loading UI.
                swipeRefreshLayout.setRefreshing(false);
                if(null != progress && progress.isShowing()) {
                    progress.dismiss();
                }

                if(!isSuccessful) {
                    if(wardData != null && wardData.getStatus()!=null) {
                        if (wardData.getStatus().getCode() == 104) {
                            String href = wardData.getStatus().getMessage();
                            if (!href.startsWith("http://") && !href.startsWith("https://")) {
                                href = "http://" + href;
                            }
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
                            startActivity(i);
                        } else {
                            if(wardData != null && wardData.getStatus()!=null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MyWardListActivity.this);
                                builder.setCancelable(false);
                                builder.setMessage(wardData.getStatus().getMessage())
                                        .setPositiveButton(getString(R.string.ok), null);
                                builder.create().show();
                            }
                        }
                    } else {
                        // A null response or a missing status both produce the generic fetch-error
                        // alert.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyWardListActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage(getString(R.string.error_fetch_officer))
                                .setPositiveButton(getString(R.string.ok), null);
                        builder.create().show();
                    }
                } else  {
                    // Clearing before `addAll` makes a reload replace the rows instead of
                    // appending. On success, `getOfficers()` must be non-null.
                    officers.clear();
                    filteredOfficers.clear();
                    officers.addAll(wardData.getOfficers());
                    filteredOfficers.addAll(wardData.getOfficers());
                    officerAdapter.notifyDataSetChanged();

                    String ward ="";
                    // The ward text is built only when both the ward and zone names are present;
                    // otherwise "" is set, which clears text from an earlier load.
                    if(wardData.getZoneName()!=null && wardData.getWardName()!=null) {
                        ward = "Your Ward Name is: " + wardData.getWardName() + "\n" + "Your Zone Name is: " + wardData.getZoneName();
                    }
                    wardInfoView.setText(ward);
                }
                // Runs for every outcome. After a failure the lists keep their previous contents,
                // so earlier rows stay visible.
                updateEmptyState();
            }
        });

        // All request parameters are set before the task is started.
        officerTask.runTask("");
        officerTask.setDepartmentId("");
        officerTask.setLatitude(latitude);
        officerTask.setLongitude(longitude);
        // Below API 11 the plain `execute()` is used; otherwise the task runs on the shared thread
        // pool.
        if (Build.VERSION.SDK_INT < 11) {
            officerTask.execute();
        } else {
            officerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void updateEmptyState() {
        // The "no data" view shows exactly when there are no officers to display.
        noDataView.setVisibility((filteredOfficers != null && filteredOfficers.size() > 0) ? View.GONE : View.VISIBLE);
    }

    /**
     * Compares the stored user email with the comma-split owner list by exact, case-sensitive
     * match with no trimming. For example, "first, second" splits into "first" and " second", and
     * the leading space stops the second entry from matching. A null stored email always returns
     * false.
     */
    public boolean isWardOfficer() {
        String ownersEmail = UMApp.getInstance().getPrefs().getEmail();
        List<String> emails = new ArrayList<String>();
        if(null != ownerEmails && !ownerEmails.isEmpty()) {
            emails.addAll(Arrays.asList(ownerEmails.split(",")));
        }
        return null != ownersEmail && emails.contains(ownersEmail);
    }

    protected boolean isNoInternet() {
        return AppUtils.showNoInternetDialog(MyWardListActivity.this);
    }

    /**
     * An inner class that reads the outer activity's lists directly, so any change to them needs
     * only `notifyDataSetChanged`.
     */
    public class OfficerAdapter extends BaseAdapter {
        final MyWardListActivity outerActivity;
        private Context context;

        private OfficerAdapter(){
            super();
            context = MyWardListActivity.this;
            outerActivity = MyWardListActivity.this;
        }

        @Override
        public int getCount() {
            return outerActivity.filteredOfficers.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            LayoutInflater mInflater = (LayoutInflater) outerActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated once and its child views are cached in a ViewHolder stored as
            // the tag. Recycled rows reuse the holder instead of repeating `findViewById`.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_officer_list, null);
                holder = new ViewHolder();
                holder.authorView = (TextView)convertView.findViewById(R.id.tvAuthor);
                holder.designationView = (TextView)convertView.findViewById(R.id.tvDesignation);
                holder.avatarView = (ImageView)convertView.findViewById(R.id.ivAvatar);
                holder.emailView = (TextView)convertView.findViewById(R.id.tvEmail);

                holder.phoneView = (TextView)convertView.findViewById(R.id.tvPhoneNumber);
                holder.phoneIconView = (ImageView)convertView.findViewById(R.id.ivPhone);
                holder.phoneLayout = (LinearLayout) convertView.findViewById(R.id.llPhoneNumber);
                holder.callLayout = (LinearLayout) convertView.findViewById(R.id.llCallLyt);
                // The call layout is hidden when a row view is first built.
                holder.callLayout.setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            Officer officer = outerActivity.filteredOfficers.get(position);
            holder.authorView.setText(officer.getName());
            // A null designation is shown as "Other".
            holder.designationView.setText(officer.getDesignation() == null?"Other":officer.getDesignation());
            holder.phoneView.setText(officer.getPhoneNumber());

            // Cancels any pending Picasso load on this recycled ImageView, so a slow earlier
            // request cannot overwrite the current row's avatar.
            Picasso.with(context).cancelRequest(holder.avatarView);
            if (officer.getImage()!=null && officer.getImage().getUrl() != null) {
                String avatarUrl = officer.getImage().getUrl();
                // A URL containing "missing_img" switches to a local file named after the officer
                // id in the app's files directory. If that file doesn't exist, the placeholder is
                // shown.
                if (avatarUrl.contains("missing_img")) {
                    String localpath = context.getFilesDir() + "/" + officer.getId() + ".jpg";

                    Logger.debug("imagepath "+localpath);

                    File imageFile = new File(localpath);
                    if (imageFile.exists())
                        holder.avatarView.setImageURI(Uri.fromFile(imageFile));
                    else {
                        holder.avatarView.setImageResource(R.drawable.img_place_holder);
                    }
                } else {
                    // Remote avatars show the placeholder while loading and also on error.
                    Picasso.with(context).load(avatarUrl)
                            .error(R.drawable.img_place_holder)
                            .placeholder(R.drawable.img_place_holder)
                            .into(holder.avatarView);
                }
            } else {
                holder.avatarView.setImageResource(R.drawable.img_place_holder);
            }

            // Reads the phone number from `officers` at the same position; both lists are filled
            // identically at each successful load. The listener is reassigned on every bind, so a
            // recycled row dials the officer it currently shows.
            final String phone = outerActivity.officers.get(position).getPhoneNumber();
            holder.phoneIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null or empty number makes the tap do nothing. ACTION_DIAL opens the
                    // dialer with the number filled in, without placing the call.
                    if (null != phone && !phone.isEmpty()) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:"+phone));
                        outerActivity.startActivity(callIntent);
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView authorView;
            TextView designationView;
            ImageView avatarView;
            TextView emailView;
            TextView phoneView;
            ImageView phoneIconView;
            LinearLayout phoneLayout;
            LinearLayout callLayout;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar Up arrow behaves exactly like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
