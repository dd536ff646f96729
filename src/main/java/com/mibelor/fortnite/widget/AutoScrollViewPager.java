package com.mibelor.fortnite.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.mibelor.fortnite.util.Logger;

import java.lang.reflect.Field;

/**
 * Moves to the next page every interval milliseconds once started; the page animation runs at
 * twice its normal duration through DurationScroller.
 */
public class AutoScrollViewPager extends ViewPager {
    private int interval = 3000;
    private final Handler handler = new Handler();
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(getCurrentItem() + 1, true);
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            DurationScroller scroller = new DurationScroller(context, new AccelerateDecelerateInterpolator());
            scroller.setScrollFactor(2);
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            Logger.log("AutoScrollViewPager", "scroller: " + e);
        }
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }
}
