/*
 * Serves as both the Gson model and the ORMLite row, keyed by the string _id. Only title and the
 * area name are stored alongside the key.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A feedback checklist entry of one inspection area (FeedbackNeutral, FeedbackDisatisfied ...).
 * selected is the on-screen choice only.
 */
@DatabaseTable(tableName = "checklists")
public class Checklist {

    @SerializedName("_id") @DatabaseField(id = true, columnName = "_id") private String _id;
    @SerializedName("title") @DatabaseField(columnName = "title") private String title;
    @SerializedName("inspection_area_name") @DatabaseField(columnName = "inspection_area_name") private String inspectionAreaName;
    /**
     * Not stored by ORMLite, so it reads false for every row loaded back; parsed entries also
     * start false unless the JSON has a "selected" key.
     */
    private boolean selected;

    public String get_id() { return _id; }
    public String getTitle() { return title; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
