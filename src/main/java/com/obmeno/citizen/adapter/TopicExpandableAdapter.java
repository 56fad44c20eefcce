/*
 * Shows topic groups and their sub-topics in an ExpandableListView, with both row kinds built from
 * the item_topic layout and one holder class. Group rows differ by typeface, and the padding view
 * shows only in child rows. topics is the caller's list being displayed, while allTopics is a copy
 * taken at construction that filter uses to rebuild topics from a name search. Icons come from a
 * bundled drawable when UMApp maps the URL to one; otherwise Picasso loads them and the progress
 * bar is handed to ImageLoadCallback.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.callback.ImageLoadCallback;
import com.obmeno.citizen.model.TopicGroup;
import com.obmeno.citizen.model.TopicItem;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TopicExpandableAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private Context context;
    private List<TopicGroup> topics;
    private List<TopicGroup> allTopics;
    private int imageSize = 0;

    public TopicExpandableAdapter(Context context, List<TopicGroup> topics) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.topics = topics;

        // A separate copy, so clearing topics in filter does not lose the full set. Groups added
        // to the caller's list after construction are not in it.
        allTopics = new ArrayList<>();
        if (allTopics != null) {
            allTopics.addAll(topics);
        }
        // 50dp in pixels, used as the square size for Picasso loads.
        imageSize = UMApp.getInstance().dpToPx(50.0F);

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getPost(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, so they shift after filtering; hasStableIds returns false
        // accordingly.
        return childPosition;
    }

    public TopicItem getPost(int groupPosition, int childPosition) {
        TopicGroup group =topics.get(groupPosition);
        return group.getSubTopics().get(childPosition);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        TopicViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_topic, null);
            holder = TopicViewHolder.from((LinearLayout)convertView);
            // This is the same view the holder keeps as image, so hiding it only sets a default;
            // binding shows it again when the icon URL qualifies.
            convertView.findViewById(R.id.ivMenuIcon).setVisibility(View.GONE);
            // The padding view is shown only in child rows; group rows hide it.
            holder.paddingView.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        }
        else {
            holder = (TopicViewHolder)convertView.getTag();
        }

        final TopicItem item = getPost(groupPosition, childPosition);

        holder.title.setText(item.getName());

        if(item.getIconUrl() != null && item.getIconUrl().startsWith("http") && !item.getIconUrl().contains("missing") ) {
            holder.image.setVisibility(View.VISIBLE);
            // getIconResId returns -1 when no bundled drawable matches. A bundled drawable is set
            // directly, after cancelling any pending Picasso load for this recycled view so it
            // cannot overwrite the drawable.
            int drawableId = UMApp.getInstance().getIconResId(item.getIconUrl());
            if (drawableId != -1) {
                Picasso.with(context).cancelRequest(holder.image);
                holder.image.setImageResource(drawableId);
                Logger.debug("Url "+item.getIconUrl());
                holder.progressBar.setVisibility(View.GONE);
            }
            else {
                // No bundled match, so the icon is fetched and resized to an imageSize square.
                Picasso.with(context).load(item.getIconUrl())
                        .resize(imageSize,imageSize)
                        .into(holder.image, new ImageLoadCallback(holder.progressBar));
            }
        }
        else {
            holder.image.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return topics.get(groupPosition).getSubTopics().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getTopic(groupPosition);
    }


    public TopicGroup getTopic(int groupPosition) {
        return topics.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return topics.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        TopicViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_topic, null);
            holder = TopicViewHolder.from((LinearLayout)convertView);
            convertView.findViewById(R.id.ivMenuIcon).setVisibility(View.GONE);
            // The group typeface is set once, at inflation.
            holder.title.setTypeface(UMApp.getInstance().getTypeface(3));
            holder.paddingView.setVisibility(View.GONE);
            // Hidden at inflation; the binding branches below still set it on every bind.
            holder.progressBar.setVisibility(View.GONE);
            convertView.setTag(holder);
        }
        else {
            holder = (TopicViewHolder)convertView.getTag();
        }

        final TopicGroup item = getTopic(groupPosition);
        holder.title.setText(item.getName());

        if(item.getIconUrl() != null && item.getIconUrl().startsWith("http") && !item.getIconUrl().contains("missing") ) {
            holder.image.setVisibility(View.VISIBLE);
            int drawableId = UMApp.getInstance().getIconResId(item.getIconUrl());
            if (drawableId != -1) {
                Picasso.with(context).cancelRequest(holder.image);
                holder.image.setImageResource(drawableId);
                Logger.debug("Url "+item.getIconUrl());
                holder.progressBar.setVisibility(View.GONE);
            }
            else {
                Picasso.with(context).load(item.getIconUrl())
                        .resize(imageSize,imageSize)
                        .into(holder.image, new ImageLoadCallback(holder.progressBar));

            }
        }
        else {
            holder.image.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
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

    /**
     * Matches group names only, case-insensitively, as substrings; sub-topic names are not
     * searched. For example, "wat" keeps "Water Supply". Empty text restores every group from
     * allTopics. text must not be null.
     */
    public void filter(final String text) {

        String lowerText = text.toLowerCase();
        topics.clear();
        if (lowerText.isEmpty()) {
            topics.addAll(allTopics);
        }
        else {
            for (TopicGroup it : allTopics) {

                if (it.getName().toLowerCase().contains(lowerText)) {
                    topics.add(it);
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Built only through from, with fields fixed at construction.
     */
    private static class TopicViewHolder {

        public final TypefaceTextView title;
        public final View paddingView;
        public final ProgressBar progressBar;
        public final ImageView image;

        private TopicViewHolder(TypefaceTextView title, View paddingView,
                                ProgressBar progressBar, ImageView image) {

            this.title = title;
            this.paddingView = paddingView;
            this.progressBar = progressBar;
            this.image = image;
        }

        public static TopicViewHolder from(LinearLayout itemView) {

            TypefaceTextView title = (TypefaceTextView) itemView.findViewById(R.id.tvTopicName);
            View paddingView = itemView.findViewById(R.id.paddingView);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            ImageView image = (ImageView) itemView.findViewById(R.id.ivMenuIcon);
            return new TopicViewHolder(title, paddingView, progressBar, image);
        }
    }
}
