/*
 * Adapters call bind on every binding, and it sets all three lines each time because one holder is
 * reused for different items.
 */
package com.obmeno.citizen.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmeno.sanand.R;

/**
 * A plain list row (item_simple_row) of a title, a small subtitle and a detail line. Empty parts
 * are hidden.
 */
class SimpleRowHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView detailView;

    SimpleRowHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout parameters.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_row, parent, false));
        titleView = (TextView) itemView.findViewById(R.id.tvRowTitle);
        subtitleView = (TextView) itemView.findViewById(R.id.tvRowSubtitle);
        detailView = (TextView) itemView.findViewById(R.id.tvRowDetail);
    }

    void bind(String title, String subtitle, String detail) {
        show(titleView, title);
        show(subtitleView, subtitle);
        show(detailView, detail);
    }

    private static void show(TextView view, String text) {
        // The text is set even when hidden, and visibility is set both ways, so nothing from the
        // holder's previous item remains.
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
