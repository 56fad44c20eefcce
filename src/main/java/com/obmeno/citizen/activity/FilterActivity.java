/*
 * Shows and edits the app-wide search filter taken from UMApp: sort order, date range, and
 * summaries of the chosen categories and zones. initViews reads that filter, fills in missing
 * dates, and builds each summary by comparing selection sizes against the category, sub-category,
 * zone and ward rows in the database, showing either an "all" string or the chosen names joined by
 * semicolons. The category and zone pickers are started for a result; when they return, their
 * selection text is shown and the filter reloads its lists. Sort and date changes are written
 * straight into the filter object. Apply saves it when it is not the default, reset always saves
 * it, and both finish with an "is_default" extra.
 */
package com.obmeno.citizen.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.Category;
import com.obmeno.citizen.model.SearchFilter;
import com.obmeno.citizen.model.SubCategory;
import com.obmeno.citizen.model.Ward;
import com.obmeno.citizen.model.Zone;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FilterActivity extends AppCompatActivity {
    private CheckBox recentCheckBox, nearByCheckBox;
    private TextView title, resetFilterView;
    private Button applyFilterButton;
    private TextView startDateView, endDateView, dateCountView, categoriesView, zonesView;
    /**
     * onActivityResult matches these codes to tell which picker has returned.
     */
    private int categoryRequestCode = 90, zoneRequestCode = 92;
    /**
     * Set in initViews from UMApp.getSearchFilter(); the checkbox listeners, the date picker and
     * the reset and apply handlers all read or write this one object.
     */
    private SearchFilter filter;

    /**
     * Used only in updateDayCount, where formatting a date and parsing it back drops the time of
     * day.
     */
    private DateFormat isoDateFormat;
    /**
     * Both formats are built with Locale.US, so month names show in English whatever the device
     * locale is.
     */
    private DateFormat displayDateFormat;

    private int categoryCount = 0, subCategoryCount = 0, zoneCount = 0, wardCount = 0;

    public FilterActivity() {
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        displayDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        initViews();
    }

    /**
     * Builds the toolbar, wires the sort checkboxes and the reset link, then fills every label
     * from the shared filter and the database.
     */
    void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_close_white);
        title = (TextView) findViewById(R.id.tvActionBarTitle);
        resetFilterView = (TextView) findViewById(R.id.tvResetFilter);
        applyFilterButton = (Button) findViewById(R.id.btnApplyFilter);
        startDateView = (TypefaceTextView) findViewById(R.id.tvStartDate);
        endDateView = (TypefaceTextView) findViewById(R.id.tvEndDate);
        dateCountView = (TypefaceTextView) findViewById(R.id.tvDateCount);
        categoriesView = (TypefaceTextView) findViewById(R.id.tvCategories);
        zonesView = (TypefaceTextView) findViewById(R.id.tvZones);
        recentCheckBox = (CheckBox) findViewById(R.id.cbRecent);
        nearByCheckBox = (CheckBox) findViewById(R.id.cbNearBy);
        recentCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The two checkboxes act as one radio group: checking one unchecks the
                        // other. Unchecking does nothing, so the sort type only changes when a box
                        // is checked. These listeners read filter, which is assigned further down,
                        // so they must not fire before that assignment.
                        if (isChecked) {
                            nearByCheckBox.setChecked(false);
                            // Sort type 0 goes with the recent box and 2 with the near-by box,
                            // here and in onSortByClick.
                            filter.setSortType(0);
                        }

                    }
                });
        nearByCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        if (isChecked) {
                            recentCheckBox.setChecked(false);
                            filter.setSortType(2);
                        }
                    }
                });
        resetFilterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onResetFilterClick(v);
            }
        });

        // This has to happen before the setChecked calls below, because those calls fire the
        // listeners above and the listeners use filter.
        filter = UMApp.getInstance().getSearchFilter();
        // Any sort type other than 0 checks the near-by box, and its listener then overwrites the
        // type. For example, a stored type of 1 becomes 2.
        if (filter.getSortType() == 0)
            recentCheckBox.setChecked(true);
        else
            nearByCheckBox.setChecked(true);

        // If either end is missing, both dates are reset, so the format calls below never receive
        // null.
        if (filter.getDateStart() == null || filter.getDateEnd() == null) {
            filter.resetDates();
        }

        startDateView.setText(displayDateFormat.format(filter.getDateStart()));
        endDateView.setText(displayDateFormat.format(filter.getDateEnd()));

        try {
            String categories = "";
            // Only categories whose min/max version range contains the installed version code are
            // kept. The LIKE pattern "%,6,%" matches 6 only as a whole comma-delimited entry, so
            // ",3,6," matches and ",16," does not.
            int versionCode = UMApp.getVersionCode(this);
            List<Category> mCategoryList = UMApp.getInstance().getDbHelper()
                    .getDao(Category.class).queryBuilder().where()
                    .le("min_version_300", versionCode).and()
                    .ge("max_version_300", versionCode).and()
                    .like("user_role_str", "%," + "6" + ",%").query();
            List<SubCategory> subCategoryList = new ArrayList<SubCategory>();
            List<SubCategory> mSubCategoryList;
            subCategoryList.clear();
            // Runs one query per category with the same version window and gathers every
            // sub-category into one list, which is used only for its size.
            for (int i = 0; i < mCategoryList.size(); i++) {
                mSubCategoryList = UMApp.getInstance().getDbHelper()
                        .getDao(SubCategory.class).queryBuilder().where()
                        .le("min_version_300", versionCode)
                        .and()
                        .ge("max_version_300", versionCode)
                        .and()
                        .eq("parent_cat_id", mCategoryList.get(i)
                                .getCategoryId()).query();
                subCategoryList.addAll(mSubCategoryList);
            }

            categoryCount = mCategoryList.size();
            subCategoryCount = subCategoryList.size();

            // Only the sizes are compared, not which items are chosen. "All" is shown only when
            // both the category count and the sub-category count equal the database totals.
            if (filter.getCategories().size() == mCategoryList.size()
                    && filter.getSubCategories().size() == subCategoryList.size()) {
                categories = getString(R.string.all_categories);
            } else {
                // Each fully chosen category adds "Name;", and the trailing separator is removed
                // further down.
                for (Category category : filter.getCategories()) {
                    categories += String.format("%s;", category.getName());

                }

                // No whole category selected: list the parents of the selected sub-categories
                if (categories.isEmpty()) {
                    for (SubCategory subCategory : filter.getSubCategories()) {
                        Category selectedCategory = null;
                        for (int i = 0; i < mCategoryList.size(); i++) {
                            if (subCategory.getCategoryId() == mCategoryList
                                    .get(i).getCategoryId()) {
                                selectedCategory = mCategoryList.get(i);
                                break;
                            }
                        }

                        if (selectedCategory != null) {
                            // This check keeps a parent from being listed twice when several of
                            // its sub-categories are chosen.
                            if (!categories.contains(selectedCategory.getName()))
                                categories += String.format("%s;",
                                        selectedCategory.getName());
                        }
                    }
                }

                // Drops the final ";", so "Roads;Water;" becomes "Roads;Water". The guard skips
                // this when nothing was added, which would otherwise cut an empty string.
                if (!TextUtils.isEmpty(categories)) {
                    categories = categories.substring(0,
                            categories.length() - 1);
                }
            }

            categoriesView.setText(categories);

            String zones = "";
            // Unlike categories, zones and wards are read in full, with no version or role filter.
            List<Zone> mZoneList = UMApp.getInstance().getDbHelper()
                    .getAll(Zone.class);
            List<Ward> mWardList = UMApp.getInstance().getDbHelper()
                    .getAll(Ward.class);

            zoneCount = mZoneList.size();
            wardCount = mWardList.size();

            // Works the same way as the category summary: both counts must equal the totals to
            // show "all".
            if (filter.getZones().size() == mZoneList.size()
                    && filter.getWards().size() == mWardList.size()) {
                zones = getString(R.string.all_zones);
            } else {
                for (Zone zone : filter.getZones()) {
                    zones += String.format("%s;", zone.getName());
                }

                // No whole zone selected: list the zones of the selected wards
                if (zones.isEmpty()) {
                    for (Ward ward : filter.getWards()) {
                        Zone selectedZone = null;
                        for (int i = 0; i < mZoneList.size(); i++) {
                            // Zone ids are compared with equals, so a ward matches its zone by
                            // value and not by reference.
                            if (ward.getZoneId().equals(
                                    mZoneList.get(i).getZoneId())) {
                                selectedZone = mZoneList.get(i);
                                break;
                            }
                        }

                        if (selectedZone != null
                                && !zones.contains(selectedZone.getName()))
                            zones += String.format("%s;",
                                    selectedZone.getName());
                    }
                }

                if (!TextUtils.isEmpty(zones)) {
                    zones = zones.substring(0, zones.length() - 1);
                }
            }

            zonesView.setText(zones);

        } catch (Exception e) {
            e.printStackTrace();
        }

        updateDayCount();
        applyTitleStyle();
    }

    void applyTitleStyle() {
        // One shared typeface is applied to the title, the reset link and the apply button.
        Typeface typeface = UMApp.getInstance().getTypeface(3);
        title.setTypeface(typeface);
        title.setText(getString(R.string.title_activity_filter));
        resetFilterView.setTypeface(typeface);
        applyFilterButton.setTypeface(typeface);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The close icon on the toolbar arrives as android.R.id.home and acts as back, so no
        // result is set.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pickers set a result only from their apply handler. Backing out of a picker gives
        // null data, and nothing changes.
        if (data == null)
            return;

        // The label shows the picker's own selection text rather than a rebuilt summary. The
        // shared filter is then told to reload its categories and sub-categories after the picker
        // has saved them.
        if (resultCode == RESULT_OK && requestCode == categoryRequestCode) {
            String selectedCategories = data.getExtras().getString(
                    "category_selection");
            categoriesView.setText(selectedCategories);
            UMApp.getInstance().getSearchFilter()
                    .loadCategories(this, false);
            UMApp.getInstance().getSearchFilter()
                    .loadSubCategories(this, false);
        } else if (resultCode == RESULT_OK && requestCode == zoneRequestCode) {
            // Same as the category branch, using the zone picker's "zone_selection" text and the
            // filter's zone and ward reloads.
            String selectedZones = data.getExtras()
                    .getString("zone_selection");
            zonesView.setText(selectedZones);
            UMApp.getInstance().getSearchFilter().loadZones();
            UMApp.getInstance().getSearchFilter().loadWards();
        }
    }

    public void onCategoryClick(View view) {
        Intent intent = new Intent(this, FilterCategoryActivity.class);
        startActivityForResult(intent, categoryRequestCode);
    }

    /**
     * Resets the filter and saves it. A failed save is only logged, and the screen still finishes
     * with RESULT_OK and the filter's is_default value as it stands after the reset.
     */
    public void onResetFilterClick(View view) {
        UMApp app = UMApp.getInstance();
        try {
            filter.reset(this, false);
            app.getDbHelper().save(filter);
        } catch (SQLException e) {
            Logger.error(e.getMessage());
        }

        boolean isDefault = filter.isDefault();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("is_default", isDefault);
        setResult(RESULT_OK, returnIntent);
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        finish();
    }

    public void onZoneClick(View v) {
        Intent intent = new Intent(this, FilterZoneActivity.class);
        startActivityForResult(intent, zoneRequestCode);
    }

    /**
     * A filter that is still the default is not saved. In both cases the caller learns through
     * "is_default" whether a filter is active.
     */
    public void onApplyFilterClick(View view) {
        UMApp app = UMApp.getInstance();
        boolean isDefault = filter.isDefault();
        if (!isDefault) {

            try {
                app.getDbHelper().save(filter);
            } catch (SQLException e) {
                Logger.error(e.getMessage());
            }
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtra("is_default", isDefault);
        setResult(RESULT_OK, returnIntent);

        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        finish();
    }

    /**
     * Handles taps on the whole sort rows. Unchecking the other box first means the checked box's
     * listener sees a consistent pair of boxes. The explicit setSortType repeats what that
     * listener already does.
     */
    public void onSortByClick(View v) {
        if (v.getId() == R.id.llRecent) {
            nearByCheckBox.setChecked(false);
            recentCheckBox.setChecked(true);
            filter.setSortType(0);
        } else if (v.getId() == R.id.llNearBy) {
            nearByCheckBox.setChecked(true);
            recentCheckBox.setChecked(false);
            filter.setSortType(2);
        }
    }

    /**
     * Opens a date picker that starts on the current start or end date, chosen by the id of the
     * tapped row.
     */
    public void onShowDatePickerDialog(final View view) {
        final Calendar calendar = Calendar.getInstance();

        if (view.getId() == R.id.llStartDate) {
            calendar.setTime(filter.getDateStart());
        } else if (view.getId() == R.id.llEndDate) {
            calendar.setTime(filter.getDateEnd());
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // Marks the dates as filtered when the picked day differs from the date the picker
                // started on. Picking the same day sets the flag back to false, even if an earlier
                // pick had set it.
                if (calendar.get(Calendar.YEAR) != year) {
                    filter.setDateFiltered(true);
                } else if (calendar.get(Calendar.MONTH) != month) {
                    filter.setDateFiltered(true);
                } else if (calendar.get(Calendar.DAY_OF_MONTH) != day) {
                    filter.setDateFiltered(true);
                } else {
                    filter.setDateFiltered(false);
                }

                // tempCalendar starts at the current moment and only year, month and day are
                // replaced, so the stored date keeps the time of day at which it was picked.
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.set(Calendar.YEAR, year);
                tempCalendar.set(Calendar.MONTH, month);
                tempCalendar.set(Calendar.DAY_OF_MONTH, day);
                String tempDisplayDate = displayDateFormat.format(tempCalendar
                        .getTime());

                // The tapped row decides which end of the range gets the new date and which label
                // shows it.
                if (view.getId() == R.id.llStartDate) {
                    filter.setDateStart(tempCalendar.getTime());
                    startDateView.setText(tempDisplayDate);
                } else if (view.getId() == R.id.llEndDate) {
                    filter.setDateEnd(tempCalendar.getTime());
                    endDateView.setText(tempDisplayDate);
                }
                updateDayCount();

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        datePickerDialog.show();
    }

    /**
     * Shows the number of days in the range, counting both ends. Each date is cut to local
     * midnight through the ISO format, and the absolute difference is used, so a reversed range
     * counts the same. For example, Mar 1 to Mar 3 gives 2 days of difference and shows 3; the
     * same day shows 1.
     */
    private void updateDayCount() {
        try {
            Date dateStart = isoDateFormat.parse(isoDateFormat.format(filter
                    .getDateStart()));
            Date dateEnd = isoDateFormat.parse(isoDateFormat.format(filter
                    .getDateEnd()));

            long diff = 0l;
            if (dateEnd.compareTo(dateStart) > 0)
                diff = dateEnd.getTime() - dateStart.getTime();
            else
                diff = dateStart.getTime() - dateEnd.getTime();

            // 24*60*60*1000 is 86,400,000 ms, which fits in an int. Integer division drops any
            // part-day remainder.
            long days = diff / (24 * 60 * 60 * 1000);
            dateCountView.setText(days + 1 + "");
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
