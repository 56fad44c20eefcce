/*
 * Backs an expandable filter list that keeps no selection state of its own. Every checked state is
 * read from and written to the items through the nameOf, isFiltered and setFiltered hooks. Each
 * tap changes those flags and then calls notifyDataSetChanged, so every row, including the
 * select-all row and the parent rows, is redrawn from the flags. getSelectionText reads the same
 * flags to sum up the choice as text.
 */
package com.obmeno.citizen.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;

import java.util.List;
import java.util.Map;

/**
 * Multi-select filter list shared by the category and zone filters. Group 0 is a select-all row;
 * group i (from 1) is parents.get(i - 1) with the children stored under key "i". Tapping a row
 * flips its filtered flag: a parent takes its children along, a child updates its parent (set
 * only while every child is set), and the select-all row sets or clears everything.
 */
abstract class FilterExpandableAdapter<P, C> extends BaseExpandableListAdapter {

    private final Activity activity;
    private final LayoutInflater inflater;
    private final List<P> parents;
    /**
     * Keyed by group position as text, so the children of parents.get(0) sit under "1". A group
     * with no key has no children.
     */
    private final Map<String, List<C>> children;
    /**
     * String resource id, used both as the select-all row's label and as getSelectionText's result
     * when everything is filtered.
     */
    private final int allLabel;

    FilterExpandableAdapter(Activity activity, List<P> parents, Map<String, List<C>> children, int allLabel) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.parents = parents;
        this.children = children;
        this.allLabel = allLabel;
    }

    /**
     * Called with parents and children alike, so implementations must tell a P from a C by its
     * type.
     */
    abstract String nameOf(Object item);

    abstract boolean isFiltered(Object item);

    /**
     * Must change the flag on the item itself, because rows and getSelectionText read it back only
     * through isFiltered.
     */
    abstract void setFiltered(Object item, boolean filtered);

    /** Shows the parent's icon, or hides it. */
    abstract void bindIcon(ImageView icon, P parent);

    /**
     * Group positions are shifted by one for the select-all row, so callers pass 1 and up;
     * position 0 has no parent.
     */
    P parentAt(int groupPosition) {
        return parents.get(groupPosition - 1);
    }

    C childAt(int groupPosition, int childPosition) {
        // Expects the group's key to exist; getChildrenCount is the form that tolerates a missing
        // key.
        return children.get(String.valueOf(groupPosition)).get(childPosition);
    }

    /**
     * "All ..." when everything is filtered; otherwise the filtered parents, or failing those the
     * parents of filtered children, as "A;B". Empty when nothing is filtered.
     */
    public String getSelectionText() {
        if (isAllFiltered()) {
            return activity.getString(allLabel);
        }
        StringBuilder names = new StringBuilder();
        for (int i = 1; i < getGroupCount(); i++) {
            if (isFiltered(parentAt(i))) {
                append(names, nameOf(parentAt(i)));
            }
        }
        // Runs only if the parent pass found nothing, and the names.length() check ends it once a
        // name is appended. So it yields at most the first parent with a filtered child: only a
        // ward of C set gives "C", where only zone B set would give "B".
        for (int i = 1; names.length() == 0 && i < getGroupCount(); i++) {
            for (int j = 0; j < getChildrenCount(i); j++) {
                if (isFiltered(childAt(i, j))) {
                    append(names, nameOf(parentAt(i)));
                    break;
                }
            }
        }
        return names.toString();
    }

    @Override
    public int getGroupCount() {
        return parents.size() + 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group 0 normally has no key, so the select-all row has nothing to expand.
        List<C> list = children.get(String.valueOf(groupPosition));
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition == 0 ? null : parentAt(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childAt(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group and child rows share one layout, so a recycled convertView is reset by inflate
        // before binding.
        View row = inflate(convertView, true);
        TypefaceTextView nameView = (TypefaceTextView) row.findViewById(R.id.tvCategoryName);
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.cbChecked);
        ImageView icon = (ImageView) row.findViewById(R.id.ivIcon);
        if (groupPosition == 0) {
            icon.setVisibility(View.GONE);
            nameView.setText(allLabel);
            checkBox.setChecked(isAllFiltered());
        } else {
            bindIcon(icon, parentAt(groupPosition));
            nameView.setText(nameOf(parentAt(groupPosition)));
            checkBox.setChecked(isFiltered(parentAt(groupPosition)));
        }
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupPosition == 0) {
                    // Flips from the whole state: if anything is unset it sets everything,
                    // otherwise it clears everything.
                    setAllFiltered(!isAllFiltered());
                } else {
                    // Goes by the parent's own flag, so an unset parent with two of three wards
                    // set sets all three.
                    setGroupFiltered(groupPosition, !isFiltered(parentAt(groupPosition)));
                }
                // Needed because the tap changes other rows too (children, parent, select-all
                // check), which only redraw on a rebind.
                notifyDataSetChanged();
            }
        };
        row.setOnClickListener(toggle);
        // Also set on the box so a tap there runs the same toggle; the box's own flip is then
        // overwritten by the rebind from the flags.
        checkBox.setOnClickListener(toggle);
        return row;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = inflate(convertView, false);
        final C child = childAt(groupPosition, childPosition);
        // INVISIBLE keeps the icon's space, unlike the GONE used for group rows.
        row.findViewById(R.id.ivIcon).setVisibility(View.INVISIBLE);
        ((TypefaceTextView) row.findViewById(R.id.tvCategoryName)).setText(nameOf(child));
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.cbChecked);
        checkBox.setChecked(isFiltered(child));
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFiltered(child, !isFiltered(child));
                // The parent ends up set exactly when all its children are: with three wards, two
                // set, setting the third sets the zone, and clearing any one clears it.
                boolean all = true;
                for (int j = 0; j < getChildrenCount(groupPosition); j++) {
                    all &= isFiltered(childAt(groupPosition, j));
                }
                setFiltered(parentAt(groupPosition), all);
                notifyDataSetChanged();
            }
        };
        row.setOnClickListener(toggle);
        checkBox.setOnClickListener(toggle);
        return row;
    }

    /**
     * The reused row may have been either kind, so every setting that differs between groups and
     * children is reapplied on each call.
     */
    private View inflate(View convertView, boolean group) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_category, null);
        ((TypefaceTextView) row.findViewById(R.id.tvCategoryName)).setTypeface(UMApp.getInstance().getTypeface(group ? 3 : 2));
        row.findViewById(R.id.cbChecked).setVisibility(View.VISIBLE);
        row.findViewById(R.id.llParentDivider).setVisibility(group ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.llChildDivider).setVisibility(group ? View.GONE : View.VISIBLE);
        return row;
    }

    /**
     * A parent counts only if its own flag and every child's flag are set.
     */
    private boolean isAllFiltered() {
        for (int i = 1; i < getGroupCount(); i++) {
            if (!isFiltered(parentAt(i))) {
                return false;
            }
            for (int j = 0; j < getChildrenCount(i); j++) {
                if (!isFiltered(childAt(i, j))) {
                    return false;
                }
            }
        }
        // False with no parents at all, so an empty list shows the select-all row unchecked and
        // getSelectionText returns "".
        return getGroupCount() > 1;
    }

    private void setAllFiltered(boolean filtered) {
        for (int i = 1; i < getGroupCount(); i++) {
            setGroupFiltered(i, filtered);
        }
    }

    private void setGroupFiltered(int groupPosition, boolean filtered) {
        setFiltered(parentAt(groupPosition), filtered);
        for (int j = 0; j < getChildrenCount(groupPosition); j++) {
            setFiltered(childAt(groupPosition, j), filtered);
        }
    }

    /**
     * Empty names are skipped and ';' goes only between names, so there is never a leading or
     * doubled separator.
     */
    private static void append(StringBuilder names, String name) {
        if (!TextUtils.isEmpty(name)) {
            if (names.length() > 0) {
                names.append(';');
            }
            names.append(name);
        }
    }
}
