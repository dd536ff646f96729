/*
 * A single-method hook that maps a value to another value of the same type.
 */
package com.mibelor.fortnite.interfaces;

public interface DataAdapter<T> {

    T convert (T data);

}
