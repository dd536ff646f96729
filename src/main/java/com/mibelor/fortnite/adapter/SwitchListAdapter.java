/*
 * Shows a list of resource images whose taps go to an AdapterSwitchListener. bindItem loads each
 * item's imageUrl into iv_img and reports a tap on it with that item and position. The click
 * handler reads the listener field when the tap happens, so setListener also takes effect for
 * items that are already bound.
 */
package com.mibelor.fortnite.adapter;

import android.content.Context;
import android.view.View;

import com.mibelor.fortnite.R;
import com.mibelor.fortnite.interfaces.AdapterSwitchListener;
import com.mibelor.fortnite.retrofit.ApiService;

import java.util.List;

public class SwitchListAdapter extends BaseListAdapter<ApiService.Json.Result.Resource> {
    private AdapterSwitchListener listener;
    public SwitchListAdapter(Context context, List<ApiService.Json.Result.Resource> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    protected void bindItem(ViewHolder viewHolder, final ApiService.Json.Result.Resource item, final int position) {
        viewHolder.loadImage(context, R.id.iv_img, item.imageUrl);
        viewHolder.setClickListener(R.id.iv_img, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time, not read from the holder when the
                // tap happens.
                if(listener != null){
                    listener.onItemClick(item, position);
                }
            }
        });
    }

    public void setListener(AdapterSwitchListener listener) {
        this.listener = listener;
    }
}
