/* Stand-in for the Heyzap SDK: no Heyzap service here; check-ins are only logged. */
package com.heyzap.sdk;

import android.content.Context;
import android.util.Log;

public class HeyzapLib
{
	private static final String TAG = "HeyzapLib";

	public static void load(Context context, boolean showNotification)
	{
		Log.d(TAG, "load");
	}

	public static void checkin(Context context, String text)
	{
		Log.i(TAG, "checkin: " + text);
	}
}
