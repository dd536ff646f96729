/*
 * Generic RecyclerView adapter built on one mutable list and one layout resource.
 * onCreateViewHolder inflates that layout, passes it through decorateItemView so subclasses can
 * wrap it, and builds a ViewHolder. onBindViewHolder passes the item at each position to the
 * subclass's bindItem. The list given to the constructor is stored and edited in place, so it must
 * support addAll and clear.
 */
package com.mibelor.fortnite.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseListAdapter<D> extends RecyclerView.Adapter<ViewHolder>{

    protected Context context;
    protected List<D> items;
    protected int layoutResId;

    public BaseListAdapter(Context context, List<D> items, int layoutId){
        this.context = context;
        this.items = items;
        this.layoutResId = layoutId;
    }

    /**
     * Notifies only the inserted range; start must be between 0 and the current size, or addAll
     * throws IndexOutOfBoundsException.
     */
    public void insertItems(int start, List<D> items){
        this.items.addAll(start,items);
        notifyItemRangeInserted(start, items.size());
    }

    /**
     * Empties and refills the same list object, so anything else holding that list sees the
     * change; if the argument is that same list, clear runs first and nothing is added back.
     */
    public void setItems(List<D> items){
        this.items.clear();
        this.items.addAll(0,items);
        notifyDataSetChanged();
    }

    /**
     * Same effect as setItems, because appending to an emptied list equals inserting at index 0.
     */
    public void replaceItems(List<D> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        return ViewHolder.create(decorateItemView(LayoutInflater.from(context).inflate(layoutResId,parent,false),viewType));
    }

    protected View decorateItemView(View itemView, int viewType){
        return itemView;
    }

    public void bindItemHolder(ViewHolder viewHolder, int position) {
        bindItem(viewHolder, items.get(position), position);
    }

    protected abstract void bindItem(ViewHolder viewHolder, D item, int position);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItemHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return items == null ? 0 : items.size();
    }
}
