/*
 * Link-table row pairing one sub-category with one channel id; it has its own generated key, so
 * the same pair saved twice becomes two rows.
 */
package com.obmeno.citizen.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One (sub-category, channel) link, made locally from SubCategory.getChannelIds(); the foreign
 * sub-category lets a SubCategory query join on channel_id.
 */
@DatabaseTable(tableName = "sub_category_channels")
public class SubCategoryChannel {

    @DatabaseField(generatedId = true) private int id;
    /**
     * As an ORMLite foreign field, only the referenced SubCategory's _id is written to
     * sub_category_id, so that SubCategory needs its id before the link is saved.
     */
    @DatabaseField(foreign = true, columnName = "sub_category_id") private SubCategory subCategory;
    @DatabaseField(columnName = "channel_id") private String channelId;

    public void setSubCategory(SubCategory subCategory) { this.subCategory = subCategory; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
}
