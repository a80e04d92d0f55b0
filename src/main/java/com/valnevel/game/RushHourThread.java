package com.valnevel.game;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.valnevel.setup.RushHourConstant;

class RushHourThread extends Thread{
	
	/**
	 * to Keep track of the current state of The Thread
	 */
	private int mMode;
	/**
	 * Flag to hold game state
	 */
	private boolean mRun = false;
	
	/**
	 * Handle to the surface manager object we interact with
	 */
	private SurfaceHolder mSurfaceHolder;
	
	/**
	 * Context of the game
	 */
	private Context mContext;
	
	/**
	 * Panel that is updated and drawn
	 */
	RushHourPanel mPanel;
	
	boolean mbWait=false;
	
	int miSleepTime = 0;
	
	/**
	 * @param surfaceHolder
	 * @param context
	 * @param panel
	 */
	public RushHourThread(SurfaceHolder surfaceHolder, Context context, RushHourPanel panel)
	{
		// get handles to some important objects
		mSurfaceHolder=surfaceHolder;
		mContext=context;	
		mPanel=panel;
		
	}
	
	public RushHourThread getThread()
	{
		return this;
	}
	/**
	 * Wakes the thread up when it waits.
	 */
	synchronized void notifyThread() {
	        notify();
	}
	/**
	 * @param b
	 */
	public void setRunning(boolean b) 
	{
		mRun =b;
	}
	
	/**
	 * To pause the game.
	 */
	public void pauseGame()
	{
		 synchronized (mSurfaceHolder)
		 {
			 	setState(1);
		 }	 
	}
	/**
	 * To set the state
	 * @param iRunning
	 */
	public void setState(int iRunning)
	{
	    synchronized (mSurfaceHolder)
	    {
		    mMode=iRunning;
	    }
	}
	/**
	 * To Start the game
	 */
	public void startGame()
	{
		synchronized (mSurfaceHolder) 
		{
			setState(2);
		}    
    }
	@Override
	public void run()
	{
		long mCurrentTime=System.currentTimeMillis();
		long mPreviousTime=mCurrentTime;
	switch (RushHourPanel.miRoadMap)
	{
	case RushHourConstant.ksmiIMAGE_ROADMAP_GRASS:	
		while(mRun)
		{
			Canvas mCanvas=null;
			try 
			{
				   mCanvas=mSurfaceHolder.lockCanvas(null);
				   synchronized (mSurfaceHolder)
				   {
					   if(mMode==2)
					   {
						   try 
						   {
							   mPanel.updateRoadMapGrassPhysics();
							   mPanel.drawRoadMapGrass(mCanvas);
							   mCurrentTime = System.currentTimeMillis();
						   }
						   catch (Exception e) 
						   {
							   e.printStackTrace();
						   }	
					   }
				   }
			}
			finally
			{
			// do this in a finally so that if an exception is thrown
			// during the above, we don't leave the Surface in an
			// inconsistent state
				if (mCanvas != null)
					mSurfaceHolder.unlockCanvasAndPost(mCanvas);
			}
			miSleepTime = (int) (mCurrentTime - mPreviousTime);
			try 
			{
				 if(miSleepTime<34)
				 {
					 sleep(34-miSleepTime);
					 mCurrentTime = System.currentTimeMillis();
				 }
				 mPreviousTime = System.currentTimeMillis();
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		
			synchronized (this) 
			{
				if(mbWait)
				{
					try 
					{
						wait();
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					mbWait=false;
				}
			}
		}
		break;
	case RushHourConstant.ksmiIMAGE_ROADMAP_SNOW:
		while(mRun)
		{
			Canvas mCanvas=null;
			try 
			{
				   mCanvas=mSurfaceHolder.lockCanvas(null);
				   synchronized (mSurfaceHolder)
				   {
					   if(mMode==2)
					   {
						   try 
						   {
							   mPanel.updatePhysics();
							   mPanel.drawAnimation(mCanvas);
							   mCurrentTime = System.currentTimeMillis();
						   }
						   catch (Exception e) 
						   {
							   e.printStackTrace();
						   }	
					   }
				   }
			}
			finally
			{
			// do this in a finally so that if an exception is thrown
			// during the above, we don't leave the Surface in an
			// inconsistent state
				if (mCanvas != null)
					mSurfaceHolder.unlockCanvasAndPost(mCanvas);
			}
			miSleepTime = (int) (mCurrentTime - mPreviousTime);
			try 
			{
				 if(miSleepTime<34)
				 {
					 sleep(34-miSleepTime);
					 mCurrentTime = System.currentTimeMillis();
				 }
				 mPreviousTime = System.currentTimeMillis();
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		
			synchronized (this) 
			{
				if(mbWait)
				{
					try 
					{
						wait();
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					mbWait=false;
				}
			}
		}
		break;
	case RushHourConstant.ksmiIMAGE_ROADMAP_BRICKS:
		while(mRun)
		{
			Canvas mCanvas=null;
			try 
			{
				   mCanvas=mSurfaceHolder.lockCanvas(null);
				   synchronized (mSurfaceHolder)
				   {
					   if(mMode==2)
					   {
						   try 
						   {
							   mPanel.updateRoadMapBricksPhysics();
							   mPanel.drawRoadMapBricks(mCanvas);
							   mCurrentTime = System.currentTimeMillis();
						   }
						   catch (Exception e) 
						   {
							   e.printStackTrace();
						   }	
					   }
				   }
			}
			finally
			{
			// do this in a finally so that if an exception is thrown
			// during the above, we don't leave the Surface in an
			// inconsistent state
				if (mCanvas != null)
					mSurfaceHolder.unlockCanvasAndPost(mCanvas);
			}
			miSleepTime = (int) (mCurrentTime - mPreviousTime);
			try 
			{
				 if(miSleepTime<34)
				 {
					 sleep(34-miSleepTime);
					 mCurrentTime = System.currentTimeMillis();
				 }
				 mPreviousTime = System.currentTimeMillis();
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		
			synchronized (this) 
			{
				if(mbWait)
				{
					try 
					{
						wait();
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					mbWait=false;
				}
			}
		}
		break;
	case RushHourConstant.ksmiIMAGE_ROADMAP_JUNGLE:
		while(mRun)
		{
			Canvas mCanvas=null;
			try 
			{
				   mCanvas=mSurfaceHolder.lockCanvas(null);
				   synchronized (mSurfaceHolder)
				   {
					   if(mMode==2)
					   {
						   try 
						   {
							   mPanel.updateRoadMapJunglePhysics();
							   mPanel.drawRoadMapJungle(mCanvas);
							   mCurrentTime = System.currentTimeMillis();
						   }
						   catch (Exception e) 
						   {
							   e.printStackTrace();
						   }	
					   }
				   }
			}
			finally
			{
			// do this in a finally so that if an exception is thrown
			// during the above, we don't leave the Surface in an
			// inconsistent state
				if (mCanvas != null)
					mSurfaceHolder.unlockCanvasAndPost(mCanvas);
			}
			miSleepTime = (int) (mCurrentTime - mPreviousTime);
			try 
			{
				 if(miSleepTime<34)
				 {
					 sleep(34-miSleepTime);
					 mCurrentTime = System.currentTimeMillis();
				 }
				 mPreviousTime = System.currentTimeMillis();
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		
			synchronized (this) 
			{
				if(mbWait)
				{
					try 
					{
						wait();
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					mbWait=false;
				}
			}
		}
		break;
	default:
		break;
	}	
}
}
