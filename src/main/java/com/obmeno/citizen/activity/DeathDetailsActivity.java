/*
 * Shows a death-details screen with a toolbar title and a date field, and on creation passes the
 * screen name to UMApp's trackScreen. The up arrow finishes the activity. onShowDatePickerDialog
 * lets the user pick a date that is written into the date view.
 */
package com.obmeno.citizen.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.sanand.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DeathDetailsActivity extends AppCompatActivity {

    /**
     * Created on the first picker use and kept, so each later opening starts at the last chosen
     * date.
     */
    private Calendar calendar;
    /**
     * The US locale keeps the month abbreviation in English whatever the device language.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    private TextView dateView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_death_details);
        initViews();
        UMApp.getInstance().trackScreen(getString(R.string.death_details), this);
    }

    void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setText(getString(R.string.death_details));
        dateView = (TextView) findViewById(R.id.tvDate);
    }

    /**
     * The up arrow finishes this activity directly rather than going through onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            case android.R.id.home:
                finish();
                break;


            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * No minimum or maximum date is set, so any date can be picked. A chosen date changes only the
     * calendar and the text in tvDate.
     */
    public void onShowDatePickerDialog(final View view) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String formattedDate = dateFormat.format(calendar.getTime());
                dateView.setText(formattedDate);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }
}
