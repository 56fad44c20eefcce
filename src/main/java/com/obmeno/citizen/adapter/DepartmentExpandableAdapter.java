/*
 * Lists departments as expandable groups and their sub-departments as child rows, using the shared
 * item_category layout with holders cached on the view tag. A row is shown as checked from either
 * of two sources. One is the filtered flag on the model, which the toggle methods set after
 * clearing all flags. The other is a department or sub-department id passed in from outside
 * through the setters. Picking an item through a toggle method clears those ids, so an external
 * pre-selection only lasts until the user picks something.
 */
package com.obmeno.citizen.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.Department;
import com.obmeno.citizen.model.SubDepartment;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;

import java.util.List;
import java.util.Map;

public class DepartmentExpandableAdapter extends BaseExpandableListAdapter {

    private List<Department> departments;
    /**
     * Sub-departments are keyed by the group position as a decimal string, for example "0" for the
     * first department.
     */
    private Map<String, List<SubDepartment>> subDepartments;
    private Activity activity;
    private LayoutInflater inflater;
    private boolean allFiltered;
    /**
     * Compared with equals against each sub-department id during binding; it starts empty and this
     * class never changes it.
     */
    private String preselectedId = "";
    /**
     * These two ids mark one department or sub-department as checked without touching the model
     * flags; both start empty.
     */
    private String selectedDepartmentId = "";
    private String selectedSubDepartmentId = "";

    public DepartmentExpandableAdapter(Activity activity, List<Department> departments,
                                      Map<String, List<SubDepartment>> subDepartments) {
        this.activity = activity;
        this.subDepartments = subDepartments;
        this.departments = departments;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // There is no null check here, so this may only be called for groups that have a map
        // entry.
        return this.subDepartments.get(String.valueOf(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions, unique only within one group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        DepartmentViewHolder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_category, null);

            ImageView icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            TypefaceTextView nameView = (TypefaceTextView) convertView.findViewById(R.id.tvCategoryName);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cbChecked);
            LinearLayout pDiv = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
            LinearLayout cDiv = (LinearLayout) convertView.findViewById(R.id.llChildDivider);

            holder = new DepartmentViewHolder();

            holder.icon = icon;
            holder.nameView = nameView;
            holder.checkBox = checkBox;
            holder.parentDivider = pDiv;
            holder.childDivider = cDiv;

            // Child rows use typeface 1 and group rows typeface 2, each set only when the row is
            // first inflated.
            Typeface typeface = UMApp.getInstance().getTypeface(1);
            holder.nameView.setTypeface(typeface);
            convertView.setTag(holder);

        } else {
            holder = (DepartmentViewHolder) convertView.getTag();
        }
        final SubDepartment department = subDepartments.get(String.valueOf(groupPosition)).get(childPosition);

        // Child rows keep the icon slot INVISIBLE, so it still takes space.
        holder.icon.setVisibility(View.INVISIBLE);
        holder.nameView.setText(department.getName());
        holder.checkBox.setVisibility(View.VISIBLE);
        // Writes the flag to the model, so a matching sub-department stays filtered after its row
        // scrolls away.
        if (preselectedId.equals(department.getId())) {
            department.setFiltered(true);
        }
        // A child counts as checked when its model is filtered or its id matches
        // selectedSubDepartmentId ignoring case; only then is the checkbox visible, and it is
        // always checked.
        if(department.isFiltered() || department.getId().equalsIgnoreCase(selectedSubDepartmentId)){
            holder.checkBox.setChecked(department.isFiltered() || department.getId().equalsIgnoreCase(selectedSubDepartmentId));
        }else{
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        holder.childDivider.setVisibility(View.VISIBLE);
        holder.parentDivider.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A department without a map entry reports zero children instead of failing.
        if (subDepartments.get(String.valueOf(groupPosition)) != null) {
            Logger.debug("getChildrenCount " + subDepartments.get(String.valueOf(groupPosition)).size());
            return subDepartments.get(String.valueOf(groupPosition)).size();
        } else {
            Logger.debug("getChildrenCount " + 0);
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.departments.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.departments.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        DepartmentViewHolder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_category, null);

            ImageView icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            TypefaceTextView nameView = (TypefaceTextView) convertView.findViewById(R.id.tvCategoryName);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cbChecked);
            LinearLayout pDiv = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
            LinearLayout cDiv = (LinearLayout) convertView.findViewById(R.id.llChildDivider);

            holder = new DepartmentViewHolder();

            holder.icon = icon;
            holder.nameView = nameView;
            holder.checkBox = checkBox;
            holder.parentDivider = pDiv;
            holder.childDivider = cDiv;

            Typeface typeface = UMApp.getInstance().getTypeface(2);
            holder.nameView.setTypeface(typeface);
            convertView.setTag(holder);

        } else {
            holder = (DepartmentViewHolder) convertView.getTag();
        }
        final Department department = departments.get(groupPosition);

        // Department groups never show an icon, unlike category groups.
        holder.icon.setVisibility(View.INVISIBLE);
        holder.checkBox.setVisibility(View.VISIBLE);
        // a preselected department only counts as checked when it has no sub-departments
        if(department.isFiltered() || (selectedDepartmentId.equalsIgnoreCase(department.getDepartmentId()) && getChildrenCount(groupPosition) == 0)){
            holder.checkBox.setChecked(department.isFiltered() || (selectedDepartmentId.equalsIgnoreCase(department.getDepartmentId()) && getChildrenCount(groupPosition) == 0));
        }else{
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        holder.nameView.setText(department.getName());
        // Group rows show the parent divider and hide the child divider; child rows do the
        // reverse.
        holder.childDivider.setVisibility(View.GONE);
        holder.parentDivider.setVisibility(View.VISIBLE);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, as returned by getGroupId and getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    private class DepartmentViewHolder {
        ImageView icon;
        TypefaceTextView nameView;
        public CheckBox checkBox;
        LinearLayout parentDivider;
        LinearLayout childDivider;
    }

    /**
     * Sets every department and every listed sub-department to flag, skipping groups without a map
     * entry, and then redraws the list.
     */
    public void setAllFiltered(boolean flag){
        for(int groupPos = 0; groupPos < departments.size(); groupPos++){
            ((Department) getGroup(groupPos)).setFiltered(flag);
            for (int childPos = 0; subDepartments.get(String.valueOf(groupPos)) != null && childPos < subDepartments.get(String.valueOf(groupPos)).size(); childPos++){
                ((SubDepartment) getChild(groupPos, childPos)).setFiltered(flag);
            }
        }
        allFiltered = flag;
        notifyDataSetChanged();
    }

    public void toggleGroupFiltered(int groupPos){
        // The external ids are cleared first so that a pre-selection stops showing once the user
        // picks; since setAllFiltered(false) has just cleared every flag, the toggle below always
        // ends at true.
        selectedDepartmentId = "";
        selectedSubDepartmentId = "";
        setAllFiltered(false);
        Department category = ((Department) getGroup(groupPos));
        category.setFiltered(!category.isFiltered());
        notifyDataSetChanged();
    }

    public void toggleChildFiltered(int groupPos, int childPos){
        // Clears the external ids and every flag, then marks the chosen sub-department, so exactly
        // one child ends up checked.
        selectedDepartmentId = "";
        selectedSubDepartmentId = "";
        setAllFiltered(false);
        SubDepartment subCatDepartment = ((SubDepartment) getChild(groupPos, childPos));
        subCatDepartment.setFiltered(!subCatDepartment.isFiltered());
        allFiltered = false;
        notifyDataSetChanged();
    }

    /**
     * Only stores the id and does not redraw, so it should be called before the list is shown or
     * followed by notifyDataSetChanged.
     */
    public void setSelectedDepartmentId(String departmentId) {
        this.selectedDepartmentId = departmentId;
    }

    public void setSelectedSubDepartmentId(String subDepartmentId) {
        this.selectedSubDepartmentId = subDepartmentId;
    }
}
