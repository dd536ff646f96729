/*
 * Shows an endlessly paging banner of resources, with a row of indicator bars at its bottom-right
 * corner. The layout holds an AutoScrollViewPager that fills it. setAdapter binds a
 * LoopPagerAdapter, builds one bar per real item and registers this view for page changes. The
 * adapter claims Integer.MAX_VALUE pages and maps each position to position % count. For that
 * reason startAutoScroll first jumps to a mid-range multiple of the real count, then starts the
 * timer. Each page selection brightens the bar at the same remainder. A page is either a clickable
 * image with a title that opens a detail screen, or a video player.
 */
package com.mibelor.fortnite.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.mibelor.fortnite.R;
import com.mibelor.fortnite.util.DensityUtils;
import com.mibelor.fortnite.util.Logger;
import com.mibelor.fortnite.retrofit.ApiService;
import com.mibelor.fortnite.ui.ArticleDetailActivity;
import com.mibelor.fortnite.ui.SourceDetailActivity;

import java.util.List;

public class ViewPagerLoop extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private AutoScrollViewPager viewPager;
    private LinearLayout indicatorContainer;
    private LoopPagerAdapter adapter;
    /**
     * This flag guards startAutoScroll, so repeated calls don't reset the position or restart the
     * timer.
     */
    private boolean autoScrollStarted = false;


    public ViewPagerLoop(Context context) {
        super(context);
        init();
    }

    public ViewPagerLoop(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewPagerLoop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setAdapter(LoopPagerAdapter adapter) {
        this.adapter = adapter;
        if (null == adapter) {
            throw new IllegalArgumentException("adapter is not be null");
        }
        // With zero real items nothing is bound and no indicators are built, so the pager keeps
        // whatever adapter it had before.
        if (adapter.getRealCount() > 0) {
            viewPager.setAdapter(adapter);
            addIndicators(adapter);
            // Removing before adding keeps this view registered only once when setAdapter is
            // called again.
            viewPager.removeOnPageChangeListener(this);
            viewPager.addOnPageChangeListener(this);
        }
    }

    public LoopPagerAdapter getAdapter() {
        return adapter;
    }

    public void startAutoScroll(int interval) {
        // This needs setAdapter to have bound a non-empty adapter, because the child count of
        // indicatorContainer supplies the real count used below.
        if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() != 0 && !autoScrollStarted) {
            autoScrollStarted = true;
            // Integer.MAX_VALUE / 2 is 1073741823; subtracting its remainder by the real count
            // lands on a multiple of that count. With 5 items the remainder is 3, giving
            // 1073741820. That position maps to item 0 and leaves about a billion pages in each
            // direction.
            viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % indicatorContainer.getChildCount());
            viewPager.setInterval(interval);
            viewPager.startAutoScroll();
        }
    }

    private void init() {
        initViewPager();
    }

    /**
     * Builds a fresh container on every call, in place of the previous one. The first bar starts at 0.8 alpha to match the first
     * page; the others start at 0.2.
     */
    private void addIndicators(LoopPagerAdapter adapter) {
        removeView(indicatorContainer);
        indicatorContainer = new LinearLayout(getContext());
        indicatorContainer.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        // The two parent-alignment rules pin the bar to the bottom-right corner, and the margins
        // below inset it by 12 dp on each side.
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.rightMargin = DensityUtils.dpToPx(getContext(), 12);
        layoutParams.bottomMargin = DensityUtils.dpToPx(getContext(), 12);
        // Each bar is 13 dp wide and 2 dp tall, with a 6 dp gap on its left; all bars share this
        // one LayoutParams object.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(dpToPx(13), dpToPx(2));
        itemParams.leftMargin = dpToPx(6);
        for (int i = 0; i < adapter.getRealCount(); i++) {
            View view = new View(getContext());
            view.setBackgroundColor(Color.WHITE);
            if (0 == i) {
                setViewAlpha(view, 0.8f);
            } else {
                setViewAlpha(view, 0.2f);
            }
            view.setLayoutParams(itemParams);
            indicatorContainer.addView(view);
        }
        addView(indicatorContainer, layoutParams);
    }

    /**
     * Up to Honeycomb this sets the view's own alpha. Later levels set the background drawable's
     * alpha instead, so 0.8 becomes 204 and 0.2 becomes 51, which needs the view to have a
     * background, as the white bars do.
     */
    public void setViewAlpha(View view, float alpha) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            view.setAlpha(alpha);
        } else {
            view.getBackground().setAlpha((int) (255 * alpha));
        }
    }

    private void initViewPager() {
        viewPager = new AutoScrollViewPager(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(layoutParams);
        addView(viewPager);
    }

    /**
     * densityDpi / 160 is the density scale, and adding 0.5 before the cast rounds to the nearest
     * pixel. At 480 dpi, 13 dp gives 3 × 13 + 0.5 = 39.5, truncated to 39.
     */
    public int dpToPx(float value) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        return (int) (dm.densityDpi / 160.0f * value + .5f);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Logger.log("onPageSelected", "position:" + position);
        Logger.log("onPageSelected", "count:" + indicatorContainer.getChildCount());
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            // Every bar is dimmed first, so only the current one ends up at 0.8.
            setViewAlpha(indicatorContainer.getChildAt(i), 0.2f);
        }
        // Reduces the virtual position to a real index with the same position % count mapping the
        // adapter uses.
        int currentPosition = position % indicatorContainer.getChildCount();
        setViewAlpha(indicatorContainer.getChildAt(currentPosition), 0.8f);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public static class LoopPagerAdapter extends PagerAdapter {
        private Context context;
        private List<ApiService.Json.Result.Resource> resources;
        private int count;
        private ViewPagerLoop loop;

        public LoopPagerAdapter(Context context, List<ApiService.Json.Result.Resource> resources, ViewPagerLoop loop) {
            this.context = context;
            this.resources = resources;
            this.loop = loop;
            // The size is captured once here, and instantiateItem divides by it, so the list must
            // be non-empty before any page is created.
            this.count = resources.size();
        }

        @Override
        public int getCount() {
            // Reporting Integer.MAX_VALUE pages lets the pager scroll almost without end;
            // getRealCount gives the actual number of resources.
            return Integer.MAX_VALUE;
        }

        public int getRealCount() {
            return count;
        }

        //用Positon对总数量取余用来表示实现循环
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // position % count maps the virtual position back to a resource. With 5 resources,
            // position 1073741822 gives index 2.
            final ApiService.Json.Result.Resource resource = resources.get(position % count);
            // Types 1 and 3 show an image with a title, and type 2 shows a video player. Any other
            // type adds nothing to the container and returns null.
            if (1 == resource.resType || 3 == resource.resType) {
                view = LayoutInflater.from(context).inflate(R.layout.item_top_title_img_shadow, null);
                ImageView img = view.findViewById(R.id.iv_img);
                img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A resource whose own resource list is non-empty opens the source detail
                        // screen under the key "resources". Any other resource is passed to the
                        // article screen under "resource".
                        if (resource.resource != null && resource.resource.size()>0) {
                            Intent intent = new Intent(context, SourceDetailActivity.class);
                            intent.putExtra("resources", resource);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, ArticleDetailActivity.class);
                            intent.putExtra("resource", resource);
                            context.startActivity(intent);
                        }

                    }
                });
                Glide.with(context).load(resource.imageUrl).into(img);
                TextView textView = view.findViewById(R.id.tv_title);
                textView.setText(resources.get(position % count).title);
                container.addView(view);
            } else if (2==resource.resType) {
                view = LayoutInflater.from(context).inflate(R.layout.item_video, null);
                JZVideoPlayerStandard jzvdStd = view.findViewById(R.id.videoplayer);
                jzvdStd.setUp(resource.videoUrl, JZVideoPlayer.SCREEN_WINDOW_NORMAL);
                // Glide loads the still image, center-cropped, into the player's thumbnail view,
                // which shows before playback.
                Glide.with(context).load(resource.imageUrl).centerCrop().into(jzvdStd.thumbImageView);
                container.addView(view);
            }
            return view;

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a reference comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for any non-empty adapter makes notifyDataSetChanged destroy
            // and recreate every page rather than keep the existing ones.
            return count > 0 ? POSITION_NONE : super.getItemPosition(object);
        }

    }
}
