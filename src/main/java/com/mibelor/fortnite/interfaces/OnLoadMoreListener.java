/*
 * A single callback for requesting more list data, given a View.
 */
package com.mibelor.fortnite.interfaces;

import android.view.View;

public interface OnLoadMoreListener {

    void onLoadMore(View view);

}
