/*
 * Each draft is one row of the draft_issues table handled by ORMLite, with a getter and setter per
 * column so screens can fill a draft and read it back. Category and sub-category are kept both as
 * numeric codes and as names, and the location is kept as two strings. The class is Serializable,
 * so a whole draft can be copied out. The selection flag and error message are transient, so they
 * are left out of that copy, and they have no @DatabaseField, so they are left out of the table
 * too.
 */
package com.obmeno.citizen.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An issue saved on the device to be submitted later. Lists sort it by the "date" column. The
 * selection flag and the last upload error live only in memory.
 */
@DatabaseTable(tableName = "draft_issues")
public class DraftIssue implements Serializable {

    /**
     * The database assigns this when the row is created, so a draft not yet stored has id 0. There
     * is no setter, so only ORMLite writes it.
     */
    @DatabaseField(generatedId = true) private int id;
    @DatabaseField(columnName = "category") private int category;
    @DatabaseField(columnName = "category_name") private String categoryName;
    @DatabaseField(columnName = "sub_category") private int subCategory;
    @DatabaseField(columnName = "sub_category_name") private String subCategoryName;
    @DatabaseField(columnName = "description") private String description;
    /**
     * The date is stored as text, so ordering by this column compares characters. That matches
     * time order only when every date uses the same layout with the largest unit first.
     */
    @DatabaseField(columnName = "date") private String date;
    @DatabaseField(columnName = "image_path") private String imagePath;
    @DatabaseField(columnName = "channel_ids") private String channelIds;
    @DatabaseField(columnName = "menu_name") private String menuName;
    /**
     * Latitude and longitude are text columns, not numbers. The getters return exactly the string
     * that was set, or null if none was.
     */
    @DatabaseField(columnName = "location_latitude") private String location_latitude;
    @DatabaseField(columnName = "location_longitude") private String location_longitude;
    private transient boolean selected;
    private transient String errorMessage;

    /**
     * ORMLite uses this no-argument constructor to build each row it reads before it sets the
     * fields.
     */
    public DraftIssue() {
    }

    public int getId() { return id; }

    public int getCategory() { return category; }

    public void setCategory(int category) { this.category = category; }

    public String getCategoryName() { return categoryName; }

    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }

    public int getSubCategory() { return subCategory; }

    public void setSubCategory(int subCategory) { this.subCategory = subCategory; }

    public String getSubCategoryName() { return subCategoryName; }

    public void setSubCategoryName(String subCategoryName) { this.subCategoryName = subCategoryName; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public String getImagePath() { return imagePath; }

    public void setImagePath(String imagePath) { this.imagePath = imagePath; }

    public String getChannelIds() { return channelIds; }

    public void setChannelIds(String channelIds) { this.channelIds = channelIds; }

    public String getMenuName() { return menuName; }

    public void setMenuName(String menuName) { this.menuName = menuName; }

    public String getLocation_latitude() { return location_latitude; }

    public void setLocation_latitude(String location_latitude) { this.location_latitude = location_latitude; }

    public String getLocation_longitude() { return location_longitude; }

    public void setLocation_longitude(String location_longitude) { this.location_longitude = location_longitude; }

    public boolean isSelected() { return selected; }

    public void setIsSelected(boolean selected) { this.selected = selected; }

    public String getErrorMessage() { return errorMessage; }

    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
}
