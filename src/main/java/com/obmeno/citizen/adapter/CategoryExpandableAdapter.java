/*
 * Plugs Category and SubCategory into the generic FilterExpandableAdapter. This subclass tells the
 * base class how to read names, read and write the filtered flag, and load group icons. The base
 * class receives the categories, the sub-category map keyed by string, and the all_categories
 * label.
 */
package com.obmeno.citizen.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.obmeno.citizen.model.Category;
import com.obmeno.citizen.model.SubCategory;
import com.obmeno.sanand.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * Category filter: categories with their sub-categories, under an "All categories" row.
 */
public class CategoryExpandableAdapter extends FilterExpandableAdapter<Category, SubCategory> {

    private final Activity activity;

    public CategoryExpandableAdapter(Activity activity, List<Category> categories, Map<String, List<SubCategory>> subCategories) {
        super(activity, categories, subCategories, R.string.all_categories);
        this.activity = activity;
    }

    public Category getCategory(int groupPosition) {
        return parentAt(groupPosition);
    }

    public SubCategory getSubCategory(int groupPosition, int childPosition) {
        return childAt(groupPosition, childPosition);
    }

    /**
     * Items arrive as Object, and anything that is not a Category is cast to SubCategory, so only
     * these two types may be passed here and to the two methods below.
     */
    @Override
    String nameOf(Object item) {
        return item instanceof Category ? ((Category) item).getName() : ((SubCategory) item).getName();
    }

    @Override
    boolean isFiltered(Object item) {
        // Filter state is kept on the model objects themselves, not in the adapter.
        return item instanceof Category ? ((Category) item).isFiltered() : ((SubCategory) item).isFiltered();
    }

    @Override
    void setFiltered(Object item, boolean filtered) {
        if (item instanceof Category) {
            ((Category) item).setFiltered(filtered);
        } else {
            ((SubCategory) item).setFiltered(filtered);
        }
    }

    @Override
    void bindIcon(ImageView icon, Category category) {
        // Picasso shows the placeholder until the image at getMainUrl arrives.
        icon.setVisibility(View.VISIBLE);
        Picasso.with(activity).load(category.getMainUrl()).placeholder(R.drawable.img_menu_place_holder).into(icon);
    }
}
