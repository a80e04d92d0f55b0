/* Stand-in for the Facebook SDK: no Facebook service here; sign-in succeeds at once. */
package com.valnevel.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

public class Facebook
{
	private static final String TAG = "Facebook";

	public interface DialogListener
	{
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String mAppId;

	public Facebook(String appId)
	{
		mAppId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener)
	{
		Log.i(TAG, "authorize " + mAppId + " " + Arrays.toString(permissions));
		// This stub succeeds at once with an empty bundle, unlike the SDK, which first shows a
		// sign-in dialog.
		listener.onComplete(new Bundle());
	}

	public String logout(Context context) throws IOException
	{
		Log.i(TAG, "logout");
		return "true";
	}
}
