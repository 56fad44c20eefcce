/*
 * Fills a grid of menu tiles, each with a title and an icon. An icon string is null, a drawable
 * resource id written as a number, or an http URL. A URL is first looked up through
 * UMApp.getIconResId for a matching icon in the app; only when that returns -1 is the image
 * downloaded with Picasso, resized to a square of the grid_image_width dimension, with
 * ImageLoadCallback given the row's progress bar.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.callback.ImageLoadCallback;
import com.obmeno.citizen.model.MenuItem2;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.citizen.view.TypefaceTextView;
import com.obmeno.sanand.R;

import java.util.List;

public class MenuGridAdapter  extends BaseAdapter {
    private LayoutInflater inflater;

    private Context context;
    private List<MenuItem2> items;
    /**
     * Read once in the constructor; getDimension returns pixels as a float and the cast truncates
     * it, e.g. 72.6 becomes 72.
     */
    private int gridImageWidth = 0;

    public MenuGridAdapter(Context context, List<MenuItem2> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        gridImageWidth = (int) this.context.getResources()
                .getDimension(R.dimen.grid_image_width);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
        MenuViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_main_grid, null);
            holder = MenuViewHolder.bind((LinearLayout) convertView);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }

        final MenuItem2 menuItem = items.get(position);

        // A blank or whitespace-only title hides the title view; visibility is set both ways
        // because rows are recycled. getTitle must not return null, since trim is called on it.
        if(menuItem.getTitle().trim().equals("")) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
        }

        holder.titleView.setText(menuItem.getTitle());


        String url = menuItem.getIconUrl();
        // Cancels any download still pending on this recycled icon view before the new source is
        // chosen, so a slow image for the previous item cannot replace this one.
        com.squareup.picasso.Picasso.with(context).cancelRequest(holder.iconView);
        // Icons that are not URLs hold a drawable resource id
        if (url == null || !url.startsWith("http")) {
            holder.progressBar.setVisibility(View.GONE);
            // A non-null icon string must be a decimal integer here, or parseInt throws. Null clears the icon.
            if (url == null) {
                holder.iconView.setImageDrawable(null);
            } else {
                holder.iconView.setImageResource(Integer.parseInt(url));
            }
        } else {
            int resourceId = UMApp.getInstance().getIconResId(url);
            // -1 means the URL has no matching icon in the app, so the image has to be downloaded.
            if (resourceId != -1) {
                holder.iconView.setImageResource(resourceId);
                Logger.log("Url " + url);
                // The icon is set straight away, so there is no load to show progress for.
                holder.progressBar.setVisibility(View.GONE);
            } else {
                Logger.log("accessMenu" + menuItem.getAccessMenu() + "\nUrl " + url);
                // Downloads at gridImageWidth square; the progress bar is passed to
                // ImageLoadCallback and is not changed here.
                com.squareup.picasso.Picasso.with(context).load(menuItem.getIconUrl())
                        .resize(gridImageWidth, gridImageWidth)
                        .into(holder.iconView, new ImageLoadCallback(holder.progressBar));
            }
        }

        return convertView;
    }

    /**
     * Caches the tile's icon, title and progress bar so a recycled tile skips the findViewById
     * calls.
     */
    private static class MenuViewHolder {
        public final ImageView iconView;
        public final TypefaceTextView titleView;
        public final ProgressBar progressBar;


        private MenuViewHolder(ImageView iconView, TypefaceTextView titleView, ProgressBar progressBar) {

            this.iconView = iconView;
            this.titleView = titleView;
            this.progressBar = progressBar;

        }

        /**
         * item_main_grid must hold these three ids with these widget types, or the fields are null
         * and getView throws on first use.
         */
        public static MenuViewHolder bind(LinearLayout view) {

            ImageView iconView = (ImageView) view.findViewById(R.id.ivMenuIcon);
            TypefaceTextView titleView = (TypefaceTextView) view.findViewById(R.id.tvMenuTitle);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            return new MenuViewHolder(iconView, titleView, progressBar);
        }

    }
}
