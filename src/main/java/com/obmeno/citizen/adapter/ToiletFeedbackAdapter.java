/*
 * RecyclerView adapter that shows a read-only list of toilet feedback entries, each row holding
 * the entry's creation time and its comment text. createHolder and bindHolder do the work behind
 * the framework callbacks, and rows have no click handling.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmeno.citizen.api.response.ToiletFeedbackResponse;
import com.obmeno.sanand.R;

import java.util.ArrayList;
import java.util.List;

public class ToiletFeedbackAdapter extends RecyclerView.Adapter<ToiletFeedbackAdapter.FeedbackViewHolder> {

    /**
     * Replaced by the constructor's list, which must not be null, because getItemCount calls
     * size() on it.
     */
    private List<ToiletFeedbackResponse.FeedbackData.Feedback> feedbacks = new ArrayList<>();
    private Context context;

    @Override
    public FeedbackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FeedbackViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public ToiletFeedbackAdapter(Context context, List<ToiletFeedbackResponse.FeedbackData.Feedback> feedbacks) {
        this.context = context;
        this.feedbacks = feedbacks;
    }

    public FeedbackViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context and attachToRoot false, because RecyclerView adds the
        // row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.near_by_toilet_feedback_item, parent, false);
        return new FeedbackViewHolder(view);
    }

    public void bindHolder(FeedbackViewHolder holder, int position) {
        // Both texts are set on every bind so a recycled row never shows the previous entry's
        // values.
        holder.createdAtView.setText(feedbacks.get(position).getCreatedAt());
        holder.commentView.setText(feedbacks.get(position).getComment());
    }

    @Override
    public int getItemCount() {
        return feedbacks.size();
    }

    public class FeedbackViewHolder extends RecyclerView.ViewHolder {
        TextView commentView;
        TextView createdAtView;
        public FeedbackViewHolder(View itemView) {
            super(itemView);
            commentView = (TextView) itemView.findViewById(R.id.commentValue);
            createdAtView = (TextView) itemView.findViewById(R.id.cratedAtValue);
        }
    }
}
