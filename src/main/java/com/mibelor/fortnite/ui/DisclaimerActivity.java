/*
 * A static disclaimer screen. initViews inflates the layout, sets the title and wires the back
 * arrow, leaving onViewsReady with nothing to fill. There is no presenter.
 */
package com.mibelor.fortnite.ui;

import android.view.View;
import android.widget.TextView;

import com.mibelor.fortnite.R;
import com.mibelor.fortnite.base.BaseActivity;
import com.mibelor.fortnite.base.Presenter;

public class DisclaimerActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews() {

        setContentView(R.layout.activity_disclaimer);

        TextView tvTitle = findViewById(R.id.tv_top_title);
        findViewById(R.id.iv_back).setOnClickListener(this);

        tvTitle.setText(getResources().getString(R.string.disclaimer));

    }

    @Override
    protected void onViewsReady() {

    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view with this listener, so any other id falls through with
        // no action.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
