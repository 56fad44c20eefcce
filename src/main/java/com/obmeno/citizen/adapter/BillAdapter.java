/*
 * Feeds a RecyclerView with one row per water bill item, each row showing a detail label, a
 * rupee-prefixed amount and a date. onCreateViewHolder and onBindViewHolder only delegate to
 * createItemHolder and bindItem, so inflation and binding live in those two public methods. The
 * constructor keeps the caller's list itself, so the caller must notify the adapter after changing
 * it.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.response.WaterOpenItemsResponse;
import com.obmeno.sanand.R;

import java.util.ArrayList;
import java.util.Date;

public class BillAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<WaterOpenItemsResponse.BillDetails.BillItem> items = new ArrayList<WaterOpenItemsResponse.BillDetails.BillItem>();

    public BillAdapter(Context context, ArrayList<WaterOpenItemsResponse.BillDetails.BillItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns the BillViewHolder built by
        // createItemHolder.
        bindItem((BillAdapter.BillViewHolder)holder, position);
    }

    public BillViewHolder createItemHolder(ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false lets the parent's layout params apply while
        // leaving it to RecyclerView to attach the row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_water_detail, parent, false);

        BillViewHolder billViewHolder = new BillViewHolder(view);

        return billViewHolder;

    }

    public void bindItem(BillViewHolder holder, int position) {

        // Rows whose detail equals "MINIMUM_PAY", in any case, bind nothing and clear the text
        // the recycled holder already had.
        if (items.get(position).getDetail().equalsIgnoreCase("MINIMUM_PAY")) {
            holder.detailView.setText("");
            holder.amountView.setText("");
            holder.dueDateView.setText("");
            return;
        }
        holder.detailView.setText(items.get(position).getDetail());
        // The amount is appended as-is after the rupee symbol resource, with no number formatting.
        holder.amountView.setText(context.getResources().getString(R.string.rupee_symbol)+items.get(position).getAmount());

        if (items.get(position).getDate() != null) {

            // Reads the timestamp digits embedded in the date string
            int unixtime = (int)Float.parseFloat(items.get((position)).getDate().substring(6, 16));
            // Ten characters, indexes 6 to 15, are parsed as a float and truncated to seconds. A
            // string shorter than 16 characters throws here. The cast to long before multiplying
            // keeps milliseconds from overflowing an int; for example, 1500000000 seconds becomes
            // 1500000000000 ms, far above 2147483647.
            Date issueDate = new Date((long)unixtime*1000);
            String formatedDate = UMApp.getInstance().formatDate(issueDate, true);
            // Only the text before the first newline is shown. Without a newline, split returns
            // the whole string as element 0.
            String[] dateString = formatedDate.split("\n");
            holder.dueDateView.setText(dateString[0]);

        } else {
            // Cleared so a recycled holder does not keep the previous row's date.
            holder.dueDateView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three TextViews once per inflated row, so binding does no view searches.
     */
    public class BillViewHolder extends RecyclerView.ViewHolder {
        TextView dueDateView;
        TextView amountView;
        TextView detailView;

        public BillViewHolder(View itemView) {
            super(itemView);
            dueDateView = (TextView)itemView.findViewById(R.id.billDueDate);
            amountView = (TextView)itemView.findViewById(R.id.amountsValue);
            detailView = (TextView)itemView.findViewById(R.id.billDetailValue);

        }
    }
}
