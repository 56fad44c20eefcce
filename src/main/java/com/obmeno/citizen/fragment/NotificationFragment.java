/*
 * Shows a paged, swipe-to-refresh list of issue notifications whose paging state (current page,
 * total pages, item count) lives in app preferences rather than in the fragment. onCreateView
 * resets paging to page 1, then initViews wires the adapter, whose load-more hook advances the
 * stored page and calls loadNotifications; a reply for page 1 replaces the list and later pages
 * append to it. Tapping a general notification marks it read on the server and, after a second,
 * locally; other types open the issue detail screen. Deleting asks for confirmation, slides the
 * row out, then sends the delete request and removes the row locally without waiting for the
 * reply.
 */
package com.obmeno.citizen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.activity.ComplaintDetailActivity;
import com.obmeno.citizen.activity.StartActivity;
import com.obmeno.citizen.adapter.LoadMoreListener;
import com.obmeno.citizen.adapter.NotificationAdapter;
import com.obmeno.citizen.listener.ContactActionListener;
import com.obmeno.citizen.model.Notification2;
import com.obmeno.citizen.model.NotificationResponse;
import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.task.NamedLookupTask;
import com.obmeno.citizen.task.NotificationListTask;
import com.obmeno.citizen.task.ReferenceFetchTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends Fragment {
    private ListView listView;
    private NotificationAdapter adapter;
    private Context context;
    /**
     * Shared with the adapter, so positions passed back by the adapter's callbacks index directly
     * into this list.
     */
    private List<Notification2> notifications = new ArrayList<>();
    private NotificationListTask notificationTask;
    private SwipeRefreshLayout refreshLayout;
    private TextView titleText, emptyText;
    /**
     * Told whenever the unread count may have changed, after a read request finishes or an unread
     * row is deleted.
     */
    private ContactActionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears the translucent status flag that HomeMenuFragment adds.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        context = getActivity();

        // Paging must be reset before initViews, because initViews triggers the first load, which
        // reads the stored current page.
        resetPaging();
        initViews(rootView);
        return rootView;
    }

    void initViews(View rootView) {
        titleText = rootView.findViewById(R.id.tvActionBarTitle);
        emptyText = rootView.findViewById(R.id.tvNoNotifications);
        emptyText.setVisibility(View.GONE);

        listView = rootView.findViewById(R.id.lvNotification);
        adapter = new NotificationAdapter(context, notifications);
        listView.setAdapter(adapter);

        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: current page 2 of 3 stores 3 and loads it; page 3 of 3 does nothing.
                // While total pages is still 0, as resetPaging leaves it, no further page is
                // requested.
                int currentPage = UMApp.getInstance().getPrefs().getCurrentPage(), pageCount = UMApp.getInstance().getPrefs().getTotalPages();
                Logger.debug("pageCount " + pageCount);

                if (pageCount > 0 && currentPage < pageCount) {
                    currentPage++;
                    UMApp.getInstance().getPrefs().setCurrentPage(currentPage);

                    loadNotifications();
                }
            }
        });

        adapter.setOnItemActionListener(new NotificationAdapter.OnNotificationActionListener() {
            @Override
            public void onItemClick(final int position) {
                // Only unread general notifications do anything; tapping a general one that is
                // already read has no effect.
                if(notifications.get(position).getType().equals("general")){
                    if(notifications.get(position).getType().equals("general") && !notifications.get(position).isRead()){
                        // The local read flag is set after one second, independently of whether
                        // the server request succeeds.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifications.get(position).setRead(true);
                                adapter.notifyDataSetChanged();
                            }
                        }, 1000);
                        // The task's outcome is ignored; the listener is told about a possible
                        // unread change whether or not the request succeeded.
                        NamedLookupTask namedLookupTask = new NamedLookupTask(context, new TaskCallbacks.ResultListener() {
                            @Override
                            public void onResult(boolean result, boolean cancelled) {
                                if (listener != null) {
                                    listener.onUnreadCountChanged();
                                }
                            }
                        }, "", false);
                        // Below Honeycomb the default executor is used; otherwise the thread pool,
                        // so this request can run alongside the list load.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            namedLookupTask.execute(notifications.get(position).getId());
                        }
                        else namedLookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notifications.get(position).getId());
                    }
                }else {
                    // Any non-general type is marked read locally after the same one-second delay
                    // and opens the issue detail screen with both the issue id and the
                    // notification id.
                    Logger.debug("position "+position);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifications.get(position).setRead(true);
                            adapter.notifyDataSetChanged();
                        }
                    }, 1000);
                    Intent intent = new Intent(context, ComplaintDetailActivity.class);
                    intent.putExtra("extra.issue.id", notifications.get(position).getIssueId());
                    intent.putExtra("extra.issue.notification.id", notifications.get(position).getId());
                    startActivity(intent);
                }

            }

            @Override
            public void onDelete(int position) {
                confirmDelete(position);
            }
        });

        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.refreshColor);
        // isNetworkAvailable returns true when offline, so an online pull resets to page 1 and
        // reloads, while an offline pull only stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isNetworkAvailable()) {
                    resetPaging();
                    loadNotifications();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        loadNotifications();
        setupTitle();
    }

    void setupTitle() {
        Typeface typeface = UMApp.getInstance().getTypeface(3);
        titleText.setTypeface(typeface);
        titleText.setText("Notifications");

    }
    public void animateView(View v, Animation animation) {
        if (v != null) {
            v.startAnimation(animation);
        }
    }
    /**
     * Example: first visible position 5 with 4 children covers positions 5 to 8, so position 7
     * returns child 2; a position outside that range gets a freshly built, detached row view from
     * the adapter.
     */
    public View getChildViewAt(int position, ListView listview) {
        int firstVisiblePosition = listview.getFirstVisiblePosition();
        int lastVisiblePosition = firstVisiblePosition + listview.getChildCount() - 1;
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            return listview.getChildAt(position - firstVisiblePosition);
        } else {
            return listview.getAdapter().getView(position, null, listview);
        }
    }

    private void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the dialog only closes through Yes or No.
        builder.setCancelable(false);
        builder.setTitle(R.string.delete_notification);
        builder.setMessage(R.string.delete_this_notification_message)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The slide-out lasts 500 ms, and the removal below is delayed by that
                        // same duration so the row finishes animating first.
                        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
                        animation.setDuration(500);
                        animateView(getChildViewAt(position, listView), animation);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final ReferenceFetchTask referenceFetchTask = new ReferenceFetchTask(context, "", false);
                                        referenceFetchTask.setListener(new TaskCallbacks.ResultListener() {
                                            @Override
                                            public void onResult(boolean result, boolean cancelled) {
                                                SubmitResponse response = referenceFetchTask.getResult();
                                                if (!result && response != null && response.getError() != null && response.getError().getCode() == 104) {
                                                    String siteUrl = response.getError().getMessage();
                                                    if (!siteUrl.startsWith("http://") && !siteUrl.startsWith("https://")) {
                                                        siteUrl = "http://" + siteUrl;
                                                    }

                                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                                                    startActivity(i);
                                                }
                                                // The delete event is tracked only when the request
                                                // reports success.
                                                if(result){
                                                    UMApp.getInstance().trackEvent("Notification", "Notification Deleted", getActivity());
                                                }
                                            }
                                        });
                                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
                                            referenceFetchTask.execute(notifications.get(position).getId() + "");
                                        else
                                            referenceFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notifications.get(position).getId() + "");
                                        // Checked before removal because it reads the row that is
                                        // about to be removed; only unread rows change the count.
                                        if( !notifications.get(position).isRead() && listener != null){
                                            listener.onUnreadCountChanged();
                                        }
                                        // The row is removed locally whatever the server later
                                        // answers, so a failed delete still disappears from the
                                        // list until the next reload.
                                        notifications.remove(position);
                                        adapter.notifyDataSetChanged();
                                        adapter.closeItem(position);
                                        Snackbar.make(listView, "Notification has been deleted successfully.", Snackbar.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }, animation.getDuration());
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            Activity host = (Activity) activity;

            try {
                listener = (ContactActionListener) host;
            } catch (ClassCastException e) {
                throw new ClassCastException(host.toString() + " must implement OnHeadlineSelectedListener");
            }
        }
    }

    // Returns true when there is no connection.
    protected boolean isNetworkAvailable() {
        return AppUtils.showNoInternetDialog(getActivity());
    }

    private void loadNotifications() {
        // isNetworkAvailable is true when offline. In that case a load-more gives its page back, any
        // spinner stops, the request is skipped, and the list stays as it is.
        if (isNetworkAvailable()) {
            // Example: a load-more that moved the page to 3 while offline puts it back to 2, so
            // the next load-more asks for page 3 again; page 1 is never lowered.
            if (UMApp.getInstance().getPrefs().getCurrentPage() > 1)
                UMApp.getInstance().getPrefs().setCurrentPage(UMApp.getInstance().getPrefs().getCurrentPage() - 1);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }

        // The spinner is shown only for page 1; later pages load without it. It is posted so it
        // still shows while the layout is being set up.
        if (UMApp.getInstance().getPrefs().getCurrentPage() == 1) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }

        // Kept in a final local for the callback and in the field as the most recent request.
        final NotificationListTask task = notificationTask = new NotificationListTask(context, "", false);
        notificationTask.setPage(UMApp.getInstance().getPrefs().getCurrentPage());
        notificationTask.setListener(new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean result, boolean cancelled) {
                // The spinner stops on every result, including failures and cancellations.
                refreshLayout.setRefreshing(false);

                NotificationResponse response = task.getResult();
                if (!result) {
                    if (response != null && response.getError() != null) {
                        if (response.getError().getCode() == 104 && response.getError().getMessage() != null) {
                            // Each error branch returns early if the fragment is no longer
                            // attached, since starting activities and reading its resources need a
                            // host.
                            if (!isAdded()) return;

                            String siteUrl = response.getError().getMessage();
                            if (!siteUrl.startsWith("http://") && !siteUrl.startsWith("https://")) {
                                siteUrl = "http://" + siteUrl;
                            }

                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                            startActivity(i);

                        } else if (response.getError().getCode() == 302) {
                            if (!isAdded()) return;

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setCancelable(false);
                            builder.setMessage(response.getError().getMessage())
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            UMApp.getInstance().getPrefs().setLoggedIn(false);
                                            Intent intent = new Intent(context, StartActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    });
                            builder.create().show();
                        } else if (response != null && response.getError() != null) {
                            if (!isAdded()) return;

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setCancelable(false);
                            builder.setMessage(response.getError().getMessage())
                                    .setPositiveButton(context.getString(R.string.ok), null);
                            builder.create().show();
                        }
                    }
                } else {
                    // A reply whose current page is below 2 clears the list first, so a
                    // pull-to-refresh, which resets to page 1, replaces old rows instead of
                    // appending to them.
                    if (response != null && (response.getCurrentPage() < 2)) {
                        notifications.clear();
                    }
                    if (response != null) {
                        notifications.addAll(response.getNotifications());
                    }
                    // The empty message is toggled only after a successful load, so a failed first
                    // load leaves it hidden.
                    if(notifications.size() == 0){
                        emptyText.setVisibility(View.VISIBLE);
                    }else {
                        emptyText.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Only notifications of type "issue" are requested.
        notificationTask.setType("issue");
        notificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Page 1 with 0 total pages leaves the next load starting fresh, and onLoadMore asks for
     * nothing more while total pages stays 0.
     */
    private void resetPaging() {
        UMApp.getInstance().getPrefs().setCurrentPage(1);
        UMApp.getInstance().getPrefs().setTotalPages(0);
        UMApp.getInstance().getPrefs().setTotalItemCount(0);
    }
}
