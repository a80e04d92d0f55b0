/* Stand-in for the Tap for Tap banner: a plain view; a tap opens WebActivity
 * with a small ad page linking to the store. */
package com.tapfortap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View
{
	private static final String TAG = "AdView";
	private View.OnClickListener mListener;

	public AdView(Context context)
	{
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
	}

	public void loadAds()
	{
		Log.d(TAG, "loadAds");
	}

	/* Told of taps on the ad; null for none. */
	public void setListener(View.OnClickListener listener)
	{
		mListener = listener;
	}

	@Override
	public boolean performClick()
	{
		super.performClick();
		if (mListener != null)
		{
			mListener.onClick(this);
		}
		Context context = getContext();
		Intent intent = new Intent(context, WebActivity.class);
		// This ad page is built locally, unlike Tap for Tap's served ads.
		intent.putExtra("html", "<html><body><a href=\"market://details?id="
				+ context.getPackageName() + "\">Get it on the store</a></body></html>");
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}
}
