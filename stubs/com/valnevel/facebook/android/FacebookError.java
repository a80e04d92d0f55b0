/* Stand-in for the Facebook SDK's error. */
package com.valnevel.facebook.android;

public class FacebookError extends Exception
{
	public FacebookError(String message)
	{
		super(message);
	}
}
