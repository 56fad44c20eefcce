/*
 * Fills a ListView with content entries, one row each with a title, optional description, address,
 * zone, landmark, area, email, phone, distance and a thumbnail. getView reuses row views through a
 * holder kept in the view's tag and hides each field whose value is null, empty or the literal
 * text "null". Thumbnails load through Picasso. Binding the last row asks the LoadMoreListener for
 * more data and shows a loading footer while the counts saved in AppPreferences say more items
 * exist. Phone taps go to PhoneClickListener by position, and thumbnail taps open
 * ShowPhotoActivity with the full image URL.
 */
package com.obmeno.citizen.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.activity.ShowPhotoActivity;
import com.obmeno.citizen.model.ContentItem;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.sanand.R;

import java.util.List;

public class ContentListAdapter extends BaseAdapter {

    private Context context;
    private List<ContentItem> items;
    private PhoneClickListener clickListener;
    private LoadMoreListener endListener;
    /**
     * When true, rows show the distance and directions icon; when false, they can show the call
     * icon instead.
     */
    private boolean showDistance;
    /**
     * Thumbnail edge in pixels, converted once from 55dp so Picasso resizes every image to the
     * same square.
     */
    private int imageSize = 0;
    private ClipboardManager clipboard;

    /**
     * Highest position bound so far, raised on every getView call.
     */
    private int maxPosition = 0;

    public ContentListAdapter(Context context, List<ContentItem> items, boolean showDistance) {
        this.items = items;
        this.context = context;
        this.showDistance = showDistance;
        imageSize = UMApp.getInstance().dpToPx(55f);
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void setEndListener(LoadMoreListener endListener) {
        this.endListener = endListener;
    }

    public void setPhoneClickListener(PhoneClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ContentViewHolder holder;
        // New rows are inflated once and their child views cached in the tag. Recycled rows reuse
        // that holder, so every field below must be set or hidden on each bind.
        if (convertView == null) {
            holder = new ContentViewHolder();
            final LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_content, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.tvDescription);
            holder.addressText = (TextView) convertView.findViewById(R.id.tvAddress);
            holder.zoneText = (TextView) convertView.findViewById(R.id.tvZone);
            holder.landmarkText = (TextView) convertView.findViewById(R.id.tvLandmark);
            holder.areaText = (TextView) convertView.findViewById(R.id.tvArea);
            holder.emailText = (TextView) convertView.findViewById(R.id.tvEmail);
            holder.phoneText = (TextView) convertView.findViewById(R.id.tvPhoneNumber);
            holder.distanceText = (TextView) convertView.findViewById(R.id.tvDistance);
            holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);
            holder.contentImage = (ImageView) convertView.findViewById(R.id.ivContentImage);
            holder.directionsIcon = (ImageView) convertView.findViewById(R.id.ivDirections);
            holder.callIcon = (ImageView) convertView.findViewById(R.id.ivCall);
            holder.phoneIcon = (ImageView) convertView.findViewById(R.id.ivPhone);
            holder.descriptionLayout = (LinearLayout) convertView.findViewById(R.id.llDescription);
            convertView.setTag(holder);
        } else {
            holder = (ContentViewHolder) convertView.getTag();
        }

        int totalCount = items.size();
        int lastItem = totalCount - 1;
        // Binding the last row triggers a load-more request. A ListView can bind the same position
        // more than once, so the listener may be called repeatedly for the same end of the list.
        if (endListener != null && position == lastItem) {
            endListener.onLoadMore();
        }

        maxPosition = Math.max(maxPosition, position);

        final ContentItem item = items.get(position);

        // Set contentTitle
        holder.titleText.setText(item.getTitle().trim());

        // The same test repeats for each field below: null, empty or the string "null" hides the
        // view, so the text "null" is never displayed.
        if (item.getDescription() != null && !item.getDescription().equals("null") && !item.getDescription().equals("")) {
            holder.descriptionLayout.setVisibility(View.VISIBLE);
            holder.descriptionText.setText(item.getDescription().trim());
        } else {
            holder.descriptionLayout.setVisibility(View.GONE);
        }

        if (item.getAddress() != null && !item.getAddress().equals("null") && !item.getAddress().equals("")) {
            holder.addressText.setText(item.getAddress().trim());
            holder.addressText.setVisibility(View.VISIBLE);
        } else {
            holder.addressText.setVisibility(View.GONE);
        }

        if (item.getZoneTitle() != null && !item.getZoneTitle().equals("null") && !item.getZoneTitle().equals("")) {
            // The zone name is appended after a space only when it carries a value.
            String zoneName = item.getZoneName();
            // For example, title "Ward" with zone name "5" shows "Ward 5", and a missing zone name
            // leaves just "Ward".
            holder.zoneText.setText(item.getZoneTitle().trim()
                    + (zoneName != null && !zoneName.equals("null") && !zoneName.equals("") ? " " + zoneName.trim() : ""));
            holder.zoneText.setVisibility(View.VISIBLE);
        } else {
            holder.zoneText.setVisibility(View.GONE);
        }

        // Landmark text is shown as is, without the trim the neighbouring fields get.
        if (item.getLandmark() != null && !item.getLandmark().equals("null") && !item.getLandmark().equals("")) {
            holder.landmarkText.setText(item.getLandmark());
            holder.landmarkText.setVisibility(View.VISIBLE);
        } else {
            holder.landmarkText.setVisibility(View.GONE);
        }

        if (item.getArea() != null && !item.getArea().equals("null") && !item.getArea().equals("")) {
            holder.areaText.setText(item.getArea().trim());
            holder.areaText.setVisibility(View.VISIBLE);
        } else {
            holder.areaText.setVisibility(View.GONE);
        }

        if (item.getEmail() != null && !item.getEmail().equals("null") && !item.getEmail().equals("")) {
            holder.emailText.setText(item.getEmail().trim());
            holder.emailText.setVisibility(View.VISIBLE);
        } else {
            holder.emailText.setVisibility(View.GONE);
        }

        // The phone text and the phone icon share one visibility, so the icon can only be tapped
        // when a number is shown.
        if (item.getPhoneNumber() != null && !item.getPhoneNumber().equals("null") && !item.getPhoneNumber().equals("")) {
            holder.phoneText.setText(item.getPhoneNumber().trim());
            holder.phoneText.setVisibility(View.VISIBLE);
            holder.phoneIcon.setVisibility(View.VISIBLE);
        } else {
            holder.phoneText.setVisibility(View.GONE);
            holder.phoneIcon.setVisibility(View.GONE);
        }

        // With distance enabled, the metric string is appended after a space; e.g. "2.4" becomes
        // "2.4 " plus R.string.distance_metric. The directions icon follows the distance's
        // visibility, and the call icon is always hidden in this branch.
        if (showDistance) {
            if (item.getDistance() != null && !item.getDistance().equals("null") && !item.getDistance().equals("")) {
                holder.distanceText.setText(item.getDistance().trim() + " " +
                        UMApp.getInstance().getString(R.string.distance_metric));
                holder.distanceText.setVisibility(View.VISIBLE);
                holder.directionsIcon.setVisibility(View.VISIBLE);
            } else {
                holder.distanceText.setVisibility(View.GONE);
                holder.directionsIcon.setVisibility(View.GONE);
            }
            holder.callIcon.setVisibility(View.GONE);

        } else {
            // show call icon

            holder.callIcon.setVisibility(View.GONE);
            // The call icon starts hidden and appears only when phone and address are both
            // non-null and either the phone is non-empty or the address contains a CRLF line
            // break.
            if (item.getPhoneNumber() != null) {
                if (item.getAddress() != null) {
                    if (!item.getPhoneNumber().isEmpty() || item.getAddress().contains("\r\n")) {
                        holder.callIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            holder.distanceText.setVisibility(View.GONE);
            holder.directionsIcon.setVisibility(View.GONE);
        }

        // Cancels any Picasso load still pending for this recycled ImageView, so an earlier row's
        // image cannot land on this row.
        com.squareup.picasso.Picasso.with(context).cancelRequest(holder.contentImage);
        // Set defaultimage
        if (item.getImage().getThumbnailUrl().contains("missing_img"))
            holder.contentImage.setImageResource(R.drawable.img_user_place_holder);
        else
            com.squareup.picasso.Picasso.with(context)
                    .load(item.getImage().getThumbnailUrl())
                    .resize(imageSize, imageSize)
                    .error(R.drawable.img_user_place_holder)
                    .placeholder(R.drawable.img_user_place_holder)
                    .into(holder.contentImage);

        // Listeners are replaced on every bind so they capture this row's position and item rather
        // than those of the view's previous row.
        holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onPhoneClick(position);
            }
        });

        holder.contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Placeholder thumbnails have no full image to open, so tapping them does nothing.
                if (item.getImage().getThumbnailUrl().contains("missing_img"))
                    return;
                Intent intent = new Intent(context, ShowPhotoActivity.class);
                intent.putExtra("image_url", item.getImage().getImageUrl());
                context.startActivity(intent);
            }
        });

        // The loading footer shows only on the last row, and only while more items remain.
        boolean exceedsLogin = position == lastItem && hasMoreItems();

        holder.loadingItems.setVisibility(exceedsLogin ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Compares the loaded and total counts kept in preferences. A total of 0 gives false;
     * otherwise 20 loaded of 45 gives true and 45 of 45 gives false.
     */
    private boolean hasMoreItems() {

        AppPreferences prefs = UMApp.getInstance().getPrefs();
        int currentItems = prefs.getLoadedCount();
        int totalItems = prefs.getTotalItemCount();

        if (totalItems == 0)
            return false;
        else if (currentItems < totalItems)
            return true;
        return false;

    }

    /**
     * Caches one row's child views so that recycled rows skip findViewById.
     */
    private class ContentViewHolder {

        TextView titleText;
        TextView descriptionText;
        TextView addressText;
        TextView zoneText;
        TextView landmarkText;
        TextView areaText;
        TextView emailText;
        TextView phoneText;
        TextView distanceText;
        LinearLayout descriptionLayout;
        public ViewGroup loadingItems;
        ImageView contentImage;
        ImageView directionsIcon;
        ImageView callIcon;
        ImageView phoneIcon;
    }

    /**
     * Implemented by the host to handle a tap on a row's phone icon, given that row's position.
     */
    public interface PhoneClickListener {
        void onPhoneClick(int position);
    }

}
