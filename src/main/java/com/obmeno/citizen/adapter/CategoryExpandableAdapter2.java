/*
 * Shows categories as expandable groups and their sub-categories as child rows, and keeps a single
 * "filtered" mark on the model objects themselves. Both row types are built from the same
 * item_category layout, with holders cached on the view tag. Children are looked up in a map keyed
 * by the group's position as a string. The toggle methods first clear every mark through
 * setAllFiltered(false) and then set one item, and the view methods read those marks back as a
 * visible, checked checkbox.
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
import com.obmeno.citizen.model.Category;
import com.obmeno.citizen.model.SubCategory;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;

import java.util.List;
import java.util.Map;

public class CategoryExpandableAdapter2 extends BaseExpandableListAdapter {

    private List<Category> categories;
    /**
     * Children are keyed by the group position as a decimal string, so group 2's list sits under
     * "2"; a group with no entry counts as having zero children.
     */
    private Map<String, List<SubCategory>> subCategories;
    private Activity activity;
    private LayoutInflater inflater;
    private boolean allFiltered;
    /**
     * Any sub-category whose id equals this value is forced to filtered when its row binds; it
     * starts at 0 and nothing in this class changes it.
     */
    private int selectedSubCategoryId = 0;

    public CategoryExpandableAdapter2(Activity activity, List<Category> categories,
                                      Map<String, List<SubCategory>> subCategories) {
        this.activity = activity;
        this.subCategories = subCategories;
        this.categories = categories;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount there is no null check here, so this may only be called for
        // groups that have a map entry.
        return this.subCategories.get(String.valueOf(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are plain positions, unique only within one group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        // A new row is inflated once and its child views are cached in a holder on the tag; a
        // recycled row reuses the holder and skips the findViewById lookups.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_category, null);

            ImageView icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            TypefaceTextView nameView = (TypefaceTextView) convertView.findViewById(R.id.tvCategoryName);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cbChecked);
            LinearLayout pDiv = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
            LinearLayout cDiv = (LinearLayout) convertView.findViewById(R.id.llChildDivider);

            holder = new CategoryViewHolder();

            holder.icon = icon;
            holder.nameView = nameView;
            holder.checkBox = checkBox;
            holder.parentDivider = pDiv;
            holder.childDivider = cDiv;

            convertView.setTag(holder);

        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        final SubCategory subCategory = subCategories.get(String.valueOf(groupPosition)).get(childPosition);

        // Child rows keep the icon slot INVISIBLE rather than GONE, so it still takes up space.
        holder.icon.setVisibility(View.INVISIBLE);
        holder.nameView.setText(subCategory.getName());
        holder.checkBox.setVisibility(View.VISIBLE);
        // This writes to the model rather than the view, so a later setAllFiltered(false) clears
        // the mark only until this row is bound again.
        if (selectedSubCategoryId == subCategory.getSubCategoryId()) {
            subCategory.setFiltered(true);
        }
        // The checkbox is shown only for filtered items and is then always checked, so it works as
        // a tick mark; an unfiltered row hides it instead of unchecking it.
        if(subCategory.isFiltered()){
            holder.checkBox.setChecked(subCategory.isFiltered());
        }else{
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        holder.childDivider.setVisibility(View.VISIBLE);
        holder.parentDivider.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no map entry reports zero children instead of failing.
        if (subCategories.get(String.valueOf(groupPosition)) != null) {
            Logger.debug("getChildrenCount " + subCategories.get(String.valueOf(groupPosition)).size());
            return subCategories.get(String.valueOf(groupPosition)).size();
        } else {
            Logger.debug("getChildrenCount " + 0);
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        CategoryViewHolder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_category, null);

            ImageView icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            TypefaceTextView nameView = (TypefaceTextView) convertView.findViewById(R.id.tvCategoryName);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cbChecked);
            LinearLayout pDiv = (LinearLayout) convertView.findViewById(R.id.llParentDivider);
            LinearLayout cDiv = (LinearLayout) convertView.findViewById(R.id.llChildDivider);

            holder = new CategoryViewHolder();

            holder.icon = icon;
            holder.nameView = nameView;
            holder.checkBox = checkBox;
            holder.parentDivider = pDiv;
            holder.childDivider = cDiv;

            // Group rows get typeface 3, set once when the row is first inflated and kept when the
            // view is recycled.
            Typeface typeface = UMApp.getInstance().getTypeface(3);
            holder.nameView.setTypeface(typeface);
            convertView.setTag(holder);

        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        final Category category = categories.get(groupPosition);

        holder.checkBox.setVisibility(View.VISIBLE);
        if(category.isFiltered()){
            holder.checkBox.setChecked(category.isFiltered());
        }else{
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        // Picasso shows the placeholder until the category's main image loads and replaces any
        // earlier request on a recycled icon view.
        com.squareup.picasso.Picasso.with(activity).load(category.getMainUrl()).placeholder(R.drawable.img_menu_place_holder).into(holder.icon);
        Logger.debug("getMainUrl " + category.getMainUrl() + " cat_id " + category.getCategoryId());
        holder.nameView.setText(category.getName());
        // Group rows show the parent divider and hide the child divider; child rows do the
        // reverse.
        holder.childDivider.setVisibility(View.GONE);
        holder.parentDivider.setVisibility(View.VISIBLE);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    private class CategoryViewHolder {
        ImageView icon;
        TypefaceTextView nameView;
        public CheckBox checkBox;
        LinearLayout parentDivider;
        LinearLayout childDivider;
    }

    /**
     * Sets every category and every listed sub-category to flag, skipping groups without a map
     * entry, and then redraws the list.
     */
    public void setAllFiltered(boolean flag){
        for(int groupPos = 0; groupPos < categories.size(); groupPos++){
            ((Category) getGroup(groupPos)).setFiltered(flag);
            for (int childPos = 0; subCategories.get(String.valueOf(groupPos)) != null && childPos < subCategories.get(String.valueOf(groupPos)).size(); childPos++){
                ((SubCategory) getChild(groupPos, childPos)).setFiltered(flag);
            }
        }
        allFiltered = flag;
        notifyDataSetChanged();
    }

    /**
     * Everything is cleared first, so the toggle below always ends at true: with group 1 already
     * filtered, toggleGroupFiltered(1) clears it and then sets it again, leaving exactly one group
     * marked.
     */
    public void toggleGroupFiltered(int groupPos){
        setAllFiltered(false);
        Category category = ((Category) getGroup(groupPos));
        category.setFiltered(!category.isFiltered());
        notifyDataSetChanged();
    }

    /**
     * Clears every mark and then sets the chosen sub-category, so afterwards exactly one child is
     * filtered and no group is.
     */
    public void toggleChildFiltered(int groupPos, int childPos){
        setAllFiltered(false);
        SubCategory subCategory = ((SubCategory) getChild(groupPos, childPos));
        subCategory.setFiltered(!subCategory.isFiltered());
        allFiltered = false;
        notifyDataSetChanged();
    }
}
