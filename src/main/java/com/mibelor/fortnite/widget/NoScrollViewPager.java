package com.mibelor.fortnite.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose touch handling depends on the scrollable flag. Default is true.
 */
public class NoScrollViewPager extends ViewPager
{
	private boolean scrollable = true;

	public NoScrollViewPager(Context context)
	{
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable)
	{
		this.scrollable = scrollable;
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return !scrollable && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return !scrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll)
	{
		super.setCurrentItem(item, smoothScroll);
	}

	/**
	 * Always jumps without animation, whatever caller expects.
	 */
	@Override
	public void setCurrentItem(int item)
	{
		super.setCurrentItem(item, false);
	}
}
