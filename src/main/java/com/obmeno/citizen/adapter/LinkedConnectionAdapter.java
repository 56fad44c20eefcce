/*
 * RecyclerView adapter that lists linked water connections, each row showing the connection
 * number, name, address and total due from the Connection's details. onCreateViewHolder and
 * onBindViewHolder only hand off to the public createHolder and bindHolder, so other code can
 * build and fill rows the same way. Tapping a row's bill-details strip reports that row's position
 * to the ConnectionClickListener passed to the constructor.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.model.Connection;
import com.obmeno.sanand.R;

import java.util.ArrayList;
import java.util.List;

public class LinkedConnectionAdapter extends RecyclerView.Adapter<LinkedConnectionAdapter.ConnectionViewHolder> {

    private Context context;
    private ConnectionClickListener connectionClickListener;
    /**
     * Replaced by the constructor's list; getItemCount calls size() on it directly, so it must not
     * be null.
     */
    private List<Connection> connections = new ArrayList<>();

    public LinkedConnectionAdapter(Context context, ConnectionClickListener connectionClickListener, List<Connection> connections) {
        this.context = context;
        this.connectionClickListener = connectionClickListener;
        this.connections = connections;
    }

    @Override
    public ConnectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ConnectionViewHolder createHolder(ViewGroup parent, int viewType){
        // Inflates with the parent for layout params but attachToRoot false, because RecyclerView
        // adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.linked_water_connection, parent, false);
        return new ConnectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConnectionViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * The click listener captures the position at bind time; after inserts or removals the row
     * must be rebound for the reported index to stay right.
     */
    public void bindHolder(ConnectionViewHolder holder, final int position){
        holder.connectionNoView.setText(connections.get(position).details.connectionNo);
        holder.nameView.setText(connections.get(position).details.name);
        holder.addressView.setText(connections.get(position).details.address);
        holder.totalDueView.setText(connections.get(position).details.totalDue);
        holder.billDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener a tap does nothing.
                if(connectionClickListener != null) connectionClickListener.onConnectionClick(position);
            }
        });

    }

    /**
     * Receives the adapter position, which the caller maps back into its own connection list.
     */
    public interface ConnectionClickListener{
        void onConnectionClick(int position);

    }

    @Override
    public int getItemCount() {
        return connections.size();
    }

    public class ConnectionViewHolder extends RecyclerView.ViewHolder{
         TextView connectionNoView;
         TextView nameView;
         TextView addressView;
         TextView totalDueView;
         LinearLayout billDetailsLayout;

        public ConnectionViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.tvNameValue);
            addressView = (TextView)itemView.findViewById(R.id.addressValue);
            totalDueView = (TextView)itemView.findViewById(R.id.tvTotalDueValue);
            billDetailsLayout = (LinearLayout)itemView.findViewById(R.id.llGetBillDetails);
            connectionNoView = (TextView)itemView.findViewById(R.id.tvConnectionNoValue);
        }
    }
}
