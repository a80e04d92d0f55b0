/* Stand-in for the LeadBolt SDK: no ads are shown; the opt-in is reported at once,
 * notification and icon ads are only logged. */
package com.pad.android.xappad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.pad.android.listener.AdOptinListener;

public class AdController
{
	private static final String TAG = "AdController";
	private final String mSectionId;

	public AdController(Context context, String sectionId)
	{
		mSectionId = sectionId;
	}

	public void loadOptin(Activity activity, String optinSectionId, AdOptinListener listener)
	{
		Log.i(TAG, "loadOptin: " + optinSectionId);
		if (listener != null)
		{
			listener.onAdOptin();
		}
	}

	public void loadNotification()
	{
		Log.i(TAG, "loadNotification: " + mSectionId);
	}

	public void loadIcon()
	{
		Log.i(TAG, "loadIcon: " + mSectionId);
	}
}
