/*
 * Lists feedback entries, each row showing the user's name and avatar, a complaint count and the
 * formatted creation time. Binding the last row calls listener.onLoadMore, which lets the caller
 * page in more entries. The votes list is held as given, so entries the caller appends appear once
 * it notifies the adapter.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.response.VoteListResponse;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VotesAdapter extends BaseAdapter {
    private Context context;
    private List<VoteListResponse.FeedbackItem> votes = new ArrayList<VoteListResponse.FeedbackItem>();
    private LoadMoreListener listener;
    private int maxPosition = 0;
    private int mode = 1;
    private int highlight = 0;
    private LayoutInflater inflater;

    public VotesAdapter(Context context,  List<VoteListResponse.FeedbackItem> votes) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.votes = votes;
    }

    public void setListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if(this.votes == null) return 0;
        return this.votes.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int len = this.votes.size();
        int lastPosition = len -1;

        // Fires every time the last row is bound, including when scrolling back to it, so
        // onLoadMore must tolerate repeated calls. With an empty list the last position is -1, so
        // it never fires.
        if (listener != null && position == lastPosition) {
            listener.onLoadMore();
        }

        maxPosition = Math.max(maxPosition, position);
        VoteViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_votes, null);
            viewHolder = VoteViewHolder.from((LinearLayout)convertView);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (VoteViewHolder)convertView.getTag();
        }

        VoteListResponse.FeedbackItem feedback = this.votes.get(position);


        int unixtime = feedback.getCreatedAt();
        // The created time is in seconds and is widened to long before scaling; 1600000000 seconds
        // becomes 1600000000000 ms, which an int could not hold.
        Date feedbackDate = new Date((long)unixtime*1000);

        String formatedDate = UMApp.getInstance().formatDate(feedbackDate, true);

        // The formatted string must contain at least one newline, because the first two parts are
        // joined with a space.
        String[] dateStrings = formatedDate.split("\n");
        viewHolder.statusView.setText(dateStrings[0]+" "+dateStrings[1]);

        // A count of 3 shows "3 Complaints".
        viewHolder.feedbackView.setText(feedback.getComplaintCount() +" Complaints");
        viewHolder.nameView.setText(feedback.getUser().getName());

        String profileImage = feedback.getUser().getAvatar().getUrl();
        // An empty avatar URL cancels any pending load on this recycled view and shows the user
        // placeholder. Otherwise Picasso shows a circle placeholder while loading and a different
        // image on error.
        if (profileImage.isEmpty()) {
            Picasso.with(context).cancelRequest(viewHolder.avatar);
            viewHolder.avatar.setImageResource(R.drawable.img_user_place_holder);
        }

        else {
            // The scale type is set only in this branch, so a recycled row keeps CENTER_CROP when
            // it later shows the placeholder.
            viewHolder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.with(context).load(profileImage)
                    .error(R.drawable.img_place_holder)
                    .placeholder(R.drawable.bg_emoji_circle)
                    .into(viewHolder.avatar);
        }

        return convertView;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    /**
     * Built through from, which looks up the four views once per inflated row.
     */
    private static class VoteViewHolder {

        public final ImageView avatar;
        public final TypefaceTextView nameView;
        public final TypefaceTextView feedbackView;
        public final TypefaceTextView statusView;

        private VoteViewHolder(ImageView avatar, TypefaceTextView nameView, TypefaceTextView feedbackView, TypefaceTextView statusView) {

            this.avatar = avatar;
            this.nameView = nameView;
            this.feedbackView = feedbackView;
            this.statusView = statusView;
        }

        public static VoteViewHolder from(LinearLayout itemView) {

            ImageView avatar = (ImageView) itemView.findViewById(R.id.ivCommentUserAvtar);
            TypefaceTextView nameView = (TypefaceTextView) itemView.findViewById(R.id.tvCommentComplainerName);
            TypefaceTextView feedbackView = (TypefaceTextView) itemView.findViewById(R.id.tvCommentComplainfeedback);
            TypefaceTextView statusView  = (TypefaceTextView) itemView.findViewById(R.id.tvCommentIssueStatus);
            return new VoteViewHolder(avatar, nameView, feedbackView, statusView);
        }
    }
}
