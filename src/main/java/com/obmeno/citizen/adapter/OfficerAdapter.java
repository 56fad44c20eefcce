/*
 * Shows officers in a RecyclerView as single-choice rows. Each row shows the officer's name
 * followed by a bracketed list of duty names, and an image that looks like a checkbox. Tapping
 * that image marks its officer as the only selected one in the shared list, reports the officer's
 * designation and full name to the listener, and redraws every row from the updated selected
 * flags.
 */
package com.obmeno.citizen.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmeno.citizen.api.response.OfficerListResponse;
import com.obmeno.sanand.R;

import java.util.List;

public class OfficerAdapter extends RecyclerView.Adapter<OfficerAdapter.OfficerViewHolder> {

    private int selectedPosition = -1;
    private List<OfficerListResponse.Officer> officers;


    private OnOfficerSelectedListener listener;

    public OfficerAdapter(List<OfficerListResponse.Officer> officers) {
        this.officers = officers;
    }

    public void setListener(OnOfficerSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public OfficerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OfficerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_statutory_officers, parent, false));
    }

    @Override
    public void onBindViewHolder(final OfficerViewHolder holder, final int position) {
        final OfficerListResponse.Officer officer = officers.get(position);
        // Duty names are joined with commas inside brackets and appended directly after the last
        // name: duties "Audit" and "Tax" give "(Audit,Tax," and then "(Audit,Tax)", so the row
        // reads "A B(Audit,Tax)".
        String duties = "";
        if (officer.getDuties().size() > 0) {
            duties += "(";
            for (int i = 0; i < officer.getDuties().size(); i++) {
                duties += officer.getDuties().get(i).getName()+",";
            }
            // drop the trailing comma
            duties = duties.substring(0, duties.length()-1);
            duties += ")";
            holder.nameView.setText(officer.getFirstName() + " " + officer.getLastName()+duties);
        }
        else
        {
            holder.nameView.setText(officer.getFirstName() + " " + officer.getLastName());
        }
        // The checkbox is an ImageView, so its state comes only from the officer's selected flag,
        // swapped between a ticked and an empty box icon.
        holder.checkBox.setImageResource(officer.isSelected() ? R.drawable.ic_check_box_black_24dp : R.drawable.ic_check_box_outline_blank_black_24dp);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time, selecting that index and clearing every
                // other officer, so at most one officer is selected.
                officer.setSelected(true);
                for (int i = 0; i < officers.size(); i++) {
                    OfficerListResponse.Officer officer = officers.get(i);
                    if (i == position) {
                        officer.setSelected(true);
                    } else {
                        officer.setSelected(false);
                    }
                }
                // The officer here is the one bound to this row, and the listener has to be set
                // through setListener before any tap, since it is called without a check.
                listener.onOfficerSelected(officer.getDesignation(), officer.getFirstName() + " " + officer.getLastName());
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return officers.size();
    }

    public class OfficerViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView checkBox;

        public OfficerViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvOfficerName);
            checkBox = itemView.findViewById(R.id.cbChecked);
        }
    }

    public interface OnOfficerSelectedListener {
        void onOfficerSelected(String designation, String name);
    }
}
