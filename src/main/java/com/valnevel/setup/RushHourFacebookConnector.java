/*
 * Logs the user in to Facebook as soon as it is constructed, and once the login dialog completes
 * it publishes a wall post describing the game score and time. After the post request completes,
 * it logs the user out. The context passed in must be an Activity for authorize and a
 * RushHourGameOver for reading the score fields. Errors from both the dialog and the request are
 * ignored.
 */
package com.valnevel.setup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.valnevel.R;
import com.valnevel.facebook.android.AsyncFacebookRunner;
import com.valnevel.facebook.android.DialogError;
import com.valnevel.facebook.android.Facebook;
import com.valnevel.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RushHourFacebookConnector
{
	String[] mPermissions = { "offline_access", "publish_stream" };
	Facebook mFacebook;
	AsyncFacebookRunner mAsyncFacebookRunner;
	Context mContext;
	public RushHourFacebookConnector(Context context)
	{
		mContext = context;
		mFacebook = new Facebook(RushHourConstant.kmFACEBOOK_APPID);
		mAsyncFacebookRunner = new AsyncFacebookRunner(mFacebook);
		// Authorization starts immediately on construction; postOnWall runs only from
		// LoginDialogListener.onComplete.
		mFacebook.authorize((Activity)context, mPermissions, new LoginDialogListener());
	}
	/**
	 * Post on users wall... after Authentications
	 */
	void postOnWall()
	{
		JSONObject attachment = new JSONObject();
        JSONArray mediaArray = new JSONArray();
		JSONObject media = new JSONObject();
		try
		{
			Resources ResItems = mContext.getResources();
			
			// build the attachment of the wall post:
			media.put("type", "image");
            media.put("src", ResItems.getString(R.string.facebookpostimagesrc));
            media.put("href", ResItems.getString(R.string.facebookpostimagehref));
            mediaArray.put(media);
            attachment.put("media", mediaArray);
            // The name format string receives the score first and the seconds second; the cast
            // throws ClassCastException if the context is not a RushHourGameOver.
            attachment.put("name", String.format(ResItems.getString(R.string.facebookpostname), ((RushHourGameOver)mContext).mlGameScore, ((RushHourGameOver)mContext).mlSeconds));
            attachment.put("caption", ResItems.getString(R.string.facebookpostcaption));
            attachment.put("description", ResItems.getString(R.string.facebookpostdescription));
            attachment.put("href", ResItems.getString(R.string.foiwelink));
		}
		catch(JSONException ex)
		{
			// A JSONException stops the filling of the attachment, but the partially built object
			// is still posted below.
			ex.printStackTrace();
		}
		//now attach it.
		Bundle params =  new Bundle();
        params.putString("method", "stream.publish");
        params.putString("attachment", attachment.toString());
        // The listener receives the result asynchronously and logs the user out on completion.
        mAsyncFacebookRunner.request(null, params, new FacebookRequestListener());	
	}
	/*
	 * A facebook Listener
	 */
	class FacebookRequestListener implements AsyncFacebookRunner.RequestListener 
	{

		
		public void onComplete(String response, Object state)
		{
			try 
			{
				// Logs out once the post completes, so the session is not kept for later posts.
				mFacebook.logout(mContext);
			} 
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}

		/**
		 * Request failures are ignored here: no retry and no logout happen.
		 */
		public void onIOException(IOException e, Object state) 
		{

		}

		public void onFileNotFoundException(FileNotFoundException e, Object state) 
		{

		}

		public void onMalformedURLException(MalformedURLException e, Object state) 
		{

		}

		public void onFacebookError(FacebookError e, Object state) 
		{

		}
	} 

	/***********************************************************************************
	 * Dialog Listener
	 *
	 */
	private final class LoginDialogListener implements Facebook.DialogListener
	{
		public void onComplete(Bundle values) 
		{	
			postOnWall();
		}

		/**
		 * A login failure or cancellation skips the post entirely.
		 */
		public void onFacebookError(FacebookError e) 
		{

		}
		public void onError(DialogError e)
		{		

		}

		public void onCancel() 
		{
		}
	}
}
