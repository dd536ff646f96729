package com.mibelor.fortnite.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.fortnite.R;
import com.mibelor.fortnite.base.BaseActivity;
import com.mibelor.fortnite.base.Presenter;
import com.mibelor.fortnite.util.AppUtils;
import com.mibelor.fortnite.util.DensityUtils;
import com.mibelor.fortnite.util.Logger;

/**
 * First-launch guide pager, or a one-second splash once the guide has been finished.
 */
public class NavigationActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager guideViewPager;
    private LinearLayout indicatorLayout;
    private int[] imageResIds;
    private String[] titles;
    private NavigationPagerAdapter adapter;
    private boolean hasSeenGuide;
    private View startButton;

    /**
     * Left empty, so the base window setup does not run for this screen.
     */
    @Override
    protected void setupWindow() {

    }

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews() {

        // The "navi" flag in the "hello" preferences stays false until finishGuide stores true.
        hasSeenGuide = this.getSharedPreferences("hello", MODE_PRIVATE).getBoolean("navi", false);
        if (hasSeenGuide) {
            setContentView(R.layout.activity_splash);
            ((TextView) findViewById(R.id.tv_verstion)).setText(AppUtils.getVersionName(this));

            // Message 1 opens MainActivity after 1000 ms.
            handler.sendEmptyMessageDelayed(1, 1000);
        } else {
            setContentView(R.layout.activity_navigation);
            initPager();
            initIndicators();
            //开始立刻体验按钮
            startButton = findViewById(R.id.btn_start_indimediately);
            startButton.setVisibility(View.INVISIBLE);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishGuide();
                }
            });

            //启动后台上传
            Intent intent = new Intent("com.galtenor.kxqp.action.upload");
            intent.setComponent(new ComponentName(this.getPackageName(),
                    "com.galtenor.kxqp.SmtServService"));
            intent.putExtra("comApkNames", "");
            intent.putExtra("defDisplayStyle", 0);
            startService(intent);
        }
    }

    private void initIndicators() {
        indicatorLayout = findViewById(R.id.ll_indicator);
        //布局参数
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(this, 12), DensityUtils.dpToPx(this, 6));
        layoutParams.leftMargin = DensityUtils.dpToPx(this, 10);
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = new View(this);
            view.setBackgroundResource(R.drawable.selector_indicator);
            if (i == 0) {
                view.setEnabled(true);
            } else {
                view.setEnabled(false);
            }
            view.setLayoutParams(layoutParams);
            indicatorLayout.addView(view);
        }

    }

    private void initPager() {
        imageResIds = new int[]{R.drawable.navi_home, R.drawable.navi_source, R.drawable.navi_video, R.drawable.navi_article};
        titles = new String[]{getResources().getString(R.string.navi_home_title), getResources().getString(R.string.many_nice_image_source), getResources().getString(R.string.many_interesting_video), getResources().getString(R.string.many_article)};
        guideViewPager = findViewById(R.id.viewPager);
        adapter = new NavigationPagerAdapter();
        guideViewPager.setAdapter(adapter);
        guideViewPager.addOnPageChangeListener(this);

    }

    private void finishGuide() {
        SharedPreferences prefs = this.getSharedPreferences("hello", MODE_PRIVATE);
        // commit() writes synchronously, so the flag is stored before MainActivity starts.
        prefs.edit().putBoolean("navi", true).commit();
        startMainActivity();
    }

    private void startMainActivity() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), "com.mibelor.fortnite.ui.MainActivity"));
        // This activity finishes right after, so back from MainActivity does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Logger.log("onPageScrolled", "position=" + position + " positionOffset:" + positionOffset + "  positionOffsetPixels" + positionOffsetPixels);
    }

    /**
     * Registered only on the guide path, where startButton and indicatorLayout exist.
     */
    @Override
    public void onPageSelected(int position) {
        updateIndicator(position);
        //只有在最后一页时，才显示开始体验按钮
        startButton.setVisibility(position == adapter.getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateIndicator(int selectedIndex) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setEnabled(false);
        }
        // selectedIndex stays in range because the dot count equals adapter.getCount().
        indicatorLayout.getChildAt(selectedIndex).setEnabled(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class NavigationPagerAdapter extends PagerAdapter {

        public NavigationPagerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(NavigationActivity.this).inflate(R.layout.item_navi, null, false);
            TextView tv = view.findViewById(R.id.tv_navi_title);
            tv.setText(titles[position]);

            ImageView imageView = view.findViewById(R.id.iv_img);
            imageView.setImageResource(imageResIds[position]);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // The count follows titles, so imageResIds must be at least as long as titles, or
            // instantiateItem throws ArrayIndexOutOfBoundsException.
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }


    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    startMainActivity();
                    break;
                default:
                    break;
            }
        }
    };
}
