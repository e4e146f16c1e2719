/*
 * Builds the platform progress bar, then reads the app's ProgressBar attributes from the layout,
 * or else from the style the theme names, and applies each one over the bar's current value.
 */
package com.adobe.widget;

import air.de.mediacologne.geissbock.android.A01.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * The app's progress bar: the platform bar, styled by the theme's progressBarStyle and set up from
 * the app's own ProgressBar attributes.
 */
public class ProgressBar extends android.widget.ProgressBar
{
	public ProgressBar(Context context)
	{
		this(context, null);
	}

	public ProgressBar(Context context, AttributeSet attrs)
	{
		// Passing R.attr.progressBarStyle as the default style attribute lets a theme style every
		// such bar that is declared without a style of its own.
		this(context, attrs, R.attr.progressBarStyle);
	}

	public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		// Only context and attrs go to the platform constructor; defStyleAttr is used just for the
		// attribute lookup below.
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar, defStyleAttr, 0);
		// Each read falls back to the bar's current value, so a missing attribute changes nothing.
		// Max is set before progress because the platform clamps progress to the max in force at
		// that moment.
		setMax(a.getInt(R.styleable.ProgressBar_max, getMax()));
		setProgress(a.getInt(R.styleable.ProgressBar_progress, getProgress()));
		setSecondaryProgress(a.getInt(R.styleable.ProgressBar_secondaryProgress, getSecondaryProgress()));
		// indeterminateOnly set to true forces indeterminate mode; otherwise the indeterminate
		// attribute decides, defaulting to the current mode.
		setIndeterminate(a.getBoolean(R.styleable.ProgressBar_indeterminateOnly, false)
				|| a.getBoolean(R.styleable.ProgressBar_indeterminate, isIndeterminate()));
		if (a.hasValue(R.styleable.ProgressBar_indeterminateDrawable))
		{
			setIndeterminateDrawable(a.getDrawable(R.styleable.ProgressBar_indeterminateDrawable));
		}
		if (a.hasValue(R.styleable.ProgressBar_progressDrawable))
		{
			setProgressDrawable(a.getDrawable(R.styleable.ProgressBar_progressDrawable));
		}
		if (a.hasValue(R.styleable.ProgressBar_interpolator))
		{
			setInterpolator(context, a.getResourceId(R.styleable.ProgressBar_interpolator, 0));
		}
		setMinWidth(a.getDimensionPixelSize(R.styleable.ProgressBar_minWidth, getMinWidth()));
		setMaxWidth(a.getDimensionPixelSize(R.styleable.ProgressBar_maxWidth, getMaxWidth()));
		setMinHeight(a.getDimensionPixelSize(R.styleable.ProgressBar_minHeight, getMinHeight()));
		setMaxHeight(a.getDimensionPixelSize(R.styleable.ProgressBar_maxHeight, getMaxHeight()));
		// The TypedArray goes back to the system for reuse here, so it must not be read after this
		// line.
		a.recycle();
	}
}
