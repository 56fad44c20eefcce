/*
 * Binds a list of food items to RecyclerView rows, each showing a name and a nutrition text. The
 * nutrition text has its line breaks turned into HTML breaks and is then rendered as HTML.
 */
package com.obmeno.citizen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmeno.citizen.model.FoodItem;
import com.obmeno.sanand.R;

import java.util.List;

public class FoodDetailAdapter extends RecyclerView.Adapter<FoodDetailAdapter.FoodViewHolder> {

    Context context;
    List<FoodItem> details;

    public FoodDetailAdapter(Context context, List<FoodItem> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public FoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FoodViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_details, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(FoodViewHolder holder, int position) {
        FoodItem details1 = details.get(position);
        holder.nameView.setText(details1.getName());
        // Html.fromHtml treats raw newlines as spaces, so they become <br>; "\r\n" is handled
        // before "\n" so that no stray "\r" is left, and "a\r\nb\nc" becomes "a<br>b<br>c".
        String nutritionHtml = details1.getNutrition().replace("\r\n"+"\r\n", "<br><br>").replace("\r\n", "<br>").replace("\n", "<br>");
        // From API 24 the two-argument fromHtml with legacy mode is used; older versions only have
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.nutritionView.setText(Html.fromHtml(nutritionHtml, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.nutritionView.setText(Html.fromHtml(nutritionHtml));
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return details == null ? 0 : details.size();
    }

    class FoodViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView nameView;
        private TextView nutritionView;

        public FoodViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = itemView.findViewById(R.id.food_name);
            nutritionView = itemView.findViewById(R.id.food_nutrition);
        }
    }
}
