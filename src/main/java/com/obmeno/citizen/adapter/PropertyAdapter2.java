/*
 * RecyclerView adapter listing the user's linked properties, each row showing the property id,
 * address, ward, rate zone and total due, plus a spinner of assessment years. All rows share one
 * list of years supplied by the caller. A tap on the bill-details strip reports the row position
 * and the year picked in that row's spinner, and a tap on the remove icon reports the position
 * alone, both through PropertyListener. As in the other adapters, onCreateViewHolder and
 * onBindViewHolder hand off to the public createHolder and bindHolder.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmeno.citizen.api.response.LinkedPropertyResponse;
import com.obmeno.sanand.R;

import java.util.ArrayList;
import java.util.List;

public class PropertyAdapter2 extends RecyclerView.Adapter<PropertyAdapter2.PropertyViewHolder> {

    private Context context;
    private ArrayList<LinkedPropertyResponse.PropertyData.Property> properties = new ArrayList<>();
    /**
     * Replaced by the constructor's list; the same list backs every row's spinner, so a change to
     * it reaches rows only when they are bound again.
     */
    private List<String> assessmentYears = new ArrayList<>();
    private PropertyListener propertyListener;

    @Override
    public PropertyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PropertyAdapter2(Context context, List<String> assessmentYears, ArrayList<LinkedPropertyResponse.PropertyData.Property> properties, PropertyListener PropertyListener) {
        this.context = context;
        this.assessmentYears = assessmentYears;
        this.properties = properties;
        this.propertyListener = PropertyListener;
    }

    @Override
    public void onBindViewHolder(PropertyViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public PropertyViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_property, parent, false);
        return new PropertyViewHolder(view);
    }

    public void bindHolder(final PropertyViewHolder holder, final int position) {
        holder.propertyIdView.setText(properties.get(position).getPropertyId());
        holder.addressView.setText(properties.get(position).getAddress());
        holder.wardView.setText(properties.get(position).getWard());
        holder.rateZoneView.setText(properties.get(position).getRateZone());
        holder.totalDueView.setText(properties.get(position).getTotalDue());
        // A new ArrayAdapter is built on every bind, so a recycled row's spinner is filled from
        // the year list as it stands at that moment.
        ArrayAdapter<String> assessmentYearAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, assessmentYears);
        assessmentYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        holder.assessmentYearSpinner.setAdapter(assessmentYearAdapter);
        holder.billDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (propertyListener != null) {
                    // getSelectedItem is null when the year list is empty, and toString on it then
                    // throws, so the list needs at least one year before this strip is tapped.
                    propertyListener.onBillDetailsClick(position, holder.assessmentYearSpinner.getSelectedItem().toString());
                }
            }
        });
        // Reports the position captured at bind time; after the caller removes that property it
        // has to notify the adapter so the remaining rows are rebound with their new positions.
        holder.removeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (propertyListener != null) {
                    propertyListener.onRemovePropertyClick(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return properties.size();
    }

    /**
     * Each id must exist in item_my_property with the cast type, or the matching field is null and
     * bindHolder throws.
     */
    public class PropertyViewHolder extends RecyclerView.ViewHolder {
        TextView propertyIdView;
        TextView addressView;
        TextView wardView;
        TextView rateZoneView;
        TextView totalDueView;
        Spinner assessmentYearSpinner;
        LinearLayout billDetailsLayout;
        ImageView removeImageView;

        public PropertyViewHolder(View itemView) {
            super(itemView);
            propertyIdView = (TextView) itemView.findViewById(R.id.tvPropertyIdValue);
            addressView = (TextView) itemView.findViewById(R.id.addressValue);
            wardView = (TextView) itemView.findViewById(R.id.tvWardValue);
            rateZoneView = (TextView) itemView.findViewById(R.id.tvRateZoneValue);
            totalDueView = (TextView) itemView.findViewById(R.id.tvTotalDueValue);
            assessmentYearSpinner = (Spinner) itemView.findViewById(R.id.spAssessmentYear);
            billDetailsLayout = (LinearLayout) itemView.findViewById(R.id.llGetBillDetails);
            removeImageView = (ImageView) itemView.findViewById(R.id.imgRemoveProperty);
        }
    }

    /**
     * Both callbacks get the adapter position; the bill-details one also gets the year text as
     * shown in the spinner.
     */
    public interface PropertyListener {
        void onRemovePropertyClick(int position);

        void onBillDetailsClick(int position, String assessmentYear);
    }
}
