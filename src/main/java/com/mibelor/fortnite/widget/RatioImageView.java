package com.mibelor.fortnite.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mibelor.fortnite.R;

/**
 * Height follows width: height = width / ratio. The height spec is not consulted.
 */
public class RatioImageView extends ImageView
{
	private float ratio;//ratio=width / height

	public RatioImageView(Context context)
	{
		this(context, null);
	}

	public RatioImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
		// Default width:height is 16:9. Ratio must be non-zero.
		ratio = typedArray.getFloat(R.styleable.RatioImageView_ratio, 1.77777778f);
		typedArray.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: width 720 with the default ratio gives height 405.
		int height =  Math.round(((float) width / ratio));
		setMeasuredDimension(width, height);
	}
}
