package com.mibelor.fortnite.base;

/**
 * Keeps the attached view; getView() is null before attachView.
 */
public class BasePresenter<V extends MvpView> implements Presenter {

    private V view;

    @SuppressWarnings("unchecked")
    @Override
    public void attachView(MvpView view) {
        this.view = (V) view;
    }

    public V getView() {
        return view;
    }
}
