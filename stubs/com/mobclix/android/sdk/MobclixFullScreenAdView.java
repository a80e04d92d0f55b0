/* Stand-in for the Mobclix SDK: the full-screen ad shows nothing. */
package com.mobclix.android.sdk;

import android.app.Activity;
import android.util.Log;

public class MobclixFullScreenAdView
{
	public MobclixFullScreenAdView(Activity activity)
	{
	}

	public void requestAndDisplayAd()
	{
		Log.d("MobclixFullScreenAdView", "requestAndDisplayAd");
	}
}
