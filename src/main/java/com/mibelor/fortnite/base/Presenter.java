package com.mibelor.fortnite.base;

/**
 * A screen's presenter, attached to the screen when it is created and let go when it is destroyed.
 */
public interface Presenter {

    void attachView(MvpView view);

    void detachView();

}
