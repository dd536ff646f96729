/*
 * Mirrors the two RecyclerView scroll callbacks: the scroll deltas and the scroll-state changes.
 */
package com.mibelor.fortnite.interfaces;

import android.support.v7.widget.RecyclerView;

public interface OnRecyclerScrollListener {

    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    void onScrollStateChanged(RecyclerView recyclerView, int newState);

}
