/*
 * Extends the base adapter so each position can have its own layout, chosen through a
 * MultiItemTypeSupport. getItemViewType asks the support for a type from the position and item,
 * and createHolder asks it for that type's layout. The base class's single layout id is therefore
 * unused and is passed as -1.
 */
package com.mibelor.fortnite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mibelor.fortnite.interfaces.MultiItemTypeSupport;

import java.util.List;

public abstract class MultiItemTypeAdapter<D> extends BaseListAdapter<D> {
    protected MultiItemTypeSupport<D> typeSupport;

    public MultiItemTypeAdapter(Context context, List<D> items, MultiItemTypeSupport<D> typeSupport) {
        // -1 is never inflated, because createHolder is overridden below.
        super(context, items, -1);
        this.typeSupport = typeSupport;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // items must be non-null here, unlike getItemCount, which tolerates null.
        return typeSupport.getItemViewType(position, items.get(position));
    }

    @Override
    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        return ViewHolder.create(decorateItemView(LayoutInflater.from(context).inflate(typeSupport.getLayoutId(viewType),parent,false),viewType));
    }
}
