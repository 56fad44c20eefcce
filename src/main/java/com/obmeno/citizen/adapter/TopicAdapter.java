/*
 * Shows menu items as plain topic names in a BaseAdapter. Rows from the shared item_topic layout
 * have their icon, padding view and progress bar hidden and a fixed typeface applied once, at
 * inflation, while each bind only sets the name text.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.MenuItem2;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;

import java.util.List;

public class TopicAdapter extends BaseAdapter {

    private List<MenuItem2> topics;
    private Context context;
    private LayoutInflater inflater;

    /**
     * The inflater is created once from the context and reused for every new row.
     */
    public TopicAdapter(Context context, List<MenuItem2> topics) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.topics = topics;
    }

    @Override
    public int getCount() {
        if(topics == null) {
            return 0;
        }
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicViewHolder holder;

        // The one-time changes happen only when inflating. This works because recycled rows were
        // all created here with the same changes, so rebinding only needs the name.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_topic, null);
            holder = TopicViewHolder.create((LinearLayout) convertView);
            convertView.findViewById(R.id.ivMenuIcon).setVisibility(View.GONE);
            holder.paddingView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.topicName.setTypeface(UMApp.getInstance().getTypeface(3));
            convertView.setTag(holder);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }
        holder.topicName.setText(topics.get(position).getName());
       return convertView;
    }

    /**
     * Replaces the list reference only; rows change after the owner calls notifyDataSetChanged().
     * A null list shows zero rows.
     */
    public void setTopics(List<MenuItem2> topics) {
        this.topics = topics;
    }

    /**
     * Caches the three subviews of item_topic that getView() changes, so they are looked up once
     * per inflated row.
     */
    private static class TopicViewHolder {
        public final TypefaceTextView topicName;
        public final View paddingView;
        public final ProgressBar progressBar;

        private TopicViewHolder(TypefaceTextView topicName, View paddingView, ProgressBar progressBar) {
            this.topicName = topicName;
            this.paddingView = paddingView;
            this.progressBar = progressBar;
        }

        public static TopicViewHolder create(LinearLayout root) {
            TypefaceTextView topicName = (TypefaceTextView) root.findViewById(R.id.tvTopicName);
            View paddingView = root.findViewById(R.id.paddingView);
            ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
            return new TopicViewHolder(topicName, paddingView, progressBar);
        }
    }
}
