// Stands in for com.handmark.pulltorefresh.library.PullToRefreshBase of the app's copy of the
// handmark pull-to-refresh library (no registry serves it). A vertical layout: a header showing the
// refreshing label and the last-updated label while refreshing, above the refreshable view.
// setRefreshing() shows the header and then calls the OnRefreshListener, as the library does.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A pull gesture never starts a refresh here; only setRefreshing() does, whereas the library
 * starts one when the list is pulled down past the header.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private final TextView header;
    private final T refreshableView;
    private OnRefreshListener<T> onRefreshListener;
    private String refreshingLabel = "Loading...";
    private String lastUpdatedLabel;
    private boolean refreshing;

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setRefreshingLabel(String label) {
        refreshingLabel = label;
        showLabels();
    }

    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedLabel = label == null ? null : label.toString();
        showLabels();
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void setRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        showLabels();
        header.setVisibility(VISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                if (refreshing && onRefreshListener != null) {
                    onRefreshListener.onRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    public final void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    private void showLabels() {
        header.setText(lastUpdatedLabel == null ? refreshingLabel : refreshingLabel + "\n" + lastUpdatedLabel);
    }
}
