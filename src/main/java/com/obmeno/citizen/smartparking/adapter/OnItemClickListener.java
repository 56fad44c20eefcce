/*
 * Single-method callback that ParkingAdapter calls when a row is tapped.
 */
package com.obmeno.citizen.smartparking.adapter;

/**
 * Row taps of the parking list: the row's position, its item, and the row index again as opt.
 */
public interface OnItemClickListener {
    void onItemClick(int position, Object item, int opt);
}
