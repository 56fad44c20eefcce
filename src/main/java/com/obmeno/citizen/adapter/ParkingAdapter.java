/*
 * Lists parking spots with a ViewHolder-backed BaseAdapter. Each row shows the address and an icon
 * chosen by which of the two-wheeler and four-wheeler vacancy fields carry a value, and a bottom
 * divider appears only under the last row.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmeno.citizen.model.ParkingSpot;
import com.obmeno.sanand.R;

import java.util.List;

public class ParkingAdapter extends BaseAdapter {

    /**
     * Held by reference from the constructor, so changes to the caller's list show after a
     * refresh.
     */
    private List<ParkingSpot> parkingSpots;
    private Context context;

    private class ParkingViewHolder {
        TextView address;
        ImageView icon;
        View lastDivider;
    }

    public ParkingAdapter(Context context, List<ParkingSpot> parkingSpotsList) {
        parkingSpots = parkingSpotsList;
        this.context = context;
    }

    @Override
    public int getCount() {
        if (parkingSpots == null) {
            return 10;
        }
        return parkingSpots.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ParkingViewHolder holder;

        // New rows are inflated and tagged with their holder. Recycled rows reuse it, so the icon
        // and divider are reset on every call.
        if(convertView == null) {
            holder = new ParkingViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_parking, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivParkingIcon);
            holder.address= (TextView) convertView.findViewById(R.id.tvAddress);
            holder.lastDivider = convertView.findViewById(R.id.viewLast);

            convertView.setTag(holder);
        } else {
            holder = (ParkingViewHolder) convertView.getTag();
        }
        ParkingSpot parkingSpot = parkingSpots.get(position);
        holder.address.setText(parkingSpot.getAddress());

        // "--" is stripped before the empty check, so a field of "--" counts as no value. For
        // example, "--" and "12" select park_car, and "5" and "8" select parking_g. Both getters
        // must return non-null strings.
        if(parkingSpot.getTwoWheelerVacant().replace("--","").equals("") && parkingSpot.getFourWheelerVacant().replace("--","").equals("") ){
            holder.icon.setImageResource(R.drawable.parking_y);
        } else if(!parkingSpot.getTwoWheelerVacant().replace("--","").equals("") && !parkingSpot.getFourWheelerVacant().replace("--","").equals("")){
            holder.icon.setImageResource(R.drawable.parking_g);
        } else if(!parkingSpot.getTwoWheelerVacant().replace("--","").equals("")){
            holder.icon.setImageResource(R.drawable.par_sc);
        } else if(!parkingSpot.getFourWheelerVacant().replace("--","").equals("")){
            holder.icon.setImageResource(R.drawable.park_car);
        } else{
            holder.icon.setImageResource(R.drawable.parking_r);
        }

        // Visibility is set in both branches because a recycled row may have been the last row
        // before.
        if (parkingSpots.size() - 1 == position) {
            holder.lastDivider.setVisibility(View.VISIBLE);
        } else {
            holder.lastDivider.setVisibility(View.GONE);
        }
        return convertView;
    }
}
