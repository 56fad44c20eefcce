/*
 * Every row shows the property id as title and the same add_property_hint text as detail, with the
 * subtitle left out.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obmeno.citizen.api.response.PropertySearchResponse;
import com.obmeno.sanand.R;

import java.util.List;

/**
 * Properties found by a property search, by id. Tapping a row asks the PropertyClickListener to
 * add that property to the user's account.
 */
public class PropertyAdapter extends RecyclerView.Adapter<SimpleRowHolder> {

    /**
     * Receives an index into the list passed to the constructor; the caller looks the property up
     * itself.
     */
    public interface PropertyClickListener {
        void onAddPropertyClick(int position);
    }

    private final Context context;
    private final List<PropertySearchResponse.PropertyListData.PropertyItem> properties;
    private final PropertyClickListener listener;

    public PropertyAdapter(Context context, List<PropertySearchResponse.PropertyListData.PropertyItem> properties, PropertyClickListener listener) {
        this.context = context;
        this.properties = properties;
        this.listener = listener;
    }

    @Override
    public SimpleRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(final SimpleRowHolder holder, int position) {
        // The null subtitle hides that line in SimpleRowHolder.
        holder.bind(properties.get(position).getPropertyId(), null, context.getString(R.string.add_property_hint));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped, not captured at bind, so it stays right after
                // rows move. RecyclerView gives NO_POSITION (-1) once the holder has left the
                // adapter.
                listener.onAddPropertyClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return properties.size();
    }
}
