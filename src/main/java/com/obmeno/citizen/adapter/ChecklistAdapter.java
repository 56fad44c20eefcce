/*
 * Shows checklists in a RecyclerView, one row each with its title and a check box, and lets only
 * one be selected at a time. Tapping a row sets only that item's selected flag in the shared list
 * and redraws every row from those flags. It then reports the chosen id to the Context, which must
 * implement ChecklistSelectListener. The list passed in is the adapter's backing data and is
 * changed in place.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.model.Checklist;
import com.obmeno.sanand.R;

import java.util.List;

public class ChecklistAdapter extends RecyclerView.Adapter {

    /**
     * Backing list shared with the caller; selection flags are written straight into its elements.
     */
    private List<Checklist> checklists;
    private Context context;
    /**
     * Id of the last tapped row; empty until the first tap, with selectedPosition holding that
     * row's index.
     */
    private String selectedId = "";
    private int selectedPosition;

    public ChecklistAdapter(List<Checklist> checklists, Context context) {
        this.checklists = checklists;
        this.context = context;
    }

    /**
     * Callback the hosting Context implements to learn which checklist id was chosen.
     */
    public interface ChecklistSelectListener {

        void onChecklistSelected(String id);
    }

    @Override
    public ChecklistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_checklist, parent, false);

        return new ChecklistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ChecklistViewHolder) holder, position);
    }

    /**
     * The box is set from the model's selected flag, so after a redraw it shows the data rather
     * than its own touch state.
     */
    public void bindViewHolder(ChecklistViewHolder holder, final int position) {

        final Checklist checklist = checklists.get(position);
        holder.nameText.setText(checklist.getTitle());
        holder.checkBox.setChecked(checklist.isSelected());

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedId = checklists.get(position).get_id();
                selectedPosition = position;

                // Clears every other item and sets the tapped one; e.g. tapping position 2 of 4
                // leaves only index 2 selected.
                for (int i = 0; i < checklists.size(); i++) {
                    Checklist checklist = checklists.get(i);
                    if (selectedPosition != i) {
                        checklist.setSelected(false);
                    } else
                        checklist.setSelected(true);
                    checklists.set(i, checklist);
                }

                // Redraws all rows so each check box picks up the new flags. The context is then
                // cast, and one that does not implement the listener throws ClassCastException.
                notifyDataSetChanged();
                ((ChecklistSelectListener) context).onChecklistSelected(selectedId);
            }
        });
    }


    @Override
    public int getItemCount() {
        return checklists.size();
    }

    public class ChecklistViewHolder extends RecyclerView.ViewHolder {


        private TextView nameText;
        private LinearLayout itemLayout;
        private CheckBox checkBox;

        private ChecklistViewHolder(View view) {
            super(view);

            nameText = (TextView) view.findViewById(R.id.tvChecklistName);
            itemLayout = (LinearLayout) view.findViewById(R.id.llCheckList);
            checkBox = (CheckBox) view.findViewById(R.id.cbChecked);

        }
    }

}
