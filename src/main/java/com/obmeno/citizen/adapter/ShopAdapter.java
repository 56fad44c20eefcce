/*
 * Shows shops in a RecyclerView with a name, category, rating and image, and filters them by name.
 * It keeps two lists. The full list is only read by the filter, and the filtered list drives
 * binding, item count and clicks. The Filter builds a new list of matches and publishResults swaps
 * it in as the filtered list before redrawing. Row taps pass the shop at the tapped position in
 * the filtered list to the click listener.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.Shop;
import com.obmeno.sanand.R;

import java.util.ArrayList;
import java.util.List;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopViewHolder> implements Filterable{

    Context context;
    /**
     * Full, unfiltered list; the filter reads it and never changes it.
     */
    List<Shop> shops;
    /**
     * The list currently shown; the filter replaces it and getFilteredShops returns it.
     */
    List<Shop> filteredShops;
    ShopClickListener listener;
    public ShopAdapter(Context context, List<Shop> shops, List<Shop> filteredShops, ShopClickListener listener) {
        this.context = context;
        this.shops = shops;
        this.filteredShops = filteredShops;
        this.listener = listener;
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShopViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shop_fifty_six, parent, false));
    }

    @Override
    public void onBindViewHolder(ShopViewHolder holder, int position) {
        final Shop shop = filteredShops.get(position);
        holder.nameView.setText(shop.getName());
        // A missing category or category name shows as an empty string, and a missing rating shows
        // as zero stars.
        String category = shop.getCategory()!=null && shop.getCategory().getName()!=null?shop.getCategory().getName():"";
        double rating = shop.getRating()!=null?shop.getRating():0;
        holder.categoryView.setText(category);
        holder.ratingBar.setRating((float) rating);
        holder.ratingBar.setFocusable(false);
        // The image URL is CitizenApi.shopsUrl followed by the shop's image name; Glide caches
        // both the source and the transformed image on disk and center-crops the result.
        Glide.with(context).load(CitizenApi.shopsUrl+shop.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).apply(RequestOptions.centerCropTransform()).into(holder.shopImage);
    }

    @Override
    public int getItemCount() {
        return filteredShops == null ? 0 : filteredShops.size();
    }

    class ShopViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView shopImage;
        private TextView nameView;
        private TextView categoryView;
        private AppCompatRatingBar ratingBar;

        public ShopViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            shopImage = itemView.findViewById(R.id.shop_img);
            nameView = itemView.findViewById(R.id.shop_name);
            categoryView = itemView.findViewById(R.id.shop_category);
            ratingBar = itemView.findViewById(R.id.rating);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the row's current position in the filtered list, so
                    // a click after filtering opens the shop shown in that row.
                    listener.onShopClicked(filteredShops.get(getAdapterPosition()));
                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Both the query and the shop names are lower-cased, so matching is a
                // case-insensitive substring test: "caf" matches "City Cafe".
                String charString = charSequence.toString().toLowerCase();
                List<Shop> result;
                if (charString.isEmpty()) {
                    // An empty query returns the full list object itself rather than a copy.
                    result = shops;
                } else {
                    List<Shop> filteredList = new ArrayList<>();
                    for (final Shop shop : shops) {
                        if(shop.getName().toLowerCase().contains(charString)){
                            filteredList.add(shop);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread after performFiltering has finished on a worker thread,
                // so the shown list is swapped only here.
                filteredShops = (ArrayList<Shop>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface ShopClickListener{
        void onShopClicked(Shop shop);
    }

    /**
     * Returns the list currently shown, which after filtering is a different object from the one
     * passed to the constructor.
     */
    public List<Shop> getFilteredShops() {
        return filteredShops;
    }
}
