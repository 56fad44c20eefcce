/*
 * Holds the issue filter in two layers. ORMLite keeps the sort type, date range and date flag in a
 * one-row table. The chosen categories, sub-categories, zones and wards live in their own tables,
 * and the load methods copy them into in-memory lists along with how many rows each table offers.
 * The is*Filtered checks compare those two numbers, so the load methods must run before the checks
 * are asked. reset rewrites the filtered column of all four tables and reloads, so it needs the
 * database through UMApp.
 */
package com.obmeno.citizen.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.obmeno.citizen.UMApp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The app-wide issue search filter, stored as row 1. Sort type and dates are columns; the chosen
 * categories, sub-categories, zones and wards are the rows whose filtered flag is set, copied in by
 * the load methods. Nothing chosen and everything chosen both mean "not filtered".
 */
@DatabaseTable(tableName = "search_filters")
public class SearchFilter {

    /**
     * Fixed at 1 for every instance, so any save of any instance writes the row with id 1.
     */
    @DatabaseField(id = true) private int id = 1;
    @DatabaseField(columnName = "sort_type") private int sortType;
    @DatabaseField(columnName = "date_start") private Date dateStart;
    @DatabaseField(columnName = "date_end") private Date dateEnd;
    @DatabaseField(columnName = "date_filtered") private boolean dateFiltered;

    /**
     * Not columns: the load methods rebuild these lists, and they start empty, so before any load
     * every is*Filtered check reports false.
     */
    private List<Category> categories = new ArrayList<>();
    private List<SubCategory> subCategories = new ArrayList<>();
    private List<Zone> zones = new ArrayList<>();
    private List<Ward> wards = new ArrayList<>();
    /**
     * How many rows each table offered at the last load; partly compares these with the list
     * sizes.
     */
    private long categoryCount, subCategoryCount, zoneCount, wardCount;
    private boolean changed;

    public int getSortType() { return sortType; }
    public void setSortType(int sortType) { this.sortType = sortType; }
    public Date getDateStart() { return dateStart; }
    public void setDateStart(Date dateStart) { this.dateStart = dateStart; }
    public Date getDateEnd() { return dateEnd; }
    public void setDateEnd(Date dateEnd) { this.dateEnd = dateEnd; }
    public void setDateFiltered(boolean dateFiltered) { this.dateFiltered = dateFiltered; }
    public void setChanged(boolean changed) { this.changed = changed; }
    public List<Category> getCategories() { return categories; }
    public List<SubCategory> getSubCategories() { return subCategories; }
    public List<Zone> getZones() { return zones; }
    public List<Ward> getWards() { return wards; }

    public boolean isCategoryFiltered() {
        // Either level counts: with 10 categories offered and 3 chosen, partly(3, 10) is true;
        // with none or all 10 chosen it is false, and the sub-category level decides.
        return partly(categories.size(), categoryCount) || partly(subCategories.size(), subCategoryCount);
    }

    public boolean isZoneFiltered() {
        return partly(zones.size(), zoneCount) || partly(wards.size(), wardCount);
    }

    /**
     * Examples: 4 of 12 gives true; 0 of 12 or 12 of 12 gives false, and so does any chosen count
     * above the offered one.
     */
    private static boolean partly(int chosen, long offered) {
        return chosen > 0 && chosen < offered;
    }

    public boolean isDefault() {
        // dateFiltered changes only through setDateFiltered and reset; resetDates alone leaves it
        // as it is.
        return sortType == 0 && !dateFiltered && !isCategoryFiltered() && !isZoneFiltered();
    }

    /** The last seven days, up to now. */
    public void resetDates() {
        // Uses the device's default time zone and the current moment, so dateEnd is the call time
        // itself, not the end of the day.
        Calendar cal = Calendar.getInstance();
        dateEnd = cal.getTime();
        // Subtracting from Calendar.DATE rolls month and year as needed and keeps the time of day,
        // so the window starts exactly seven days before dateEnd.
        cal.add(Calendar.DATE, -7);
        dateStart = cal.getTime();
    }

    /**
     * Back to the defaults: recent first, the last seven days, every category and zone chosen.
     * isReport as for loadCategories.
     */
    public void reset(Context context, boolean isReport) throws SQLException {
        sortType = 0;
        dateFiltered = false;
        resetDates();
        for (Class<?> table : new Class<?>[]{Category.class, SubCategory.class, Zone.class, Ward.class}) {
            // The update has no where clause, so every row of all four tables is marked chosen,
            // not just the offered ones; after the reload each list equals its offered rows and
            // the checks read as unfiltered.
            dao(table).updateBuilder().updateColumnValue("filtered", true).update();
        }
        // The reload must come after the update so the lists and counts reflect it; isReport
        // passes through to decide which categories and sub-categories count as offered.
        loadCategories(context, isReport);
        loadSubCategories(context, isReport);
        loadZones();
        loadWards();
    }

    /**
     * The chosen categories among those offered: those of this app version and the citizen role
     * (",6,"), as the filter screens list them. A report (isReport) offers every category.
     */
    public void loadCategories(Context context, boolean isReport) {
        try {
            // Count and list come from the same offered() conditions, so the list is never larger
            // than the count; offered is called twice because each call builds a fresh query.
            categoryCount = offered(Category.class, context, isReport).countOf();
            categories = offered(Category.class, context, isReport).and().eq("filtered", true).query();
        } catch (SQLException e) {
            // SQLException is wrapped unchecked, so a database error reaches the caller as a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public void loadSubCategories(Context context, boolean isReport) {
        try {
            subCategoryCount = offered(SubCategory.class, context, isReport).countOf();
            subCategories = offered(SubCategory.class, context, isReport).and().eq("filtered", true).query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void loadZones() {
        try {
            // Zones and wards are not limited by version or role: every row is offered.
            zoneCount = dao(Zone.class).countOf();
            zones = dao(Zone.class).queryForEq("filtered", true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void loadWards() {
        try {
            wardCount = dao(Ward.class).countOf();
            wards = dao(Ward.class).queryForEq("filtered", true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T> Dao<T, ?> dao(Class<T> table) throws SQLException {
        return UMApp.getInstance().getDbHelper().getDao(table);
    }

    private static <T> Where<T, ?> offered(Class<T> table, Context context, boolean isReport) throws SQLException {
        // isNotNull("_id") matches every keyed row and gives the later and() calls a first clause
        // to join onto.
        Where<T, ?> where = dao(table).queryBuilder().where().isNotNull("_id");
        if (!isReport) {
            // A row is offered to version v when min_version_300 ≤ v ≤ max_version_300; with v =
            // 305, a row spanning 300 to 310 is kept and one starting at 306 is not.
            int versionCode = UMApp.getVersionCode(context);
            where.and().le("min_version_300", versionCode).and().ge("max_version_300", versionCode);
            // Only categories are filtered by role, and the match is a comma-bounded substring, so
            // the column must wrap its ids in commas, as in ",2,6,"; a value of ",16," does not
            // match.
            if (table == Category.class) where.and().like("user_role_str", "%,6,%");
        }
        return where;
    }
}
