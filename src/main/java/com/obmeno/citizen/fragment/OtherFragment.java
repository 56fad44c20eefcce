/*
 * Builds the app's "Other" menu tab and acts on its entries. initViews wires a list to the shared
 * menuItems list. loadMenuItems then fills that list from the stored menu, using the children of
 * the "other_menu" entry or five default web pages when there are none, and appends a log-in or
 * log-out entry. A click dispatches on the entry's type and key, either to the host activity
 * through the MenuItemListener taken in onAttach, or to logout and openRwaMembership here. logout
 * runs a LoadTask whose callback clears login state and stored rows, then restarts at
 * StartActivity.
 */
package com.obmeno.citizen.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.TopicAdapter;
import com.obmeno.citizen.activity.StartActivity;
import com.obmeno.citizen.activity.ValidateRWAMemebershipActivity;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.MenuItem2;
import com.obmeno.citizen.listener.MenuItemListener;
import com.obmeno.citizen.model.DraftIssue;
import com.obmeno.citizen.model.ResolvedNotification;
import com.obmeno.citizen.service.UploadService;
import com.obmeno.citizen.task.LoadTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.sanand.R;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class OtherFragment extends Fragment {
    private TextView titleView;
    private TopicAdapter menuAdapter;
    private ListView listView;
    /**
     * Backs the adapter, so a clicked position indexes straight into this list; this code only
     * appends to it.
     */
    private ArrayList<MenuItem2> menuItems = new ArrayList<>();
    private MenuItemListener listener;
    /**
     * Set in onCreateView before initViews runs; logout later casts it to Activity to finish the
     * host.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_other, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears translucent status on the host activity's window, so the change affects the
            // whole screen, not only this tab.
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        context = getActivity();
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A context that is not an Activity leaves listener null.
        if (activity instanceof Activity) {
            Activity activityParent = (Activity) activity;
            try {
                // Throws when the host does not implement MenuItemListener, naming the host in the
                // message.
                listener = (MenuItemListener) activityParent;
            } catch (ClassCastException e) {
                throw new ClassCastException(activityParent.toString()
                        + " must implement OnHeadlineSelectedListener");
            }
        }
    }

    void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tvActionBarTitle);
        menuAdapter = new TopicAdapter(context, menuItems);

        listView = (ListView) rootView.findViewById(R.id.lvMenu);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long id) {
                // The position matches the menuItems index because the adapter was given this same
                // list.
                MenuItem2 menuItem = menuItems.get(position);

                // Types "email" and "call" go to the host with the item's address or number, and
                // "android" runs local actions by key. Any other type, such as the "web" fallback
                // entries, opens the item's URL.
                if (menuItem.getType().equals("email"))
                    listener.sendEmail(menuItem.getEmail());
                else if (menuItem.getType().equals("call"))
                    listener.callPhone(menuItem.getPhone());
                else if (menuItem.getType().equals("android")) {
                    if (menuItem.getMenuKey().equalsIgnoreCase("logout"))
                        logout();
                    else if (menuItem.getMenuKey().equalsIgnoreCase(getString(R.string.log_in)))
                        listener.requestLoginFromOtherTab(menuItem.getMenuKey());
                    else if (menuItem.getMenuKey().equalsIgnoreCase(
                            "activate_rwa_membership"))
                        openRwaMembership();
                    else if(menuItem.getMenuKey().equals("other_privacy_policy") || menuItem.getMenuKey().equals("other_terms_use") || menuItem.getMenuKey().equals("other_faq") || menuItem.getMenuKey().equals("other_what_is_311")){
                        // Only these four exact, case-sensitive keys open a page; any other
                        // "android" key does nothing.
                        listener.openWebUrl(menuItem.getPageTitle(), menuItem.getUrl());
                    }
                } else
                    listener.openWebUrl(menuItem.getPageTitle(), menuItem.getUrl());
            }

        });

        // These calls must follow the lookup of titleView and the creation of menuAdapter, because
        // both are used inside them.
        applyTitleStyle();

        loadMenuItems();
    }

    private void openRwaMembership() {
        // Logged-in users go to membership validation. The stored id is passed as "extra.id" only
        // when a membership is recorded and the id is not null; otherwise the host is asked to log
        // in with this key.
        if (UMApp.getInstance().getPrefs().isLoggedIn()) {
            Intent intent = new Intent(getActivity(), ValidateRWAMemebershipActivity.class);
            if (UMApp.getInstance().getPrefs().hasRwaMembership()) {
                if (UMApp.getInstance().getPrefs().getRwaMembershipId() != null) {
                    intent.putExtra("extra.id", UMApp.getInstance().getPrefs().getRwaMembershipId());
                }
            }
            startActivity(intent);
        } else {
            listener.requestLoginFromOtherTab("activate_rwa_membership");
        }
    }

    void applyTitleStyle() {
        Typeface tf = UMApp.getInstance().getTypeface(3);
        titleView.setTypeface(tf);
        titleView.setText("Other");
    }

    @SuppressLint("NewApi")
    public void logout() {
        LoadTask task = new LoadTask(context, new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean result, boolean noNetwork) {
                // Returns early only when the fragment has no activity and is also not added.
                if (getActivity() == null && !isAdded())
                    return;
                // With no network the callback does nothing, so the user stays logged in.
                if (!noNetwork) {
                    // UploadService is stopped only for the "Indore 311" build with pending
                    // uploads; a failure to stop it is printed and ignored.
                    if (getString(R.string.app_name).equals("Indore 311")) {
                        if (UMApp.getInstance().getPrefs().getPendingUploadCount() != 0) {
                            try {
                                getActivity().stopService(new Intent(getActivity(), UploadService.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Marks the user logged out, drops the stored user data and sets the logout
                    // flag.
                    AppPreferences prefs = UMApp.getInstance().getPrefs();
                    prefs.setLoggedIn(false);
                    prefs.setUserData(null);
                    prefs.setLogoutFlag(true);

                    // Sign out of the social provider used for login
                    if (prefs.isSocialLogin()) {
                        // Only a Facebook login is signed out here, through the Facebook SDK's
                        // LoginManager.
                        if (prefs.getLoginProvider().equals(
                                CitizenApi.facebookProvider))
                            LoginManager.getInstance().logOut();
                        else if (prefs.getLoginProvider()
                                .equals(CitizenApi.googleProvider)) {
                        }
                    }
                    // Both deletes share one try block, so if the first throws, draft issues are
                    // left in place; errors are printed and logout continues.
                    try {
                        UMApp.getInstance().getDbHelper()
                                .deleteAll(ResolvedNotification.class);
                        UMApp.getInstance().getDbHelper().deleteAll(DraftIssue.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the deletes whether or not they succeeded.
                    UMApp.getInstance().getDbHelper().close();

                    // Restarts at StartActivity and finishes the host activity, which requires
                    // context to be an Activity.
                    Intent intent = new Intent(context, StartActivity.class);
                    startActivity(intent);
                    ((Activity) context).finish();
                }
            }
        }, getString(R.string.logut_progress_message), true);
        // From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool lets
        // logout run beside other tasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // Builds the list from the stored "other_menu" entries, falling back to default web pages
    void loadMenuItems() {
        // With no stored menu the method returns before even the log-in entry is added, leaving
        // the list empty.
        List<MenuItem2> items = UMApp.getInstance().getPrefs().getMenuList();
        if (items == null || items.size() == 0)
            return;

        MenuItem2 other = null;
        for (MenuItem2 item : items) {
            item.getChildMenu();
            // Takes the first entry keyed "other_menu", ignoring case, copies its children and
            // stops searching.
            if (item.getMenuKey().equalsIgnoreCase("other_menu")) {
                other = item;

                for (MenuItem2 child : other.getChildMenu()) {
                    menuItems.add(child);
                }
                break;
            }
        }
        // Defaults are used whenever nothing was copied, including when "other_menu" exists but
        // has no children; an empty child list, for example, yields five web entries plus the
        // login entry, six rows in all.
        if (menuItems.size() == 0) {
            // Each default uses its display string as its key and type "web", so a click falls
            // through to opening its URL.
            MenuItem2 item = new MenuItem2();
            item.setName(getString(R.string.about_us));
            item.setType("web");
            item.setUrl(CitizenApi.aboutUsUrl);
            item.setMenuKey(getString(R.string.about_us));
            menuItems.add(item);

            item = new MenuItem2();
            item.setName(getString(R.string.privacy_policy));
            item.setType("web");
            item.setMenuKey(getString(R.string.privacy_policy));
            item.setUrl(CitizenApi.privacyUrl);
            menuItems.add(item);

            item = new MenuItem2();
            item.setName(getString(R.string.terms_of_use_2));
            item.setType("web");
            item.setMenuKey(getString(R.string.terms_of_use_2));
            item.setUrl(CitizenApi.termsUrl);
            menuItems.add(item);

            item = new MenuItem2();
            item.setName(getString(R.string.faq));
            item.setType("web");
            item.setMenuKey(getString(R.string.faq));
            item.setUrl(CitizenApi.faqUrl);
            menuItems.add(item);

            item = new MenuItem2();
            item.setName(getString(R.string.what_is_311));
            item.setType("web");
            item.setMenuKey(getString(R.string.what_is_311));
            item.setUrl(CitizenApi.whatIs311Url);
            menuItems.add(item);
        }
        // Always appended last. The key follows login state, and a click logs out only when the
        // key equals "logout", ignoring case, and requests login when it equals the log-in key.
        MenuItem2 item = new MenuItem2();
        item.setName(getString(UMApp.getInstance().getPrefs().isLoggedIn() ? R.string.log_out : R.string.log_in)); // label
        item.setType("android");
        item.setMenuKey(getString(UMApp.getInstance().getPrefs().isLoggedIn() ? R.string.log_out : R.string.log_in));
        menuItems.add(item);
        // The adapter is handed the same list again and told to redraw.
        menuAdapter.setTopics(menuItems);
        menuAdapter.notifyDataSetChanged();
    }
}
