/*
 * Backs an ExpandableListView in which each group is a zone title and each child is a Councillor
 * card with name, contact fields, photo and ward. Children are looked up in childrenMap by the
 * group index turned into a string ("0", "1", ...), so the map keys must match positions in
 * groupTitles. getChildView also drives paging: binding the last child of the last group calls
 * listener.onEndReached and may show a loading row, depending on counts that canLoadMore reads
 * from app preferences. setData refills both collections in place and notifies the list.
 */
package com.obmeno.citizen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.activity.ShowPhotoActivity;
import com.obmeno.citizen.model.Councillor;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IssueExpandableAdapter extends BaseExpandableListAdapter {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMMM yyyy");
    private Context context;
    private String zoneFilter;
    private boolean isLoggedIn;
    private List<String> groupTitles = new ArrayList<String>();
    private HashMap<String, List<Councillor>> childrenMap = new HashMap<>();
    private int maxGroupIndex = 0;
    private IssueActionListener listener;
    private int limit =0;
    private boolean expandedFlag = false;
    private int imageSize = 0;
    private boolean showLoading = false;

    /**
     * onEndReached is raised from getChildView when the final row of the final group is bound.
     * onPhoneClick receives the Councillor whose phone icon was tapped.
     */
    public interface IssueActionListener {
        public void onEndReached();
        public void onPhoneClick(Councillor issue);
    }

    public IssueExpandableAdapter(Context context, List<String> groupTitles,
                                  HashMap<String, List<Councillor>> childrenMap, boolean isLoggedIn, String zoneFilter) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.childrenMap = childrenMap;
        this.zoneFilter = zoneFilter;
        this.isLoggedIn = isLoggedIn;
        // The page size goes into the limit field. canLoadMore reads a record limit into its own
        // local of the same name instead.
        limit = UMApp.getInstance().getPrefs().getPageSize();
        // 55dp converted to pixels, used as both width and height when Picasso resizes thumbnails.
        imageSize = UMApp.getInstance().dpToPx(55.0F);
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getIssue(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0, and hasStableIds returns false.
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // The framework passes its is-last-child flag as the third argument, here named
        // isExpanded. So the callback fires when the last child of the last group is bound. That
        // can happen again on every scroll back to it, so onEndReached must tolerate repeated
        // calls.
        int len = groupTitles.size();
        int lastPosition = len -1;
        if (listener != null) {
            if (isExpanded && lastPosition == groupPosition) {
                listener.onEndReached();
            }
        }

        maxGroupIndex = Math.max(maxGroupIndex, groupPosition);

        IssueViewHolder holder;

        // Views are inflated without a parent, and the holder is stored in the view's tag so
        // recycled rows skip the findViewById calls.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new IssueViewHolder();
            convertView = inflater.inflate(R.layout.item_view_elected_member, null);
            holder.subCategoryLabel = (TypefaceTextView) convertView.findViewById(R.id.tvIssueSubCatLabel);
            holder.subCategoryValue = (TypefaceTextView) convertView.findViewById(R.id.tvIssueSubCat);
            holder.zoneContainer = (LinearLayout) convertView.findViewById(R.id.llIssueZoneName);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.tvDescription);
            holder.addressView = (TextView) convertView.findViewById(R.id.tvAddress);
            holder.zoneView = (TextView) convertView.findViewById(R.id.tvZone);
            holder.landmarkView = (TextView) convertView.findViewById(R.id.tvLandmark);
            holder.areaView = (TextView) convertView.findViewById(R.id.tvArea);
            holder.emailView = (TextView) convertView.findViewById(R.id.tvEmail);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tvPhoneNumber);
            holder.distanceView = (TextView) convertView.findViewById(R.id.tvDistance);
            holder.loadingContainer = (ViewGroup) convertView.findViewById(R.id.loadingItems);
            holder.contentImage = (ImageView) convertView.findViewById(R.id.ivContentImage);
            holder.directionsIcon = (ImageView) convertView.findViewById(R.id.ivDirections);
            holder.callIcon = (ImageView) convertView.findViewById(R.id.ivCall);
            holder.phoneIcon = (ImageView) convertView.findViewById((R.id.ivPhone));
            holder.descriptionContainer = (LinearLayout) convertView.findViewById((R.id.llDescription));
            convertView.setTag(holder);
        } else {
            holder = (IssueViewHolder) convertView.getTag();
        }
        // If the group has no entry in childrenMap, the row is returned without binding.
        if (getChildrenCount(groupPosition) > 0) {
            // The key is the position as a string; for group 2 this reads childrenMap.get("2").
            final Councillor councillor = childrenMap.get(groupPosition+"").get(childPosition);
            holder.titleView.setText(councillor.getName().trim());

            // Each optional field is hidden when it is null, empty or the literal text "null".
            // Every branch sets visibility both ways because a recycled row may still show the
            // previous councillor's state.
            if (councillor.getDescription() == null || councillor.getDescription().equals("null") || councillor.getDescription().equals("")) {
                holder.descriptionContainer.setVisibility(View.GONE);
            } else {
                holder.descriptionContainer.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(councillor.getDescription().trim());
            }

            if (councillor.getAddress() == null || councillor.getAddress().equals("null") || councillor.getAddress().equals("")) {
                holder.addressView.setVisibility(View.GONE);
            } else {
                holder.addressView.setText(councillor.getAddress().trim());
                holder.addressView.setVisibility(View.VISIBLE);
            }
            if (councillor.getZone() == null || councillor.getZone().equals("null") || councillor.getZone().equals("")) {
                holder.zoneView.setVisibility(View.GONE);
            } else {
                // The ward is appended after a space and trimmed with no null check, so a
                // councillor with a zone must also have a non-null ward.
                holder.zoneView.setText(councillor.getZone().trim() + " " + councillor.getWard().trim());
                holder.zoneView.setVisibility(View.VISIBLE);
            }

            if (councillor.getLandmark() == null || councillor.getLandmark().equals("null") || councillor.getLandmark().equals("")) {
                holder.landmarkView.setVisibility(View.GONE);
            } else {
                holder.landmarkView.setText(councillor.getLandmark());
                holder.landmarkView.setVisibility(View.VISIBLE);
            }

            if (councillor.getArea() == null || councillor.getArea().equals("null") || councillor.getArea().equals("")) {
                holder.areaView.setVisibility(View.GONE);
            } else {
                holder.areaView.setText(councillor.getArea().trim());
                holder.areaView.setVisibility(View.VISIBLE);
            }
            if (councillor.getEmail() == null || councillor.getEmail().equals("null") || councillor.getEmail().equals("")) {
                holder.emailView.setVisibility(View.GONE);
            } else {
                holder.emailView.setText(councillor.getEmail().trim());
                holder.emailView.setVisibility(View.VISIBLE);
            }
            if (councillor.getPhone() == null || councillor.getPhone().equals("null") || councillor.getPhone().equals("")) {
                holder.phoneView.setVisibility(View.GONE);
                holder.phoneIcon.setVisibility(View.GONE);
            } else {
                holder.phoneView.setText(councillor.getPhone().trim());
                holder.phoneView.setVisibility(View.VISIBLE);
                holder.phoneIcon.setVisibility(View.VISIBLE);
            }
            if (councillor.getDistance() == null || councillor.getDistance().equals("null") || councillor.getDistance().equals("")) {
                holder.distanceView.setVisibility(View.GONE);
                holder.directionsIcon.setVisibility(View.GONE);
            } else {
                holder.distanceView.setText(councillor.getDistance().trim() + " km");
                holder.distanceView.setVisibility(View.VISIBLE);
                holder.directionsIcon.setVisibility(View.VISIBLE);
            }
            // The call icon stays hidden in every row; calls go through the phone icon's listener
            // instead.
            holder.callIcon.setVisibility(View.GONE);

            // A thumbnail URL containing "missing_img" counts as no photo. Any pending Picasso
            // request for this recycled ImageView is cancelled so a late load cannot replace the
            // placeholder.
            if (councillor.getImage().getThumbnailUrl().contains("missing_img")) {
                Picasso.with(context).cancelRequest(holder.contentImage);
                holder.contentImage.setImageResource(R.drawable.img_user_place_holder);

            } else {
                // The photo is loaded as an imageSize square. The placeholder shows while loading
                // and also on error.
                Picasso.with(context).load(councillor.getImage().getThumbnailUrl())
                        .resize(imageSize,imageSize)
                        .error(R.drawable.img_user_place_holder).placeholder(R.drawable.img_user_place_holder).into(holder.contentImage);
            }
            // New listeners are attached on every bind so they capture the councillor now shown in
            // this recycled row, not the one it was inflated for.
            holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onPhoneClick(councillor);
                    }
                }
            });
            holder.contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same "missing_img" test as the binding code, so tapping a placeholder
                    // opens nothing.
                    if (councillor.getImage().getThumbnailUrl().contains("missing_img")) {
                        return;
                    }
                    // Opens the full image URL from getUrl, not the thumbnail, under the extra key
                    // "image_url".
                    Intent intent = new Intent(context, ShowPhotoActivity.class);
                    intent.putExtra("image_url", councillor.getImage().getUrl());
                    context.startActivity(intent);
                }
            });

            if (councillor.hasWard()) {
                holder.zoneContainer.setVisibility(View.VISIBLE);
                // A null or empty ward, or "00-Others", is shown as "Other"; for example,
                // "00-Others" displays "Other", while "12" displays "12".
                String ward = councillor.getWard() != null && !councillor.getWard().isEmpty() && !"00-Others".equals(councillor.getWard()) ? councillor.getWard() : "Other";
                holder.subCategoryValue.setText(ward);
                holder.subCategoryLabel.setText(context.getString(R.string.ward_));
            }
            else {
                holder.zoneContainer.setVisibility(View.GONE);
            }

            // Recomputed on every bind. The loading row shows only on the last child of the last
            // group, and only while canLoadMore is true.
            showLoading = groupPosition == lastPosition && canLoadMore() && isExpanded;
            holder.loadingContainer.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the group's key has no entry.
        if (childrenMap.get(groupPosition+"") != null) {
            return childrenMap.get(groupPosition + "").size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupTitle(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    public String getGroupTitle(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    public Councillor getIssue(int groupPosition, int childPosition) {
        // There is no null check, so this must only be called for groups that have an entry in
        // childrenMap.
        return childrenMap.get(groupPosition+"").get(childPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        IssueViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_issue_header, null);
            holder = new IssueViewHolder();
            holder.categoryLabel = (TypefaceTextView) convertView.findViewById(R.id.tvIssueCatLabel);
            holder.categoryValue = (TypefaceTextView) convertView.findViewById(R.id.tvIssueCat);
            holder.dateCountView = (TypefaceTextView) convertView.findViewById(R.id.tfIssueDateCount);
            holder.loadingContainer = (ViewGroup) convertView.findViewById(R.id.loadingItems);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.ivArrow);
            convertView.setTag(holder);
        }
        else {
            holder = (IssueViewHolder) convertView.getTag();
        }

        // The arrow drawable is reset on every bind because group views are reused across expanded
        // and collapsed groups.
        if (isExpanded) {
            holder.arrowIcon.setImageResource(R.drawable.arrow_expand);
        }
        else {
            holder.arrowIcon.setImageResource(R.drawable.arrow_collapse);
        }

        // The empty check guards the title lookup. Every shown group still needs an entry in
        // childrenMap, or the count below fails on null.
        if(groupTitles.size() > 0 ) {
            String title = groupTitles.get(groupPosition);
            holder.categoryLabel.setText(context.getString(R.string.zone_));
            holder.categoryLabel.setVisibility(View.VISIBLE);
            holder.categoryValue.setText(title);
            // A group with 3 children gives "(3 Post)". The next line keeps this view hidden.
            String postCount = "(" + childrenMap.get(groupPosition+"").size() + " Post)";
            holder.dateCountView.setText(postCount);
            holder.dateCountView.setVisibility(View.GONE);

        }
        return convertView;
    }



    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setListener(IssueActionListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NewApi")
    public void setData(List<String> items, HashMap<String, List<Councillor>>  postList) {

        childrenMap.clear();
        groupTitles.clear();

        childrenMap.putAll(postList);

        // Both branches copy the titles in the same order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            groupTitles.addAll(items);
        }
        else {
            for (int i=0; i<items.size(); i++) {
                groupTitles.add(items.get(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * True only when the stored total item count is below the stored record limit. For example,
     * total 20 with limit 50 gives true, and total 50 with limit 50 gives false. A limit of 0
     * always gives false.
     */
    private boolean canLoadMore() {
        AppPreferences prefs = UMApp.getInstance().getPrefs();
        int totalRecords = prefs.getTotalItemCount();
        int limit = prefs.getRecordLimit();

        if(limit == 0) {
            return false;
        }

        return totalRecords < limit;
    }

    /**
     * Shared by group and child rows. Each inflation fills only the fields its own layout has, and
     * leaves the rest null.
     */
    private static class IssueViewHolder {
        TypefaceTextView categoryLabel;
        TypefaceTextView categoryValue;
        TypefaceTextView subCategoryLabel;
        TypefaceTextView subCategoryValue;
        TypefaceTextView dateCountView;
        TextView titleView;
        TextView descriptionView;
        TextView addressView;
        TextView zoneView;
        TextView landmarkView;
        TextView emailView;
        TextView phoneView;
        TextView distanceView;
        TextView areaView;
        ImageView contentImage;
        ImageView directionsIcon;
        ImageView callIcon;
        ImageView phoneIcon;
        LinearLayout descriptionContainer;
        private LinearLayout zoneContainer;
        private ImageView arrowIcon;
        public ViewGroup loadingContainer;
    }
}
