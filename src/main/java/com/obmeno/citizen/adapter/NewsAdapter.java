/*
 * Each bind replaces the row's click listener, so a recycled holder always opens the link of the
 * entry it now shows.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.obmeno.citizen.model.GoogleNewsEntry;

import java.util.List;

/**
 * News entries: title, publication date and text. Tapping an entry with a link opens it in the
 * browser.
 */
public class NewsAdapter extends RecyclerView.Adapter<SimpleRowHolder> {

    private final Context context;
    private final List<GoogleNewsEntry> entries;

    public NewsAdapter(Context context, List<GoogleNewsEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public SimpleRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(SimpleRowHolder holder, int position) {
        final GoogleNewsEntry entry = entries.get(position);
        // Title and description are wrapped objects whose text is shown; the publication date goes
        // in the small subtitle slot.
        holder.bind(entry.getTitle().getText(), entry.getPubDate(), entry.getDescription().getText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is checked at tap time; an entry without one ignores the tap instead of
                // sending an intent with an empty URI.
                if (!TextUtils.isEmpty(entry.getLink())) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entry.getLink())));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }
}
