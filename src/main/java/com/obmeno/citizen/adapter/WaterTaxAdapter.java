/*
 * The consumer name becomes the title, the connection number the small subtitle and the address
 * the detail, each hidden when empty.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obmeno.citizen.api.response.WaterBpResponse;

import java.util.List;

/**
 * Water tax payers found by a search: consumer name, connection number and address. Tapping a
 * row hands its position to the WaterTaxItemListener.
 */
public class WaterTaxAdapter extends RecyclerView.Adapter<SimpleRowHolder> {

    /**
     * Gets an index into the items list given to the constructor.
     */
    public interface WaterTaxItemListener {
        void onItemClick(int pos);
    }

    private final List<WaterBpResponse.WaterTaxData.WaterTaxItem> items;
    private final WaterTaxItemListener listener;

    public WaterTaxAdapter(Context context, List<WaterBpResponse.WaterTaxData.WaterTaxItem> items, WaterTaxItemListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public SimpleRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(final SimpleRowHolder holder, int position) {
        WaterBpResponse.WaterTaxData.WaterTaxItem item = items.get(position);
        holder.bind(item.getConsumerName(), item.getConnectionNumber(), item.getAddress());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it follows inserts and removals; it is
                // NO_POSITION (-1) once the holder has left the adapter.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
