package com.eltavan.hisenseMusic;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.IBinder;

public class SpectrumService extends Service
{
	public static final String UPDATE_SPECTRUM="MusicPlayer.ACTION_UPDATESPECTRUM";

	public static final String UPDATE_SPECTRUMDATA="MusicPlayer.ACTION_UPDATESPECTRUMDATA";

	private static final int BANDS=36;

	private static final int LEVELS=30;

	// a size every device accepts; getCaptureSizeRange() can't be relied on
	private static final int CAPTURE_SIZE=256;

	private static final int FRAME_MS=100;

	private Handler handler=new Handler();
	private Visualizer visualizer=null;
	private MediaPlayer visualPlayer=null;
	private byte[] fft=new byte[CAPTURE_SIZE];
	// the next frame is sent once Main has drawn the last one
	private boolean updateOk=true;
	private DrawnReceiver drawnUpdate;
	private Runnable frame=new Runnable()
	{
		public void run()
		{
			sendSpectrum();
			handler.postDelayed(this,FRAME_MS);
		}
	};

	public IBinder onBind(Intent intent)
	{
		return null;
	}
	public void onCreate()
	{
		drawnUpdate=new DrawnReceiver();
		registerReceiver(drawnUpdate,new IntentFilter(UPDATE_SPECTRUM));
		handler.postDelayed(frame,FRAME_MS);
	}
	public void onDestroy()
	{
		handler.removeCallbacks(frame);
		releaseVisualizer();
		unregisterReceiver(drawnUpdate);
	}
	private void releaseVisualizer()
	{
		if(visualizer!=null)
		{
			visualizer.release();
			visualizer=null;
		}
		visualPlayer=null;
	}
	private void sendSpectrum()
	{
		MediaPlayer mp=MusicPlayService.mp;
		// follows the player when MusicPlayService replaces it
		if(mp!=visualPlayer)
		{
			releaseVisualizer();
			if(mp==null)
				return;
			visualizer=new Visualizer(mp.getAudioSessionId());
			visualizer.setCaptureSize(CAPTURE_SIZE);
			visualizer.setEnabled(true);
			visualPlayer=mp;
		}
		// no player: MusicPlayService has stopped
		if(visualizer==null||!updateOk||visualizer.getFft(fft)!=Visualizer.SUCCESS)
			return;
		Intent updateIntent=new Intent(UPDATE_SPECTRUMDATA);
		updateIntent.putExtra("spectrumData",getLevels(fft));
		updateOk=false;
		sendBroadcast(updateIntent);
	}
	// fft[2k] and fft[2k+1] are the real and imaginary parts of bin k (1 .. n/2-1), low to high
	private static int[] getLevels(byte[] fft)
	{
		int bins=fft.length/2-1;
		int[] data=new int[BANDS];
		for(int b=0;b<BANDS;b++)
		{
			double max=0;
			for(int k=1+b*bins/BANDS;k<1+(b+1)*bins/BANDS;k++)
				max=Math.max(max,Math.hypot(fft[2*k],fft[2*k+1]));
			data[b]=(int)Math.min(LEVELS-1,max*LEVELS/128);
		}
		return data;
	}
	private class DrawnReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getBooleanExtra("updatespecsts",false))
				updateOk=true;
		}
	}
}
