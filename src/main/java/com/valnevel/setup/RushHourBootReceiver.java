package com.valnevel.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pad.android.xappad.AdController;

public class RushHourBootReceiver extends BroadcastReceiver 
{
	
	/**
	 * Used On Booting device background Service will be called this.
	 */
	@Override
	public void onReceive(Context ctx, Intent arg1) 
	{
		AdController mycontroller = new AdController(ctx, RushHourConstant.kmLEADBOLT_NOTIFICATION_SECTIONID);
		mycontroller.loadNotification();
	}	
}
