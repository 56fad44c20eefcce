/*
 * Shows nearby toilet records in a RecyclerView. onCreateViewHolder() and onBindViewHolder()
 * delegate to createItemViewHolder() and bindItemView(), which fill the record's fields into the
 * row. The direction and feedback taps go to the OnItemActionListener as a position and an action
 * string, and a tap on an available phone number opens the dialer.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.model.ToiletSearchResponse;
import com.obmeno.sanand.R;

import java.util.ArrayList;
import java.util.List;

public class NearbyToiletAdapter extends RecyclerView.Adapter{

    private List<ToiletSearchResponse.Toilet> items = new ArrayList<>();
    private Context context;
    private OnItemActionListener listener;

    /**
     * Receives the adapter position captured when the row was bound, plus "direction" or
     * "feedback".
     */
    public interface OnItemActionListener {
        public void onItemAction(int position, String action);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder() is the only factory and always returns a
        // ToiletViewHolder.
        bindItemView((ToiletViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * items must be non-null, since getItemCount() calls size() directly.
     */
    public NearbyToiletAdapter(Context context, List<ToiletSearchResponse.Toilet> items, OnItemActionListener listener) {

        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public ToiletViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false lets the row take the parent's layout
        // params without being added twice; RecyclerView attaches it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.near_by_toilet_listing_item,parent,false);
        ToiletViewHolder holder = new ToiletViewHolder(view);
        return  holder;
    }

    public void bindItemView(final ToiletViewHolder holder,final int position) {
        holder.toiletId.setText(items.get(position).getToiletId());
        holder.address.setText(items.get(position).getAddress());
        holder.openHours.setText(items.get(position).getOpenHours());
        // A null or empty phone shows "Not Available". The check below compares the displayed text
        // against that same literal, so both must stay identical.
        holder.phone.setText((items.get(position).getPhone() != null && !items.get(position).getPhone().isEmpty())? items.get(position).getPhone() : "Not Available");
        holder.openDays.setText(items.get(position).getOpenDays());
        holder.directionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(position, "direction");
                }
            }
        });
        holder.feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(position, "feedback");
                }
            }
        });

        // Only a real number gets a dial listener. The intent uses ACTION_DIAL, which opens the
        // dialer with the number filled in rather than placing the call.
        if(!holder.phone.getText().equals("Not Available")) {

            holder.phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + holder.phone.getText()));
                    context.startActivity(intent);
                }
            });
        } else {
            // A recycled holder may still carry the dial listener of an earlier item
            holder.phone.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ToiletViewHolder extends RecyclerView.ViewHolder {
        TextView toiletId;
        TextView address;
        TextView openHours;
        TextView phone;
        TextView openDays;
        LinearLayout directionLayout;
        LinearLayout feedbackLayout;

        public ToiletViewHolder(View itemView) {
            super(itemView);
            toiletId = (TextView) itemView.findViewById(R.id.tvToiletIdValue);
            address = (TextView) itemView.findViewById(R.id.tvAddressvalue);
            openHours = (TextView) itemView.findViewById(R.id.tvOpenHoursValue);
            phone = (TextView) itemView.findViewById(R.id.tvPhoneValue);
            openDays= (TextView) itemView.findViewById(R.id.tvOpenDaysValue);
            directionLayout = (LinearLayout) itemView.findViewById(R.id.llDirection);
            feedbackLayout = (LinearLayout) itemView.findViewById(R.id.llFeedback);

        }
    }
}
