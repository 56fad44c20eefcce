/*
 * Has no arguments, so the implementer must know which page comes next.
 */
package com.obmeno.citizen.adapter;

/**
 * Called by a list adapter when its last row is shown, so the next page can be fetched.
 */
public interface LoadMoreListener {
    void onLoadMore();
}
