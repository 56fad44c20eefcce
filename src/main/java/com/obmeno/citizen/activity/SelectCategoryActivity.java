/*
 * Lets the user pick a category, or a sub category within it, from an expandable list read from
 * the local database, and hands the choice back to the caller through setResult. onCreate reads
 * any earlier choice from the extras, then setupViews sets up the toolbar and calls
 * loadCategories. loadCategories builds the category list and a map from group position, as a
 * string key, to that group's sub categories, filtered by app version, role string and optionally
 * channel. The click listeners overwrite the four selection fields, and submitSelection, reached
 * from the submit menu item, returns them.
 */
package com.obmeno.citizen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.CategoryExpandableAdapter2;
import com.obmeno.citizen.model.Category;
import com.obmeno.citizen.model.SubCategory;
import com.obmeno.citizen.model.SubCategoryChannel;
import com.obmeno.sanand.R;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCategoryActivity extends AppCompatActivity {

    private TextView titleView;
    private ExpandableListView categoryList;
    private CategoryExpandableAdapter2 adapter;

    /**
     * Zero means nothing is selected, which is also the int default when the extra is absent;
     * submitSelection refuses to return while it is 0.
     */
    private int categoryId;
    /**
     * Zero here means a category was picked without a sub category.
     */
    private int subCategoryId;
    private String categoryName;
    private String subCategoryName;
    /**
     * Comma-separated ids; when non-empty, only sub categories linked to one of these channels are
     * listed, and categories left with none are dropped.
     */
    private String channelIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);

        Bundle b = getIntent().getExtras();

        if (b != null){
            if (b.containsKey("category_id")){
                categoryId = b.getInt("category_id");
            }
            if (b.containsKey("sub_category_id")){
                subCategoryId = b.getInt("sub_category_id");
            }
            if (b.containsKey("category_name")){
                categoryName = b.getString("category_name");
            }
            if (b.containsKey("sub_category_name")){
                subCategoryName = b.getString("sub_category_name");
            }
            if (b.containsKey("channel_ids")){
                channelIds = b.getString("channel_ids");
            }
        }

        setupViews();

        UMApp.getInstance().trackScreen(getString(R.string.title_activity_select_category), this);
    }


    void setupViews(){

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_close_white);

        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        categoryList = (ExpandableListView) findViewById(R.id.elvCategory);

        setTitleFont();

        // A database failure is only printed, leaving the list without an adapter.
        try {
            loadCategories();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void loadCategories() throws SQLException {
        final Map<String, List<SubCategory>> subCategoryList = new HashMap<>();
        List<Category> categories = null;

        // Rows are kept only when min_version_300 <= versionCode <= max_version_300.
        int versionCode = UMApp.getVersionCode(SelectCategoryActivity.this);

        if (channelIds != null && !TextUtils.isEmpty(channelIds)){

            // For example, "3,7" becomes ["3", "7"], used below as the IN list for channel_id.
            ArrayList<String> channelIdList = new ArrayList<>(Arrays.asList(channelIds.split(",")));
            categories = new ArrayList<>();
            // Counts only the categories that are kept, so map keys follow positions in categories
            // rather than in tempCategories. If the category at index 1 is dropped, the one at
            // index 2 is stored under key "1".
            int tempSize = 0;

            // The LIKE pattern needs ",6," somewhere in user_role_str, with commas on both sides
            // of the 6.
            List<Category> tempCategories = UMApp.getInstance().getDbHelper().getDao(Category.class).queryBuilder()
                    .where().le("min_version_300", versionCode).and().ge("max_version_300", versionCode)
                    .and().like("user_role_str", "%,6,%").query();

            for (int i=0; i<tempCategories.size(); i++){
                QueryBuilder<SubCategory, ?> subCategoryQb = UMApp.getInstance().getDbHelper().getDao(SubCategory.class).queryBuilder();
                subCategoryQb.where().le("min_version_300", versionCode).and().ge("max_version_300", versionCode)
                        .and().eq("parent_cat_id", tempCategories.get(i).getCategoryId());

                QueryBuilder<SubCategoryChannel, ?> subCategoryChannelQb =  UMApp.getInstance().getDbHelper().getDao(SubCategoryChannel.class).queryBuilder();
                subCategoryChannelQb.where().in("channel_id", channelIdList);

                // Joining with the channel query restricts the sub categories to those with a
                // matching channel row; distinct keeps a sub category linked to several listed
                // channels from appearing more than once.
                QueryBuilder<SubCategory, ?> subCategoryJoinQb = subCategoryQb.join(subCategoryChannelQb.distinct());

                subCategoryJoinQb.distinct();
                List<SubCategory> subCategories = subCategoryJoinQb.query();

                // only categories with at least one sub category on the given channels are listed
                if (subCategories != null && subCategories.size() > 0){
                    subCategoryList.put("" + tempSize, subCategories);
                    categories.add(tempCategories.get(i));
                    tempSize ++;
                }
            }

        } else {
            // With no channels given, every category passing the version and role filters is
            // listed, even one with no sub categories.
            categories = UMApp.getInstance().getDbHelper().getDao(Category.class).queryBuilder()
                    .where().le("min_version_300", versionCode).and().ge("max_version_300", versionCode)
                    .and().like("user_role_str", "%,6,%").query();

            for (int i=0; i<categories.size(); i++){
                List<SubCategory> subCategories = UMApp.getInstance().getDbHelper().getDao(SubCategory.class).queryBuilder()
                        .where().le("min_version_300", versionCode).and().ge("max_version_300", versionCode)
                        .and().eq("parent_cat_id", categories.get(i).getCategoryId()).query();
                // The key "" + i matches the group position that the adapter and listeners use.
                subCategoryList.put("" + i, subCategories);
            }
        }

        adapter = new CategoryExpandableAdapter2(this, categories, subCategoryList);

        categoryList.setAdapter(adapter);
        // Clears all highlights before the earlier choice is restored further down.
        adapter.setAllFiltered(false);

        // The listeners below need a final variable, and categories cannot serve because it is
        // assigned more than once.
        final List<Category> categoriesCopy = categories;
        categoryList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                int subCategorySize = 0;

                // Only a group with no children selects the category itself, with sub category id
                // 0 and a null name. Groups that have children leave the selection unchanged.
                if (subCategoryList.get(""+groupPosition) != null){
                    subCategorySize = subCategoryList.get(""+groupPosition).size();
                }

                if (subCategorySize == 0){
                    categoryId = categoriesCopy.get(groupPosition).getCategoryId();
                    subCategoryId = 0;
                    categoryName = categoriesCopy.get(groupPosition).getName();
                    subCategoryName = null;
                    adapter.toggleGroupFiltered(groupPosition);
                }

                // Returning false lets the list still expand or collapse the group as usual.
                return false;
            }
        });

        categoryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                categoryId = categoriesCopy.get(groupPosition).getCategoryId();
                subCategoryId = subCategoryList.get(""+groupPosition).get(childPosition).getSubCategoryId();
                categoryName = categoriesCopy.get(groupPosition).getName();
                subCategoryName = subCategoryList.get(""+groupPosition).get(childPosition).getName();

                // How the highlight changes is decided by the adapter; the fields above already
                // hold the new choice.
                adapter.toggleChildFiltered(groupPosition, childPosition);
                return false;
            }
        });

        // Restores the earlier choice by matching both ids against the loaded rows. A choice made
        // at category level is not highlighted here, because the loop looks only at children, but
        // categoryId keeps its value, so submitting returns that choice anyway.
        for (int i=0; i<categories.size(); i++){
            if (categories.get(i).getCategoryId() == categoryId) {
                for (int j=0; j<subCategoryList.get(""+i).size(); j++){
                    if (subCategoryList.get(""+i).get(j).getSubCategoryId() == subCategoryId){

                        subCategoryList.get(""+i).get(j).setFiltered(true);
                        adapter.toggleChildFiltered(i, j);

                        break;
                    }
                }
            }
        }

        // Expands every group so all sub categories are visible without tapping.
        for (int i=0; i<categories.size(); i++){
            categoryList.expandGroup(i);
        }
    }

    void setTitleFont(){
        Typeface tfFont = UMApp.getInstance().getTypeface(3);
        titleView.setTypeface(tfFont);
        titleView.setText(getString(R.string.title_activity_select_category));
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
        // Shows a non-cancelable alert instead of returning when nothing has been picked, either
        // here or through the extras.
        if (categoryId == 0){
            AlertDialog.Builder alert = new AlertDialog.Builder(SelectCategoryActivity.this);
            alert.setCancelable(false);
            alert.setMessage(getString(R.string.alert_select_category)).setPositiveButton(getString(R.string.ok), null);
            alert.create().show();
        } else {
            Intent i = new Intent();
            i.putExtra("category_id", categoryId);
            i.putExtra("sub_category_id", subCategoryId);
            i.putExtra("category_name", categoryName);
            // This may be null when only a category was chosen.
            i.putExtra("sub_category_name", subCategoryName);
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }
}
