package com.mibelor.fortnite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Adds no behavior to View; both constructors only forward to the superclass.
 */
public class StatusBarView extends View {
    public StatusBarView(Context context, AttributeSet attr)
    {
        super(context, attr);

    }

    public StatusBarView(Context context)
    {
        super(context);
    }
}
