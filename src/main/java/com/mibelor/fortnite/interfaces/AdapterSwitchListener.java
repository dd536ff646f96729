/*
 * A click callback that receives the clicked item's data along with its adapter position.
 */
package com.mibelor.fortnite.interfaces;

public interface AdapterSwitchListener<T> {

    void onItemClick(T data, int position);

}
