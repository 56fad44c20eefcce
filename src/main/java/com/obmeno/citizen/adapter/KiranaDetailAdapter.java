/*
 * A read-only RecyclerView list of a detail group's items, one row each with the product name and
 * its quantity in the product's unit. Rows have no click handling, and the adapter only reads the
 * list passed in.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmeno.citizen.model.KiranaDetailResponse;
import com.obmeno.sanand.R;

import java.util.ArrayList;

public class KiranaDetailAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<KiranaDetailResponse.DetailGroup.DetailItem> items;

    public KiranaDetailAdapter(Context context, ArrayList<KiranaDetailResponse.DetailGroup.DetailItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public KiranaDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, so the RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(context).
                inflate(R.layout.item_kirana_detail_list, parent, false);
        return new KiranaDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((KiranaDetailViewHolder) holder, position);
    }


    /**
     * Joins the quantity value and the unit name with a space; e.g. value 2 with unit "kg" gives
     * "2 kg".
     */
    public void bindViewHolder(KiranaDetailViewHolder holder, int position) {
        holder.nameText.setText(items.get(position).getProduct().getName());
        holder.quantityText.setText(items.get(position).getQuantity().getValue() +
                " " + items.get(position).getProduct().getUnit().getName());
    }

    @Override
    public int getItemCount() {
        // Row count comes straight from the list, so the list must be non-null.
        return items.size();
    }

    public class KiranaDetailViewHolder extends RecyclerView.ViewHolder {


        private TextView nameText;
        private TextView quantityText;

        public KiranaDetailViewHolder(View view) {
            super(view);

            nameText = (TextView) view.findViewById(R.id.tvItemName);
            quantityText = (TextView) view.findViewById(R.id.tvItemQty);
        }
    }
}
