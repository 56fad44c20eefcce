/*
 * Adapts a Comment2 list supplied by the caller to the swipe library's BaseSwipeAdapter, which
 * calls generateView to inflate a row and fillValues to bind it. generateView sets the fixed
 * parts: the comment icon, with the unread marker and loading indicator hidden. fillValues fills
 * the author, designation, text and timestamp for a position. Delete taps and the end-of-list page
 * request go out through listeners that may be null.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.obmeno.citizen.model.Comment2;
import com.obmeno.citizen.model.Officer;
import com.obmeno.sanand.R;

import java.util.List;

/**
 * Swipeable list of comments (also used for the comment notifications of an issue), in the
 * item_notification rows: author and designation, text, date and time. Swiping uncovers a
 * delete button that reports the row to the OnItemActionListener; showing the last row asks the
 * LoadMoreListener for the next page.
 */
public class CommentAdapter extends BaseSwipeAdapter {

    public interface OnItemActionListener {
        void onDeleteClick(int position);
    }

    private final Context context;
    /**
     * Held by reference, so changes the caller makes to this list show after the next refresh.
     */
    private final List<Comment2> comments;
    private OnItemActionListener listener;
    private LoadMoreListener loadMoreListener;

    public CommentAdapter(Context context, List<Comment2> comments) {
        this.context = context;
        this.comments = comments;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Tells the swipe library which view inside item_notification is the swipe layout.
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        ((ImageView) row.findViewById(R.id.imgNotificationIcon)).setImageResource(R.drawable.ic_comment_notification);
        row.findViewById(R.id.viewUnread).setVisibility(View.GONE);
        row.findViewById(R.id.loadingItems).setVisibility(View.GONE);
        return row;
    }

    @Override
    public void fillValues(final int position, View row) {
        Comment2 comment = comments.get(position);
        Officer officer = comment.getOfficer();
        String name = "";
        String designation = "";
        // A comment without an officer shows an empty name and hides the designation; with no
        // date, the date field is blank even if a time exists.
        if (officer != null) {
            // With a display first name, first and last are joined and trimmed, for example "A"
            // and "" give "A"; without one, the officer's plain name is used.
            name = officer.getDisplayFirstName() != null
                    ? (officer.getDisplayFirstName() + " " + officer.getDisplayLastName()).trim()
                    : officer.getName();
            designation = officer.getDesignation();
        }
        ((TextView) row.findViewById(R.id.tvNotificationTitle)).setText(name);
        TextView designationView = (TextView) row.findViewById(R.id.tvUsername);
        designationView.setText(designation);
        // Hidden when null or empty so the row keeps no blank line.
        designationView.setVisibility(TextUtils.isEmpty(designation) ? View.GONE : View.VISIBLE);
        ((TextView) row.findViewById(R.id.tvComment)).setText(comment.getText());
        ((TextView) row.findViewById(R.id.tvDate)).setText(comment.getDate() == null ? "" : comment.getDate() + " " + comment.getTime());
        // A new listener is set on each bind so the captured position matches the row now shown,
        // since rows are reused.
        row.findViewById(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(position);
                }
            }
        });
        // Binding the last row, for example position 19 of 20, calls onLoadMore, and it does so on
        // every bind of that row.
        if (position == comments.size() - 1 && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }
}
