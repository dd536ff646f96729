package com.mibelor.fortnite.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.mibelor.fortnite.R;

/**
 * onCreate runs setupWindow, createPresenter, initViews and onViewsReady in that order; the
 * presenter is attached to the screen before initViews.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView((MvpView) this);
        }
        initViews();
        onViewsReady();
    }

    /**
     * Colours the status bar with the app's dark primary colour.
     */
    protected void setupWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    protected abstract Presenter createPresenter();

    protected abstract void initViews();

    protected void onViewsReady() {
    }

    /**
     * Shown as a short message; screens that are an MvpView take this and showToast from here.
     */
    public void showError(String message) {
        showToast(message);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
