/*
 * Lets the user pick one department or sub-department from a two-level list loaded from the
 * server, then passes that choice, with the other incoming extras, to WhoServeYouActivity.
 * onCreate seeds the selection fields from the intent extras. initViews sets up the toolbar and
 * calls loadDepartments, whose SessionTask callback fills the shared departments list and only
 * then builds the adapter through setupExpandableList. Group and child clicks overwrite the
 * activity's selection fields and ask the adapter to flip the matching item's filtered flag, and
 * the adapter checks rows that are filtered or match the incoming ids. The submit menu action goes
 * ahead only once departmentId is set.
 */
package com.obmeno.citizen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.DepartmentResponse;
import com.obmeno.citizen.model.Department;
import com.obmeno.citizen.model.SubDepartment;
import com.obmeno.citizen.task.SessionTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.DialogUtils;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;

import java.util.ArrayList;
import java.util.List;

public class WhoServeYouDepartmentsActivity extends AppCompatActivity {

	private TextView titleView;

	private ExpandableListView listView;
	
	private DepartmentAdapter adapter;
	
	/**
	 * Shared by the activity, its click listeners and the adapter. The adapter reads it directly,
	 * so it must hold data before setupExpandableList runs.
	 */
	private List<Department> departments;

	/**
	 * Current selection. It is seeded from the extras and replaced on each group or child click
	 * that selects something. Submit sends whatever it holds at that moment.
	 */
	private String departmentId;
	
	private String subDepartmentId;

	private String departmentName;
	
	private String subDepartmentName;

	private String emails;

	private double latitude;

	private double longitude;

	private SessionTask loadTask;
	
	/**
	 * Position of the last clicked group, or -1 before any group click, so the listener knows
	 * there is nothing to collapse yet.
	 */
	private int expandedGroup = -1;

	/**
	 * Whether expandedGroup is open right now. Together with expandedGroup it decides whether a
	 * repeat click on the same group closes or reopens it.
	 */
	private boolean groupExpanded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_select_department);
		
		Bundle bundle = getIntent().getExtras();
		
		// Each key is read only if present. Absent string keys leave their field null and absent
		// coordinates stay 0.0, and submit relies on those defaults.
		if (bundle != null) {
			
			if (bundle.containsKey("department_id"))
				this.departmentId = bundle.getString("department_id");
			
			if (bundle.containsKey("sub_department_id"))
			this.subDepartmentId = bundle.getString("sub_department_id");

			if (bundle.containsKey("department_name"))
				this.departmentName = bundle.getString("department_name");

			if (bundle.containsKey("sub_department_name"))
				this.subDepartmentName = bundle.getString("sub_department_name");

			if (bundle.containsKey("latitude"))
				this.latitude = bundle.getDouble("latitude");

			if (bundle.containsKey("longitude"))
				this.longitude = bundle.getDouble("longitude");

			if (bundle.containsKey("emails"))
				this.emails = bundle.getString("emails");

		}

		// initViews also starts the department download, so the list appears only after the server
		// answers.
		initViews();
		UMApp.getInstance().trackScreen(getString(R.string.title_activity_select_department), this);
	}
	
	void initViews() {
		
		Toolbar titleToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(titleToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		titleToolbar.setNavigationIcon(R.drawable.ic_close_white);


		titleView = (TextView) findViewById(R.id.tvActionBarTitle);

		listView = (ExpandableListView) findViewById(R.id.elvDepartment);

		initTitle();

		// The adapter is not created here. loadDepartments creates it from its success callback
		// once departments is filled.
		loadDepartments();
	}

	private void setupExpandableList() {

		adapter = new DepartmentAdapter(this);
		listView.setAdapter(adapter);
		// Clears every filtered flag left on the freshly loaded models before the incoming id
		// filters are applied.
		adapter.setAllFiltered(false);
		// The incoming ids become adapter filters so the preselected row is drawn checked. The
		// adapter matches them ignoring case.
		if (this.departmentId != null)
			adapter.setDepartmentFilter(this.departmentId);

		if (this.subDepartmentId != null)
			adapter.setSubDepartmentFilter(this.subDepartmentId);

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int position, long id) {

				int subDepartementSize = 0;

				// A group with a null or empty sub-department list is chosen directly. Clicking a
				// group that has sub-departments changes no selection and only opens or closes it.
				if (departments.get(position) != null && departments.get(position).getSubdepartments() != null) {

					subDepartementSize = departments.get(position).getSubdepartments().size();
				}

				if (subDepartementSize == 0) {

					departmentId = departments.get(position).getDepartmentId();
					// Choosing a whole department clears any earlier sub-department choice to
					// empty strings, which submit still forwards because they are not null.
					subDepartmentId = "";
					departmentName = departments.get(position).getName();
					subDepartmentName = "";
					adapter.toggleDepartment(position);
				}


				// Only one group stays open at a time. For example, with group 2 open, clicking 3
				// collapses 2 and expands 3. Clicking 2 again while it is open collapses it and
				// sets groupExpanded to false, and a further click on 2 expands it again.
				if (expandedGroup != -1) {

					listView.collapseGroup(expandedGroup);
				}

				if (position == expandedGroup && groupExpanded) {

					listView.collapseGroup(position);
					groupExpanded = false;

				} else {

					listView.expandGroup(position);
					groupExpanded = true;
				}

				expandedGroup = position;

				// Returning true marks the click as handled, so the list does not run its own
				// expand or collapse on top of the code above.
				return true;
			}
		});
		
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int position, int childPosition,
					long id) {
				
				departmentId = departments.get(position).getDepartmentId();
				subDepartmentId = departments.get(position).getSubdepartments().get(childPosition).getId();
				departmentName = departments.get(position).getName();
				subDepartmentName = departments.get(position).getSubdepartments().get(childPosition).getName();
				adapter.toggleSubDepartment(position, childPosition);
				
				// Returning false leaves the click to the list's default handling after the
				// selection has been recorded.
				return false;
			}
		});

	}

	void initTitle() {

		Typeface typeface = UMApp.getInstance().getTypeface(3);
		
		titleView.setTypeface(typeface);
		titleView.setText(getString(R.string.title_activity_select_department));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_submit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		// The toolbar's close icon is bound to the home action, so it behaves like Back.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		
		switch(item.getItemId()) {
		
		case R.id.action_submit:
			submit();
			return true;
			
		default:
			return super.onOptionsItemSelected(item);

		}
	}

	void submit() {

		// Submitting without a department, whether from the extras or a click, shows a blocking
		// dialog and starts nothing.
		if (departmentId == null) {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setCancelable(false);
			alert.setMessage("You must select a valid Department.").setPositiveButton(getString(R.string.ok), null);
			alert.create().show();
			return;
		}
		
		Intent intent = new Intent(this, WhoServeYouActivity.class);
		
		if (departmentId != null)
			intent.putExtra("department_id", departmentId);
		
		if (subDepartmentId != null)
		intent.putExtra("sub_department_id", subDepartmentId);

		if (departmentName != null)
			intent.putExtra("department_name", departmentName);

		if (subDepartmentName != null)
			intent.putExtra("sub_department_name", subDepartmentName);

		// Coordinates are always sent, as 0.0 when none came in. The string extras are sent only
		// when non-null.
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);

		if (emails != null)
			intent.putExtra("emails", emails);

		startActivity(intent);
	}
	
	/**
	 * Draws departments as groups and sub-departments as children from the outer departments list.
	 * The checked state lives in each model's filtered flag plus the two incoming id filters,
	 * which stay empty once the user toggles anything.
	 */
	public class DepartmentAdapter extends BaseExpandableListAdapter {

		private Activity activity;
		private LayoutInflater inflater;
		private boolean allSelected;
		private String highlightedSubDepartmentId = "";
		private String departmentIdFilter = "";
		private String subDepartmentIdFilter = "";

		public DepartmentAdapter(Activity activity) {

			this.activity = activity;
			inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			return departments.get(groupPosition).getSubdepartments().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			// Ids are plain positions, which hasStableIds reports as stable while the list is not
			// reordered.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Rows are inflated once and their views cached in a ViewHolder tag. Recycled rows are
			// rebound in full below, so every visibility is set on each call.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_category, null);

				ImageView icon = (ImageView) convertView.findViewById(R.id.ivIcon);
				TypefaceTextView title = (TypefaceTextView) convertView.findViewById(R.id.tvCategoryName);
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cbChecked);
                LinearLayout llParentDivider = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
                LinearLayout llChildDivider = (LinearLayout) convertView.findViewById(R.id.llChildDivider);

				holder = new ViewHolder();

				holder.icon = icon;
				holder.title = title;
                holder.checkBox = checkBox;
                holder.parentDivider = llParentDivider;
                holder.childDivider = llChildDivider;
				Typeface typeFace = UMApp.getInstance().getTypeface(1);
				holder.title.setTypeface(typeFace);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			SubDepartment subDepartment = (SubDepartment) getChild(groupPosition, childPosition);

			// INVISIBLE rather than GONE keeps the icon's space, so child titles stay indented.
			holder.icon.setVisibility(View.INVISIBLE);
			holder.title.setText(subDepartment.getName());
			holder.checkBox.setVisibility(View.VISIBLE);

			// A sub-department whose id equals highlightedSubDepartmentId is marked filtered
			// before drawing, so it stays checked on later redraws.
			boolean idHighlighted = highlightedSubDepartmentId.equals(subDepartment.getId());

			if (idHighlighted)
				subDepartment.setFiltered(true);


			// A row that is filtered or matches the incoming sub-department id gets a checked box.
			// Any other row hides the box but keeps its space.
			if (subDepartment.isFiltered() || subDepartment.getId().equalsIgnoreCase(subDepartmentIdFilter))
				holder.checkBox.setChecked(subDepartment.isFiltered() || subDepartment.getId().equalsIgnoreCase(subDepartmentIdFilter));
			else
				holder.checkBox.setVisibility(View.INVISIBLE);

            holder.childDivider.setVisibility(View.VISIBLE);
            holder.parentDivider.setVisibility(View.GONE);
            return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			// A department with a null sub-department list counts as having no children, which is
			// also what the click listener and the group view test.
			if (departments.get(groupPosition).getSubdepartments() != null)
				return departments.get(groupPosition).getSubdepartments().size();

			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {

			return departments.get(groupPosition);
		}

		@Override
		public int getGroupCount() {

			return departments.size();
		}

		@Override
		public long getGroupId(int groupPosition) {

			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_category, null);

				ImageView icon = (ImageView) convertView.findViewById(R.id.ivIcon);
				TypefaceTextView title = (TypefaceTextView) convertView.findViewById(R.id.tvCategoryName);
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cbChecked);

                LinearLayout llParentDivider = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
                LinearLayout llChildDivider = (LinearLayout) convertView.findViewById(R.id.llChildDivider);


                holder = new ViewHolder();

				holder.icon = icon;
				holder.title = title;
                holder.checkBox = checkBox;

                holder.parentDivider = llParentDivider;
                holder.childDivider = llChildDivider;

                Typeface typeFace = UMApp.getInstance().getTypeface(2);
				holder.title.setTypeface(typeFace);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			Department department = (Department) getGroup(groupPosition);

			holder.icon.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
			// A department is checked when filtered or, only if it has no children, when its id
			// matches the incoming department filter. A department with sub-departments is
			// therefore never checked by the filter alone. Its matching child shows the check
			// instead.
			if (department.isFiltered() ||
					(departmentIdFilter.equalsIgnoreCase(department.getDepartmentId()) &&
							getChildrenCount(groupPosition) == 0))
				holder.checkBox.setChecked(department.isFiltered() ||
						(departmentIdFilter.equalsIgnoreCase(department.getDepartmentId()) &&
								getChildrenCount(groupPosition) == 0));
			else
				holder.checkBox.setVisibility(View.INVISIBLE);

			holder.title.setText(department.getName());

            holder.childDivider.setVisibility(View.GONE);
            holder.parentDivider.setVisibility(View.VISIBLE);
            return convertView;
		}

		@Override
		public boolean hasStableIds() {

			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}

		/**
		 * Walks every department and each of its sub-departments, sets one flag value on all of
		 * them, and then redraws the list.
		 */
		public void setAllFiltered(boolean filtered) {

			for (int i = 0; i < departments.size(); i++) {

				((Department) getGroup(i)).setFiltered(filtered);

				if (departments.get(i).getSubdepartments() != null) {

					for (int j = 0; j < departments.get(i).getSubdepartments().size(); j ++) {

						((SubDepartment) getChild(i, j)).setFiltered(filtered);
					}
				}
			}

			allSelected = filtered;

			notifyDataSetChanged();
		}

		/**
		 * Clearing the id filters and every flag first makes the selection single. The flip below
		 * therefore always leaves only this department filtered. For example, after a child was
		 * checked, clicking a childless group unchecks that child and checks the group.
		 */
		public void toggleDepartment(int position) {
			departmentIdFilter = "";
			subDepartmentIdFilter = "";
			setAllFiltered(false);
			Department department = (Department) getGroup(position);
			department.setFiltered(!department.isFiltered());
			notifyDataSetChanged();

		}

		/**
		 * Same single-selection reset as toggleDepartment, applied to one child. Any checked
		 * department or other child loses its check.
		 */
		public void toggleSubDepartment(int position, int childPosition) {

			departmentIdFilter = "";
			subDepartmentIdFilter = "";
			setAllFiltered(false);
			SubDepartment subDepartment = (SubDepartment) getChild(position, childPosition);
			subDepartment.setFiltered(!subDepartment.isFiltered());
			allSelected = false;
			notifyDataSetChanged();
		}

		public void setDepartmentFilter(String departmentId) {
			this.departmentIdFilter = departmentId;

		}

		public void setSubDepartmentFilter(String subDepartmentId) {
			this.subDepartmentIdFilter = subDepartmentId;

		}

		private class ViewHolder {

			ImageView icon;
			TypefaceTextView title;
			public CheckBox checkBox;
            LinearLayout parentDivider;
            LinearLayout childDivider;
        }
	}
	
	/**
	 * The list is created before the connection check. With no connection the method returns with
	 * the list empty and no adapter attached, so nothing is shown.
	 */
	private void loadDepartments() {

		departments = new ArrayList<Department>();

		if (hasNoConnection())
			return;
		loadTask = new SessionTask(this, new TaskCallbacks.ResultListener() {
			@Override
			public void onResult(boolean success, boolean invalidSession) {
				// Read before the other checks, because each error branch needs the response
				// object.
				DepartmentResponse session = loadTask.getSession();
				// An invalid session simply closes this screen.
				if (invalidSession) {
					finish();
					return;
				}
				if (!success) {

					if (session != null && session.getError() != null) {

						if (session.getError().getCode() == 104 && session.getError().getMessage() != null) {

							//redirect to web url
							String connectionUrl = session.getError().getMessage();

							if (!connectionUrl.startsWith("http://") && !connectionUrl.startsWith("https://"))
								connectionUrl = "http://" + connectionUrl;

							Intent intentConnectionUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(connectionUrl));
							startActivity(intentConnectionUrl);

						} else if (session.getError().getCode() == 302) {

							AlertDialog.Builder alert = new AlertDialog.Builder(WhoServeYouDepartmentsActivity.this);
							alert.setCancelable(false);
							alert.setMessage(session.getError().getMessage()).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									// Code 302 marks the user logged out and restarts at
									// StartActivity. CLEAR_TOP removes activities above it in the
									// task.
									UMApp.getInstance().getPrefs().setLoggedIn(false);
									Intent intent = new Intent(WhoServeYouDepartmentsActivity.this, StartActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							});
							alert.create().show();

						} else if (session.getError().getCode() == 999) {

							// Code 999 shows the message and closes this screen when it is
							// dismissed.
							DialogUtils.showMessageDialog(session.getError().getMessage(), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									finish();
								}
							}, WhoServeYouDepartmentsActivity.this);

						} else if (session != null && session.getError() != null) {

							AlertDialog.Builder alert = new AlertDialog.Builder(WhoServeYouDepartmentsActivity.this);
							alert.setCancelable(false);
							alert.setMessage(session.getError().getMessage()).setPositiveButton(getString(R.string.ok), null);
							alert.create().show();
						}
					}

					return;
				} 

				// On success the shared list is replaced in place, because the adapter and
				// listeners read this same list object.
				departments.clear();
                if (session.getDepartments() != null) {

					departments.addAll(session.getDepartments());

				}

				setupExpandableList();

			}

		}, getString(R.string.progress_dialog_message_featching_department), true);
        // Runs on the thread pool executor, so it does not wait behind other AsyncTasks queued on
        // the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * loadDepartments stops when this returns true. Subclasses may override it.
	 */
	protected boolean hasNoConnection() {
		return AppUtils.showNoInternetDialog(this);
	}
}
