/*
 * Carries out one player action or one metadata parse on its own thread, so the caller does not
 * block. The player, its listeners and the status field all belong to MusicPlayService. This class
 * drives that shared state directly and reports failures and parse results through UPDATE_STATUS
 * broadcasts. A new instance is built and started for every command, and nothing orders one
 * instance against another.
 */
package com.eltavan.hisenseMusic;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import com.eltavan.parserMusic.ParserMusic;

import java.io.IOException;
import java.net.URL;

public class MusicBlackThread extends Thread
{
	private Context context=null;
	private String filename=null;	
	/**
	 * Selects the player action in run(). The default of -1 matches no branch, so the thread does
	 * nothing.
	 */
	private int flag_action=-1;		
	private String parserPath=null;
	private URL parserUrl=null;
	
	public MusicBlackThread(Context c,String name,int flag,String ppath,URL purl)
	{
		context=c;
		filename=name;
		flag_action=flag;
		parserPath=ppath;
		parserUrl=purl;
	}
	
	private void mplayerStart()
	{
		MediaPlayer mp=MusicPlayService.mp;
		MediaPlayer.OnCompletionListener completed=MusicPlayService.completed;
		MediaPlayer.OnErrorListener errorlsn=MusicPlayService.errorlsn;
		MediaPlayer.OnPreparedListener preparelsn=MusicPlayService.preparelsn;
		if(filename!=null)
		{
			try {

				// Clearing the flag first stops the service's once-a-second progress poll from
				// querying the player while it is being reset and prepared.
				MusicPlayService.setAmlPrepareStatus(false);
				// reset() returns the shared player to idle, which setDataSource needs. The
				// listeners are then set again because a player from createNewPlayer has none.
				mp.reset();
				mp.setOnCompletionListener(completed);
				mp.setOnErrorListener(errorlsn);
				mp.setOnPreparedListener(preparelsn);
				mp.setDataSource(filename);
				// Playback does not start here. It starts when the service's prepared listener
				// calls mplayerBegin.
				mp.prepare();
				Log.i("MusicBlackThread","preare pass");
				
		 	} 
			catch(Exception e)
			{
				MusicPlayService.status=MusicPlayService.STATUS_ERROR;				

				// Any failure while setting up or preparing is reported with errortype 300 and
				// STATUS_ERROR. The shared player is then replaced so the next command gets a
				// fresh one.
				Intent updateIntent=new Intent(MusicPlayService.UPDATE_STATUS);
				updateIntent.putExtra("errortype",300);
				updateIntent.putExtra("status", MusicPlayService.status);
				context.sendBroadcast(updateIntent);

				MusicPlayService.createNewPlayer();
				Log.i("MusicBlackThread","preare error");
			}
		}
	}
	private void mplayerNextOrPrev()
	{
		MediaPlayer mp=MusicPlayService.mp;
		MediaPlayer.OnCompletionListener completed=MusicPlayService.completed;
		MediaPlayer.OnErrorListener errorlsn=MusicPlayService.errorlsn;
		MediaPlayer.OnPreparedListener preparelsn=MusicPlayService.preparelsn;
		if(filename!=null)
		{
			try {

				// Same sequence as mplayerStart. Only the log text differs.
				MusicPlayService.setAmlPrepareStatus(false);

				mp.reset();
				
				mp.setOnCompletionListener(completed);
				mp.setOnErrorListener(errorlsn);
				
				mp.setOnPreparedListener(preparelsn);
				mp.setDataSource(filename);
				mp.prepare();
				Log.i("MusicBlackThread","preare pass2");
				
		 	} 

			catch(Exception e)
			{
				MusicPlayService.status=MusicPlayService.STATUS_ERROR;				

				Intent updateIntent=new Intent(MusicPlayService.UPDATE_STATUS);
				updateIntent.putExtra("errortype",300);
				updateIntent.putExtra("status", MusicPlayService.status);
				context.sendBroadcast(updateIntent);

				MusicPlayService.createNewPlayer();
				Log.i("MusicBlackThread","preare error2");
			}
		}
	}
	private void mplayerBegin()
	{
		MediaPlayer mp=MusicPlayService.mp;

		if(mp!=null)
			mp.start();
	}
	private void mplayerStop()
	{
		MediaPlayer mp=MusicPlayService.mp;
		if(mp!=null){

			mp.stop();
			mp.release();	
		}
	}
	private void mplayerPause()
	{
		MediaPlayer mp=MusicPlayService.mp;
		if(mp!=null){

			mp.pause();
		}

		// The status is written even when there is no player.
		MusicPlayService.status=MusicPlayService.STATUS_PAUSED;
	}
	private void mplayerResume()
	{
		MediaPlayer mp=MusicPlayService.mp;
		if(mp!=null)
			mp.start();

		MusicPlayService.status=MusicPlayService.STATUS_PLAYING;

	}
	
	/**
	 * The parser arguments take priority. A non-null parserPath wins over parserUrl, and the flag
	 * is used only when both are null.
	 */
	public void run()
	{	
		// flag_action: 0 start, 1 next/prev, 2 stop, 3 pause, 4 resume, 5 begin
		if(parserPath==null&&parserUrl==null)
		{
			if(flag_action==0)
			{
				mplayerStart();
			}
			else if(flag_action==1)
			{
				mplayerNextOrPrev();
			}
			else if(flag_action==2)
			{
				mplayerStop();
			}	
			else if(flag_action==3)
			{
				mplayerPause();
			}
			else if(flag_action==4)
			{
				mplayerResume();
			}
			else if(flag_action==5)
			{
				mplayerBegin();
			}
			
		}
		else if(parserPath!=null)
		{
			try 
			{
				// The parse result is stored in Main.music_item_Info before the broadcast, so
				// receivers of STATUS_PARSEROK can read it. The parsed source is sent as
				// "parserfiname".
				ParserMusic pm=new ParserMusic(parserPath,context);
				Main.music_item_Info=pm.getMusicInfo();
				Intent updateIntent=new Intent(MusicPlayService.UPDATE_STATUS);
				updateIntent.putExtra("status",MusicPlayService.STATUS_PARSEROK);
				updateIntent.putExtra("parserfiname",parserPath);
				context.sendBroadcast(updateIntent);
			}
			catch (IOException e)
			{
				// An IOException is only printed, and no broadcast is sent, so listeners get no
				// sign that the parse failed.
				e.printStackTrace();
			}
		}
		else
		{
			try 
			{
				ParserMusic pm=new ParserMusic(parserUrl,context);
				Main.music_item_Info=pm.getMusicInfo();
				Intent updateIntent=new Intent(MusicPlayService.UPDATE_STATUS);
				updateIntent.putExtra("status",MusicPlayService.STATUS_PARSEROK);
				updateIntent.putExtra("parserfiname",parserUrl.toString());
				context.sendBroadcast(updateIntent);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
