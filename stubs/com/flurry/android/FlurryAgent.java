/* Stand-in for the Flurry analytics agent: no Flurry service here; sessions and events are only logged. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	/**
	 * apiKey is ignored here, unlike Flurry.
	 */
	public static void onStartSession(Context context, String apiKey)
	{
		Log.d(TAG, "onStartSession");
	}

	public static void onEndSession(Context context)
	{
		Log.d(TAG, "onEndSession");
	}

	public static void onEvent(String event, Map<String, String> parameters)
	{
		Log.i(TAG, "onEvent: " + event + " " + parameters);
	}
}
