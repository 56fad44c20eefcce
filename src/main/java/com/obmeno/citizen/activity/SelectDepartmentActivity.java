/*
 * Lets the user pick a department, or a sub department within it, from an expandable list read
 * from the local database, and returns the choice through setResult. onCreate reads any earlier
 * choice and the "is_only_department" flag, and setupViews then calls loadDepartments.
 * loadDepartments builds the list and a map from group position, as a string key, to that group's
 * sub departments. When the flag is set, every group gets an empty child list, so each group click
 * selects a department. The earlier choice is passed to the adapter by id rather than found by
 * scanning the rows.
 */
package com.obmeno.citizen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.DepartmentExpandableAdapter;
import com.obmeno.citizen.model.Department;
import com.obmeno.citizen.model.SubDepartment;
import com.obmeno.sanand.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectDepartmentActivity extends AppCompatActivity {

    private TextView titleView;
    private ExpandableListView departmentList;
    private DepartmentExpandableAdapter adapter;

    /**
     * Null means no selection, and it is the only value submitSelection rejects.
     */
    private String departmentId;
    private String subDepartmentId;
    private String departmentName;
    private String subDepartmentName;
    /**
     * Defaults to false, which loads sub departments for every department.
     */
    private boolean onlyDepartment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_department);

        Bundle b = getIntent().getExtras();

        if (b != null){
            if (b.containsKey("department_id")){
                departmentId = b.getString("department_id");
            }
            if (b.containsKey("sub_department_id")){
                subDepartmentId = b.getString("sub_department_id");
            }
            if (b.containsKey("department_name")){
                departmentName = b.getString("department_name");
            }
            if (b.containsKey("sub_department_name")){
                subDepartmentName = b.getString("sub_department_name");
            }
            if (b.containsKey("is_only_department")){
                onlyDepartment = b.getBoolean("is_only_department");
            }
        }

        setupViews();

        UMApp.getInstance().trackScreen(getString(R.string.title_activity_select_department), this);
    }


    void setupViews(){

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_close_white);

        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        departmentList = (ExpandableListView) findViewById(R.id.elvDepartment);

        setTitleFont();

        try {
            loadDepartments();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void loadDepartments() throws SQLException {
        final Map<String, List<SubDepartment>> subDepartmentList = new HashMap<>();
        // This local list shadows the field of the same name, which is why the view is reached
        // through this.departmentList below.
        final List<Department> departmentList = UMApp.getInstance().getDbHelper().getAll(Department.class);

        for (int i=0; i<departmentList.size(); i++){
            List<SubDepartment> subDepartments;
            // The sub department query is skipped entirely in department-only mode.
            if (!onlyDepartment){
                subDepartments = UMApp.getInstance().getDbHelper().getDao(SubDepartment.class).queryBuilder()
                        .where().eq("parent_id", departmentList.get(i).getDepartmentId()).query();
            } else {
                subDepartments = new ArrayList<>();
            }

            // Every department gets a key, even with an empty list, so the group-click lookup
            // finds a list for each position.
            subDepartmentList.put("" + i, subDepartments);
        }

        adapter = new DepartmentExpandableAdapter(this, departmentList, subDepartmentList);

        this.departmentList.setAdapter(adapter);
        // Clears all highlights before the earlier ids are handed to the adapter.
        adapter.setAllFiltered(false);

        if (departmentId != null){
            adapter.setSelectedDepartmentId(departmentId);
        }

        if (subDepartmentId != null){
            adapter.setSelectedSubDepartmentId(subDepartmentId);
        }

        this.departmentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                int subDepartmentSize = 0;

                if (subDepartmentList.get("" + groupPosition) != null){
                    subDepartmentSize = subDepartmentList.get(""+groupPosition).size();
                }

                // A childless group selects the department itself and sets the sub department
                // fields to "" rather than null, so the result always carries strings after a
                // click.
                if (subDepartmentSize == 0){
                    departmentId = departmentList.get(groupPosition).getDepartmentId();
                    subDepartmentId = "";
                    departmentName = departmentList.get(groupPosition).getName();
                    subDepartmentName = "";
                    adapter.toggleGroupFiltered(groupPosition);
                }

                // Returning false keeps the default expand and collapse behaviour.
                return false;
            }
        });

        this.departmentList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                departmentId = departmentList.get(groupPosition).getDepartmentId();
                // Sub departments are identified by getId, while departments use getDepartmentId.
                subDepartmentId = subDepartmentList.get("" + groupPosition).get(childPosition).getId();
                departmentName = departmentList.get(groupPosition).getName();
                subDepartmentName = subDepartmentList.get("" + groupPosition).get(childPosition).getName();

                adapter.toggleChildFiltered(groupPosition, childPosition);

                return false;
            }
        });

        // Every group is expanded up front, so all sub departments are visible at once.
        for (int i=0; i<departmentList.size(); i++){
            this.departmentList.expandGroup(i);
        }
    }

    void setTitleFont(){
        Typeface tfFont = UMApp.getInstance().getTypeface(3);
        titleView.setTypeface(tfFont);
        titleView.setText(getString(R.string.title_activity_select_department));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_submit:
                submitSelection();
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    void submitSelection(){
        // An empty departmentId passes this check; only a null one, meaning no click and no
        // incoming extra, is refused.
        if (departmentId == null){
            AlertDialog.Builder alert = new AlertDialog.Builder(SelectDepartmentActivity.this);
            alert.setCancelable(false);
            alert.setMessage("You must select a valid Department.").setPositiveButton(getString(R.string.ok), null);
            alert.create().show();
        } else {
            Intent i = new Intent();
            i.putExtra("department_id", departmentId);
            i.putExtra("sub_department_id", subDepartmentId);
            i.putExtra("department_name", departmentName);
            i.putExtra("sub_department_name", subDepartmentName);
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }
}
