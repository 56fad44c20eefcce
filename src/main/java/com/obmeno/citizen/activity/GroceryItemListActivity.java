package com.obmeno.citizen.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.Cart;
import com.obmeno.citizen.model.GroceryListResponse;
import com.obmeno.citizen.task.AllItemsTask;
import com.obmeno.citizen.task.JsonPostTask;
import com.obmeno.citizen.task.OrderUpdateTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.sanand.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The grocery catalogue with a quantity for each item. With "forUpdate" it changes the items of
 * order "orderId", starting from the order's items in "data"; otherwise it places a new order for
 * the "customer" that HomeKiranaDetailsActivity passes.
 */
public class GroceryItemListActivity extends AppCompatActivity {

    private boolean forUpdate;
    private int orderId;
    private List<Cart.OrderItem> orderItems = new ArrayList<>();
    private String customer;
    private LinearLayout itemLayout;
    private final List<GroceryListResponse.GroceryItem> groceryItems = new ArrayList<>();
    private final List<EditText> quantityFields = new ArrayList<>();
    private AllItemsTask itemsTask;
    private OrderUpdateTask updateTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grocery_item_list);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            forUpdate = extras.getBoolean("forUpdate");
            orderId = extras.getInt("orderId");
            customer = extras.getString("customer");
            if (extras.containsKey("data")) {
                orderItems = (List<Cart.OrderItem>) extras.getSerializable("data");
            }
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setTypeface(UMApp.getInstance().getTypeface(3));
        titleView.setText(getString(R.string.title_activity_grocery_items));

        itemLayout = (LinearLayout) findViewById(R.id.llItems);
        loadItems();
    }

    private void loadItems() {
        if (AppUtils.showNoInternetDialog(this))
            return;
        itemsTask = new AllItemsTask(this, getString(R.string.progress_dialog_message), new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (cancelled || isFinishing())
                    return;
                if (!success) {
                    showMessage(getString(R.string.error_unknown), null);
                    return;
                }
                for (GroceryListResponse.GroceryItem item : itemsTask.getResult().getData()) {
                    addItemRow(item);
                }
            }
        }, true);
        itemsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * One row per catalogue item; an item already in the order starts with its quantity.
     */
    private void addItemRow(GroceryListResponse.GroceryItem item) {
        View row = getLayoutInflater().inflate(R.layout.item_grocery_quantity, itemLayout, false);
        ((TextView) row.findViewById(R.id.tvItemName)).setText(item.getName() + " (" + item.getUnit() + ")");
        EditText quantityField = (EditText) row.findViewById(R.id.edQuantity);
        for (Cart.OrderItem orderItem : orderItems) {
            if (orderItem.getProductId() == item.getId()) {
                quantityField.setText(String.valueOf(orderItem.getQuantity()));
            }
        }
        itemLayout.addView(row);
        groceryItems.add(item);
        quantityFields.add(quantityField);
    }

    public void onSubmitClick(View view) {
        JSONObject payload;
        try {
            JSONArray items = new JSONArray();
            for (int i = 0; i < groceryItems.size(); i++) {
                String quantity = quantityFields.get(i).getText().toString().trim();
                if (!TextUtils.isEmpty(quantity) && Integer.parseInt(quantity) > 0) {
                    items.put(new JSONObject().put("product_id", groceryItems.get(i).getId()).put("quantity", Integer.parseInt(quantity)));
                }
            }
            if (items.length() == 0) {
                showMessage(getString(R.string.alert_choose_items), null);
                return;
            }
            payload = forUpdate ? new JSONObject() : new JSONObject(customer);
            payload.put("order_items", items);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (AppUtils.showNoInternetDialog(this))
            return;
        if (forUpdate) {
            updateOrder(payload);
        } else {
            placeOrder(payload);
        }
    }

    private void placeOrder(JSONObject payload) {
        final JsonPostTask orderTask = new JsonPostTask(this, getString(R.string.progress_dialog_message), new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (!cancelled && !isFinishing())
                    showResult(success, getString(R.string.msg_order_placed));
            }
        }, true);
        orderTask.setPayload(payload);
        orderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateOrder(JSONObject payload) {
        updateTask = new OrderUpdateTask(this, getString(R.string.progress_dialog_message), new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (cancelled || isFinishing())
                    return;
                // As on the order list, a non-null "error" in the reply means the update failed.
                boolean updated = false;
                try {
                    updated = success && new JSONObject(updateTask.getResult()).isNull("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showResult(updated, getString(R.string.msg_order_updated));
            }
        }, true);
        updateTask.setOrderId(orderId);
        updateTask.setPayload(payload);
        updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A success closes the screen once the user confirms; after a failure the items stay for
     * another try.
     */
    private void showResult(boolean success, String successMessage) {
        showMessage(success ? successMessage : getString(R.string.error_unknown), success ? new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        } : null);
    }

    private void showMessage(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this).setCancelable(false).setMessage(message)
                .setPositiveButton(getString(R.string.ok), okListener).create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
