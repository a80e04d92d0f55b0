/*
 * Adds no behaviour, so children lay out exactly as in a plain LinearLayout.
 */
package com.valnevel.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RushHourLeadboltBannerLayout extends LinearLayout
{

	/**
	 * This constructor signature lets XML layout inflation create the view.
	 */
	public RushHourLeadboltBannerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

}
