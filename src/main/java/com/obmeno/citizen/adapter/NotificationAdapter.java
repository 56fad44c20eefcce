/*
 * Fills swipeable notification rows. fillValues() re-wires click, swipe and delete handlers for
 * each position, styles read and unread items with separate typefaces, and lays out comment-type
 * and general notifications differently. Binding the last row triggers load-more, and a loading
 * footer shows there while saved preferences report fewer items loaded than the total.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.Notification2;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;

import java.util.Date;
import java.util.List;

/**
 * Swipeable notification list. Creating a row and binding it are split across the generateView() and fillValues()
 * overrides, and taps and deletes go to OnNotificationActionListener by position.
 */
public class NotificationAdapter extends com.daimajia.swipe.adapters.BaseSwipeAdapter {
    /**
     * Read directly by fillValues(), so items appended to this list appear after the owner
     * refreshes the adapter.
     */
    private List<Notification2> notifications;
    private Context context;
    private LoadMoreListener loadMoreListener;
    private Typeface unreadTypeface;
    private Typeface readTypeface;
    private OnNotificationActionListener listener;

    public interface OnNotificationActionListener {
        public void onDelete(int position);
        public void onItemClick(int position);
    }

    private int maxPosition = 0;

    private class NotificationViewHolder {
        public  ViewGroup loadingItems;
        TextView date;
        TextView title;
        TextView username;
        TextView comment;
        LinearLayout notificationLayout;
        View unreadView;
        ImageView icon;
        ImageView moreImage;
        ImageView deleteImage;
    }

    public void setOnItemActionListener(OnNotificationActionListener listener) {
        this.listener = listener;
    }

    /**
     * Both typefaces are fetched once here and shared by all rows, rather than looked up per bind.
     */
    public NotificationAdapter(Context context, List<Notification2> notifications) {
        this.notifications = notifications;
        this.context = context;
        this.unreadTypeface = UMApp.getInstance().getTypeface(4);
        this.readTypeface = UMApp.getInstance().getTypeface(1);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getCount() {
        if (notifications == null) {
            return 0;
        }
        return notifications.size();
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
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Builds a fresh row and its holder. The holder is stored as the tag so fillValues() can
     * read it back.
     */
    @Override
    public View generateView(int position, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.item_notification, null);

        NotificationViewHolder holder = new NotificationViewHolder();
        holder.title = (TextView) v.findViewById(R.id.tvNotificationTitle);
        holder.username = (TextView) v.findViewById(R.id.tvUsername);
        holder.comment = (TextView) v.findViewById(R.id.tvComment);
        holder.date = (TextView) v.findViewById(R.id.tvDate);
        holder.icon = (ImageView) v.findViewById(R.id.imgNotificationIcon);
        holder.loadingItems = (ViewGroup) v.findViewById(R.id.loadingItems);
        holder.unreadView = v.findViewById(R.id.viewUnread);
        holder.notificationLayout = (LinearLayout) v.findViewById(R.id.llNotification);
        holder.moreImage = (ImageView) v.findViewById(R.id.imgMore);
        holder.deleteImage = (ImageView) v.findViewById(R.id.imgDelete);
        v.setTag(holder);
        return v;
    }


    @Override
    public void fillValues(final int position, View v) {
        final NotificationViewHolder holder = (NotificationViewHolder) v.getTag();

        SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        // A tap while the row is swiped open only returns, so it does not also open the
        // notification.
        swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("SwipeLayout setOnClickListener");
                if (isOpen(position)) {
                    return;
                }
                Logger.log("SwipeLayout2 setOnClickListener");
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        // Hides the "more" indicator while the delete action is revealed and restores it when the
        // row closes.
        swipeLayout.addSwipeListener(new com.daimajia.swipe.SimpleSwipeListener()
            {
                @Override
                public void onClose(SwipeLayout layout)
                {
                    holder.moreImage.setVisibility(View.VISIBLE);
                }

              @Override
                public void onOpen(SwipeLayout layout)
                {
                    holder.moreImage.setVisibility(View.INVISIBLE);
                }
        });

        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(position);
                }
            }
        });

        // When position equals the last index, onLoadMore() is requested, as in the other list
        // adapters; lastIndex is also reused for the loader footer below.
        int lastIndex = notifications.size() - 1;
        if (loadMoreListener != null) {
            if (position == lastIndex) {
                loadMoreListener.onLoadMore();
            }
        }
        maxPosition = Math.max(maxPosition, position);
        Notification2 notification = notifications.get(position);

        boolean isRead = notification.isRead();
        if (isRead) {
            holder.unreadView.setVisibility(View.GONE);
            holder.title.setTypeface(readTypeface);
            holder.username.setTypeface(readTypeface);

        } else {
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.title.setTypeface(unreadTypeface);
            holder.username.setTypeface(unreadTypeface);

        }

        // Any type other than "general" and "View Fieldreport" shows sender and comment lines with
        // a one-line title. Those two types hide both lines and give the text two minimum lines.
        // setMinLines is set in both branches because the row may be recycled.
        if (!notification.getType().equals("general")&&!notification.getType().equals("View Fieldreport") )  {
            holder.icon.setImageResource(R.drawable.ic_comment_notification);
            holder.username.setVisibility(View.VISIBLE);
            holder.comment.setVisibility(View.VISIBLE);

            if(notification.getSender() != null) {
                // First and last names are capitalized and joined with no separator after an "@".
                // Both getFirstName() and getLastName() must be non-null.
                holder.username.setText(String.format("@%s%s", UMApp.capitalize(notification.getSender().getFirstName().trim()), UMApp.capitalize(notification.getSender().getLastName())));
            }else{
                holder.username.setText("UnknownUser");
            }

            holder.comment.setText(notification.getContent().getText() != null? UMApp.capitalize(notification.getContent().getText()):"");

            holder.title.setText(UMApp.capitalize(notification.getContent().getTitle()));
            holder.title.setMinLines(1);

        } else {
            holder.username.setVisibility(View.GONE);
            holder.comment.setVisibility(View.GONE);
            holder.title.setMinLines(2);
            holder.title.setText(UMApp.capitalize(notification.getContent().getText()));
            holder.icon.setImageResource(R.drawable.ic_genaral_notification);
        }

        int timeStamp = notification.getTimestamp();
        // The timestamp is converted from seconds to milliseconds with a long multiplier, which
        // avoids int overflow.
        Date date = new Date(timeStamp*1000L);

        String formattedDate = UMApp.getInstance().formatDate(date, false);

        holder.date.setText(formattedDate);

        // The footer appears only on the final row, and only while more items remain on the
        // server.
        final boolean showLoadingItems = position == lastIndex && shouldShowLoader();
        int loadingVisibility = showLoadingItems ? View.VISIBLE : View.GONE;
        holder.loadingItems.setVisibility(loadingVisibility);
    }

    /**
     * Compares counts stored in AppPreferences. For example, 20 loaded of 50 shows the loader, and
     * 50 of 50 does not. A total of 0 counts as unknown and hides it.
     */
    private boolean shouldShowLoader() {
        AppPreferences appPrefs = UMApp.getInstance().getPrefs();
        int loadedCount = appPrefs.getLoadedCount();
        int totalCount = appPrefs.getTotalItemCount();
        if(totalCount == 0) {
            return false;
        }
        return loadedCount < totalCount;
    }
}
