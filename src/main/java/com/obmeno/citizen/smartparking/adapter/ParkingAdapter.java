/*
 * RecyclerView adapter that inflates one item_parking_place row per ParkingPlace and fills its
 * five text views through PlaceHolder. The list can be swapped whole with setItems, which redraws
 * every row. Each bind attaches a fresh click listener that forwards the tapped row and its place
 * to the OnItemClickListener given at construction.
 */
package com.obmeno.citizen.smartparking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmeno.citizen.smartparking.model.ParkingPlace;
import com.obmeno.sanand.R;

import java.util.List;

/**
 * Parking places with their distance and free car and bike slots. A tap reports the row to the
 * OnItemClickListener.
 */
public class ParkingAdapter extends RecyclerView.Adapter<ParkingAdapter.PlaceHolder> {

    private final Context context;
    private List<ParkingPlace> items;
    private final OnItemClickListener listener;

    public ParkingAdapter(Context context, List<ParkingPlace> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and notifyDataSetChanged redraws all
     * rows; passing null shows no rows because getItemCount checks for it.
     */
    public void setItems(List<ParkingPlace> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public PlaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaceHolder(LayoutInflater.from(context).inflate(R.layout.item_parking_place, parent, false));
    }

    @Override
    public void onBindViewHolder(final PlaceHolder holder, int position) {
        final ParkingPlace place = items.get(position);
        holder.nameView.setText(place.getName());
        holder.addressView.setText(place.getAddress());
        holder.distanceView.setText(place.getDistance());
        // Passes available first and capacity second as the format arguments of parking_cars; the
        // bikes line below uses the same order.
        holder.carsView.setText(context.getString(R.string.parking_cars, place.getCarAvailable(), place.getCarCapacity()));
        holder.bikesView.setText(context.getString(R.string.parking_bikes, place.getBikeAvailable(), place.getBikeCapacity()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time because rows can move after binding; it is
                // NO_POSITION (-1) if the row was removed before the tap, while place is still the
                // item captured at bind time.
                int row = holder.getAdapterPosition();
                listener.onItemClick(row, place, row);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Guards against a null list from the constructor or setItems.
        return items == null ? 0 : items.size();
    }

    static class PlaceHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView addressView;
        final TextView distanceView;
        final TextView carsView;
        final TextView bikesView;

        /**
         * Looks up the five views once per inflated row, so binding only sets text.
         */
        PlaceHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tvParkingName);
            addressView = (TextView) view.findViewById(R.id.tvParkingAddress);
            distanceView = (TextView) view.findViewById(R.id.tvParkingDistance);
            carsView = (TextView) view.findViewById(R.id.tvParkingCars);
            bikesView = (TextView) view.findViewById(R.id.tvParkingBikes);
        }
    }
}
