package com.mibelor.fortnite.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mibelor.fortnite.R;
import com.mibelor.fortnite.adapter.ResourceAdapter;
import com.mibelor.fortnite.adapter.LayoutTypeSupport;
import com.mibelor.fortnite.base.BaseActivity;
import com.mibelor.fortnite.base.Presenter;
import com.mibelor.fortnite.retrofit.ApiService;
import com.mibelor.fortnite.util.DensityUtils;
import com.mibelor.fortnite.widget.GridSpacingDecoration;

/**
 * Shows one resource's items in a two-column grid under its title.
 */
public class SourceDetailActivity extends BaseActivity implements View.OnClickListener {

    private ApiService.Json.Result.Resource resource;
    private RecyclerView recycler;

    @Override
    protected Presenter createPresenter() {
        return null;
    }


    @Override
    protected void setupWindow() {
        super.setupWindow();
        // initViews and onViewsReady dereference resource, so the starting intent must carry an
        // ApiService.Json.Result.Resource under "resources".
        resource = (ApiService.Json.Result.Resource) getIntent().getSerializableExtra("resources");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_source_detail);
        TextView tvTopTitle = findViewById(R.id.tv_top_title);


        findViewById(R.id.iv_back).setOnClickListener(this);
        tvTopTitle.setText(resource.title);
        recycler = findViewById(R.id.recyclerView);
        recycler.setLayoutManager(new GridLayoutManager(this, 2));
        // The span count 2 given to GridSpacingDecoration must match the grid's 2 columns; spacing
        // is 6 dp.
        recycler.addItemDecoration(new GridSpacingDecoration(DensityUtils.dpToPx(this, 6), 2, getResources().getColor(R.color.divider)));
    }

    @Override
    protected void onViewsReady() {
        super.onViewsReady();
        recycler.setAdapter(new ResourceAdapter(this, resource.resource, new LayoutTypeSupport()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
