/*
 * RecyclerView holder that caches child views by id after their first lookup. Its chainable
 * setters do nothing when an id is absent from the layout, so one binding routine can serve
 * layouts with different child views.
 */
package com.mibelor.fortnite.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mibelor.fortnite.R;

import java.util.HashMap;
import java.util.Map;

public class ViewHolder extends RecyclerView.ViewHolder{

    protected View rootView;
    /**
     * Holds only ids that were found; an id that is missing gets looked up again on every call.
     */
    protected Map<Integer,View> viewCache = new HashMap<>();

    public ViewHolder(final View itemView) {
        super(itemView);
        rootView = itemView;
    }

    public static ViewHolder create(View itemView) {
        return new ViewHolder(itemView);
    }

    /**
     * The cast is unchecked, so T comes from the caller's target type, and asking for the wrong
     * view type throws ClassCastException at the caller's assignment.
     */
    public <T extends View> T findView(int id){
        View view = viewCache.get(id);
        if(view == null){
            view = rootView.findViewById(id);
            if(view == null){
                return null;
            }
            viewCache.put(id,view);
        }
        return (T) view;
    }

    public ViewHolder setClickListener(int viewId,View.OnClickListener onClickListener){
        View view = findView(viewId);
        // A null listener leaves any earlier listener in place instead of clearing it.
        if(view != null && onClickListener != null){
            view.setOnClickListener(onClickListener);
        }
        return this;
    }

    public ViewHolder setText(int viewId, String text){
        TextView textView = findView(viewId);
        if (textView != null) {
            textView.setText(text);
        }
        return this;
    }

    public ViewHolder loadImage(Context context, int viewId, String url){
        ImageView imageView = findView(viewId);
        // With a null url no load starts, and the image view keeps its current drawable.
        if(imageView != null && url != null) {
            Glide.with(context).load(url).placeholder(R.drawable.ic_plase_holder).error(R.drawable.ic_plase_holder).into(imageView);
        }
        return this;
    }

}
