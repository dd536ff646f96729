package com.mibelor.fortnite.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * onCreate runs onPreCreate, then creates and attaches the presenter; the view comes from
 * inflateView, and onActivityReady runs once the hosting activity is created.
 */
public abstract class BaseFragment extends Fragment implements MvpView {

    protected Presenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPreCreate();
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    protected void onPreCreate() {
    }

    protected abstract Presenter createPresenter();

    protected abstract View inflateView(LayoutInflater inflater, ViewGroup container);

    protected abstract void onActivityReady();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onActivityReady();
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
