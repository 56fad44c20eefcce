/*
 * Adapts a list of MenuItem2 entries to an ExpandableListView, each with one level of child menu;
 * a null list or child menu counts as empty. Group and child rows share the item_topic layout
 * through bind, which sets the title, typeface and indent spacer. getGroupView then picks the icon
 * per URL: a bundled drawable from UMApp when one matches, otherwise a Picasso download. Ids are
 * plain positions, and hasStableIds returns false.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.callback.ImageLoadCallback;
import com.obmeno.citizen.model.MenuItem2;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Two-level list of menu items and their child menus, in the item_topic rows. Group rows show the
 * item's icon (bundled when UMApp knows the URL, loaded otherwise) in the semibold face; child
 * rows are indented and have no icon.
 */
public class ExpandableMenuAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<MenuItem2> items;
    /**
     * Side length in pixels for Picasso's resize, computed once with UMApp.dpToPx.
     */
    private final int imageSize;

    public ExpandableMenuAdapter(Context context, List<MenuItem2> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        imageSize = UMApp.dpToPx(50.0F);
    }

    @Override
    public int getGroupCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null child menu gives zero children, so the group has nothing to expand.
        List<MenuItem2> children = items.get(groupPosition).getChildMenu();
        return children == null ? 0 : children.size();
    }

    @Override
    public MenuItem2 getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public MenuItem2 getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).getChildMenu().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so they are unique only within one group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // bind may return a recycled row, so each branch below sets the icon and progress
        // visibility itself.
        View row = bind(convertView, getGroup(groupPosition).getTitle(), false);
        ImageView icon = (ImageView) row.findViewById(R.id.ivMenuIcon);
        ProgressBar progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
        String url = getGroup(groupPosition).getIconUrl();
        progressBar.setVisibility(View.GONE);
        // Cancels any Picasso load still aimed at this recycled ImageView, so an earlier group's
        // image cannot land on this row later.
        Picasso.with(context).cancelRequest(icon);
        // A missing URL, or one not starting with "http" such as "icons/a.png", hides the icon.
        if (url == null || !url.startsWith("http")) {
            icon.setVisibility(View.GONE);
        } else if (UMApp.getInstance().getIconResId(url) != -1) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(UMApp.getInstance().getIconResId(url));
        } else {
            icon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // ImageLoadCallback receives the progress bar that was just made visible for this
            // load.
            Picasso.with(context).load(url).resize(imageSize, imageSize).into(icon, new ImageLoadCallback(progressBar));
        }
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = bind(convertView, getChild(groupPosition, childPosition).getTitle(), true);
        // Child rows hide both views, since a reused group row may have shown them.
        row.findViewById(R.id.ivMenuIcon).setVisibility(View.GONE);
        row.findViewById(R.id.progressBar).setVisibility(View.GONE);
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View bind(View convertView, String title, boolean child) {
        // Inflated without a parent; a converted view is reused whether it last showed a group or
        // a child, so the typeface, text and spacer are all reapplied.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_topic, null);
        TypefaceTextView titleView = (TypefaceTextView) row.findViewById(R.id.tvTopicName);
        titleView.setTypeface(UMApp.getInstance().getTypeface(child ? 2 : 3));
        titleView.setText(title);
        // The spacer is visible only for children, which is what indents them.
        row.findViewById(R.id.paddingView).setVisibility(child ? View.VISIBLE : View.GONE);
        return row;
    }
}
