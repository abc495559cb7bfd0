/*
 * Draws a square image view that shows a looping animated spinner from the moment it is built.
 * Every constructor runs initialize, which picks the spinner branch of setErrorMode; onMeasure
 * then squares the measured size.
 */
package com.welretia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
class LoadingSpinnerView extends ImageView
{
	public LoadingSpinnerView(final Context context)
	{
		super(context);
		initialize();
	}

	public LoadingSpinnerView(final Context context, @Nullable final AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public LoadingSpinnerView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initialize();
	}

	private void initialize()
	{
		setErrorMode(false);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Sizes come straight from the specs regardless of their mode, so 300 by 200 measures as
		// 200 by 200.
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		final int width  = MeasureSpec.getSize(widthMeasureSpec);
		
		// Keep the view square, sized by the smaller dimension
		setMeasuredDimension(width > height ? height : width,
							 width > height ? height : width);
	}
	
	private void setErrorMode(final boolean error)
	{
		if (error)
		{
			// The error branch shows the warning drawable centered without scaling.
			setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.warning));
			setScaleType(ImageView.ScaleType.CENTER);
		}
		else
		{
			final AnimatedSpinnerDrawable drawable = new AnimatedSpinnerDrawable(getContext());

			setImageDrawable(drawable);
			
			// Non-one-shot makes the animation repeat until stopped.
			drawable.setOneShot(false);
			drawable.start();
		}
	}
}
