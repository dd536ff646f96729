package com.mibelor.fortnite.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.mibelor.fortnite.R;

/**
 * Height is derived from width using the same rule as RatioImageView.
 */
public class RatioViewPager extends ViewPager
{

	private float ratio;//ratio=width / height

	public RatioViewPager(Context context)
	{
		this(context, null);
	}

	public RatioViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioViewPager);
		// The default is 16:9, e.g. width 1440 gives height 810.
		ratio = typedArray.getFloat(R.styleable.RatioViewPager_ratio, 1.77777778f);
		typedArray.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height =  Math.round(((float) width / ratio));
		setMeasuredDimension(width, height);
	}
}
