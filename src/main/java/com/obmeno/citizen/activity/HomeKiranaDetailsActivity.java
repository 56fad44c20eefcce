package com.obmeno.citizen.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.task.JsonSubmitTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.sanand.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of a home grocery order: who orders, where to deliver and how urgently. A known mobile
 * number fills in the customer's name. The items are chosen next, on GroceryItemListActivity.
 */
public class HomeKiranaDetailsActivity extends AppCompatActivity {

    private EditText mobileField, nameField, addressField;
    private Spinner prioritySpinner;
    private JsonSubmitTask customerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_kirana_details);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setTypeface(UMApp.getInstance().getTypeface(3));
        titleView.setText(getIntent().getStringExtra("title"));

        mobileField = (EditText) findViewById(R.id.edMobileNumber);
        nameField = (EditText) findViewById(R.id.edName);
        addressField = (EditText) findViewById(R.id.edAddress);
        prioritySpinner = (Spinner) findViewById(R.id.spPriority);
        mobileField.setText(UMApp.getInstance().getPrefs().getMobileNumber());
    }

    public void onFindClick(View view) {
        if (mobileField.getText().toString().trim().length() != 10) {
            showMessage(getString(R.string.alert_fill_phone));
            return;
        }
        if (AppUtils.showNoInternetDialog(this))
            return;
        customerTask = new JsonSubmitTask(this, getString(R.string.progress_dialog_message), new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (cancelled || isFinishing())
                    return;
                if (success && customerTask.getResult().getData() != null) {
                    nameField.setText(customerTask.getResult().getData().getName());
                } else {
                    showMessage(getString(R.string.msg_customer_not_found));
                }
            }
        }, true);
        try {
            customerTask.setBody(new JSONObject().put("mobile_no", mobileField.getText().toString().trim()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        customerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onNextClick(View view) {
        String mobile = mobileField.getText().toString().trim();
        String name = nameField.getText().toString().trim();
        String address = addressField.getText().toString().trim();
        if (mobile.length() != 10) {
            showMessage(getString(R.string.alert_fill_phone));
        } else if (TextUtils.isEmpty(name)) {
            showMessage(getString(R.string.alert_fill_name));
        } else if (TextUtils.isEmpty(address)) {
            showMessage(getString(R.string.alert_fill_address));
        } else {
            try {
                JSONObject order = new JSONObject()
                        .put("priority", prioritySpinner.getSelectedItem().toString())
                        .put("customer", new JSONObject().put("name", name).put("mobile_no", mobile).put("address", address));
                Intent intent = new Intent(this, GroceryItemListActivity.class);
                intent.putExtra("customer", order.toString());
                startActivity(intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(getString(R.string.ok), null).create().show();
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
