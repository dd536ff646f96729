/*
 * Lets a list pick a view type for each item, then a layout for each type.
 */
package com.mibelor.fortnite.interfaces;

public interface MultiItemTypeSupport<T> {

    int getLayoutId(int viewType);

    int getItemViewType(int position, T data);

}
