package com.mibelor.fortnite.base;

/**
 * A screen's presenter, attached to the screen when it is created. Results that arrive after the
 * screen is destroyed still reach it, as the presenters do not check for a view.
 */
public interface Presenter {

    void attachView(MvpView view);

}
