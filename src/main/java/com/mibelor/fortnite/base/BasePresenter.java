package com.mibelor.fortnite.base;

/**
 * Keeps the attached view; getView() is null before attachView and after detachView.
 */
public class BasePresenter<V extends MvpView> implements Presenter {

    private V view;

    @SuppressWarnings("unchecked")
    @Override
    public void attachView(MvpView view) {
        this.view = (V) view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
