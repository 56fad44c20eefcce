/*
 * Lets the user pick categories and sub-categories in an expandable list. loadCategories runs the
 * same version- and role-limited category query as the filter screen, plus one sub-category query
 * per category, and passes the results to the adapter keyed by group index, with group 0 kept for
 * a select-all row. On apply, a non-empty selection causes every category and sub-category the
 * adapter holds to be saved, and the selection text is returned under "category_selection". An
 * empty selection shows an alert and the screen stays open.
 */
package com.obmeno.citizen.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.CategoryExpandableAdapter;
import com.obmeno.citizen.model.Category;
import com.obmeno.citizen.model.SubCategory;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class FilterCategoryActivity extends AppCompatActivity {
    private TextView titleView;
    private ExpandableListView categoryListView;
    private CategoryExpandableAdapter categoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_category);

        initViews();
    }

    void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_close_white);
        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        categoryListView = (ExpandableListView) findViewById(R.id.elvCategory);

        applyTitleStyle();

        // A database failure is only printed. The adapter is then never created, so
        // onApplyFilterClick would fail when it reads it.
        try {
            loadCategories();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    void applyTitleStyle() {
        Typeface typeface = UMApp.getInstance().getTypeface(3);
        titleView.setTypeface(typeface);
        titleView.setText(getString(R.string.title_activity_filter_category));
    }

    private void loadCategories() throws SQLException {
        // Keys are group indexes as strings. Key "i" holds the sub-categories of
        // mCategoryList[i-1], shifted by one because group "0" is the select-all row.
        HashMap mDataCollection = new HashMap();

        int versionCode = UMApp.getVersionCode(this);
        List<Category> mCategoryList = UMApp.getInstance().getDbHelper()
                .getDao(Category.class).queryBuilder().where()
                .le("min_version_300", versionCode).and()
                .ge("max_version_300", versionCode).and()
                .like("user_role_str", "%," + "6" + ",%").query();

        List<SubCategory> mSubCategoryList;
        // The loop runs from 1 to size inclusive, so every category is queried once, using index i
        // - 1.
        for (int i = 1; i < mCategoryList.size() + 1; i++) {
            mSubCategoryList = UMApp.getInstance().getDbHelper()
                    .getDao(SubCategory.class).queryBuilder().where()
                    .le("min_version_300", versionCode).and()
                    .ge("max_version_300", versionCode).
                            and().eq("parent_cat_id", mCategoryList.get(i - 1).
                            getCategoryId()).query();
            mDataCollection.put("" + i, mSubCategoryList);
        }

        mDataCollection.put("0", null); // To add select all

        categoryAdapter = new CategoryExpandableAdapter(this, mCategoryList,
                mDataCollection);
        categoryListView.setAdapter(categoryAdapter);

        for (int i = 0; i < mCategoryList.size(); i++)
            categoryListView.expandGroup(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the adapter's category and sub-category objects back to the database. FilterActivity
     * then reloads them through the shared filter.
     */
    public void onApplyFilterClick(View view) {
        if (!TextUtils.isEmpty(categoryAdapter.getSelectionText())) {
            // Group 0 is the select-all row
            for (int i = 1; i < categoryAdapter.getGroupCount(); i++) {
                try {
                    UMApp.getInstance().getDbHelper()
                            .save(categoryAdapter.getCategory(i));
                    for (int j = 0; j < categoryAdapter.getChildrenCount(i); j++) {
                        UMApp.getInstance().getDbHelper()
                                .save(categoryAdapter.getSubCategory(i, j));
                    }
                } catch (SQLException e) {
                    Logger.error(e.getMessage());
                    // The first failed save stops the loop and throws. Any rows saved before it
                    // stay written.
                    throw new RuntimeException(e);
                }
            }

            Intent returnIntent = new Intent();
            returnIntent.putExtra("category_selection", categoryAdapter.getSelectionText());
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            // The dialog cannot be cancelled, so only OK closes it, and no result is set.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.alert_select_category))
                    .setPositiveButton(getString(R.string.ok), null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

}
