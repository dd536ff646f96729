/*
 * Shows a row of equal-width tabs, each a title over a gear image, and keeps the highlighted tab
 * in step with a ViewPager. setTabItemTitles rebuilds the tabs and wires clicks that move the
 * pager. bindViewPager stores the pager, subscribes to its page selections and selects the
 * starting page. Highlighting always runs resetTabColors and then selectTab: every title takes the
 * unselected color and every gear is hidden, then the chosen tab gets the selected color and a
 * visible gear. Tab clicks reach the pager field, so bindViewPager must run before any tab is
 * clicked.
 */
package com.mibelor.fortnite.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.fortnite.R;
import com.mibelor.fortnite.util.DensityUtils;
import com.mibelor.fortnite.util.Logger;

public class ViewPagerIndicator extends LinearLayout {
    private ViewPager pager;
    private OnPageChangeListener pageChangeListener;
    private int unselectedColor, selectedColor;

    public interface OnPageChangeListener {
    }

    public ViewPagerIndicator(Context context) {
        super(context);
        // Both colors come from resources once, at construction; the two-argument constructor also
        // centers children vertically.
        unselectedColor = getResources().getColor(R.color.tab_unselected_color);
        selectedColor = getResources().getColor(R.color.tab_selected_color);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        unselectedColor = getResources().getColor(R.color.tab_unselected_color);
        selectedColor = getResources().getColor(R.color.tab_selected_color);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.log("ContentValues", "onSizeChanged");
    }

    /**
     * For null or empty titles the existing tabs are kept, but resetTabColors and selectTab(0)
     * still run. So selectTab(0) needs at least one tab to exist already.
     */
    public void setTabItemTitles(String[] titles) {
        if (null != titles && titles.length > 0) {
            this.removeAllViews();
            LinearLayout.LayoutParams params;
            for (int i = 0; i < titles.length; i++) {
                // Zero width with weight 1 splits the row evenly among the tabs. The first tab
                // gets a 20 dp left margin and each later tab 23 dp.
                params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (0 == i) {
                    params.leftMargin = DensityUtils.dpToPx(getContext(), 20);
                } else {
                    params.leftMargin = DensityUtils.dpToPx(getContext(), 23);
                }
                params.weight = 1;
                addView(createTabView(titles[i]), params);

            }
            // Listeners are attached after every tab is added, so each one captures its final
            // child index.
            bindTabClicks();
        }

        resetTabColors();
        selectTab(0);
    }

    private void bindTabClicks() {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only moves the pager; colors then change through the listener
                    // added in bindViewPager.
                    pager.setCurrentItem(index);
                }
            });
        }
    }

    /**
     * i indexes the tab children directly, so it must lie between 0 and getChildCount() - 1.
     */
    protected void selectTab(int i) {
        View view = ((ViewGroup) getChildAt(i)).getChildAt(0);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(selectedColor);
        }
        ((ViewGroup) getChildAt(i)).getChildAt(1).setVisibility(VISIBLE);
    }

    /**
     * This leaves no tab highlighted, so callers follow it with selectTab to mark exactly one tab.
     */
    private void resetTabColors() {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = ((ViewGroup) getChildAt(i)).getChildAt(0);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(unselectedColor);
            }
            ((ViewGroup) getChildAt(i)).getChildAt(1).setVisibility(INVISIBLE);
        }
    }


    /**
     * Tabs switch the pager's pages, and the selected tab follows the pager's page changes.
     */
    public void bindViewPager(ViewPager viewPager, int position) {
        this.pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                resetTabColors();
                selectTab(position);
            }
        });
        // setCurrentItem fires onPageSelected only when the page actually changes. The explicit
        // reset and select below also cover a position equal to the current page.
        pager.setCurrentItem(position);
        resetTabColors();
        selectTab(position);
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.pageChangeListener = onPageChangeListener;
    }

    /**
     * The child order matters: selectTab and resetTabColors read the title as child 0 and the gear
     * image as child 1, which serves as the selection mark.
     */
    private View createTabView(String title) {
        LinearLayout parent = new LinearLayout(getContext());
        parent.setOrientation(VERTICAL);
        parent.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        parent.addView(textView, new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.mipmap.ic_gear_wheel);
        parent.addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return parent;
    }
}
