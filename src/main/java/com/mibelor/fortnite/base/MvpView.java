package com.mibelor.fortnite.base;

/**
 * What every presenter may ask of its screen: a loading state with a message, its end, an error
 * and a short message.
 */
public interface MvpView {

    void showWarning(String message);

    void dismissLoading();

    void showError(String message);

    void showToast(String message);

}
