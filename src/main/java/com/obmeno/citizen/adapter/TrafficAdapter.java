/*
 * Lists traffic routes as rows of from and to text, showing a divider only under the last row.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmeno.citizen.model.TrafficItem;
import com.obmeno.sanand.R;

import java.util.List;

public class TrafficAdapter extends BaseAdapter {
    private List<TrafficItem> routes;
    private Context context;

    public TrafficAdapter(Context context, List<TrafficItem> routes) {

        this.routes = routes;
        this.context = context;
    }

    @Override
    public int getCount() {

        if(routes ==null) {
            return 10;
        }

        return routes.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through the adapter; callers read the route list they passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TrafficViewHolder holder;

        if (convertView == null) {
            holder = new TrafficViewHolder();

            // Inflated without a parent; the holder is kept in the view's tag for reuse.
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_traffic, null);

            holder.fromView = (TextView) convertView.findViewById(R.id.tvFrom);
            holder.toView = (TextView) convertView.findViewById(R.id.tvTo);
            holder.lastDivider = convertView.findViewById(R.id.viewLast);

            convertView.setTag(holder);

        } else {
            holder = (TrafficViewHolder) convertView.getTag();
        }

        TrafficItem item = routes.get(position);

        holder.fromView.setText(item.getFrom());
        holder.toView.setText(item.getTo());

        // Only the final position shows the divider; with 4 routes, that is position 3 alone. Both
        // branches set visibility because rows are recycled.
        if ((routes.size() -1) == position ) {
            holder.lastDivider.setVisibility(View.VISIBLE);
        }
        else {
            holder.lastDivider.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class TrafficViewHolder {
        TextView fromView;
        TextView toView;
        View lastDivider;
    }
}
