/* Stand-in for the Tap for Tap SDK: no service here; check-ins are only logged. */
package com.tapfortap;

import android.content.Context;
import android.util.Log;

public class TapForTap
{
	private static String sAppId;

	public static void setDefaultAppId(String appId)
	{
		sAppId = appId;
	}

	public static void checkIn(Context context)
	{
		Log.i("TapForTap", "checkIn: " + sAppId);
	}
}
