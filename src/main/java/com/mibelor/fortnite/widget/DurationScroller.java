/*
 * Scales the duration of each scroll it starts by a factor set through setScrollFactor, which
 * defaults to 1 and so leaves durations unchanged.
 */
package com.mibelor.fortnite.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {
    private double scaleFactor = 1;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollFactor(double scrollFactor) {
        this.scaleFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Example: a factor of 2.5 turns a 200 ms scroll into 500 ms; the int cast drops any
        // fraction.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scaleFactor));
    }
}
