// Stands in for com.handmark.pulltorefresh.library.h of the app's copy of the handmark
// pull-to-refresh library, whose real name is not known: an ExpandableListAdapter that wraps
// another and hands every call on to it.
package com.handmark.pulltorefresh.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;

public class h implements ExpandableListAdapter {
    private final ExpandableListAdapter adapter;

    public h(ExpandableListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
    @Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
    @Override public int getGroupCount() { return adapter.getGroupCount(); }
    @Override public int getChildrenCount(int groupPosition) { return adapter.getChildrenCount(groupPosition); }
    @Override public Object getGroup(int groupPosition) { return adapter.getGroup(groupPosition); }
    @Override public Object getChild(int groupPosition, int childPosition) { return adapter.getChild(groupPosition, childPosition); }
    @Override public long getGroupId(int groupPosition) { return adapter.getGroupId(groupPosition); }
    @Override public long getChildId(int groupPosition, int childPosition) { return adapter.getChildId(groupPosition, childPosition); }
    @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
    @Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) { return adapter.getGroupView(groupPosition, isExpanded, convertView, parent); }
    @Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) { return adapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent); }
    @Override public boolean isChildSelectable(int groupPosition, int childPosition) { return adapter.isChildSelectable(groupPosition, childPosition); }
    @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
    @Override public boolean isEmpty() { return adapter.isEmpty(); }
    @Override public void onGroupExpanded(int groupPosition) { adapter.onGroupExpanded(groupPosition); }
    @Override public void onGroupCollapsed(int groupPosition) { adapter.onGroupCollapsed(groupPosition); }
    @Override public long getCombinedChildId(long groupId, long childId) { return adapter.getCombinedChildId(groupId, childId); }
    @Override public long getCombinedGroupId(long groupId) { return adapter.getCombinedGroupId(groupId); }
}
