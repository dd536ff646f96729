// Stands in for LVCircularZoom of the loading view library com.ldoublem.loadingviewlib, which no registry here serves.
package com.ldoublem.loadingviewlib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The same pulsing square as LVBlock, grey unless another colour is set.
 */
public class LVCircularZoom extends LVBlock {

    public LVCircularZoom(Context context) {
        this(context, null);
    }

    public LVCircularZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void setViewColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
