package com.valnevel.database;

import android.content.Context;
import android.database.Cursor;

public class RushHourDBManager 
{	
	RushHourDBAdapter mDBAdapret;	
	Context mContext;
	
	public RushHourDBManager(Context context)
	{
		mContext = context; 
	}
	
	private void openDB()
	{
		mDBAdapret = new RushHourDBAdapter( mContext );
		mDBAdapret.openConnection();
	}
	
	public void closeDB()
	{
		mDBAdapret.closeConnection();
	}
		
	public void insertScore(final long score)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// its own connection: mDBAdapret stays the caller's
				RushHourDBAdapter dbAdapter = new RushHourDBAdapter( mContext ).openConnection();
				dbAdapter.insertScore( score );
				dbAdapter.closeConnection();
			}
		}).start();		
	}
	
	public Cursor getScore()
	{
		openDB();
		return mDBAdapret.fetchAllScore();
	}

	public void resetScore()
	{
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// its own connection: mDBAdapret stays the caller's
				RushHourDBAdapter dbAdapter = new RushHourDBAdapter( mContext ).openConnection();
				dbAdapter.deleteAllScore();
				dbAdapter.closeConnection();
			}
		}).start();
	}
}
