/*
 * Display only: rows have no click handling, and each item fills the title and detail lines of a
 * SimpleRowHolder.
 */
package com.obmeno.citizen.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.obmeno.citizen.model.SchemesResponse;

import java.util.List;

/**
 * Welfare schemes, each with its title and description.
 */
public class SchemesAdapter extends RecyclerView.Adapter<SimpleRowHolder> {

    private final List<SchemesResponse.SchemeItem> schemes;

    public SchemesAdapter(List<SchemesResponse.SchemeItem> schemes) {
        this.schemes = schemes;
    }

    @Override
    public SimpleRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(SimpleRowHolder holder, int position) {
        // No subtitle is passed, so that line is hidden; an empty title or description hides its
        // line too.
        holder.bind(schemes.get(position).getTitle(), null, schemes.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        return schemes.size();
    }
}
