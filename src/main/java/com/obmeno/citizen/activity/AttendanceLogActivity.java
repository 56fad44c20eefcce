/*
 * Shows one calendar month of the signed-in user's attendance records: loadAttendance fetches that
 * month in the background, fills the list, counts in-office against other records and animates two
 * progress wheels in proportion. The month and year fields hold the state that loadAttendance
 * reads, and the previous and next handlers change them before each reload. Both month buttons are
 * disabled while a load runs and turned back on in every result path. An "attendance_deleted"
 * local broadcast also triggers a reload. Tapping a row opens the map screen for that record.
 */
package com.obmeno.citizen.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.response.AttendanceListResponse;
import com.obmeno.citizen.model.AttendanceRecord;
import com.obmeno.citizen.task.AttendanceFetchTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.view.ProgressWheel;
import com.obmeno.sanand.R;
import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class AttendanceLogActivity extends AppCompatActivity
{
	/*
		Layout views
	 */
	private TextView titleText;
	private TextView usernameText;
	private TextView selectedDateText;
	private TextView inOfficeCountText;
	private TextView otherCountText;
	private ListView attendanceList;
	/*
		Data
	 */
	List<AttendanceRecord> attendanceRecords;
	private ProgressDialog progressDialog;
	/*
		Background task
	 */
	private AttendanceFetchTask fetchTask;
	/*
		Util
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/**
	 * The month and year below come from this Calendar value; month is zero-based as in
	 * Calendar.MONTH, so January is 0.
	 */
	Date selectedDate;
	int month;
	int year;
	AttendanceAdapter adapter;
	ProgressWheel officeProgress;
	ProgressWheel otherProgress;
	/**
	 * Target sweep in degrees for each wheel, out of 360, set from the record counts of the last
	 * successful load.
	 */
	int officeAngle;
	int otherAngle;
	boolean officeAnimating = false;
	boolean otherAnimating = false;
	/**
	 * Degrees already drawn by each animation thread, raised by 5 per wheel step until it reaches
	 * the matching angle.
	 */
	int officeProgressValue = 0;
	int otherProgressValue = 0;
	private ImageView prevButton;
	private ImageView nextButton;
	String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_log);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("title"))
		{
			title = bundle.getString("title", "");
		}
		initViews();
		loadAttendance();
		// Registered here and unregistered in onDestroy, so the reload receiver is only active
		// between those two callbacks.
		LocalBroadcastManager.getInstance(this).registerReceiver(attendanceDeletedReceiver, new IntentFilter("attendance_deleted"));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(attendanceDeletedReceiver);
	}

	private BroadcastReceiver attendanceDeletedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Only this action reloads, and the reload uses whatever month and year are selected
			// at that moment.
			if (action.equalsIgnoreCase("attendance_deleted"))
			{
				loadAttendance();
			}
		}
	};

	//------------------------------------------------------------------------------------------------------------
	void initViews()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		titleText = (TextView) findViewById(R.id.tvActionBarTitle);
		officeProgress = (ProgressWheel)findViewById(R.id.progressOfficeLocation);
		otherProgress = (ProgressWheel)findViewById(R.id.progressOtherLocation);
		usernameText = (TextView) findViewById(R.id.tfUsername);
		attendanceList = (ListView) findViewById(R.id.lvAttendanceLog);
		selectedDateText = (TextView) findViewById(R.id.tvSelectedDate);
		inOfficeCountText = (TextView) findViewById(R.id.tvInOfficeLocationCount);
		otherCountText = (TextView) findViewById(R.id.tvOtherLocationCount);
		attendanceList = (ListView) findViewById(R.id.lvAttendanceLog);
		prevButton = (ImageView) findViewById(R.id.imgPrevious);
		nextButton = (ImageView) findViewById(R.id.imgNext);
		attendanceList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				// Defaults sent to the map screen when a record's zone or ward is null or empty.
				String zoneName = "00-Other";
				String wardName = "00-Other";
				if (attendanceRecords.get(i).getZoneName() != null && !TextUtils.isEmpty(attendanceRecords.get(i).getZoneName()))
					zoneName = attendanceRecords.get(i).getZoneName();
				if (attendanceRecords.get(i).getWardName() != null && !TextUtils.isEmpty(attendanceRecords.get(i).getWardName()))
					wardName = attendanceRecords.get(i).getWardName();
				AttendanceRecord record = attendanceRecords.get(i);
				Intent intent = new Intent(AttendanceLogActivity.this, GPSAttendanceMapActivity.class);
				intent.putExtra("extra.location", new LatLng(record.getLatitude(), record.getLongitude()));
				intent.putExtra("extra.address", record.getAddress());
				intent.putExtra("extra.notes", record.getNotes());
				intent.putExtra("extra.attendance.id", "");
				intent.putExtra("zone_name", zoneName);
				intent.putExtra("ward_name", wardName);
				startActivity(intent);
			}
		});
		AppPreferences preferences = UMApp.getInstance().getPrefs();
		usernameText.setText(preferences.getFirstName() + " " + preferences.getLastName());
		Calendar cal = Calendar.getInstance();
		selectedDate = cal.getTime();
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);
		// The label is built as "Month,Year" with US English month names; onClickNextDate compares
		// against this same format to detect the current month, so both must stay identical.
		selectedDateText.setText(cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US) + "," + cal.get(Calendar.YEAR));
		attendanceRecords = new ArrayList<>();
		adapter = new AttendanceAdapter();
		attendanceList.setAdapter(adapter);
		titleText.setText(getString(R.string.attendace_log));
	}

	//------------------------------------------------------------------------------------------------------------
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	//------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		final int itemId = item.getItemId();
		if (itemId != android.R.id.home)
		{
			return super.onOptionsItemSelected(item);
		}
		onBackPressed();
		return true;
	}

	protected boolean isConnected()
	{
		return AppUtils.showNoInternetDialog(this);
	}

	void loadAttendance()
	{
		// When this call returns true, no fetch starts; the buttons are re-enabled here because
		// the month handlers disabled them before calling.
		if (isConnected())
		{
			nextButton.setEnabled(true);
			prevButton.setEnabled(true);
			return;
		}
		// The range spans the whole selected month: the first day here, and the last day below via
		// getActualMaximum, which gives 28 or 29 for month 1 (February) depending on the year.
		GregorianCalendar gc = new GregorianCalendar(year, month, 1);
		Date fromDate = new Date(gc.getTime().getTime());
		String fromDateStr = dateFormat.format(fromDate);
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		String toDateStr = dateFormat.format(cal.getTime());
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.progress_dialog_message));
		progressDialog.show();
		fetchTask = new AttendanceFetchTask(this, new TaskCallbacks.ResultListener()
		{
			@Override
			public void onResult(boolean success, boolean tokenExpired)
			{
				// Skips all view updates once the activity is closing.
				if (isFinishing())
					return;
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				AttendanceListResponse response = fetchTask.getResponse();
				if (!success)
				{
					nextButton.setEnabled(true);
					prevButton.setEnabled(true);
					// some error occurred
					if (response != null && response.getError() != null)
					{
						if (response.getError().getCode() == 104)
						{
							// the error message carries a link to open in the browser
							String message = response.getError().getMessage();
							if (!message.startsWith("http://") && !message.startsWith("https://"))
								message = "http://" + message;
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(message));
							startActivity(browserIntent);
						}
						else
						{
							response.getError().getCode();
						}
					}
				}
				else
				{
					// success
					// extract the list of activities and populate the main list of attendance records
					if (response != null)
					{
						attendanceRecords = response.getRecords();
						// A non-empty list guarantees inOffice + other is at least 1, so the angle
						// divisions below cannot divide by zero.
						if (attendanceRecords.size() > 0)
						{
							int inOffice=0;
							int other=0;
							for (AttendanceRecord record : attendanceRecords)
							{
								if (record.isInOffice())
									inOffice++;
								else
									other++;
							}
							inOfficeCountText.setText(inOffice + "");
							otherCountText.setText(other + "");
							officeAnimating = false;
							officeProgressValue = 0;
							// Integer share of a full circle; for example, 3 in office and 1 other
							// give 270 and 90 degrees, while 1 and 2 give 120 and 240.
							officeAngle = 360*inOffice/(inOffice+other);
							Runnable officeRunnable = new Runnable()
							{
								@Override
								public void run()
								{
									officeAnimating = true;
									// Each step advances the wheel once and adds 5 degrees,
									// pausing 15 ms; a 270 degree target takes 54 steps, roughly
									// 810 ms.
									while (officeProgressValue < officeAngle)
									{
										officeProgress.incrementProgress();
										officeProgressValue += 5;
										try
										{
											Thread.sleep(15);
										}
										catch (InterruptedException e)
										{
											e.printStackTrace();
										}
									}
									officeAnimating = false;
								}
							};
							// Each wheel is reset to zero before its animation thread starts, so a
							// new month redraws from empty.
							if (!officeAnimating)
							{
								officeProgressValue = 0;
								officeProgress.resetCount();
								new Thread(officeRunnable).start();
							}
							otherAnimating = false;
							otherProgressValue = 0;
							otherAngle = 360*other/(inOffice+other);
							Runnable otherRunnable = new Runnable()
							{
								@Override
								public void run()
								{
									otherAnimating = true;
									while (otherProgressValue < otherAngle)
									{
										otherProgress.incrementProgress();
										otherProgressValue += 5;
										try
										{
											Thread.sleep(15);
										}
										catch (InterruptedException e)
										{
											e.printStackTrace();
										}
									}
									otherAnimating = false;
								}
							};
							if (!otherAnimating)
							{
								otherProgressValue = 0;
								otherProgress.resetCount();
								new Thread(otherRunnable).start();
							}
						}
						else
						{
							// With no records both wheels and both counts are cleared instead of
							// animated.
							officeProgress.resetCount();
							otherProgress.resetCount();
							inOfficeCountText.setText("0");
							otherCountText.setText("0");
						}
					}
					else
						attendanceRecords = new ArrayList<>();
					// notify the list view
					adapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(attendanceList);
				}
				// Runs after every result, success or failure, and re-enables both month buttons
				// 50 ms later.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						nextButton.setEnabled(true);
						prevButton.setEnabled(true);
					}
				}, 50);
			}
		}, getString(R.string.progress_quarantine), true);
		fetchTask.setFromDate(fromDateStr);
		fetchTask.setToDate(toDateStr);
		// From Honeycomb on, the thread-pool executor lets this task run alongside other
		// AsyncTasks instead of queuing behind them.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			fetchTask.execute();
		else
			fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Sizes the ListView to the sum of its rows so that it shows every row at once. Each row is
	 * built fresh and measured with unspecified constraints, and one divider height is added per
	 * item; three 100 px rows with a 2 px divider give 306 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));
		listView.setLayoutParams(params);
	}

	/**
	 * Binds attendanceRecords to list rows; getItem and getItemId return fixed values, so row
	 * clicks read from attendanceRecords by position instead.
	 */
	public class AttendanceAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return attendanceRecords.size();
		}

		@Override
		public Object getItem(int i)
		{
			return null;
		}

		@Override
		public long getItemId(int i)
		{
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup viewGroup)
		{
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			// Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
			// rows skip findViewById.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_attendance_log, null);
				holder = new ViewHolder();
				holder.dateText = (TextView) convertView.findViewById(R.id.textDate);
				holder.timeText = (TextView) convertView.findViewById(R.id.textTime);
				holder.notesText = (TextView) convertView.findViewById(R.id.textNotes);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.llAttendaceItem);
				holder.locationIndicator = (ImageView)convertView.findViewById(R.id.imgLocationIndicator);
				holder.locationIndicator.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Even positions get a white background and odd positions gray, giving alternating
			// stripes.
			if (pos % 2 == 0)
			{
				holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.white));
			}
			else
			{
				holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.gray_ea));
			}
			AttendanceRecord record = attendanceRecords.get(pos);
			holder.dateText.setText(record.getDate());
			holder.timeText.setText(record.getTime());
			holder.notesText.setText(record.getNotes());

			// The icon distinguishes in-office records from records at another location.
			if (record.isInOffice())
				holder.locationIndicator.setImageResource(R.drawable.icon_is_current_location_small);
			else
				holder.locationIndicator.setImageResource(R.drawable.icon_other_location_small);

			return convertView;
		}

		private class ViewHolder
		{
			TextView dateText;
			TextView timeText;
			TextView notesText;
			ImageView locationIndicator;
			LinearLayout itemLayout;
		}
	}

	public void btnBackClick(View v)
	{
		finish();
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void onClickPreviousDate(View v)
	{
		// Both buttons stay off until the fetch callback, or the offline return, turns them back on.
		nextButton.setEnabled(false);
		prevButton.setEnabled(false);
		Calendar cal = Calendar.getInstance();
		cal.setTime(selectedDate);
		// Calendar.add rolls the year over, so stepping back from January gives December of the
		// previous year.
		cal.add(Calendar.MONTH, -1);
		selectedDate = cal.getTime();
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);
		selectedDateText.setText(cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US) + "," + cal.get(Calendar.YEAR));
		loadAttendance();
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void onClickNextDate(View v)
	{
		nextButton.setEnabled(false);
		prevButton.setEnabled(false);
		Calendar cal = Calendar.getInstance();

		// Stops at the current month: if the label already shows today's month, the buttons are
		// re-enabled and no later month is loaded.
		if (selectedDateText.getText().equals(cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US) + "," + cal.get(Calendar.YEAR)))
		{
			nextButton.setEnabled(true);
			prevButton.setEnabled(true);
			return;
		}
		cal.setTime(selectedDate);
		// Like the previous-month step, adding one month rolls December over into January of the
		// next year.
		cal.add(Calendar.MONTH, 1);
		selectedDate = cal.getTime();
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);
		selectedDateText.setText(cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US) + "," + cal.get(Calendar.YEAR));
		loadAttendance();
	}
}
