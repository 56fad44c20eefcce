/*
 * Lets the user pick a birth date with a DatePickerDialog and shows it in the date label as a
 * US-locale "MMM dd, yyyy" string, such as an abbreviated month followed by a two-digit day. The
 * chosen date is kept in one Calendar field, so reopening the dialog starts from the last pick.
 * The screen is also reported to the app's screen tracking when created.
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

public class BirthDetailsActivity extends AppCompatActivity
{
	/*
		View elements
	 */
	private TextView titleText;
	private TextView dateText;
	/*
		Utils
	 */
	private DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
	/*
		Data
	 */
	private Calendar selectedBirthDate;

	//---------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_birth_details);
		initViews();
		// Reports this screen under the same string resource used for the toolbar title.
		UMApp.getInstance().trackScreen(getString(R.string.birth_details), this);
	}

	//---------------------------------------------------------------------------------------
	void initViews()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		titleText = (TextView) findViewById(R.id.tvActionBarTitle);
		titleText.setText(getString(R.string.birth_details));
		dateText = (TextView)findViewById(R.id.tvDate);
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		final int itemId = item.getItemId();
		if (itemId != android.R.id.home)
		{
			return super.onOptionsItemSelected(item);
		}
		finish();
		return true;
	}

	public void onShowDatePickerDialog(View v)
	{
		// Created on first use, so the dialog first opens on the current day and afterwards on the
		// last chosen date.
		if (selectedBirthDate == null)
			selectedBirthDate = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day)
			{
				// The picker's month is zero-based like Calendar.MONTH, so it is stored without
				// adjustment.
				selectedBirthDate.set(Calendar.YEAR, year);
				selectedBirthDate.set(Calendar.MONTH, month);
				selectedBirthDate.set(Calendar.DAY_OF_MONTH, day);
				String date = dateFormat.format(selectedBirthDate.getTime());
				dateText.setText(date);
			}
		}, selectedBirthDate.get(Calendar.YEAR), selectedBirthDate.get(Calendar.MONTH), selectedBirthDate.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}
}
