/*
 * Shows parking places returned by a server for the device's current coordinates, with the first
 * place also shown in a header panel. onCreate binds the views and calls loadParkingList, which
 * posts the coordinates; on success it replaces parkingList, fills the header from entry 0 and
 * installs a ParkingAdapter over the list. Pull-to-refresh repeats the same request. Each
 * keystroke in the search field rebuilds filteredList from parkingList and installs a new adapter
 * over it. Tapping a row or the header copies that place's fields into static AppState fields and
 * then starts ParkingViewActivity, which reads them back.
 */
package com.obmeno.citizen.smartparking.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obmeno.citizen.smartparking.adapter.OnItemClickListener;
import com.obmeno.citizen.smartparking.adapter.ParkingAdapter;
import com.obmeno.citizen.smartparking.model.ParkingPlace;
import com.obmeno.citizen.smartparking.api.ApiRequest;
import com.obmeno.citizen.smartparking.api.RequestBuilder;
import com.obmeno.citizen.smartparking.api.ResponseListener;
import com.obmeno.citizen.smartparking.utils.AppState;
import com.obmeno.citizen.smartparking.utils.BaseActivity;
import com.obmeno.sanand.R;
import com.google.gson.JsonObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ParkingListActivity extends BaseActivity {
    /**
     * Replaced on every load, and the success callback reaches the parser through this field, so
     * it always refers to the request just sent.
     */
    ApiRequest apiRequest = null;
    EditText searchField;
    ParkingAdapter adapter;
    Context context2;
    Activity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Reassigned to a new parsed list on each successful load; the anonymous listeners read the
     * field when they run, so they see the newest list rather than the one present when they were
     * created.
     */
    ArrayList<ParkingPlace> parkingList = new ArrayList<>();
    Snackbar snackBar;
    LinearLayout snackContainer;
    TextView dateNameText,addressText,distanceText,carAvailText,carCapacityText,bikeAvailText,bikeCapacityText,distanceFocusText;
    LinearLayout firstLayout,secondLayout,dateSelectLayout;
    ImageView headerImage,bikeImage;
    /**
     * Final and reused: it is cleared and refilled on each keystroke, and the search adapter and
     * its click listener both index into this same instance.
     */
    final List<ParkingPlace> filteredList = new ArrayList<>();
    /**
     * Copied from AppState once in onCreate, so a pull-to-refresh resends these same values even
     * if AppState changes later.
     */
    double latitude,longitude;
    TextView carOccupiedText,bikeOccupiedText;
    /**
     * Static, so it persists across instances of this activity; starting at 0 means the first
     * press is always more than 2000 ms after it and shows the hint.
     */
    private static long lastBackPressTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_list2);
        context2 = this;
        activity = this;
        setupToolbar("Smart Parking Jabalpur", false);
        latitude= AppState.currentLatitude;
        longitude= AppState.currentLongitude;
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
         bikeImage = (ImageView)findViewById(R.id.img_bike);
        bikeOccupiedText = (TextView)findViewById(R.id.occupid_bike);
        carOccupiedText = (TextView)findViewById(R.id.occupid_car);
         distanceFocusText = (TextView)findViewById(R.id.dis_focus);
         bikeCapacityText = (TextView)findViewById(R.id.capacity_bike);
        bikeAvailText = (TextView)findViewById(R.id.avail_bike);
        carCapacityText = (TextView)findViewById(R.id.capacity_car);
        carAvailText = (TextView)findViewById(R.id.avail_car);
         distanceText = (TextView)findViewById(R.id.distance);
         addressText = (TextView)findViewById(R.id.tv_header_address);
        dateNameText = (TextView)findViewById(R.id.tv_date_name);
        headerImage = (ImageView)findViewById(R.id.img_header1);
        dateSelectLayout =(LinearLayout)findViewById(R.id.rl_select_date);
        firstLayout = (LinearLayout)findViewById(R.id.lin1);
        secondLayout = (LinearLayout)findViewById(R.id.line2);
        snackContainer = (LinearLayout) findViewById(R.id.lin_snack);
        searchField = (EditText) findViewById(R.id.et_search_applicant);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The request is asynchronous, so setupSearch runs before any data arrives and each
        // keystroke filters whatever parkingList holds at that moment.
        loadParkingList();
        showTutorial();
        setupSearch();
        swipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
              reloadParkingData();
            }

        });
    }

    private void reloadParkingData() {
        loadParkingList();

    }

    private void showTutorial() {

        // One config applies 50 px shape padding and a 500 ms delay to every step added below.
        ShowcaseConfig vConfig = new ShowcaseConfig();
        vConfig.setShapePadding(50);
        vConfig.setDelay(500L);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this,"123");
        sequence.setConfig(vConfig);

        // Steps run in the order added: search field, distance label, car count, bike count.
        sequence.addSequenceItem(searchField, "Search Your Nearest Parking", "GOT IT");

        sequence.addSequenceItem(distanceFocusText, "Distance", "Shows Distance between Your Current Location and Parking", "GOT IT");

        sequence.addSequenceItem(carAvailText, "Car Parking Slot", "Available Parking Slot are depicted in blue and total capacity in green color", "GOT IT");


        sequence.addSequenceItem(bikeAvailText, "Bike Parking Slot", "Available Parking Slot are depicted in blue and total capacity in green color", "GOT IT");



        sequence.start();
    }

    private void setupSearch() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cleared first so each keystroke builds the result from scratch instead of
                // appending to the previous match set.
                filteredList.clear();
                // Both query and fields are lowercased, so matching ignores case: typing "MALL"
                // matches a place named "City Mall". An empty query is contained in every string,
                // so all places are kept.
                String searchQuery = s.toString().toLowerCase();
                for (int i = 0; i < parkingList.size(); i++) {
                    try {
                        String title = parkingList.get(i).getName().toString().toLowerCase();
                        String owner = parkingList.get(i).getAddress().toString().toLowerCase();
                        // The else-if adds a place at most once even when both its name and its
                        // address contain the query.
                        if (title.contains(searchQuery.toString())) {
                            filteredList.add(parkingList.get(i));
                        } else if (owner.contains(searchQuery.toString())) {
                            filteredList.add(parkingList.get(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // A new layout manager and adapter are installed on every keystroke rather than
                // updating the existing adapter.
                recyclerView.setLayoutManager(new LinearLayoutManager(ParkingListActivity.this));
                adapter = new ParkingAdapter(ParkingListActivity.this, filteredList, new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, Object item, int opt) {


                        // The index comes from opt, not position, and points into filteredList;
                        // ParkingViewActivity reads these AppState fields in its onCreate, so they
                        // must be set before startActivity.
                        AppState.parkingName = filteredList.get(opt).getName();
                        AppState.parkingAddress = filteredList.get(opt).getAddress();
                        AppState.carAvailable = filteredList.get(opt).getCarAvailable();
                        AppState.carCapacity = filteredList.get(opt).getCarCapacity();
                        AppState.bikeAvailable = filteredList.get(opt).getBikeAvailable();
                        AppState.bikeCapacity = filteredList.get(opt).getBikeCapacity();
                        AppState.parkingLatitude = filteredList.get(opt).getLatitude();
                        AppState.parkingLongitude = filteredList.get(opt).getLongitude();
                        AppState.imageUrl = filteredList.get(opt).getImageUrl();
                        AppState.carCharge = filteredList.get(opt).getCarCharge();
                        AppState.bikeCharge = filteredList.get(opt).getBikeCharge();
                        Intent intent = new Intent(getApplicationContext(), ParkingViewActivity.class);
                        startActivity(intent);

                    }


                });

                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }


        });
    }



    private void loadParkingList()
    {
        // The spinner stays on until stopRefreshing on success or the failure and network-error
        // handlers turn it off.
        swipeRefreshLayout.setRefreshing(true);
        apiRequest = new ApiRequest( this);
        apiRequest.setResponseListener(new ResponseListener() {
            @Override
            public void onSuccess(int requestId, String fileName, Object response) {

                // The response is cast to a JSONArray of place objects.
                final JSONArray jsonArray = (JSONArray) response;

                // Clearing the old list also empties any adapter still holding that same instance
                // before the new list replaces the field.
                if (parkingList != null) {
                    parkingList.clear();
                }

                parkingList = apiRequest.parseList(jsonArray, ParkingPlace.class);


                // Availability and capacity arrive as strings and are parsed for arithmetic; entry
                // 0 supplies the header panel.
                int carRemaining = Integer.parseInt(parkingList.get(0).getCarAvailable());
                int carCapacity = Integer.parseInt(parkingList.get(0).getCarCapacity());
                int bikeRemaining = Integer.parseInt(parkingList.get(0).getBikeAvailable());
                int bikeCapacity = Integer.parseInt(parkingList.get(0).getBikeCapacity());
                // Occupied is capacity minus available, e.g. capacity 40 with 10 available gives
                // "30".
                String carOccupied = String.valueOf(carCapacity - carRemaining);
                String bikeOccupied = String.valueOf(bikeCapacity - bikeRemaining);
                dateNameText.setText(parkingList.get(0).getName());
                addressText.setText(parkingList.get(0).getAddress());
                distanceText.setText(parkingList.get(0).getDistance());
                carCapacityText.setText(parkingList.get(0).getCarCapacity());
                bikeCapacityText.setText(parkingList.get(0).getBikeCapacity());
                Glide.with(context2).load(parkingList.get(0).getImageUrl()).into(headerImage);
                carOccupiedText.setText(carOccupied);
                bikeOccupiedText.setText(bikeOccupied);
                // Fewer than 25% free slots are shown in red
                if ((carRemaining* 100/carCapacity) < 25)
                {
                    carAvailText.setTextColor(Color.RED);
                    carAvailText.setText(parkingList.get(0).getCarAvailable());

                }
                else
                {
                    carAvailText.setTextColor(getResources().getColor(R.color.blue));
                    carAvailText.setText(parkingList.get(0).getCarAvailable());

                }
                // Same threshold for bikes: 3 of 12 gives 300/12 = 25, shown blue; 2 of 12 gives
                // 16, shown red.
                if ((bikeRemaining*100/bikeCapacity) < 25)
                {
                    bikeAvailText.setTextColor(Color.RED);
                    bikeAvailText.setText(parkingList.get(0).getBikeAvailable());

                }
                else
                {
                    bikeAvailText.setTextColor(getResources().getColor(R.color.blue));
                    bikeAvailText.setText(parkingList.get(0).getBikeAvailable());

                }

                // Re-registered on every load; it reads parkingList at click time and returns
                // early if the list has been emptied by a failure handler.
                dateSelectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (parkingList.isEmpty()) {
                            return;
                        }

                        AppState.parkingName = parkingList.get(0).getName();
                        AppState.parkingAddress = parkingList.get(0).getAddress();
                        AppState.carAvailable = parkingList.get(0).getCarAvailable();
                        AppState.carCapacity = parkingList.get(0).getCarCapacity();
                        AppState.bikeAvailable = parkingList.get(0).getBikeAvailable();
                        AppState.bikeCapacity = parkingList.get(0).getBikeCapacity();
                        AppState.parkingLatitude = parkingList.get(0).getLatitude();
                        AppState.parkingLongitude = parkingList.get(0).getLongitude();
                        AppState.imageUrl = parkingList.get(0).getImageUrl();
                        AppState.carCharge = parkingList.get(0).getCarCharge();
                        AppState.bikeCharge = parkingList.get(0).getBikeCharge();
                        Intent intent = new Intent(getApplicationContext(), ParkingViewActivity.class);
                        startActivity(intent);

                    }
                });



                // Built over the full list, so a refresh replaces any filtered adapter and shows
                // every place again even if search text remains in the field.
                adapter = new ParkingAdapter(ParkingListActivity.this, parkingList, new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, Object item, int opt) {

                        AppState.parkingName = parkingList.get(opt).getName();
                        AppState.parkingAddress = parkingList.get(opt).getAddress();
                        AppState.carAvailable = parkingList.get(opt).getCarAvailable();
                        AppState.carCapacity = parkingList.get(opt).getCarCapacity();
                        AppState.bikeAvailable = parkingList.get(opt).getBikeAvailable();
                        AppState.bikeCapacity = parkingList.get(opt).getBikeCapacity();
                        AppState.parkingLatitude = parkingList.get(opt).getLatitude();
                        AppState.parkingLongitude = parkingList.get(opt).getLongitude();
                        AppState.imageUrl = parkingList.get(opt).getImageUrl();
                        AppState.carCharge = parkingList.get(opt).getCarCharge();
                        AppState.bikeCharge = parkingList.get(opt).getBikeCharge();
                        Intent intent = new Intent(getApplicationContext(), ParkingViewActivity.class);
                        startActivity(intent);

                    }


                });

                // The adapter receives the same list instance again through setItems.
                adapter.setItems(parkingList);
                recyclerView.setAdapter(adapter);

                stopRefreshing();

            }

            @Override
            public void onFailure(int requestId, String fileName, String message) {
                // The header views keep their last values; only the list is emptied, and notifying
                // the adapter removes its rows.
                swipeRefreshLayout.setRefreshing(false);

                // Prefixing with "" turns a null message into the text "null" instead of passing
                // null to makeText.
                Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                if (parkingList != null) {
                    parkingList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onNetworkError(int requestId, String fileName) {
                swipeRefreshLayout.setRefreshing(false);

                Toast.makeText(getApplicationContext(), "Check Internet Connection", Toast.LENGTH_LONG).show();
                if (parkingList != null) {
                    parkingList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // The body carries "lat" and "long" as decimal strings of the coordinates captured in
        // onCreate.
        JsonObject jsonObject= RequestBuilder.getInstance().createParams("lat",String.valueOf(latitude),"long",String.valueOf(longitude));

        // Request id 1 is passed back to every callback of the listener set above.
        apiRequest.postRequest(1, jsonObject, "getdata.php");
    }
    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit: presses at t=0 and t=1500 leave, while t=0 and t=2500
        // show the hint again.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            // finishAll comes from BaseActivity and is called after the default back handling.
            finishAll();
        }
        else
        {
            // Duration 0 is Snackbar.LENGTH_LONG in the design support library.
            snackBar=Snackbar.make(snackContainer,"press back again to exit",0);
            snackBar.setActionTextColor(Color.WHITE);
            View sbView =snackBar.getView();
            // snackbar_text is the design library's id for the message view inside the snackbar
            // layout.
            TextView textView=(TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(15);
            sbView.setBackgroundResource(R.color.text_secondary);
            snackBar.show();
        }
        // Updated after either branch, so each press restarts the 2000 ms window measured by the
        // next press.
        lastBackPressTime = System.currentTimeMillis();

    }
}
