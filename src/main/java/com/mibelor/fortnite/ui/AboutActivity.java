/*
 * A static about screen with a back arrow, a title, and the app name followed by its version.
 * There is no presenter. onViewsReady writes through tvAppName, which initViews assigns, so it
 * must run after initViews.
 */
package com.mibelor.fortnite.ui;

import android.view.View;
import android.widget.TextView;

import com.mibelor.fortnite.R;
import com.mibelor.fortnite.base.BaseActivity;
import com.mibelor.fortnite.base.Presenter;
import com.mibelor.fortnite.util.AppUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvAppName;

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_about);

        TextView tvTitle = findViewById(R.id.tv_top_title);
        tvAppName = findViewById(R.id.tv_appname);

        findViewById(R.id.iv_back).setOnClickListener(this);

        tvTitle.setText(getResources().getString(R.string.about_us));
    }

    @Override
    protected void onViewsReady() {
        // The parts are joined with no separator, so name "App" and version "1.2" display as
        // "App1.2".
        tvAppName.setText(getResources().getString(R.string.app_name) + AppUtils.getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
