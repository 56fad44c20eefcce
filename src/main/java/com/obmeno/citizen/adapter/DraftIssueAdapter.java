/*
 * Lists saved draft issues in a swipeable list built on BaseSwipeAdapter, which calls generateView
 * for a new row and fillValues to bind it. Each row shows a photo from the draft's local path, a
 * category and subcategory title, the date and the description. It also shows either a delete icon
 * or a selection check box, depending on selectionMode. Check box changes are written back to the
 * DraftIssue model, and deletes are passed by position to a DraftDeleteListener. A draft with an
 * error message shows an icon that opens that message in a dialog.
 */
package com.obmeno.citizen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.obmeno.citizen.model.DraftIssue;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;

import java.util.List;

public class DraftIssueAdapter extends com.daimajia.swipe.adapters.BaseSwipeAdapter {

    private List<DraftIssue> drafts;
    private Context context;
    private DraftDeleteListener listener;
    /**
     * Chooses, for every row, between the delete icon (false) and the selection check box (true).
     */
    private boolean selectionMode = false;

    /**
     * Implemented by the host to remove the draft at the tapped row's position.
     */
    public interface DraftDeleteListener {
        public void onDelete(int position);
    }

    public DraftIssueAdapter(Context context, List<DraftIssue> drafts) {
        this.context = context;
        this.drafts = drafts;
    }

    public void setListener(DraftDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return drafts == null ? 0 : drafts.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public int getSwipeLayoutResourceId(int arg0) {
        // The id of the swipe container inside each row, which BaseSwipeAdapter uses to find the
        // view it makes swipeable.
        return R.id.swipe;
    }

    @SuppressLint("InflateParams")
    @Override
    public View generateView(final int position, final ViewGroup parent) {
        // Only inflates the row and caches its child views in the tag; no data is bound here
        // because fillValues runs for both new and reused views.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DraftViewHolder holder = new DraftViewHolder();

        View v = inflater.inflate(R.layout.item_draft_issue, null);

        holder.photoView = (ImageView) v.findViewById(R.id.ivPhoto);
        holder.postedText = (TypefaceTextView) v.findViewById(R.id.tvPosted);
        holder.titleText = (TypefaceTextView) v.findViewById(R.id.tvIssueTitle);
        holder.descriptionText = (TypefaceTextView) v.findViewById(R.id.tvDescription);
        holder.deleteIcon = (ImageView) v.findViewById(R.id.imgDelete);
        holder.errorIcon = (ImageView) v.findViewById(R.id.imgError);
        holder.selectCheckBox = (CheckBox) v.findViewById(R.id.cbIssue);

        v.setTag(holder);

        return v;
    }

    @Override
    public void fillValues(final int position, View view) {

        final DraftViewHolder holder = (DraftViewHolder) view.getTag();

        final DraftIssue draft = drafts.get(position);

        final String imagePath = draft.getImagePath();

        // The old listener is removed before setChecked, so restoring this draft's state on a
        // reused view does not fire the previous draft's listener and change that draft's flag.
        holder.selectCheckBox.setOnCheckedChangeListener(null);
        holder.selectCheckBox.setChecked(draft.isSelected());
        holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the new state in the model, then refreshes so every row is rebound from
                // the model flags.
                draft.setIsSelected(isChecked);
                holder.selectCheckBox.setChecked(draft.isSelected());
                notifyDataSetChanged();
            }
        });

        // set description
        if (!draft.getDescription().trim().equals(""))
            holder.descriptionText.setText(draft.getDescription());
        else
            holder.descriptionText.setText("No Description");

        // A null or empty path clears the photo view.
        if (imagePath != null && !imagePath.isEmpty())
            holder.photoView.setImageURI(Uri.parse(imagePath));
        else
            holder.photoView.setImageDrawable(null);

        if (selectionMode) {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.selectCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.selectCheckBox.setVisibility(View.GONE);
        }

        // Any non-null error message, even an empty one, shows the error icon.
        if (draft.getErrorMessage() != null)
            holder.errorIcon.setVisibility(View.VISIBLE);
        else
            holder.errorIcon.setVisibility(View.GONE);

        holder.errorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showErrorDialog(draft.getErrorMessage());
            }
        });

        // Joins category and subcategory with a dash, e.g. "Roads - Potholes".
        holder.titleText.setText(draft.getCategoryName() + " - " + draft.getSubCategoryName());
        holder.postedText.setText(draft.getDate());

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDelete(position);
                }
            }
        });

    }

    private class DraftViewHolder {

        TypefaceTextView titleText;
        TypefaceTextView descriptionText;
        TypefaceTextView postedText;
        public ImageView photoView;

        public ImageView deleteIcon;
        public ImageView errorIcon;
        public CheckBox selectCheckBox;

    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; only its OK button, which has no
     * extra action, closes it.
     */
    private void showErrorDialog(String message) {

        AlertDialog.Builder errorDialog = new AlertDialog.Builder(context);
        errorDialog.setCancelable(false);
        errorDialog.setMessage(message).setPositiveButton(context.getString(R.string.ok), null);
        AlertDialog dialog = errorDialog.create();
        dialog.show();
    }

}
