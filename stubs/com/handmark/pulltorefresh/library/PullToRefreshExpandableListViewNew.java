// Stands in for com.handmark.pulltorefresh.library.PullToRefreshExpandableListViewNew of the app's
// copy of the handmark pull-to-refresh library: pull-to-refresh around an ExpandableListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListViewNew extends PullToRefreshBase<ExpandableListView> {
    public PullToRefreshExpandableListViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ExpandableListView(context);
    }

    public ExpandableListView getExpandableListview() {
        return getRefreshableView();
    }
}
