/*
 * Shows grocery orders in a RecyclerView, one card per Cart.CartContent with its priority,
 * customer name and number, creation time and order item count. Each card has three tap targets:
 * the details area, update and delete. Each reports the card's position to a single
 * OrderActionListener, which the host uses to find the order in the same list. The list is read
 * directly, so the caller must notify the adapter after changing it.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.model.Cart;
import com.obmeno.sanand.R;

import java.util.ArrayList;

public class GroceryListAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Cart.CartContent> orders;
    /**
     * May be null; every click handler checks it before calling.
     */
    private OrderActionListener listener;

    public interface OrderActionListener {
        void onDetailsClick(int position);
        void onUpdateClick(int position);
        void onDeleteClick(int position);
    }

    public GroceryListAdapter(Context context, OrderActionListener listener, ArrayList<Cart.CartContent> orders) {
        this.context = context;
        this.listener = listener;
        this.orders = orders;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, so the RecyclerView attaches the row
        // itself while the parent's layout params still apply.
        View view = LayoutInflater.from(context).
                inflate(R.layout.item_grocery_list_display, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((OrderViewHolder) holder, position);
    }

    /**
     * Each bind replaces all three click listeners, so a recycled holder reports its new position
     * rather than the one it was first bound to.
     */
    public void bindViewHolder(OrderViewHolder holder, final int position) {
        holder.priorityText.setText(orders.get(position).getPriority());
        holder.nameText.setText(orders.get(position).getCustomer().getName());
        holder.numberText.setText(orders.get(position).getCustomer().getNumber());
        holder.createdAtText.setText(orders.get(position).getCreatedAt());
        // Concatenating with an empty string turns the count into text; an int passed straight to
        // setText is taken as a string resource id.
        holder.itemCountText.setText("" + orders.get(position).getOrderItems().size());

        holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null ) {
                    listener.onDetailsClick(position);
                }
            }
        });

        holder.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null ) {
                    listener.onUpdateClick(position);
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null ) {
                    listener.onDeleteClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }


    /**
     * Holds one card's views, looked up once when the holder is created.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {


        private TextView priorityText;
        private TextView nameText;
        private TextView numberText;
        private TextView createdAtText;
        private TextView itemCountText;
        private LinearLayout detailsLayout;
        private TextView updateButton;
        private TextView deleteButton;

        public OrderViewHolder(View view) {
            super(view);

            priorityText = (TextView) view.findViewById(R.id.tvPriority);
            numberText = (TextView) view.findViewById(R.id.tvNumber);
            nameText = (TextView) view.findViewById(R.id.tvName);
            createdAtText = (TextView) view.findViewById(R.id.tvCreatedAt);
            itemCountText = (TextView) view.findViewById(R.id.tvItemCount);
            detailsLayout = (LinearLayout) view.findViewById(R.id.llDetails);
            updateButton = (TextView) view.findViewById(R.id.tvUpdateOrder);
            deleteButton = (TextView) view.findViewById(R.id.tvDeleteOrder);

        }
    }

}
