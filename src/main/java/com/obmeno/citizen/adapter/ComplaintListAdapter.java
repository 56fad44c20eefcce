/*
 * Binds complaint search results into list rows. getView() reuses row views through a tagged view
 * holder, fills text, vote state, status-dependent layouts and Picasso images, and asks the
 * load-more listener for more data when the last row is bound. Taps on a row's buttons and body
 * are sent to the Context, which must implement OnRowActionListener, as an action string together
 * with the complaint.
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
import com.obmeno.citizen.api.response.NewSearchResponse;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ComplaintListAdapter extends BaseAdapter {

    /**
     * These strings are the action keys passed to OnRowActionListener.onRowAction(); the receiver
     * tells the taps apart by comparing against the same values.
     */
    private String shareAction = "share";
    private String commentAction = "comment";
    private String voteAction = "vote";
    private String detailAction = "detail";
    private String feedbackAction = "feedback";

    /**
     * The constructor replaces this list with the caller's, so the adapter shows whatever that
     * list holds; getCount() treats null as zero rows.
     */
    private List<NewSearchResponse.Complaint> complaints = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private int maxPosition = 0;
    private LoadMoreListener loadMoreListener;
    private int filterMode = 1;

    private int sortMode = 0;

    /**
     * Implemented by the Context given to the constructor, not registered separately; each click
     * handler casts the context to this type.
     */
    public interface OnRowActionListener {
        public void onRowAction(String action,NewSearchResponse.Complaint complaint);
    }

    public ComplaintListAdapter(Context context,List<NewSearchResponse.Complaint> complaints) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.complaints = complaints;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getCount() {
        if (complaints == null) {
            return 0;
        }
        return complaints.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Recycles convertView when Android passes one, so every field set below must be set on every
     * call, or a row would show values left over from an earlier complaint.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Binding the last index is the pagination trigger. With 20 complaints, binding position
        // 19 calls onLoadMore(), and it can call again each time that row is rebound.
        int lastIndex = complaints.size() - 1;
        if (loadMoreListener != null) {
            if (position == lastIndex) {
                loadMoreListener.onLoadMore();
            }
        }
        maxPosition = Math.max(maxPosition, position);
        ComplaintViewHolder holder = null;
        // Inflated rows keep their holder in the view tag, so recycled rows skip the findViewById
        // lookups.
        if(convertView == null){
            convertView = this.inflater.inflate(R.layout.item_complaintlist, null);
            holder = ComplaintViewHolder.create((LinearLayout) convertView);
            convertView.setTag(holder);
        } else {
            holder = (ComplaintViewHolder) convertView.getTag();
        }
        final NewSearchResponse.Complaint complaint = complaints.get(position);
        holder.comments.setText(complaint.getCommentCount()+" Comments");
        holder.votes.setText((complaint.getVoteCount())+" Votes");
        holder.issueTitle.setText(complaint.getTitle());
        holder.landmark.setText((complaint.getLandmark()));
        holder.complainerName.setText(complaint.getUser()!=null? complaint.getUser().getName():"");
        holder.issueAddress.setText(complaint.getAddress());
        // The timestamp is in seconds. It is multiplied by 1000L, a long, so the millisecond value
        // does not overflow int; 1,600,000,000 seconds would exceed the int range as milliseconds.
        int timeStamp = complaint.getTimestamp();
        String complaintTime = UMApp.getInstance().formatDate(new Date(timeStamp*1000L),true);
        // formatDate(..., true) must return text with at least one line break, because index 1 is
        // read. Only the first two lines are kept, joined by a space.
        String concatString[]= complaintTime.split("\n");
        complaintTime = concatString[0] +" "+concatString[1];
        holder.complaintTime.setText(complaintTime);
        holder.issueStatus.setText(complaint.getStatus());
        String userAvatarUrl = "";
        // Only the user's presence is checked here, so getAvatar() must be non-null whenever a
        // user is set.
        if (complaint.getUser() != null) {
            userAvatarUrl = complaint.getUser().getAvatar().getUrl();
        }
        if(complaint.isVoted()){
            holder.voteUpButton.setText("Voted up");
            holder.voteUpButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_votedup,0,0,0);
        }else{
            holder.voteUpButton.setText("Vote up");
            holder.voteUpButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_voteup,0,0,0);
        }
        // For an empty URL, any pending Picasso load on this ImageView is cancelled first.
        // Otherwise a load started for an earlier row could finish later and replace the
        // placeholder.
        if (!userAvatarUrl.isEmpty()) {
            holder.userAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            com.squareup.picasso.Picasso.with(context)
                    .load(userAvatarUrl)
                    .error(R.drawable.bg_emoji_circle)
                    .placeholder(R.drawable.bg_emoji_circle)
                    .into(holder.userAvatar);
        } else {
            com.squareup.picasso.Picasso.with(context).cancelRequest(holder.userAvatar);
            holder.userAvatar.setImageResource(R.drawable.img_user_place_holder);
        }
        // getPhoto() is dereferenced without a check, so every complaint must carry a photo object
        // with a non-null URL.
        final String photoUrl = complaint.getPhoto().getUrl();

        // Status codes 1505 and 1502 show the issueResolvedLayout, whose click sends the feedback
        // action, in place of the vote/comment bar. Every other code shows the bar. Both branches
        // set both visibilities because the row may be recycled.
        if(complaint.getStatusCode()==1505||complaint.getStatusCode()==1502){
            holder.issueResolvedLayout.setVisibility(View.VISIBLE);
            holder.giveVoteCommentLayout.setVisibility(View.GONE);
        }else{
            holder.issueResolvedLayout.setVisibility(View.GONE);
            holder.giveVoteCommentLayout.setVisibility(View.VISIBLE);
        }

        // Each known feedback value sets exactly one of the three counters to "1" and the others
        // to "0". For example, "Neutral" shows 0/0/1. getFeedback() must be non-null.
        if(complaint.getFeedback().equals("")){
            holder.satisfiedCount.setText("0");
            holder.dissatisfiedCount.setText("0");
            holder.neutralCount.setText("0");
        } else if(complaint.getFeedback().equals("Dissatisfied")){
            holder.satisfiedCount.setText("0");
            holder.dissatisfiedCount.setText("1");
            holder.neutralCount.setText("0");

        } else if(complaint.getFeedback().equals("Satisfied")){
            holder.satisfiedCount.setText("1");
            holder.dissatisfiedCount.setText("0");
            holder.neutralCount.setText("0");

        } else if(complaint.getFeedback().equals("Neutral")){
            holder.satisfiedCount.setText("0");
            holder.dissatisfiedCount.setText("0");
            holder.neutralCount.setText("1");
        }
        // A URL containing "missing_img" gets the local placeholder, and any in-flight load on
        // this view is cancelled, the same as with the avatar.
        if(photoUrl.contains("missing_img")){
            com.squareup.picasso.Picasso.with(context).cancelRequest(holder.issuePhoto);
            holder.issuePhoto.setImageResource(R.drawable.img_place_holder);
        } else {
            holder.issuePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
            com.squareup.picasso.Picasso.with(context)
                    .load(photoUrl)
                    .error(R.drawable.img_place_holder)
                    .placeholder(R.drawable.img_place_holder)
                    .into(holder.issuePhoto);
        }
        // Listeners are reassigned on every bind so they capture this position's complaint, not
        // the one the recycled row last showed.
        holder.voteUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnRowActionListener)context).onRowAction(voteAction,complaint);
            }
        });

        holder.commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnRowActionListener)context).onRowAction(commentAction,complaint);
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnRowActionListener)context).onRowAction(shareAction,complaint);
            }
        });

        holder.complainMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnRowActionListener)context).onRowAction(detailAction,complaint);
            }
        });

        holder.issueResolvedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnRowActionListener)context).onRowAction(feedbackAction,complaint);
            }
        });

        return convertView;
    }

    public void setFilterMode(int mode) {
        this.filterMode = mode;
    }

    public void setSortMode(int mode) {
        this.sortMode = mode;
    }

    /**
     * Holds the row's subviews after a single lookup. The fields are final and are set only
     * through create().
     */
    private static class ComplaintViewHolder {
        public final ImageView issuePhoto;
        public final ImageView userAvatar;
        public final TypefaceTextView issueTitle;
        public final TypefaceTextView issueStatus;
        public final TypefaceTextView votes;
        public final TypefaceTextView landmark;
        public final TypefaceTextView complainerName;
        public final TypefaceTextView complaintTime;
        public final TypefaceTextView voteUpButton;
        public final TypefaceTextView commentsButton;
        public final TypefaceTextView shareButton;
        public final LinearLayout complainMainLayout;
        public final TypefaceTextView comments;
        public final LinearLayout issueResolvedLayout;
        public final LinearLayout giveVoteCommentLayout;
        public final TypefaceTextView issueAddress;
        public final TypefaceTextView satisfiedCount;
        public final TypefaceTextView neutralCount;
        public final TypefaceTextView dissatisfiedCount;


        private ComplaintViewHolder(ImageView issuePhoto, ImageView userAvatar, TypefaceTextView issueTitle, TypefaceTextView issueStatus, TypefaceTextView votes, TypefaceTextView landmark,
                                    TypefaceTextView complainerName,TypefaceTextView complaintTime,TypefaceTextView voteUpButton ,TypefaceTextView commentsButton ,TypefaceTextView shareButton ,LinearLayout complainMainLayout,
                                    TypefaceTextView comments,LinearLayout issueResolvedLayout,LinearLayout giveVoteCommentLayout,TypefaceTextView issueAddress,TypefaceTextView satisfiedCount,TypefaceTextView neutralCount,TypefaceTextView dissatisfiedCount) {
            this.issuePhoto = issuePhoto;
            this.userAvatar = userAvatar;
            this.issueTitle = issueTitle;
            this.issueStatus = issueStatus;
            this.votes = votes;
            this.landmark = landmark;
            this.complainerName = complainerName;
            this.complaintTime = complaintTime;
            this.voteUpButton = voteUpButton;
            this.commentsButton = commentsButton;
            this.shareButton = shareButton;
            this.complainMainLayout = complainMainLayout;
            this.comments = comments;
            this.issueResolvedLayout = issueResolvedLayout;
            this.giveVoteCommentLayout = giveVoteCommentLayout;
            this.issueAddress = issueAddress;
            this.satisfiedCount = satisfiedCount;
            this.neutralCount = neutralCount;
            this.dissatisfiedCount = dissatisfiedCount;
        }

        /**
         * The local names voteCount and tvEvent hold the tvIssueTitle and tvIssueStatus views.
         * Constructor argument order places them in issueTitle and issueStatus, so any reordering
         * of arguments must keep positions aligned with the constructor.
         */
        public static ComplaintViewHolder create(LinearLayout root) {
            ImageView userAvatar = (ImageView) root.findViewById(R.id.ivUserAvtar);
            TypefaceTextView voteCount = (TypefaceTextView) root.findViewById(R.id.tvIssueTitle);
            TypefaceTextView tvEvent = (TypefaceTextView) root.findViewById(R.id.tvIssueStatus);
            TypefaceTextView votes = (TypefaceTextView) root.findViewById(R.id.tvVotes);
            TypefaceTextView commentsCount = (TypefaceTextView) root.findViewById(R.id.tvComments);
            TypefaceTextView landmark = (TypefaceTextView) root.findViewById(R.id.tvLandmark);
            TypefaceTextView complainerName = (TypefaceTextView) root.findViewById(R.id.tvComplainerName);
            TypefaceTextView complaintTime = (TypefaceTextView) root.findViewById(R.id.tvComplaintime);
            TypefaceTextView voteUpButton = (TypefaceTextView) root.findViewById(R.id.btnVoteUp);
            TypefaceTextView commentsButton = (TypefaceTextView) root.findViewById(R.id.btnComments);
            TypefaceTextView shareButton = (TypefaceTextView) root.findViewById(R.id.btnShare);
            LinearLayout complainMainLayout = (LinearLayout) root.findViewById(R.id.llComplainmain);
            ImageView issuePhoto = (ImageView) root.findViewById(R.id.ivIssuePhoto);
            LinearLayout issueResolvedLayout = (LinearLayout) root.findViewById(R.id.llIssueResolved);
            LinearLayout giveVoteCommentLayout = (LinearLayout) root.findViewById(R.id.llGiveVoteComment);
            TypefaceTextView issueAddress = (TypefaceTextView) root.findViewById(R.id.tvIssueAddress);
            TypefaceTextView satisfiedCount = (TypefaceTextView) root.findViewById(R.id.tvSatisfiedcount);
            TypefaceTextView neutralCount = (TypefaceTextView) root.findViewById(R.id.tvNeutralCount);
            TypefaceTextView dissatisfiedCount = (TypefaceTextView) root.findViewById(R.id.tvDissatisfiedcount);

            return new ComplaintViewHolder(issuePhoto,userAvatar,voteCount,tvEvent,votes,landmark,complainerName,complaintTime,
                    voteUpButton,commentsButton,shareButton,complainMainLayout,commentsCount,issueResolvedLayout,giveVoteCommentLayout,issueAddress,satisfiedCount,neutralCount,dissatisfiedCount);
        }
    }
}
