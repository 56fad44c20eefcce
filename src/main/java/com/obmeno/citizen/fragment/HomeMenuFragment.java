/*
 * Builds the home screen: a grid of menu entries read from the stored menu list and filtered by
 * isolation state, worker type and membership, plus a weather strip filled from a cached response
 * or a background request. onCreateView keeps the host as context, then bindViews wires the views
 * and fills the grid before loadWeather runs, so showWeather always finds its views bound. The
 * grid adapter and the click handler share the menuItems list, so a grid position indexes straight
 * into it. For one app name value, a profile request saves the employee fields to preferences, may
 * start the upload service, and rebuilds the grid through refreshMenu.
 */
package com.obmeno.citizen.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.MenuGridAdapter;
import com.obmeno.citizen.adapter.ExpandableMenuAdapter;
import com.obmeno.citizen.listener.MenuItemListener;
import com.obmeno.citizen.api.response.PositiveCaseResponse;
import com.obmeno.citizen.model.MenuItem2;
import com.obmeno.citizen.model.WeatherResponse;
import com.obmeno.citizen.service.UploadService;
import com.obmeno.citizen.task.QueryByNameTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.task.WeatherTask;
import com.obmeno.citizen.utils.HttpUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.utils.NetworkUtils;
import com.obmeno.sanand.R;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuFragment extends Fragment {

    /**
     * Set from getActivity() in onCreateView, so it is null until the view has been created.
     */
    private Context context;

    private LinearLayout loginContainer, loadingLayout;
    private FrameLayout guestLayout;
    private ExpandableListView menuList;
    /**
     * Shared backing list for both adapters; populateMenu only appends to it, so a rebuild must go
     * through refreshMenu, which empties it first, or entries are duplicated.
     */
    private List<MenuItem2> menuItems = new ArrayList<>();
    private ExpandableMenuAdapter menuAdapter;
    private ViewGroup headerView, footerView;
    private MenuItemListener listener;
    private ScrollView scrollView;
    private GridView menuGrid;
    private MenuGridAdapter gridAdapter;
    /**
     * Held in a field so the result callback can read the finished task's response through
     * getResult().
     */
    private QueryByNameTask profileTask;

    private TextView temperatureText, cityText;
    private ImageView weatherIcon;
    private LinearLayout temperatureLayout;

    /**
     * Status bar is made translucent on API 21 and up; NotificationFragment clears the same flag
     * when it is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_list, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        context = getActivity();
        // bindViews must run before loadWeather, because a cache hit calls showWeather
        // synchronously and writes to the weather views bound there.
        bindViews(rootView);
        loadWeather();

        return rootView;
    }

    /**
     * The host must implement MenuItemListener, so a wrong host fails at attach time instead of at
     * the first grid tap; a context that is not an Activity leaves listener null.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            Activity host = (Activity) activity;

            try {
                listener = (MenuItemListener) host;
            } catch (ClassCastException e) {
                throw new ClassCastException(host.toString() + " must implement OnHeadlineSelectedListener");
            }
        }
    }

    /**
     * Clearing first matters because populateMenu appends to the shared list.
     */
    public void refreshMenu() {
        menuItems.clear();
        populateMenu();
    }

    void bindViews(View rootView) {
        loginContainer = rootView.findViewById(R.id.llWithLoginView);
        guestLayout = rootView.findViewById(R.id.flWithoutLogin);
        menuList = rootView.findViewById(R.id.elvMenu);
        loadingLayout = rootView.findViewById(R.id.loadingItems);

        menuAdapter = new ExpandableMenuAdapter(context, menuItems);

        headerView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.item_header, menuList, false);
        footerView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.item_footer_app, menuList, false);

        scrollView = rootView.findViewById(R.id.scrollView);
        menuGrid = rootView.findViewById(R.id.gvHomeMenu);

        temperatureLayout = rootView.findViewById(R.id.llTemperature);
        // The weather strip stays hidden until showWeather has data to put in it.
        temperatureLayout.setVisibility(View.GONE);
        temperatureText = rootView.findViewById(R.id.tvTemperature);
        cityText = rootView.findViewById(R.id.tvCityName);
        weatherIcon = rootView.findViewById(R.id.ivCloud);

        // The logged-in layout is always the one shown here; the guest layout is hidden
        // unconditionally.
        guestLayout.setVisibility(View.GONE);
        loginContainer.setVisibility(View.VISIBLE);

        gridAdapter = new MenuGridAdapter(context, menuItems);
        menuGrid.setAdapter(gridAdapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works because gridAdapter was built over the same menuItems list, so grid
                // positions and list indices match.
                MenuItem2 accessMenu = menuItems.get(position);
                if (accessMenu.getTags() != null) {
                    Logger.debug("accessMenu.getTags().isComplain() " + accessMenu.getTags().isComplain());
                    Logger.debug("channelIds " + accessMenu.getTags().getChannelIds());
                }
                // Relies on onAttach having set listener; with a non-Activity context it would
                // still be null.
                listener.onMenuItemSelected(accessMenu);
            }
        });
        populateMenu();

        // The profile request only runs when the app_name string resource equals one fixed value,
        // and the callback checks the same value again before starting the service.
        if (getString(R.string.app_name).equals("Indore 311")) {
            loadProfile();
        }
    }

    // Loads the user's profile, stores it and starts the upload service.
    private void loadProfile() {
        // When offline the profile is simply not requested, and nothing retries it later.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        profileTask = new QueryByNameTask(getActivity(), new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean result, boolean cancelled) {
                // A cancelled task stores nothing, so the preferences keep their previous employee
                // values.
                if (cancelled) {
                    return;
                }

                PositiveCaseResponse submitResponse = profileTask.getResult();
                // The employee id is reset to 0 before the data check, so a reply without data
                // leaves id 0 while the other employee fields keep their old values.
                UMApp.getInstance().getPrefs().setEmployeeId(0);
                if (submitResponse.getData() != null) {
                    UMApp.getInstance().getPrefs().setEmployeeId(submitResponse.getData().getEmployeeId());
                    UMApp.getInstance().getPrefs().setEmployeeName(submitResponse.getData().getEmployeeName());
                    UMApp.getInstance().getPrefs().setEmployeeMobile(submitResponse.getData().getMobile());
                    UMApp.getInstance().getPrefs().setEmployeeDepartment(submitResponse.getData().getDepartment());
                    UMApp.getInstance().getPrefs().setEmployeeWard(submitResponse.getData().getWard());
                    UMApp.getInstance().getPrefs().setEmployeeDesignation(submitResponse.getData().getDesignation());
                    Log.e("", "");
                    if (getString(R.string.app_name).equals("Indore 311")) {
                        Intent serviceIntent = new Intent(getActivity(), UploadService.class);
                        // The service is started only if no running service has its class name;
                        // API 26 and up needs startForegroundService for a service started in this
                        // way.
                        if (!isServiceRunning(getActivity(), UploadService.class)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                getActivity().startForegroundService(serviceIntent);
                            } else {
                                getActivity().startService(serviceIntent);
                            }
                        }
                        // Rebuilds the grid from stored preferences once the profile fields have
                        // been saved.
                        refreshMenu();
                    }

                }
            }
        }, getString(R.string.progress_loading_dynnamicstring), false);
        // The lookup name is the stored user name.
        profileTask.setName(UMApp.getInstance().getPrefs().getUserName());
        profileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Scans running services and matches on the fully qualified class name; returns false when
     * none matches.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    boolean isIsolationMode() {
        return UMApp.getInstance().getPrefs().isQuarantined();
    }

    /**
     * Filtering example: "other_menu" is always dropped and "rwa" is dropped without membership,
     * both compared ignoring case. Outside isolation with worker type 0, "gps_attendance" and
     * "home_Isolation_updates" are also dropped; with a non-zero worker type only "gps_attendance"
     * is. In isolation with worker type 0 only "home_Isolation_updates" is dropped, and a non-zero
     * worker type keeps everything. These ids are compared case-sensitively.
     */
    void populateMenu() {
        List<MenuItem2> items = UMApp.getInstance().getPrefs().getMenuList();
        // A null or empty stored list returns before the adapter is notified or the grid resized,
        // so the grid keeps whatever it showed before.
        if (items == null || items.size() == 0) {
            return;
        }
        for (MenuItem2 menuItem : items) {
            if (menuItem.getId().equalsIgnoreCase("other_menu")) {
                continue;
            }
            if (menuItem.getId().equalsIgnoreCase("rwa") && !UMApp.getInstance().getPrefs().hasRwaMembership()) {
                continue;
            }
                if (isIsolationMode()) {
                    if (UMApp.getInstance().getPrefs().getWorkerType() != 0) {
                        menuItems.add(menuItem);
                    } else if (!menuItem.getId().equals("home_Isolation_updates")) {
                        menuItems.add(menuItem);
                    }
                } else {
                    if (UMApp.getInstance().getPrefs().getWorkerType() != 0) {
                        if (!menuItem.getId().equals("gps_attendance")) {
                            menuItems.add(menuItem);
                        }
                    } else {
                        if (!menuItem.getId().equals("gps_attendance") && !menuItem.getId().equals("home_Isolation_updates")) {
                            menuItems.add(menuItem);

                        }
                    }
                }
        }
        // The adapter is notified once after the whole loop, then the grid height is recomputed
        // through the app helper to match the new contents.
        gridAdapter.notifyDataSetChanged();
        UMApp.setGridViewHeight(menuGrid, 3);
        // Posted so the scroll runs after the layout pass that the new grid height triggers.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, scrollView.getTop());
            }
        });
    }

    void loadWeather() {
        // Age of the last shown weather in whole minutes, truncated: 599,000 ms gives 9 and uses
        // the cache, 600,000 ms gives 10 and fetches again.
        long timePassed = System.currentTimeMillis() - UMApp.getInstance().getPrefs().getWeatherUpdatedAt();
        int minutes = (int) (timePassed / (1000 * 60));

        // Reuse the cached weather if it is less than ten minutes old
        if (minutes < 10) {
            SharedPreferences weatherPrefs = UMApp.getInstance().getPrefs().getSharedPreferences();
            // An empty stored string means no cached reply, so control falls through to a network
            // fetch even inside the ten-minute window.
            String response = weatherPrefs.getString("weather_response", "");
            if (!response.equals("")) {
                // showWeather also stamps the current time, so each cache hit pushes the timestamp
                // forward and the age is measured from the last display, not the last fetch.
                WeatherResponse weatherResponse = HttpUtils.parse(response, WeatherResponse.class);
                Logger.debug("Local Temperature " + weatherResponse.getTemperatureInfo().getTemperature() + " City Name " + weatherResponse.getCityName());

                showWeather(weatherResponse);
                return;
            }
        }

        // The task gets an empty progress message and false as its last argument.
        final WeatherTask task = new WeatherTask(getActivity(), "", false);
        task.setListener(new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean result, boolean cancelled) {
                // The result is read before the success check but used only when result is true;
                // failures and cancellations leave the strip hidden.
                WeatherResponse weatherResponse = task.getResult();

                if (result) {
                    Logger.debug("Temperature " + weatherResponse.getTemperatureInfo().getTemperature() + " City Name " + weatherResponse.getCityName());
                    showWeather(weatherResponse);
                }
            }
        });
        // App id, city id and units all come from string resources.
        task.setAppId(getString(R.string.weather_appid));
        task.setCityId(getString(R.string.weather_city_id));
        task.setUnits(getString(R.string.weather_units));

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void showWeather(WeatherResponse weatherResponse) {
        // The °C suffix is appended whatever units resource is sent with the request.
        temperatureText.setText(String.valueOf(weatherResponse.getTemperatureInfo().getTemperature()) + "\u00B0C");
        cityText.setText(weatherResponse.getCityName());
        temperatureLayout.setVisibility(View.VISIBLE);
        // The city name is set but then hidden, so only the temperature and icon show.
        cityText.setVisibility(View.GONE);
        UMApp.getInstance().getPrefs().setWeatherUpdatedAt(System.currentTimeMillis());
        // Only the first condition picks the icon, so the list must hold at least one entry;
        // listed codes map to their drawables and any other code falls back to the 50d drawable.
        if (weatherResponse.getConditions().get(0).getIcon().equals("01d")) {
            weatherIcon.setImageResource(R.drawable.ic_weather_01d);
        } else if (weatherResponse.getConditions().get(0).getIcon().equals("02d")) {
            weatherIcon.setImageResource(R.drawable.ic_weather_02d);
        } else if (weatherResponse.getConditions().get(0).getIcon().equals("03d")) {
            weatherIcon.setImageResource(R.drawable.ic_weather_03d);
        } else if (weatherResponse.getConditions().get(0).getIcon().equals("04d")) {
            weatherIcon.setImageResource(R.drawable.ic_weather_04d);
        } else if (weatherResponse.getConditions().get(0).getIcon().equals("09d")) {
            weatherIcon.setImageResource(R.drawable.ic_weather_09d);
        } else if (weatherResponse.getConditions().get(0).getIcon().equals("10d")) {
            weatherIcon.setImageResource(R.drawable.ic_weather_10d);
        } else if (weatherResponse.getConditions().get(0).getIcon().equals("11d")) {
            weatherIcon.setImageResource(R.drawable.ic_weather_11d);
        } else if (weatherResponse.getConditions().get(0).getIcon().equals("13d")) {
            weatherIcon.setImageResource(R.drawable.ic_weather_13d);
        } else if (weatherResponse.getConditions().get(0).getIcon().equals("50d")) {
            weatherIcon.setImageResource(R.drawable.ic_weather_50d);
        } else if (weatherResponse.getConditions().get(0).getIcon().equals("01n")) {
            weatherIcon.setImageResource(R.drawable.ic_weather_01n);
        } else if (weatherResponse.getConditions().get(0).getIcon().equals("02n")) {
            weatherIcon.setImageResource(R.drawable.ic_weather_02n);
        } else if (weatherResponse.getConditions().get(0).getIcon().equals("10n")) {
            weatherIcon.setImageResource(R.drawable.ic_weather_01n);
        } else {
            weatherIcon.setImageResource(R.drawable.ic_weather_50d);
        }
    }
}
