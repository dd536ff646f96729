/*
 * Builds a Fragment page of type T from a parameter of type P.
 */
package com.mibelor.fortnite.interfaces;

import android.support.v4.app.Fragment;

public interface PageFactory <T extends Fragment, P> {

    T create (P param);

}
