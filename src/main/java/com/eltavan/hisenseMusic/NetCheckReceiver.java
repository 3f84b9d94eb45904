/*
 * On each broadcast it receives, checks the active network and turns the result into an
 * UPDATE_STATUS broadcast. The status is STATUS_NETOK or STATUS_NETFAILED, and no other extras are
 * sent.
 */
package com.eltavan.hisenseMusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetCheckReceiver extends BroadcastReceiver
{
	public void onReceive(Context context, Intent intent)
	{		
		Log.i("NetCheckReceiver","receiver ...\n\n\n");

		ConnectivityManager cm = 
			(ConnectivityManager)context.getSystemService(
			Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();

		// No active network at all is treated the same as a failed one.
		if(activeNetInfo!=null)
		{
			// The network must be both connected and available. If either is false,
			// STATUS_NETFAILED is sent.
			if(activeNetInfo.isConnected()&&activeNetInfo.isAvailable())
			{
				Log.i("NetCheckReceiver","net is OK now\n\n\n");
		    	Intent updateIntent = new Intent(MusicPlayService.UPDATE_STATUS);
		    	updateIntent.putExtra("status",MusicPlayService.STATUS_NETOK); 
		    	context.sendBroadcast(updateIntent);
			}
			else
			{
				Log.i("NetCheckReceiver","net is not OK\n\n\n");
		    	Intent updateIntent = new Intent(MusicPlayService.UPDATE_STATUS);
		    	updateIntent.putExtra("status",MusicPlayService.STATUS_NETFAILED); 
		    	context.sendBroadcast(updateIntent);
			}
		}
		else
		{
			Log.i("NetCheckReceiver","net is not OK 2\n\n\n");
	    	Intent updateIntent = new Intent(MusicPlayService.UPDATE_STATUS);
	    	updateIntent.putExtra("status",MusicPlayService.STATUS_NETFAILED); 
	    	context.sendBroadcast(updateIntent);
		}
	}
}
