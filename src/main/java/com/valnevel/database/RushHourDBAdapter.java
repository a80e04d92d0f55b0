/*
 * Keeps a high-score table in a local SQLite database, holding at most ten scores. openConnection
 * must be called first: it builds the open helper and opens the writable database that every
 * query, insert and delete uses. insertScore checks the row count and the lowest stored score to
 * decide whether a new score is kept.
 */
package com.valnevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class RushHourDBAdapter 
{
	// DB Constraint
	private static final String ksmTABLE_NAME = "RushHourScore";
	private static final String ksmID = "_id";
	private static final String ksmSCORE = "score";
	private static final String kmCREATE_TABLE=
			" CREATE TABLE "+ksmTABLE_NAME+" ( "
			+ksmID+" integer primary key autoincrement, "
			+ksmSCORE+" long not null"
			+");";
	
	private static final String ksmDATABASE_NAME = "RushHourDB";
	private static final int ksmDATABASE_VERSION = 2;
	
	private final int kmiMAXIMUM_SCORE = 10;
	
	DBConnector mConnector;
	private SQLiteDatabase mDB;
	private Context mContext;
	
	RushHourDBAdapter(Context context)
	{
		mContext = context;
	}

	RushHourDBAdapter openConnection() throws SQLException
	{
		mConnector = new DBConnector(mContext);
		mDB =  mConnector.getWritableDatabase();
		return this;
	}

	void closeConnection()
	{
		mConnector.close();
		mDB.close();
	}
	
	/**
	 * Example with ten rows whose lowest is 300: a score of 500 deletes one 300 row and inserts
	 * 500, so ten rows remain, while a score of 300 or less is dropped. Below ten rows, any score
	 * is inserted.
	 */
	void insertScore(long lScore)
	{		
		Cursor c = fetchAllScore();
		if( c.getCount() >= kmiMAXIMUM_SCORE )
		{
			c.close();
			c = fetchMinScore();
			// If several rows tie for the lowest score, only the first row returned is replaced.
			if( c.moveToNext() )
			{
				long lMinScore = c.getLong(c.getColumnIndex(ksmSCORE));
				if( lMinScore < lScore )
				{
					deleteScore( c.getInt( c.getColumnIndex( ksmID ) ) );
					insertScoreInDB( lScore );
				}
			}
		}
		else
		{
			insertScoreInDB( lScore );
		}
		c.close();
	}
	
	private void insertScoreInDB( long lScore )
	{
		ContentValues insertValue = new ContentValues();
		insertValue.put(ksmSCORE, lScore);
		mDB.insert(ksmTABLE_NAME, null, insertValue);
	}
	
	Cursor fetchAllScore()
	{
		// Rows come back highest score first, and the caller must close the cursor.
		return mDB.query(ksmTABLE_NAME, new String[]{ksmID,ksmSCORE}, null, null, null, null, ksmSCORE+" DESC" );
	}
	
	private Cursor fetchMinScore()
	{
		return mDB.rawQuery("SELECT "+ksmID+", "+ksmSCORE+" FROM "+ksmTABLE_NAME+" WHERE "+ksmSCORE+" = ( SELECT MIN( "+ksmSCORE+" ) FROM "+ksmTABLE_NAME+" )", null);
	}
	
	private boolean deleteScore(int rowid)
	{
		return mDB.delete(ksmTABLE_NAME, ksmID + " = " + rowid, null) > 0;
	}
	
	boolean deleteAllScore()
	{
		// The where clause "1" matches every row; the result is false when the table was already
		// empty.
		return mDB.delete(ksmTABLE_NAME, "1", null) > 0;
	}
	
	private class DBConnector extends SQLiteOpenHelper
	{
		DBConnector(Context context)
		{
			super( context, ksmDATABASE_NAME, null, ksmDATABASE_VERSION );
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(kmCREATE_TABLE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
            Log.w("RushHour", "Upgrading database, this will drop tables and recreate.");
            db.execSQL("DROP TABLE IF EXISTS "+ksmTABLE_NAME);
            onCreate(db);
		}
		
	}
}
