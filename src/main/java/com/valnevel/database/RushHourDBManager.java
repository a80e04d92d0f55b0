/*
 * Stores and reads game scores. getScore opens a connection held in mDBAdapter and returns a
 * cursor over all scores, and closeDB closes that connection. Inserts and resets each run on a new
 * thread with their own connection.
 */
package com.valnevel.database;

import android.content.Context;
import android.database.Cursor;

public class RushHourDBManager 
{	
	RushHourDBAdapter mDBAdapter;	
	Context mContext;
	
	public RushHourDBManager(Context context)
	{
		mContext = context; 
	}
	
	private void openDB()
	{
		mDBAdapter = new RushHourDBAdapter( mContext );
		mDBAdapter.openConnection();
	}
	
	/**
	 * Only valid after getScore, since mDBAdapter is null until openDB runs.
	 */
	public void closeDB()
	{
		mDBAdapter.closeConnection();
	}
		
	public void insertScore(final long score)
	{
		// Returns at once, so a following getScore may not yet see this score.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// its own connection: mDBAdapter stays the caller's
				RushHourDBAdapter dbAdapter = new RushHourDBAdapter( mContext ).openConnection();
				dbAdapter.insertScore( score );
				dbAdapter.closeConnection();
			}
		}).start();		
	}
	
	public Cursor getScore()
	{
		openDB();
		return mDBAdapter.fetchAllScore();
	}

	public void resetScore()
	{
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// its own connection: mDBAdapter stays the caller's
				RushHourDBAdapter dbAdapter = new RushHourDBAdapter( mContext ).openConnection();
				dbAdapter.deleteAllScore();
				dbAdapter.closeConnection();
			}
		}).start();
	}
}
