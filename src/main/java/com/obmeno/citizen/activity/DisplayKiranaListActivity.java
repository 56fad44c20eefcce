/*
 * Lists the user's kirana orders and lets each be opened, edited or deleted. Each onResume starts
 * a StringFetchTask for the stored user id, and its callback either shows the server's error or
 * rebuilds the GroceryListAdapter over the Cart contents. The adapter reports taps back through
 * the OrderActionListener methods by position, and those positions index the items field. Deleting
 * goes through a confirm dialog and then a DeleteTask; a successful delete reloads the list once
 * its message dialog is acknowledged.
 */
package com.obmeno.citizen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.GroceryListAdapter;
import com.obmeno.citizen.model.ApiError;
import com.obmeno.citizen.model.Cart;
import com.obmeno.citizen.model.response.DeleteResponse;
import com.obmeno.citizen.task.DeleteTask;
import com.obmeno.citizen.task.StringFetchTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.DialogUtils;
import com.obmeno.sanand.R;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own OrderActionListener and passes itself as the second GroceryListAdapter
 * constructor argument, so adapter taps come back to the handlers below.
 */
public class DisplayKiranaListActivity extends AppCompatActivity implements GroceryListAdapter.OrderActionListener {

    private String title;
    /**
     * Each successful fetch replaces this list outright. The click handlers read it by adapter
     * position, so it must stay the list the current adapter was built with.
     */
    private ArrayList<Cart.CartContent> items = new ArrayList<>();
    private GroceryListAdapter adapter;
    private StringFetchTask loader;
    private DeleteTask deleteLoader;
    private RecyclerView recyclerView;
    private TextView noItemView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_kirana_list);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("title")) {
            title = bundle.getString("title");
        }
        setupViews();
    }

    private void setupViews() {
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        recyclerView = (RecyclerView) findViewById(R.id.rvKiranaList);
        noItemView = (TextView) findViewById(R.id.tvNoItem);
        toolbarTitle.setText(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list every time the screen comes back
        // to the foreground, for example after the details or update screens close.
        fetchKiranaList();
    }

    private void fetchKiranaList() {
        loader = new StringFetchTask(this, "Please wait...Fetching data", new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean flag, boolean isCancelled) {
                if (!isCancelled) {
                    try {
                        // The reply is first read as a JSONObject to choose between error and
                        // success by the type of its "error" value, then deserialised again with
                        // Gson into Cart.
                        JSONObject object = new JSONObject(loader.getResult());
                        // isNull is true for a missing key and for JSON null alike, so both take
                        // the success branch. An error value that is neither an array nor a string
                        // matches no branch and changes nothing.
                        if (!object.isNull("error")) {
                            Object object1 = object.get("error");
                            if (object1 instanceof JSONArray) {
                                Cart cart = new Gson().fromJson(loader.getResult(), Cart.class);
                                // Only the first ApiError in the array is shown.
                                ApiError error = cart.getErrors().get(0);
                                DialogUtils.showMessageDialog(error.getMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }, DisplayKiranaListActivity.this);
                                // The previous adapter, if any, is left attached while the
                                // no-items text is made visible.
                                noItemView.setVisibility(View.VISIBLE);
                            } else if (object1 instanceof String) {
                                noItemView.setVisibility(View.VISIBLE);
                                DialogUtils.showMessageDialog(String.valueOf(object1), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }, DisplayKiranaListActivity.this);
                            }
                        } else {
                            Cart cart = new Gson().fromJson(loader.getResult(), Cart.class);
                            items = cart.getCartContents();
                            // A new adapter is attached only when the list is non-empty. An empty
                            // result detaches the old adapter and shows the no-items text.
                            if (items.size() > 0) {
                                adapter = new GroceryListAdapter(DisplayKiranaListActivity.this, DisplayKiranaListActivity.this, items);
                                recyclerView.setAdapter(adapter);
                                noItemView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setAdapter(null);
                                noItemView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not a JSON object is only logged, and the list keeps its
                        // previous state.
                        e.printStackTrace();
                    }
                }
            }
        }, true);

        // The user id comes from the preferences held by the UMApp singleton and is set before the
        // task starts.
        loader.setUserId(UMApp.getInstance().getPrefs().getUserId());
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetailsClick(int position) {
        // Orders with no order items are ignored. Otherwise the first item's orderId identifies
        // the whole order, and the item list also travels in the "data" extra, cast to
        // Serializable for putExtra.
        if (items.get(position).getOrderItems().size() > 0) {
            Intent intent = new Intent(this, DisplayKiranaDetailsActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("orderId", items.get(position).getOrderItems().get(0).getOrderId());
            intent.putExtra("data", (Serializable) items.get(position).getOrderItems());
            startActivity(intent);
        }
    }

    @Override
    public void onUpdateClick(int position) {
        // Opens the item list in update mode with "forUpdate" true. It reads the first order item
        // directly, with no size check, so the tapped order must hold at least one order item.
        Intent intent = new Intent(this, GroceryItemListActivity.class);
        intent.putExtra("orderId", items.get(position).getOrderItems().get(0).getOrderId());
        intent.putExtra("data", (Serializable) items.get(position).getOrderItems());
        intent.putExtra("forUpdate", true);
        startActivity(intent);
    }

    @Override
    public void onDeleteClick(final int position) {
        // Cancel only dismisses the dialog; Delete dismisses it first and then starts the request.
        // position is final so the anonymous listener can use it.
        DialogUtils.showConfirmDialog("Are you sure you want to delete this?", getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
                }, getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteKirana(position);
            }
                }, this);
    }

    private void deleteKirana(int position) {
        deleteLoader = new DeleteTask(this, "Please wait..Fetching details",
                new TaskCallbacks.ResultListener() {
                    @Override
                    public void onResult(boolean flag, boolean isCancelled) {
                        if (!isCancelled) {
                            try {
                                JSONObject object = new JSONObject(deleteLoader.getResponse());
                                if (!object.isNull("error")) {
                                    Object object1 = object.get("error");
                                    // The error branches only show a message; the list is not
                                    // reloaded.
                                    if (object1 instanceof JSONArray) {
                                        DeleteResponse response = new Gson().fromJson(deleteLoader.getResponse(), DeleteResponse.class);
                                        ApiError error = response.getErrors().get(0);
                                        DialogUtils.showMessageDialog(error.getMessage(), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }, DisplayKiranaListActivity.this);
                                    } else if (object1 instanceof String) {
                                        DialogUtils.showMessageDialog(String.valueOf(object1), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }, DisplayKiranaListActivity.this);
                                    }
                                } else {
                                    // On success the server's message is shown, and the list is
                                    // reloaded only when that dialog's button is pressed.
                                    DeleteResponse response = new Gson().fromJson(deleteLoader.getResponse(), DeleteResponse.class);
                                    DialogUtils.showMessageDialog(response.getMessage(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            fetchKiranaList();
                                        }
                                    }, DisplayKiranaListActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, true);
        // The whole order is addressed by the orderId of its first order item, read from items at
        // the position captured when the delete was confirmed.
        deleteLoader.setOrderId(items.get(position).getOrderItems().get(0).getOrderId());
        deleteLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
