/*
 * RecyclerView adapter that lists the names of the user's subscribed routes. The click listener is
 * set through setRouteClickListener after construction, and a tap on a row's container reports its
 * position to it. getItemViewType gives each position its own type, so RecyclerView keeps holders
 * apart by position. createHolder and bindHolder do the work behind the framework callbacks.
 */
package com.obmeno.citizen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.citizen.api.response.SubscribedRoutesResponse;
import com.obmeno.sanand.R;

import java.util.List;

public class SubscribedRoutesAdapter extends RecyclerView.Adapter<SubscribedRoutesAdapter.RouteViewHolder> {

    private List<SubscribedRoutesResponse.Route> routes;
    private Context context;
    private RouteClickListener routeClickListener;

    public SubscribedRoutesAdapter(List<SubscribedRoutesResponse.Route> routes, Context context) {
        this.routes = routes;
        this.context = context;
    }

    /**
     * Must be called before any row can be tapped, because the click handler calls the listener
     * without a null check and would throw.
     */
    public void setRouteClickListener(RouteClickListener routeClickListener) {
        this.routeClickListener = routeClickListener;
    }

    public interface RouteClickListener {
        void onRouteClick(int position);
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public RouteViewHolder createHolder(ViewGroup parent, int viewType) {
        // Takes its inflater from the parent's context, not from the stored context.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscribed_routes, parent, false);
        return new RouteViewHolder(view);
    }

    public void bindHolder(RouteViewHolder holder, final int position) {
        SubscribedRoutesResponse.Route route = routes.get(position);
        holder.nameView.setText(route.getName());
        holder.routeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position the row had when it was bound.
                routeClickListener.onRouteClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView pools holders by view type, so with one type per position a holder is
        // reused only for the same position, and each new position builds a fresh one; the layout
        // itself never varies.
        return position;
    }

    public class RouteViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private LinearLayout routeContainer;

        /**
         * Private, but createHolder can still call it because it is a member of the enclosing
         * adapter.
         */
        private RouteViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tvName);
            routeContainer = (LinearLayout) view.findViewById(R.id.llMyroute);
        }
    }
}
