/*
 * Fills a paged list of complaint rows from a list of Issue2 objects. getView binds each issue
 * into a recycled row through IssueViewHolder, calls the load-more listener when the last row is
 * bound, and shows a loading footer on that row while currentPage is below pageCount, both of
 * which the caller sets after each page arrives. A row photo comes from Picasso for a remote URL,
 * or from an app-private jpg named by the issue id. Tapping the notifications or comments strip
 * opens the matching activity for that issue.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.activity.CommentListActivity;
import com.obmeno.citizen.activity.NotificationListActivity;
import com.obmeno.citizen.model.Issue2;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IssueAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private LoadMoreListener loadMoreListener;
    private Context context;
    /**
     * Replaced by the constructor with the caller's own list, so rows the caller appends show up
     * after notifyDataSetChanged without handing the list over again.
     */
    private List<Issue2> issues = new ArrayList<>();
    /**
     * currentPage starts at 1 and pageCount at 0; hasMorePages reads a pageCount of 0 as "no
     * paging known" and returns false.
     */
    private int currentPage = 1;
    private int pageCount = 0;


    public IssueAdapter(Context context, List<Issue2> issues) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.issues = issues;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the framework never calls getView, which reads the
        // list without a null check.
        return issues == null ? 0 : issues.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private int initialCount = 0;
    private int maxPosition = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IssueViewHolder holder;

        // Taken from the current size on every call, so with 20 issues lastPosition is 19, and it
        // moves to 39 once a second page of 20 is appended.
        final int itemCount = issues.size();
        int lastPosition = itemCount - 1;
        // Reaching the last row asks for the next page
        if (loadMoreListener != null && position == lastPosition) {
            // Runs every time the last row is bound, including when it scrolls back into view, so
            // the listener itself has to ignore repeat calls while a page is loading.
            loadMoreListener.onLoadMore();
        }
        maxPosition = Math.max(maxPosition, position);


        if (convertView == null) {
            // Ward text is hidden once, when the row is first inflated; nothing makes it visible
            // again, so the ward name only reaches the screen through the zone line.
            convertView = inflater.inflate(R.layout.item_issue, null);
            holder = IssueViewHolder.bind((LinearLayout) convertView);
            holder.wardView.setVisibility(View.GONE);
            convertView.setTag(holder);

        } else {
            // A reused row carries its holder in the tag, so the findViewById calls run once for
            // each inflated row.
            holder = (IssueViewHolder) convertView.getTag();


        }

        final Issue2 issue = issues.get(position);
        // Text is the localized complaint_number label, a space, then the issue number.
        holder.ticketNumberView.setText(context.getString(R.string.complaint_number) + " " + issue.getIssueNumber());
        holder.descriptionView.setText(issue.getDescription());
        holder.titleView.setText(issue.getSubcategoryName());
        holder.wardView.setText(issue.getWardName());
        // Zone and ward are combined, e.g. zone "North" and ward "5" give "North (5)".
        holder.zoneView.setText(issue.getZoneName() + " (" + issue.getWardName() + ")");
        holder.statusView.setText(issue.getStatusName());
        // getImage() and its list URL must both be non-null, because the URL is tested with
        // contains just below.
        String imageURL = issue.getImage().getListImageUrl();
        holder.dateView.setText(issue.getDate());
        holder.timeView.setText(issue.getTime());
        // Issues without an uploaded photo show the locally saved copy, if any
        if (imageURL.contains("missing_img")) {
            // App-private path keyed by issue id, e.g. id 42 gives <filesDir>/42.jpg.
            String filePathString = context.getFilesDir() + "/" + issue.getId() + ".jpg";
            Logger.log("imagepath " + filePathString);
            // Cancels any Picasso load still pending on this recycled ImageView, so a late
            // download for the previous issue cannot overwrite the local image.
            com.squareup.picasso.Picasso.with(context).cancelRequest(holder.photoView);
            File f = new File(filePathString);
            if (f.exists())
                holder.photoView.setImageURI(Uri.fromFile(f));
            else
                holder.photoView.setImageResource(R.drawable.img_place_holder);
            // The scale type is set on both branches because a recycled row keeps whichever one
            // the previous issue used.
            holder.photoView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            holder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            com.squareup.picasso.Picasso.with(context).load(imageURL).error(R.drawable.img_place_holder)
                    .placeholder(R.drawable.img_place_holder)
                    .into(holder.photoView);
        }
        // Both listeners are attached again on each bind and capture the final issue, so a
        // recycled row opens the issue it now shows.
        holder.notificationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NotificationListActivity.class);
                intent.putExtra("issue_id", issue.getId());
                context.startActivity(intent);
            }
        });

        holder.commentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(context, CommentListActivity.class);
                intent.putExtra("issue_id", issue.getId());
                intent.putExtra("issue_status", issue.getStatusCode());
                // viewerId carries the id of the issue's author, not the id of the signed-in user.
                intent.putExtra("viewerId", issue.getUser().getId());
                // Opens the keyboard at once only when the issue has no comments yet and its
                // author is the user id stored in prefs.
                if (issue.getCommentsCount() == 0 && issue.getUser().getId().equals(UMApp.getInstance().getPrefs().getUserId())) {
                    intent.putExtra("open_keyboard", true);
                }
                context.startActivity(intent);
            }
        });

        // A count of 3 shows " (3)"; zero clears the text so a recycled row does not keep the
        // previous issue's count.
        if (issue.getCommentsCount() != 0)
            holder.commentsCountView.setText(" (" + issue.getCommentsCount() + ")");
        else
            holder.commentsCountView.setText("");

        if (issue.getNotificationsCount() != 0)
            holder.notificationsCountView.setText(" (" + issue.getNotificationsCount() + ")");
        else
            holder.notificationsCountView.setText("");

        // For example, with currentPage 2 and pageCount 5 the last row shows the footer; with
        // pageCount 0 or currentPage 5 it stays hidden.
        boolean isLoadingVisible = (position == lastPosition) && hasMorePages();

        holder.loadingLayout.setVisibility(isLoadingVisible ? View.VISIBLE : View.GONE);
        // Forced visible on every bind, so any view that hid this strip on a recycled row is
        // undone.
        holder.notificationCommentLayout.setVisibility(View.VISIBLE);

        return convertView;
    }

    /**
     * True only when a page count is known and the current page is below it, e.g. 3 of 4 gives
     * true and 4 of 4 gives false.
     */
    private boolean hasMorePages() {
        Logger.log("lastPage " + currentPage + " pageCount " + pageCount);
        return pageCount != 0 && currentPage < pageCount;
    }

    /**
     * The footer uses this value only on the next getView call, so the list has to be redrawn
     * after the page changes.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Caches the row's child views so that binding a recycled row skips the lookups.
     */
    private static class IssueViewHolder {
        public final ImageView photoView;
        public final TypefaceTextView ticketNumberView;
        public final TypefaceTextView dateView;
        public final TypefaceTextView timeView;
        public final ImageView avatarView;
        public final TypefaceTextView titleView;
        public final TypefaceTextView wardView;
        public final TypefaceTextView zoneView;
        public final TypefaceTextView statusView;
        public final TypefaceTextView descriptionView;
        public final LinearLayout notificationsLayout;
        public final LinearLayout commentsLayout;
        public final LinearLayout loadingLayout;
        public final LinearLayout notificationCommentLayout;
        public final TypefaceTextView notificationsCountView;
        public TypefaceTextView commentsCountView;

        /**
         * Parameter order puts comments before notifications, unlike the field order, and bind
         * passes them in this order; swapping the two arguments would quietly cross the two click
         * targets.
         */
        private IssueViewHolder(ImageView photoView, TypefaceTextView ticketNumberView, TypefaceTextView dateView, TypefaceTextView timeView, ImageView avatarView, TypefaceTextView titleView, TypefaceTextView wardView, TypefaceTextView zoneView, TypefaceTextView statusView, TypefaceTextView descriptionView, LinearLayout commentsLayout, LinearLayout notificationsLayout, TypefaceTextView commentsCountView, TypefaceTextView notificationsCountView, LinearLayout loadingLayout, LinearLayout notificationCommentLayout) {
            this.photoView = photoView;
            this.ticketNumberView = ticketNumberView;
            this.dateView = dateView;
            this.timeView = timeView;
            this.avatarView = avatarView;
            this.titleView = titleView;
            this.wardView = wardView;
            this.zoneView = zoneView;
            this.statusView = statusView;
            this.descriptionView = descriptionView;
            this.commentsLayout = commentsLayout;
            this.notificationsLayout = notificationsLayout;
            this.commentsCountView = commentsCountView;
            this.notificationsCountView = notificationsCountView;
            this.notificationCommentLayout = notificationCommentLayout;
            this.loadingLayout = loadingLayout;
        }

        /**
         * Every id must exist in item_issue with the cast widget type; an id that is absent leaves
         * its field null, and the first setText or setOnClickListener on it throws.
         */
        public static IssueViewHolder bind(LinearLayout view) {
            TypefaceTextView ticketNumberView = (TypefaceTextView) view.findViewById(R.id.tvTicketNumber);
            TypefaceTextView dateView = (TypefaceTextView) view.findViewById(R.id.tvDate);
            TypefaceTextView timeView = (TypefaceTextView) view.findViewById(R.id.tvTime);
            ImageView avatarView = (ImageView) view.findViewById(R.id.ivUserAvtar);
            TypefaceTextView titleView = (TypefaceTextView) view.findViewById(R.id.tvIssueTitle);
            TypefaceTextView wardView = (TypefaceTextView) view.findViewById(R.id.tvIssueWard);
            TypefaceTextView zoneView = (TypefaceTextView) view.findViewById(R.id.tvIssueZone);
            TypefaceTextView statusView = (TypefaceTextView) view.findViewById(R.id.tvIssueStatus);
            TypefaceTextView descriptionView = (TypefaceTextView) view.findViewById(R.id.tvIssueDescription);
            LinearLayout commentsLayout = (LinearLayout) view.findViewById(R.id.llComments);
            LinearLayout notificationsLayout = (LinearLayout) view.findViewById(R.id.llNotifications);
            ImageView photoView = (ImageView) view.findViewById(R.id.ivIssuePhoto);
            TypefaceTextView commentsCountView = (TypefaceTextView) view.findViewById(R.id.tvCommentsCount);
            TypefaceTextView notificationsCountView = (TypefaceTextView) view.findViewById(R.id.tvNotificationsCount);
            LinearLayout loadingLayout = (LinearLayout) view.findViewById(R.id.loadingItems);
            LinearLayout notificationCommentLayout = (LinearLayout) view.findViewById(R.id.llNotificatonComment);


            return new IssueViewHolder(photoView, ticketNumberView, dateView, timeView, avatarView,
                    titleView, wardView, zoneView, statusView, descriptionView, commentsLayout, notificationsLayout, commentsCountView, notificationsCountView, loadingLayout, notificationCommentLayout);
        }

    }
}
