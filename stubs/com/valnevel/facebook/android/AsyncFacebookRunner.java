/* Stand-in for the Facebook SDK's request runner: requests are only logged and answered at once. */
package com.valnevel.facebook.android;

import android.os.Bundle;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner
{
	private static final String TAG = "AsyncFacebookRunner";

	public interface RequestListener
	{
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook)
	{
	}

	public void request(String graphPath, Bundle params, RequestListener listener)
	{
		Log.i(TAG, "request " + graphPath);
		for (String key : params.keySet())
		{
			Log.i(TAG, key + "=" + params.get(key));
		}
		// This stub replies at once on the caller's thread with a fixed body, unlike the SDK,
		// which calls back from a background thread.
		listener.onComplete("{\"result\":true}", null);
	}
}
