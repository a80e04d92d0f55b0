/* Stand-in for the Facebook SDK's dialog error. */
package com.valnevel.facebook.android;

public class DialogError extends Exception
{
	public DialogError(String message)
	{
		super(message);
	}
}
