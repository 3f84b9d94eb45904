/*
 * Background service that owns one static MediaPlayer, shared with MusicBlackThread. The
 * MediaPlayer listeners are created in onCreate. onStart then opens the "EntryFile" track and
 * starts a progress thread. Commands arrive as MUSIC_CONTROL broadcasts carrying a "cmd" extra,
 * and each one becomes a new MusicBlackThread. State goes out as UPDATE_STATUS broadcasts, and
 * position goes out as UPDATETIME_STATUS broadcasts once a second. No client ever binds.
 */
package com.eltavan.hisenseMusic;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

public class MusicPlayService extends Service {

	public static final String UPDATE_STATUS="MusicPlayer.ACTION_UPDATE";

	public static final String UPDATETIME_STATUS="MusicPlayer.ACTION_UPDATETIME";

	public static final String MUSIC_CONTROL="MusicPlayer.ACTION_CONTROL";

	/**
	 * Values sent in the "status" extra.
	 */
	public static final int STATUS_PLAYING=0;

	public static final int STATUS_PAUSED=1;

	public static final int STATUS_STOPPED=2;

	public static final int STATUS_ANOTHER=3;

	public static final int STATUS_QUIT=4;

	public static final int STATUS_BEGIN=5;

	public static final int STATUS_PARSEROK=6;

	public static final int STATUS_NETFAILED=7;

	public static final int STATUS_NETOK=8;

	public static final int STATUS_ERROR=9;

	/**
	 * Values read from the "cmd" extra.
	 */
	public static final int CMD_PLAY=0;

	public static final int CMD_PAUSE=1;

	public static final int CMD_STOP=2;

	public static final int CMD_NEXT=3;

	public static final int CMD_PREV=4;

	/**
	 * Last known state. MusicBlackThread also writes it on error, pause and resume.
	 */
	public static int status;

	/**
	 * Set from getDuration on every prepare. It stays 0 until the first one.
	 */
	public static int fileDuration=0;

	/**
	 * Starts at 1 and takes the what code from onError. It goes out with every sendplayerStatus.
	 */
	public static int errorType=1;

	/**
	 * Replaced by createNewPlayer after errors and set to null in onDestroy.
	 */
	public static MediaPlayer mp;

	public static MediaPlayer.OnCompletionListener completed;

	public static MediaPlayer.OnErrorListener errorlsn;

	public static MediaPlayer.OnPreparedListener preparelsn;
	
	/**
	 * Reset by each onStart, so the first prepare after a start reports STATUS_BEGIN and later
	 * ones report STATUS_PLAYING.
	 */
	private boolean FirstStart=true;	
	
	/**
	 * False while the player is being reset or prepared, true after onPrepared. Progress is read
	 * only while it is true.
	 */
	private static boolean amlPrepareOk = false;
	
	/**
	 * Volatile because onDestroy sets it on one thread while UpdateTime reads it on another.
	 */
	private static volatile boolean timeBool =false;
	
	private MusicBlackThread blackThread=null;
	/**
	 * Requires mp to be non-null. The new player has no data source or listeners until a start or
	 * next/prev sets them.
	 */
	public static void createNewPlayer()
	{
		mp.release();

		mp=new MediaPlayer();
	}
	public static void  setAmlPrepareStatus(boolean status)
	{
		amlPrepareOk=status;
	}
	public void onCreate()
	{
		mp=new MediaPlayer();
		status=STATUS_STOPPED;

		doCommand=new CommandReceiver();
		IntentFilter filter1=new IntentFilter(MUSIC_CONTROL);
		filter1.addAction(MUSIC_CONTROL);
		registerReceiver(doCommand,filter1);
		completed=new MediaPlayer.OnCompletionListener() 
		{
			public void onCompletion(MediaPlayer mp) 
			{	
				// Only reports the end of the track. Nothing here moves on to another song.
				status=STATUS_STOPPED;
				sendplayerStatus();
			}
		};
		errorlsn=new MediaPlayer.OnErrorListener()
		{
			public boolean onError(MediaPlayer mp,int what,int extra)
			{
				Log.i(tag,"onError received");
				status=STATUS_ERROR;
				errorType=what;			
				sendplayerStatus();
				createNewPlayer();
				// Returning false tells MediaPlayer the error was not handled.
				return false;
			}
		};
		preparelsn = new  MediaPlayer.OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				Log.i("MusicPlayService","onPrepared OK");
				
				// Both branches start playback and record the duration. They differ only in the
				// status they broadcast.
				if(FirstStart)
				{
					mplayerBegin();
					fileDuration=mp.getDuration();
				    status=MusicPlayService.STATUS_BEGIN;
				    Intent updateIntent = new Intent(UPDATE_STATUS);
				    updateIntent.putExtra("status", status); 
				    updateIntent.putExtra("fileDuration",fileDuration); 
				    sendBroadcast(updateIntent);
				    FirstStart=false;
				}
				else
				{
					mplayerBegin();
					fileDuration=mp.getDuration();
				    status=MusicPlayService.STATUS_PLAYING;
				    Intent updateIntent = new Intent(MusicPlayService.UPDATE_STATUS);
				    updateIntent.putExtra("status", status); 
				    updateIntent.putExtra("fileDuration",fileDuration); 
				    sendBroadcast(updateIntent);
				}
				
				amlPrepareOk = true;
			}	
		};
		
	}
    /**
     * Returns null, so callers cannot bind and talk to the service only by broadcast.
     */
    public IBinder onBind(Intent intent) 
    {
    	Log.e(tag,"server onbind");
        return null;
    }
    UpdateTime updateTime=null;
    public void onStart(Intent intent,int startId)
    {
    	FirstStart=true;
    	String media=intent.getStringExtra("EntryFile");
		mplayerStart(media);
	    
	    // Each start intent opens a new file, but only one progress thread is created per service
	    // instance.
	    if(updateTime==null)
	    {
	    	updateTime=new UpdateTime();
	    	updateTime.start();
	    }
    }
    public void onDestroy()
    {
    	Log.e(tag,"server destory");
    	// Stops UpdateTime within about one sleep period.
    	timeBool=true;
    	unregisterReceiver(doCommand);
		if (mp != null) 
		{
			mp.release();
			mp = null;
		}
    }
    private class UpdateTime extends Thread
    {
    	public void run()
    	{
    		while(!timeBool)
    		{
        		try
        		{
        			// Exceptions are printed and the loop goes on.
        			sleep(1000);
        			sendPlayerProgress();
        		}
        		catch (Exception e)
        		{	
        			e.printStackTrace();
        		}
    		}
    		// Because the flag is static, leaving it true would end the next instance's progress
    		// thread at once.
    		timeBool=false;
    	}
    }    
    String tag="MusicPlayer";
    CommandReceiver doCommand;
    public class CommandReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// A missing extra gives -1, which matches no case, so the broadcast is ignored.
			switch(intent.getIntExtra("cmd", -1))
			{			
				case CMD_PLAY:
					mplayerResume();
					sendplayerStatus();
					break;
				case CMD_PAUSE:
					mplayerPause();
					sendplayerStatus();
					break;
				case CMD_STOP:
					mplayerStop();
					sendplayerStatus();
					break;
				// No status is sent here. The prepared listener broadcasts once the new track is
				// ready.
				case CMD_NEXT:
					String nextSong=intent.getStringExtra("nextSong");
					mplayerNextOrPrev(nextSong);
					break;
				case CMD_PREV:
					String prevSong=intent.getStringExtra("prevSong");
					mplayerNextOrPrev(prevSong);
					break;				
			}
		}
    }

	
	private void mplayerBegin()
	{
		if(mp!=null)    
		{
			blackThread=new MusicBlackThread(this,null,5,null,null);

			blackThread.start();
		}
	}
	private void mplayerPause()    
	{
		if(mp!=null) 
		{
			blackThread=new MusicBlackThread(this,null,3,null,null);

			blackThread.start();
		}

		// Set before the worker runs, so the sendplayerStatus that follows already reports the
		// paused state.
		status=STATUS_PAUSED;
	}

	private void mplayerResume()   
	{
		if(mp!=null)   
		{
			blackThread=new MusicBlackThread(this,null,4,null,null);

			blackThread.start();
		}
		status=STATUS_PLAYING;
	}

	private void mplayerStop()   
	{ 
		if(mp!=null)  
		{
			blackThread=new MusicBlackThread(this,null,2,null,null);

			blackThread.start();
			
			// STATUS_QUIT is what the caller then broadcasts.
			stopSelf();
      } 
		status=STATUS_QUIT;
	}

	private void mplayerStart(String filename)
	{
		// No null check. The worker resets whatever player is current.
		blackThread=new MusicBlackThread(this,filename,0,null,null);

		blackThread.start();
	}
	private void mplayerNextOrPrev(String filename)
	{
		blackThread=new MusicBlackThread(this,filename,1,null,null);

		blackThread.start();
	}
	
  
	private void sendplayerStatus()  
	{   
      Intent updateIntent = new Intent(UPDATE_STATUS);    
      updateIntent.putExtra("status", status);    
      updateIntent.putExtra("fileDuration",fileDuration);  
      updateIntent.putExtra("errortype",errorType);
      sendBroadcast(updateIntent);

   } 

	private void sendPlayerProgress()
	{
		// Example: curpos 45000 with fileDuration 180000 gives 4500000/180000 = 25 percent. A
		// duration of 0 or less reports 0.
		if(amlPrepareOk)
		{
			int curpos,percent;
		    Intent updateIntent = new Intent(UPDATETIME_STATUS);    
			try
		    {
		    	curpos=mp.getCurrentPosition();
		    }		    
			catch(Exception e)
			{
				// A failed position read skips this tick without broadcasting.
				return;
			}
		    if(fileDuration<=0)
				percent=0;
	    	else
	    		percent=(curpos*100)/fileDuration;
					
	        updateIntent.putExtra("curPercent",percent);    
	        updateIntent.putExtra("curPosition",curpos);
	        sendBroadcast(updateIntent);
		}
	}
}
