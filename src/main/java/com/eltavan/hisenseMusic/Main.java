/*
 * Plays a list of local files or stream URLs, handed over in the start intent, through
 * MusicPlayService, and shows the list, progress, spectrum and track details. onCreate parses the
 * extras into the static mMusicList and a scrolling window of at most 12 rows, shows a wait
 * layout, and starts a thread that polls the network for up to about six seconds. The handler then
 * either calls startPlayFile, which registers the broadcast receivers and starts the service, or
 * shows an alert whose button kills the process. The first BEGIN or ERROR status swaps in the main
 * layout; after that, status, progress and spectrum broadcasts update it, and keys and clicks send
 * MusicPlayer.ACTION_CONTROL broadcasts carrying a "cmd" extra back to the service. Two indexes
 * are kept apart: currentPlayingId is the track sent to the service, and musicList.currentId is
 * the highlighted row.
 */
package com.eltavan.hisenseMusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltavan.HiPictureShow.VgrCtrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity {
	/**
	 * The four receivers stay null until startPlayFile registers them; finishThis unregisters them
	 * only when statusUpdate is set.
	 */
	private NetCheckReceiver netCheckRecver;
	private ProgressReceiver progressUpdate;
	private SpectrumReceiver spectrumUpdate;
	private StatusReceiver statusUpdate;
	/**
	 * True when the extra external_way equals "url_way" in any case; it then decides, at every
	 * place a track is sent to the service, whether the URL string or directory plus name is used.
	 */
	private boolean urlPlayWay = false;
	private boolean updateSpecOk = true;
	/**
	 * Starts at cycle_all; key 114 changes it, and cyclePlay drops back from cycle_tag to
	 * cycle_all when no item is tagged.
	 */
	private CycleType cycleWay = CycleType.cycle_all;
	/**
	 * Index into mMusicList of the track last sent to the service; it moves on track end,
	 * prev/next keys and clicks, not when the highlight scrolls.
	 */
	private int currentPlayingId = 0;
	private View waitBarView = null;
	private AbsoluteLayout waitBarLayout = null;
	private ProgressDialog waitDialog = null;
	/**
	 * False until showMainUi has run and again after finishThis; it guards every lookup of a view
	 * that only exists in the main layout.
	 */
	private boolean mainUiOk = false;
	/**
	 * Static, and set true in finishThis, so broadcasts that arrive after quitting are ignored by
	 * all three receivers; startPlayFile clears it again.
	 */
	private static boolean hasQuit = false;
	private AlertDialog alertDia = null;
	/**
	 * Set only when the start-time network alert is shown, so that alert's button exits; cleared
	 * on STATUS_ERROR so later alerts just close.
	 */
	private boolean alert_needQuit = false;
	public MsgHandler mMusicHandler = null;
	private VgrCtrl vgrCtrl = new VgrCtrl();
	private MusicList musicList = new MusicList();
	private View menuView;
	private AbsoluteLayout menuLayout;
	/**
	 * Mirrors the last status from the service and picks CMD_PAUSE or CMD_PLAY for the toggle
	 * keys; finishThis sets it to STATUS_QUIT.
	 */
	private int playStatus;
	/**
	 * Loop flag for waitCheckThread; set either by that thread when the network is up or by
	 * check_task when time runs out.
	 */
	private boolean startNetStatus = false;
	private Timer check_timer = new Timer();
	/**
	 * Scheduled once for 6000 ms in onCreate; setting startNetStatus ends the polling loop, which
	 * then posts MSG_MUSIC_NETFAILSTART.
	 */
	private TimerTask check_task = new TimerTask() {
		public void run() {
			 startNetStatus = true;
		}
	};
	private static final String TAG = "hisenseMusic";
	/**
	 * The full play list, shared statically; parserData clears and refills it for every intent.
	 */
	public static List<MusicItem> mMusicList = new ArrayList<MusicItem>();
	/**
	 * Read by updateMusicInfo when STATUS_PARSEROK names the highlighted item.
	 */
	public static MusicItemInfo music_item_Info = null;
	/**
	 * Both buttons behave alike: the dialog closes, and when alert_needQuit is set the activity
	 * finishes and the process is killed, which is the exit path when no network appeared at
	 * start.
	 */
	DialogInterface.OnClickListener AlertClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_POSITIVE:
				alertDia.cancel();
				if(alert_needQuit == true){
					Main.this.finish();
					alert_needQuit = false;
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				break;
			}
		}
	};
	/**
	 * Leaving the network-wait dialog with its button sends CMD_STOP to the service, instead of
	 * waiting for STATUS_NETOK.
	 */
	DialogInterface.OnClickListener waitClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_POSITIVE:
				waitDialog.cancel();
				Intent i = new Intent("MusicPlayer.ACTION_CONTROL");
				i.putExtra("cmd", MusicPlayService.CMD_STOP);
				Main.this.sendBroadcast(i);
				break;
			}
		}
	};
	/**
	 * Codes 1 and 2 come from waitCheckThread, 3 to 5 from the 1200 ms timers in onKeyDown;
	 * MsgHandler handles all five on the UI thread.
	 */
	public static final int MSG_MUSIC_START = 1;
	public static final int MSG_MUSIC_NETFAILSTART = 2;
	public static final int MSG_MUSIC_VGR_TAP = 3;
	public static final int MSG_MUSIC_VGR_LEFT = 4;
	public static final int MSG_MUSIC_VGR_RIGHT = 5;

	/**
	 * Blocks the calling thread for s milliseconds; only waitCheckThread calls it, so the UI
	 * thread is not held.
	 */
	private void waitOk(int s) {
		try {
			Thread.sleep(s);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Window features must be requested before setContentView, so setFullScreen and the progress
	 * feature come first; if the extras do not parse, nothing else starts and the wait layout
	 * stays up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate start");
		super.onCreate(savedInstanceState);
		setFullScreen();
		startNetStatus = false;
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.waitbar);
		setProgressBarIndeterminateVisibility(true);
		mainUiOk = false;
		Bundle bundle = this.getIntent().getExtras();
		if (initList(bundle)) {
			mMusicHandler = new MsgHandler();
			// With the 6000 ms limit and a 1000 ms pause per loop, the thread checks the network
			// about six times before giving up.
			check_timer.schedule(check_task, 6000);
			waitCheckThread thr = new waitCheckThread(mMusicHandler);
			thr.start();
		}
	}
	/**
	 * Returns false when there is no active network, and also when it is not both connected and
	 * available.
	 */
	private boolean isNetworkOk() {
    	boolean status = false;
    	ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if(network != null) {
        	if(network.isConnected() && network.isAvailable())
        		status = true;
        	else
        		status = false;
        }
        return status;
    }
	/**
	 * Hides the spectrum grid and adds the wait bar view to waitbar_box; the null check on the two
	 * fields keeps it from being added twice.
	 */
	private void showWaitBar() {
		setSpectrumAlpha(View.INVISIBLE);
		if (waitBarView == null || waitBarLayout == null) {
			waitBarView = View.inflate(this, R.layout.waitbar, null);
			waitBarLayout = (AbsoluteLayout) findViewById(R.id.waitbar_box);
			if (waitBarView != null && waitBarLayout != null)
				waitBarLayout.addView(waitBarView);
		}
	}

	/**
	 * Clearing both fields lets the next showWaitBar inflate and add a fresh view.
	 */
	private void hideWaitBar() {
		setSpectrumAlpha(View.VISIBLE);
		if (waitBarView != null && waitBarLayout != null) {
			waitBarLayout.removeView(waitBarView);
			waitBarView = null;
			waitBarLayout = null;
		}
	}

	/**
	 * Called from updatePlayControlUi on the first BEGIN or ERROR status; it swaps the whole
	 * content view, so views looked up before this point are gone.
	 */
	private void showMainUi() {
		// mainUiOk is still false here, so the setSpectrumAlpha call inside hideWaitBar does
		// nothing.
		hideWaitBar();
		View view = View.inflate(this, R.layout.main, null);
		this.setContentView(view);
		ImageView imagel = (ImageView) findViewById(R.id.progressleft);
		ImageView imagem = (ImageView) findViewById(R.id.progressm);
		ImageView imager = (ImageView) findViewById(R.id.progressright);
		AbsoluteLayout.LayoutParams mParams = (AbsoluteLayout.LayoutParams) imagem
				.getLayoutParams();
		// A zero width middle piece and transparent end caps show an empty progress bar until the
		// first progress broadcast.
		mParams.width = 0;
		imagem.setLayoutParams(mParams);
		imagel.setAlpha(0);
		imager.setAlpha(0);
		initVgrImage();
		vgrCtrl.vgr_start();
		menuView = View.inflate(this, R.layout.operamenu, null);
		menuLayout = (AbsoluteLayout) findViewById(R.id.box);
		menuLayout.addView(menuView);
		Drawable drawable = getResources().getDrawable(
				R.drawable.itemselect720);
		// The selector drawable is fully transparent, so the list shows no built-in highlight.
		drawable.setAlpha(0);
		ListView list = (ListView) findViewById(R.id.musiclist);
		list.setSelector(drawable);
		list.setAdapter(musicList.listAda);
		// The selected row is the offset of the highlighted item in the window; with currentId 15
		// and firstId 4 it is row 11, the last of 12.
		list.setSelection(musicList.currentId - musicList.firstId);
		updateInfoMation();
		updateCurrentPlayName();
		list.setOnItemSelectedListener(mOnSelectedListener);
		list.setOnItemClickListener(mOnClickListener);
		// Set before SpectrumService starts, so SpectrumReceiver draws from its first broadcast.
		mainUiOk = true;
		Intent spectrum = new Intent(this, SpectrumService.class);
		startService(spectrum);
	}

	/**
	 * A new one-button dialog each call; what its button does depends on alert_needQuit at click
	 * time.
	 */
	private void showAlertDialog(String msg) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		alertDia = ab.create();
		alertDia.setTitle(" ");
		alertDia.setMessage(msg);
		alertDia.setIcon(null);
		alertDia.setButton(AlertDialog.BUTTON_POSITIVE, getResources()
				.getString(R.string.start_waiting_cancel), AlertClickListener);
		alertDia.setCancelable(true);
		alertDia.setInverseBackgroundForced(true);
		alertDia.show();
		// getButton only returns the button after show(), so focus is requested after showing; the
		// focus calls let key input land on the button.
		Button button = alertDia.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setFocusable(true);
		button.setFocusableInTouchMode(true);
		button.requestFocus();
		button.requestFocusFromTouch();
	}
	
	/**
	 * Despite its name it sets visibility, and only once the main UI is up.
	 */
	private void setSpectrumAlpha(int value){
		if(mainUiOk == true){
			GridView gView = (GridView) findViewById(R.id.spectrum);
			gView.setVisibility(value);
		}
	}

	/**
	 * Each call builds a new dialog and keeps only the latest in waitDialog, which is the one
	 * cancelWaitDialog closes.
	 */
	private void showWaitDialog(String msg) {
		waitDialog = new ProgressDialog(this);
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.setTitle(" ");
		waitDialog.setMessage(msg);
		waitDialog.setIcon(null);
		waitDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources()
				.getString(R.string.start_waiting_cancel), waitClickListener);
		waitDialog.setIndeterminate(false);
		waitDialog.show();
		waitDialog.setCancelable(true);
		Button button = waitDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setFocusable(true);
		button.setFocusableInTouchMode(true);
		button.requestFocus();
		button.requestFocusFromTouch();
	}

	/**
	 * Does nothing before the first showWaitDialog.
	 */
	private void cancelWaitDialog() {
		if (waitDialog != null)
			waitDialog.cancel();
	}

	private void setFullScreen() {
		// Both window calls must precede setContentView in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // full screen
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG,"onNewIntent ~~~~~~~ intent = "+intent);
		super.onNewIntent(intent);
		// alertDia is closed first so an old dialog does not stay over the new list.
		if (mainUiOk == true) {
			if (alertDia != null) {
				alertDia.cancel();
			}
			// Only acts once the main UI is up. The new list replaces the old one, and playback
			// switches to play_pos with CMD_NEXT.
			Bundle bundle = intent.getExtras();
			if (updateExtraList(bundle)) {
				// itemList is the list the adapter holds, so refreshing the adapter redraws the
				// new rows.
				musicList.listAda.notifyDataSetChanged();
				updateInfoMation();
				updateCurrentPlayName();
				currentPlayingId = musicList.currentId;
				String nextSong = null;
				if (urlPlayWay == false) {
					nextSong = getFilePath(mMusicList.get(musicList.currentId)
							.getPath(), mMusicList.get(musicList.currentId)
							.getName());
				} else {
					nextSong = mMusicList.get(musicList.currentId).getUrlStr();
				}
				Intent i = new Intent("MusicPlayer.ACTION_CONTROL");
				i.putExtra("cmd", MusicPlayService.CMD_NEXT);
				i.putExtra("nextSong", nextSong);
				Main.this.sendBroadcast(i);
			}
		}
	}

	/**
	 * Leaving the screen finishes the activity and finishThis stops the services and kills the
	 * process, so playback does not go on in the background.
	 */
	protected void onStop() {
		super.onStop();
		Log.e(TAG,"onstop is on");
		this.finish();
		finishThis();
	}

	protected void onPause() {
		super.onPause();
		Log.e(TAG,"onPause is on");
	}

	/**
	 * Fills mMusicList, then builds the window list and its adapter; realSize is the smaller of
	 * maxSize and the items from firstId on. With 20 items and play_pos 15, firstId is 4 and
	 * realSize is min(12, 16) = 12, so rows show items 4 to 15.
	 */
	private boolean initList(Bundle bundle) {
		if (!parserData(bundle)) {
			return false;
		}
		musicList.itemList = new ArrayList<MusicItem>();
		musicList.listAda = new MusicListAdapter(this, musicList.itemList);
		musicList.realSize = (mMusicList.size() - musicList.firstId) > musicList.maxSize ? musicList.maxSize
				: (mMusicList.size() - musicList.firstId);
		musicList.itemList.clear();
		for (int i = 0; i < musicList.realSize; i++) {
			musicList.itemList.add(mMusicList.get(musicList.firstId + i));
		}
		return true;
	}

	private boolean updateExtraList(Bundle bundle) {
		// A new intent without a valid play list leaves the list that plays, and its mode.
		List<MusicItem> playingList = new ArrayList<MusicItem>(mMusicList);
		boolean playingUrlWay = urlPlayWay;
		if (!parserData(bundle)) {
			mMusicList.addAll(playingList);
			urlPlayWay = playingUrlWay;
			return false;
		}
		// Rebuilds the window the same way as initList but keeps the adapter made there.
		musicList.realSize = (mMusicList.size() - musicList.firstId) > musicList.maxSize ? musicList.maxSize
				: (mMusicList.size() - musicList.firstId);
		musicList.itemList.clear();
		for (int i = 0; i < musicList.realSize; i++) {
			musicList.itemList.add(mMusicList.get(musicList.firstId + i));
		}
		return true;
	}

	/**
	 * mMusicList is cleared before the checks, so a false return leaves it empty; updateExtraList
	 * restores it, and initList stops there. A missing or other external_way value selects file
	 * mode.
	 */
	private boolean parserData(Bundle bundle) {
		mMusicList.clear();
		if (bundle != null) {
			Log.d(TAG,"parserData ok");
			String external_way = bundle.getString("external_way");
			if(external_way != null){
				if(external_way.equalsIgnoreCase("url_way")){
					urlPlayWay = true;
				}
				else{
					urlPlayWay = false;
				}
			}
			else
				urlPlayWay = false;
			if (urlPlayWay == false) {
				if (!parserStringData(bundle)) {
					return false;
				}
			} else {
				if (!parserUrlData(bundle))
					return false;
			}
		} else {
			Log.d(TAG,"bundle null,parserData error");
			return false;
		}
		return true;
	}

	/**
	 * Needs a non-empty play_list and a non-null directory; every item shares that directory, and
	 * paths are joined later by getFilePath.
	 */
	private boolean parserStringData(Bundle bundle) {
		ArrayList<String> play_list = bundle.getStringArrayList("play_list");
		String directory = bundle.getString("directory");
		if (play_list != null && play_list.size() > 0 && (directory != null)) {
			for (int i = 0; i < play_list.size(); i++) {
				MusicItem item = new MusicItem();
				item.setPath(directory);
				item.setName(play_list.get(i));
				item.setTaged(false);
				mMusicList.add(item);
			}
			// play_pos is used as given, with 0 when the key is absent.
			musicList.currentId = bundle.getInt("play_pos");
			// The window is placed so the current item is on the last row when it lies past the
			// first page: play_pos 5 gives firstId 0, play_pos 12 gives 1, play_pos 20 gives 9.
			if (musicList.currentId >= musicList.maxSize) {
				musicList.firstId = (musicList.currentId - musicList.maxSize + 1);
			} else {
				musicList.firstId = 0;
			}
			currentPlayingId = musicList.currentId;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Both lists must be non-empty and of equal length; names and URLs are paired by index, and
	 * the URL is stored both as a string and through setUrl.
	 */
	private boolean parserUrlData(Bundle bundle) {
		ArrayList<String> play_list = bundle.getStringArrayList("play_list");
		ArrayList<String> url_list = bundle.getStringArrayList("url_list");
		int size = play_list == null ? 0 : play_list.size();
		if (size > 0 && url_list != null && size == url_list.size()) {
			for (int i = 0; i < play_list.size(); i++) {
				MusicItem item = new MusicItem();
				item.setName(play_list.get(i));
				item.setUrlStr(url_list.get(i));
				item.setUrl(url_list.get(i));
				item.setTaged(false);
				mMusicList.add(item);
			}
			musicList.currentId = bundle.getInt("play_pos");
			if (musicList.currentId >= musicList.maxSize) {
				musicList.firstId = (musicList.currentId - musicList.maxSize + 1);
			} else {
				musicList.firstId = 0;
			}
			currentPlayingId = musicList.currentId;
			return true;
		} 
		else
			return false;
	}

	/**
	 * Adds a slash only when dir lacks one: "/music" and "a.mp3" give "/music/a.mp3", as does
	 * "/music/". dir must not be null, which parserStringData ensures in file mode.
	 */
	private String getFilePath(String dir, String name) {
		if (dir.endsWith("/"))
			return dir + name;
		else
			return dir + "/" + name;
	}

	/**
	 * Redraws the scroll arrows and the playing marker, then starts a MusicBlackThread for the
	 * highlighted item, not the playing one, passing its file path in file mode or its URL in URL
	 * mode.
	 */
	private void updateInfoMation() {
		Log.d(TAG,"updateInfoMation start");
		int num = mMusicList.size();
		drawScrollArrow(musicList.firstId, num);
		updatePlayingNote(currentPlayingId - musicList.firstId);
		if (urlPlayWay == false) {
			MusicBlackThread thr = new MusicBlackThread(
					this,
					null,
					-1,
					getFilePath(mMusicList.get(musicList.currentId).getPath(),
							mMusicList.get(musicList.currentId).getName()),
					null);
			thr.start();
		} else {
			MusicBlackThread thr = new MusicBlackThread(this, null, -1, null,
					mMusicList.get(musicList.currentId).getUrl());
			thr.start();
		}
	}

	/**
	 * Shows the name of the playing track, which may lie outside the visible window.
	 */
	private void updateCurrentPlayName() {
		Log.d(TAG,"updateCurrentPlayName start");
		TextView name = (TextView) findViewById(R.id.musicname);
		name.setText(mMusicList.get(currentPlayingId).getName());
		updatePlayingNote(currentPlayingId - musicList.firstId);
	}

	/**
	 * position is a row in the window; the marker is moved to y = 130 + 38 * position, so row 3
	 * gives 244. Outside 0 to realSize - 1, for example when the playing track has scrolled off,
	 * the marker is made transparent.
	 */
	public void updatePlayingNote(int position) {
		ImageView selectImage = (ImageView) findViewById(R.id.item_playing);
		if (position >= 0 && position < musicList.realSize) {
			AbsoluteLayout.LayoutParams laParams = (AbsoluteLayout.LayoutParams) selectImage
					.getLayoutParams();
			int y = 130 + (38 * position);
			laParams.y = y;
			selectImage.setLayoutParams(laParams);
			selectImage.setAlpha(255);
		} else {
			selectImage.setAlpha(0);
		}
	}

	/**
	 * With 12 or fewer items both arrows hide. With 20 items, first 0 shows only the down arrow,
	 * first 8 (20 - 12) only the up arrow, and first 4 both.
	 */
	private void drawScrollArrow(int first, int num) {
		ImageView imageUpArrow = (ImageView) findViewById(R.id.arrowup);
		ImageView imageDownArrow = (ImageView) findViewById(R.id.arrowdown);
		if (num <= musicList.maxSize) {
			imageUpArrow.setAlpha(0);
			imageDownArrow.setAlpha(0);
		} else {
			if (first <= 0) {
				imageUpArrow.setAlpha(0);
				imageDownArrow.setAlpha(255);
			} else if (first >= (num - musicList.maxSize)) {
				imageUpArrow.setAlpha(255);
				imageDownArrow.setAlpha(0);
			} else {
				imageUpArrow.setAlpha(255);
				imageDownArrow.setAlpha(255);
			}
		}
	}

	/**
	 * Sends the stop command to the platform music app's service action, so another player is
	 * stopped before this one starts.
	 */
	private void stopMediaPlayer() {
		Intent intent = new Intent();
		intent.setAction("com.android.music.musicservicecommand.pause");
		intent.putExtra("command", "stop");
		sendBroadcast(intent);
	}

	/**
	 * Runs from MSG_MUSIC_START on the UI thread; receivers are registered before the service
	 * starts so its first status broadcasts are caught, and the service gets the playing track as
	 * the EntryFile extra.
	 */
	private void startPlayFile() {
		stopMediaPlayer();
		hasQuit = false;
		statusUpdate = new StatusReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("MusicPlayer.ACTION_UPDATE");
		registerReceiver(statusUpdate, filter);
		progressUpdate = new ProgressReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("MusicPlayer.ACTION_UPDATETIME");
		registerReceiver(progressUpdate, filter2);
		spectrumUpdate = new SpectrumReceiver();
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("MusicPlayer.ACTION_UPDATESPECTRUMDATA");
		registerReceiver(spectrumUpdate, filter3);
		netCheckRecver = new NetCheckReceiver();
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netCheckRecver, filter4);
		String beginFile = null;
		if (urlPlayWay == false) {
			beginFile = getFilePath(
					mMusicList.get(currentPlayingId).getPath(),
					mMusicList.get(currentPlayingId).getName());
		} else {
			beginFile = mMusicList.get(currentPlayingId).getUrlStr();
		}
		Log.d(TAG,"playing file is:"+beginFile);
		Intent player = new Intent(this, MusicPlayService.class);
		player.putExtra("EntryFile", beginFile);
		startService(player);
	}

	/**
	 * Reads exactly data[0] to data[35], so each frame must hold at least 36 values; the grid gets
	 * a new adapter on every frame, then ACTION_UPDATESPECTRUM is broadcast with updatespecsts
	 * true.
	 */
	private void updateSpectrum(int[] data) {
		if (updateSpecOk != true) {
			return;
		}
		updateSpecOk = false;
		List<SpectrumItem> spectrumList = new ArrayList<SpectrumItem>();
		SpectrumAdapter adaSpect = new SpectrumAdapter(this, spectrumList);
		GridView list = (GridView) findViewById(R.id.spectrum);
		for (int i = 0; i < 36; i++) {
			SpectrumItem item = new SpectrumItem();
			item.setValue(data[i]);
			spectrumList.add(item);
		}
		list.setAdapter(adaSpect);
		list.setFocusable(false);
		list.getSelector().setAlpha(0);
		updateSpecOk = true;
		Intent i = new Intent("MusicPlayer.ACTION_UPDATESPECTRUM");
		i.putExtra("updatespecsts", true);
		Main.this.sendBroadcast(i);
	}

	/**
	 * Copies text fields from the static music_item_Info; without a bitmap the default img
	 * drawable is shown.
	 */
	private void updateMusicInfo() throws IOException {
		MusicItemInfo info = music_item_Info;
		TextView title = (TextView) findViewById(R.id.musictitle2);
		title.setText(info.getTitle());
		TextView album = (TextView) findViewById(R.id.musicalbum2);
		album.setText(info.getAlbum());
		TextView year = (TextView) findViewById(R.id.musicyear2);
		year.setText(info.getYear());
		TextView artist = (TextView) findViewById(R.id.musicartist2);
		artist.setText(info.getArtist());
		TextView bitrate = (TextView) findViewById(R.id.musicbitrate2);
		bitrate.setText(info.getBitrate());
		TextView samples = (TextView) findViewById(R.id.musicsamples2);
		samples.setText(info.getSamples());
		ImageView image = (ImageView) findViewById(R.id.musicimg);

		Bitmap bm = info.getBitmap();
		if (bm == null)
			image.setImageResource(R.drawable.img);
		else {
			image.setImageBitmap(info.getBitmap());
			image.setAlpha(255);
		}
	}

	/**
	 * The bar is built from a left cap, a middle piece whose width tracks percent and a right cap.
	 * At 0 or less it empties; at 99 or more the middle gets 610 and the right cap moves to its
	 * right edge.
	 */
	public void updatePlayProgressUi(int percent) {
		ImageView imageline = (ImageView) findViewById(R.id.progressline);
		ImageView imagel = (ImageView) findViewById(R.id.progressleft);
		ImageView imagem = (ImageView) findViewById(R.id.progressm);
		ImageView imager = (ImageView) findViewById(R.id.progressright);
		if (percent <= 0) {
			imagel.setAlpha(0);
			imager.setAlpha(0);
			AbsoluteLayout.LayoutParams mParams = (AbsoluteLayout.LayoutParams) imagem
					.getLayoutParams();
			mParams.width = 0;
			imagem.setLayoutParams(mParams);
		} else if (percent >= 99) {
			AbsoluteLayout.LayoutParams mParams = (AbsoluteLayout.LayoutParams) imagem
					.getLayoutParams();
			mParams.width = 610;
			imagem.setLayoutParams(mParams);
			AbsoluteLayout.LayoutParams rParams = (AbsoluteLayout.LayoutParams) imager
					.getLayoutParams();
			rParams.x = imagem.getRight();
			imager.setLayoutParams(rParams);
			imager.setAlpha(255);
		} else {
			// Ten pixels of the track line are left out for the caps; a 620 pixel line at 50
			// percent gives (620 - 10) * 50 / 100 = 305.
			int width = (imageline.getWidth() - 10) * percent / 100;
			AbsoluteLayout.LayoutParams mParams = (AbsoluteLayout.LayoutParams) imagem
					.getLayoutParams();
			mParams.width = width;
			imagem.setLayoutParams(mParams);
			imagel.setAlpha(255);
			imager.setAlpha(0);
		}
	}

	/**
	 * Before the main UI exists, only STATUS_BEGIN or STATUS_ERROR get through, and they first
	 * build it; every other status is dropped until then.
	 */
	public void updatePlayControlUi(int status, String parsername, int errornum) {
		if (mainUiOk == false) {
			if (status == MusicPlayService.STATUS_BEGIN || status == MusicPlayService.STATUS_ERROR){
				showMainUi();
			}
			else
				return;
		}
		TextView playsts = (TextView) findViewById(R.id.playstatus2);
		switch (status) {
		case MusicPlayService.STATUS_PLAYING:
			hideWaitBar();
			playsts.setText(getResources().getString(R.string.status_playing));
			playStatus = MusicPlayService.STATUS_PLAYING;
			break;
		case MusicPlayService.STATUS_PAUSED:
			hideWaitBar();
			playsts.setText(getResources().getString(R.string.status_pause));
			playStatus = MusicPlayService.STATUS_PAUSED;
			break;
		case MusicPlayService.STATUS_STOPPED:
			playsts.setText(getResources().getString(R.string.status_stop));
			playStatus = MusicPlayService.STATUS_STOPPED;
			// End of a track moves on according to cycleWay and at once sends CMD_NEXT with the next
			// path, so playback continues without user input.
			cyclePlay(cycleWay);
			break;
		case MusicPlayService.STATUS_ANOTHER:
			hideWaitBar();
			playsts.setText(getResources().getString(R.string.status_playing));
			playStatus = MusicPlayService.STATUS_PLAYING;
			break;
		case MusicPlayService.STATUS_BEGIN:
			hideWaitBar();
			playsts.setText(getResources().getString(R.string.status_playing));
			playStatus = MusicPlayService.STATUS_PLAYING;
			break;
		case MusicPlayService.STATUS_PARSEROK:
			try {
				if (urlPlayWay == false) {
					String str = getFilePath(mMusicList.get(musicList.currentId)
							.getPath(), mMusicList.get(musicList.currentId)
							.getName());
					// A null parsername never matches, so no info is shown for it.
					if (str.equalsIgnoreCase(parsername)) {
						updateMusicInfo();
					}
				} else {
					if (mMusicList.get(musicList.currentId).getUrl().toString()
							.equalsIgnoreCase(parsername)) {
						updateMusicInfo();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case MusicPlayService.STATUS_NETFAILED:
			// playStatus is not changed here; it becomes PAUSED when the service reports
			// STATUS_PAUSED, which STATUS_NETOK later checks before resuming.
			if (playStatus == MusicPlayService.STATUS_PLAYING) {
				Intent i = new Intent("MusicPlayer.ACTION_CONTROL");
				i.putExtra("cmd", MusicPlayService.CMD_PAUSE);
				Main.this.sendBroadcast(i);
			}
			showWaitDialog(getResources().getString(R.string.netfail_waiting_msg));
			Log.i("Main~~~~", "showWaitDialog OK");
			break;
		case MusicPlayService.STATUS_NETOK:
			if (playStatus == MusicPlayService.STATUS_PAUSED) {
				Intent i = new Intent("MusicPlayer.ACTION_CONTROL");
				i.putExtra("cmd", MusicPlayService.CMD_PLAY);
				Main.this.sendBroadcast(i);
			}
			cancelWaitDialog();
			break;
		case MusicPlayService.STATUS_ERROR:
			playsts.setText(getResources().getString(R.string.status_stop));
			playStatus = MusicPlayService.STATUS_STOPPED;
			alert_needQuit = false;
			Toast.makeText(this,getResources().getString(R.string.file_error_msg)+errornum, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Number of pages, rounded up: 20 items give 2, 24 give 2, 25 give 3.
	 */
	private int getPageNum() {
		return (mMusicList.size() % musicList.maxSize == 0) ? (mMusicList.size() / musicList.maxSize)
				: (mMusicList.size() / musicList.maxSize + 1);
	}

	/**
	 * 1-based page of the highlighted item: currentId 11 is page 1, currentId 12 is page 2.
	 */
	private int getCurrentPage() {
		return (musicList.currentId / musicList.maxSize + 1);
	}

	/**
	 * Scrolls the window one row together with the highlight. Down with 20 items and firstId 8
	 * moves firstId to 9, but 9 + 12 passes 20, so it goes back to 8 and realSize becomes 12; the
	 * rows are then rebuilt from mMusicList.
	 */
	private void updateLine(boolean arrowUp) {
		if (arrowUp == true) {
			musicList.currentId--;
			if (musicList.currentId <= 0)
				musicList.currentId = 0;
			musicList.firstId--;
			// Regrows the window one row at a time after page down left a short last page.
			if (musicList.realSize < musicList.maxSize
					&& mMusicList.size() > musicList.maxSize) {
				musicList.realSize++;
			}
			if (musicList.firstId <= 0)
				musicList.firstId = 0;
		} else {
			musicList.currentId++;
			if (musicList.currentId >= (mMusicList.size() - 1))
				musicList.currentId = mMusicList.size() - 1;
			musicList.firstId++;
			if ((musicList.firstId + musicList.maxSize) > mMusicList.size()) {
				musicList.firstId--;
				musicList.realSize = mMusicList.size() - musicList.firstId;
			}
		}
		if (musicList.realSize > musicList.maxSize)
			musicList.realSize = musicList.maxSize;
		musicList.itemList.clear();
		for (int i = 0; i < musicList.realSize; i++) {
			musicList.itemList.add(mMusicList.get(musicList.firstId + i));
		}
		musicList.listAda.notifyDataSetChanged();
	}

	/**
	 * Does nothing when all items fit on one page. Page down with 20 items and currentId 5 goes
	 * from page 1 to firstId 12; since 12 is at least 20 - 12, realSize drops to 8 and rows show
	 * items 12 to 19. Page up jumps to the start of the previous page and restores a full window;
	 * the highlight moves to the first row in both cases.
	 */
	private void updatePage(boolean pageUp) {
		if (mMusicList.size() > musicList.maxSize) {
			if (pageUp == true) {
				int cur = getCurrentPage();
				if (cur <= 1)
					return;
				musicList.firstId = ((cur - 1) - 1) * musicList.maxSize;
				if (musicList.firstId < 0)
					musicList.firstId = 0;
				musicList.currentId = musicList.firstId;
				if (musicList.realSize < musicList.maxSize) {
					musicList.realSize = musicList.maxSize;
				}
			} else {
				int cur = getCurrentPage();
				if (cur >= getPageNum())
					return;
				musicList.firstId = musicList.maxSize * (cur);
				if (musicList.firstId >= mMusicList.size() - musicList.maxSize) {
					musicList.realSize = mMusicList.size() - musicList.firstId;
				}
				musicList.currentId = musicList.firstId;
			}
			if (musicList.realSize > musicList.maxSize)
				musicList.realSize = musicList.maxSize;
			musicList.itemList.clear();
			for (int i = 0; i < musicList.realSize; i++) {
				musicList.itemList.add(mMusicList.get(musicList.firstId + i));
			}
			musicList.listAda.notifyDataSetChanged();
		}
	}

	private void setObjFocus(View view) {
		view.setFocusable(true);
		view.requestFocus();
		view.setFocusableInTouchMode(true);
		view.requestFocusFromTouch();
	}

	/**
	 * Wraps to the first item after the last one.
	 */
	private void cycleAllProcess() {
		currentPlayingId++;
		if (currentPlayingId >= mMusicList.size())
			currentPlayingId = 0;
		updateCurrentPlayName();
	}

	private int getTagMusicNum() {
		int num = mMusicList.size();
		int ret = 0;
		for (int i = 0; i < num; i++) {
			if (mMusicList.get(i).isTaged() == true) {
				ret++;
			}
		}
		return ret;
	}

	/**
	 * Searches from the item after the playing one to the end, then from 0 through the playing
	 * one, so the playing item is found last. With tags at 2 and 7 and the playing index 7 it
	 * returns 2; with no tags it returns 0.
	 */
	private int getnextTagIndex() {
		for (int i = currentPlayingId + 1; i < mMusicList.size(); i++) {
			if (mMusicList.get(i).isTaged() == true) {
				return i;
			}
		}
		for (int i = 0; i < currentPlayingId + 1; i++) {
			if (mMusicList.get(i).isTaged() == true) {
				return i;
			}
		}
		return 0;
	}

	private void cycleTagProcess() {
		currentPlayingId = getnextTagIndex();
		updateCurrentPlayName();
	}

	/**
	 * Runs on STATUS_STOPPED. cycle_tag with no tagged items switches cycleWay to cycle_all for
	 * good; the wait bar stays up until a playing, paused, begin or another status hides it.
	 */
	private void cyclePlay(CycleType way) {
		Intent i = new Intent("MusicPlayer.ACTION_CONTROL");
		String nextSong = null;
		switch (way) {
		// Keeps currentPlayingId, so the same track is sent again with CMD_NEXT.
		case cycle_one:
			break;
		case cycle_all:
			cycleAllProcess();
			break;
		case cycle_tag:
			if (getTagMusicNum() == 0) {
				cycleWay = CycleType.cycle_all;
				cycleAllProcess();
			} else {
				cycleTagProcess();
			}
			break;
		}
		if (urlPlayWay == false)
			nextSong = getFilePath(mMusicList.get(currentPlayingId).getPath(),
					mMusicList.get(currentPlayingId).getName());
		else
			nextSong = mMusicList.get(currentPlayingId).getUrlStr();
		i.putExtra("cmd", MusicPlayService.CMD_NEXT);
		i.putExtra("nextSong", nextSong);
		Main.this.sendBroadcast(i);
		showWaitBar();
	}

	/**
	 * DPAD_RIGHT flips the tag of the highlighted item and its note icon in the visible row at
	 * currentId - firstId. KEYCODE_H toggles playback and acts even before the main UI; any status
	 * other than STATUS_PLAYING sends CMD_PLAY.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		ListView list = (ListView) findViewById(R.id.musiclist);
		Intent i = new Intent("MusicPlayer.ACTION_CONTROL");
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (mainUiOk == false)
				break;
			int current = musicList.currentId;
			boolean tag = mMusicList.get(current).isTaged();
			mMusicList.get(current).setTaged(!tag);
			ImageView image_cur = (ImageView) list.getChildAt(
					musicList.currentId - musicList.firstId).findViewById(
					R.id.item_taged);
			Drawable drawable = getResources().getDrawable(R.drawable.note);
			if (tag == true) {
				image_cur.setImageDrawable(null);
			} else {
				image_cur.setImageDrawable(drawable);
			}
			break;
		case KeyEvent.KEYCODE_H:
			int cmd;
			if (playStatus == MusicPlayService.STATUS_PLAYING) {
				cmd = MusicPlayService.CMD_PAUSE;
			} else {
				cmd = MusicPlayService.CMD_PLAY;
			}
			i.putExtra("cmd", cmd);
			Main.this.sendBroadcast(i);
			break;
		}
		return super.onKeyUp(keyCode, msg);
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		int cmd;
		String nextSong = null, prevSong = null;
		Intent i = new Intent("MusicPlayer.ACTION_CONTROL");
		ListView list = (ListView) findViewById(R.id.musiclist);
		// Until showMainUi has run, only BACK and N act; the other keys use the main layout's views.
		if (mainUiOk == false && keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_N)
			return super.onKeyDown(keyCode, msg);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_N:
			this.finish();
			return true;
		// Scrolls up one row and moves the list selection to its first row before refreshing the
		// info.
		case KeyEvent.KEYCODE_DPAD_UP:
			updateLine(true);
			list.setSelection(0);
			updateInfoMation();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			updateLine(false);
			list.setSelection(list.getCount() - 1);
			updateInfoMation();
			break;
		// Key 115 pages up and key 116 pages down; both put the selection on the first row, where
		// the highlighted item now is.
		case 115:
			updatePage(true);
			list.setSelection(0);
			updateInfoMation();
			break;
		case 116:
			updatePage(false);
			list.setSelection(0);
			updateInfoMation();
			break;
		// Key 100 only acts while vgrstatus is shown: it shows vgrleft, steps the playing track
		// back and sends CMD_PREV with the prevSong extra.
		case 100:

			if ((findViewById(R.id.vgrstatus)).isShown()) {
				(findViewById(R.id.vgrleft)).setVisibility(View.VISIBLE);
				TextView playsts = (TextView) findViewById(R.id.playstatus2);
				playsts.setText(getResources().getString(R.string.status_stop));
				playStatus = MusicPlayService.STATUS_STOPPED;

				// Wraps to the last item: from 0 with 20 items it goes to 19.
				currentPlayingId--;
				if (currentPlayingId < 0)
					currentPlayingId = mMusicList.size() - 1;

				if (urlPlayWay == false)
					prevSong = getFilePath(mMusicList.get(currentPlayingId)
							.getPath(), mMusicList.get(currentPlayingId)
							.getName());
				else
					prevSong = mMusicList.get(currentPlayingId).getUrlStr();
				i.putExtra("cmd", MusicPlayService.CMD_PREV);
				i.putExtra("prevSong", prevSong);
				Main.this.sendBroadcast(i);
				updateCurrentPlayName();
				// A one-shot timer posts MSG_MUSIC_VGR_LEFT after 1200 ms so the handler hides the
				// image on the UI thread; the task cancels its own timer so the timer thread ends.
				Timer check_timer = new Timer();
				TimerTask check_task = new TimerTask() {
					public void run() {
						Message msg = mMusicHandler.obtainMessage(MSG_MUSIC_VGR_LEFT, 0, 0);
						mMusicHandler.sendMessage(msg);
						check_timer.cancel();
					}
				};
				check_timer.schedule(check_task, 1200);
			}
			break;
		// Key 101 mirrors key 100 forward: the playing index wraps from the last item to 0 and
		// CMD_NEXT is sent with the nextSong extra.
		case 101:
			if ((findViewById(R.id.vgrstatus)).isShown()) {
				(findViewById(R.id.vgrright)).setVisibility(View.VISIBLE);
				TextView playsts = (TextView) findViewById(R.id.playstatus2);
				playsts.setText(getResources().getString(R.string.status_stop));
				playStatus = MusicPlayService.STATUS_STOPPED;
				currentPlayingId++;
				if (currentPlayingId >= mMusicList.size())
					currentPlayingId = 0;

				if (urlPlayWay == false)
					nextSong = getFilePath(mMusicList.get(currentPlayingId)
							.getPath(), mMusicList.get(currentPlayingId)
							.getName());
				else
					nextSong = mMusicList.get(currentPlayingId).getUrlStr();
				i.putExtra("cmd", MusicPlayService.CMD_NEXT);
				i.putExtra("nextSong", nextSong);
				Main.this.sendBroadcast(i);
				updateCurrentPlayName();
				Timer check_timer = new Timer();
				TimerTask check_task = new TimerTask() {
					public void run() {
						Message msg = mMusicHandler.obtainMessage(MSG_MUSIC_VGR_RIGHT, 0, 0);
						mMusicHandler.sendMessage(msg);
						check_timer.cancel();
					}
				};
				check_timer.schedule(check_task, 1200);
			}
			break;
		// Key 102 toggles play and pause and flashes vgrtap for 1200 ms, again only while
		// vgrstatus is shown.
		case 102:
			if ((findViewById(R.id.vgrstatus)).isShown()) {
				(findViewById(R.id.vgrtap)).setVisibility(View.VISIBLE);
				if (playStatus == MusicPlayService.STATUS_PLAYING) {
					cmd = MusicPlayService.CMD_PAUSE;
				} else {
					cmd = MusicPlayService.CMD_PLAY;
				}
				i.putExtra("cmd", cmd);
				Main.this.sendBroadcast(i);
				Timer check_timer = new Timer();
				TimerTask check_task = new TimerTask() {
					public void run() {
						Message msg = mMusicHandler.obtainMessage(MSG_MUSIC_VGR_TAP, 0, 0);
						mMusicHandler.sendMessage(msg);
						check_timer.cancel();
					}
				};
				check_timer.schedule(check_task, 1200);
			}
			break;
		// Keys 107 and 106 hide and show vgrstatus, which gates keys 100 to 102.
		case 107:
			(findViewById(R.id.vgrstatus)).setVisibility(View.INVISIBLE);

			break;
		case 106:
			(findViewById(R.id.vgrstatus)).setVisibility(View.VISIBLE);
			break;
		// Key 114 steps the mode from all to one, from one to tag (or to all when nothing is
		// tagged), and from tag back to all, then shows the label.
		case 114:
			if (cycleWay == CycleType.cycle_all) {
				cycleWay = CycleType.cycle_one;
			} else if (cycleWay == CycleType.cycle_one) {
				if (getTagMusicNum() == 0) {
					cycleWay = CycleType.cycle_all;
				} else {
					cycleWay = CycleType.cycle_tag;
				}
			} else if (cycleWay == CycleType.cycle_tag) {
				cycleWay = CycleType.cycle_all;
			}
			TextView cycle = (TextView) findViewById(R.id.cycleway2);
			switch (cycleWay) {
			case cycle_one:
				cycle.setText(R.string.cycleone);
				break;
			case cycle_all:
				cycle.setText(R.string.cycleall);
				break;
			case cycle_tag:
				cycle.setText(R.string.cycletag);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		// Handled keys still reach the base class; BACK and N already returned true above.
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * Sends CMD_STOP first when a track was loaded, then drops receivers, marks the activity as
	 * quit, and stops both services; killing the process comes last, since nothing after it runs.
	 */
	private void finishThis() {
		if (playStatus == MusicPlayService.STATUS_PLAYING
				|| playStatus == MusicPlayService.STATUS_PAUSED
				|| playStatus == MusicPlayService.STATUS_ANOTHER
				|| playStatus == MusicPlayService.STATUS_STOPPED) {
			Intent i = new Intent("MusicPlayer.ACTION_CONTROL");
			i.putExtra("cmd", MusicPlayService.CMD_STOP);
			Main.this.sendBroadcast(i);
		}
		Intent intentResult = this.getIntent();
		// These receivers are the ones registered in startPlayFile, which has not run when the
		// player quits from the wait screen.
		if (statusUpdate != null) {
			unregisterReceiver(statusUpdate);
			unregisterReceiver(progressUpdate);
			unregisterReceiver(spectrumUpdate);
			unregisterReceiver(netCheckRecver);
		}
		// The result is the start intent itself, set with RESULT_OK.
		this.setResult(RESULT_OK, intentResult);
		mainUiOk = false;
		hasQuit = true;
		playStatus = MusicPlayService.STATUS_QUIT;
		Intent player = new Intent(this, MusicPlayService.class);
		stopService(player);
		Intent spectrum = new Intent(this, SpectrumService.class);
		stopService(spectrum);
		vgrCtrl.vgr_stop();
		Log.i(TAG,"quit hisense music....");
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void initVgrImage() {
		(findViewById(R.id.vgrstatus)).setVisibility(View.INVISIBLE);
		(findViewById(R.id.vgrtap)).setVisibility(View.INVISIBLE);
		(findViewById(R.id.vgrleft)).setVisibility(View.INVISIBLE);
		(findViewById(R.id.vgrright)).setVisibility(View.INVISIBLE);
	}

	/**
	 * Reacts only while the list holds focus, mapping the row to the item index firstId + position
	 * and refreshing arrows and info; it does not change the playing track.
	 */
	private AdapterView.OnItemSelectedListener mOnSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v,
				int position, long id) {
			ListView list = (ListView) findViewById(R.id.musiclist);
			if (list.hasFocus() == true) {
				musicList.currentId = musicList.firstId + position;
				int num = mMusicList.size();
				drawScrollArrow(musicList.firstId, num);
				updateInfoMation();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};


	/**
	 * Clicking a row plays it: both indexes point at the item, CMD_NEXT carries its path or URL,
	 * and the wait bar shows until the service reports playing.
	 */
	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			String nextSong = null;
			showWaitBar();
			Intent i = new Intent("MusicPlayer.ACTION_CONTROL");
			ListView list = (ListView) findViewById(R.id.musiclist);
			setObjFocus(list);
			musicList.currentId = musicList.firstId + position;
			currentPlayingId = musicList.currentId;
			if (urlPlayWay == false)
				nextSong = getFilePath(
						mMusicList.get(musicList.currentId).getPath(),
						mMusicList.get(musicList.currentId).getName());
			else
				nextSong = mMusicList.get(musicList.currentId).getUrlStr();
			i.putExtra("cmd", MusicPlayService.CMD_NEXT);
			i.putExtra("nextSong", nextSong);
			Main.this.sendBroadcast(i);
			list.setSelection(position);
			updateCurrentPlayName();
			updateInfoMation();
		}
	};

	/**
	 * A missing curPercent counts as 0, which empties the bar.
	 */
	public class ProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (hasQuit != true) {
				if (mainUiOk == true) {
					int curPercent = intent.getIntExtra("curPercent", 0);
					updatePlayProgressUi(curPercent);
				}
			}
		}
	}

	/**
	 * Runs even before the main UI exists, since its BEGIN or ERROR status is what builds it; a
	 * missing status becomes -1 and a missing errortype becomes 1.
	 */
	public class StatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (hasQuit != true) {
				int status = intent.getIntExtra("status", -1);
				int errornum = intent.getIntExtra("errortype", 1);
				String parser = intent.getStringExtra("parserfiname");
				updatePlayControlUi(status, parser,errornum);
			}
		}
	}

	/**
	 * Forwards each spectrum frame only while the main UI is up.
	 */
	public class SpectrumReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (hasQuit != true) {
				if (mainUiOk == true) {
					int[] spectrumData = intent
							.getIntArrayExtra("spectrumData");
					updateSpectrum(spectrumData);
				}
			}
		}
	}

	/**
	 * Playback order at track end: repeat one item, go through all items, or only tagged items.
	 */
	enum CycleType {
		cycle_one, cycle_all, cycle_tag;
	}

	/**
	 * A window of at most maxSize (12) rows over mMusicList: itemList holds the items from firstId
	 * to firstId + realSize - 1, listAda shows itemList, and currentId is the highlighted item's
	 * index in mMusicList.
	 */
	private class MusicList {
		int firstId;
		int currentId;
		List<MusicItem> itemList;
		int maxSize;
		int realSize;
		MusicListAdapter listAda;

		MusicList() {
			firstId = 0;
			currentId = 0;
			maxSize = 12;
			realSize = 0;
		}
	}
	// Polls the network until it is up, or until check_task gives up after the timeout.
	private class waitCheckThread extends Thread{
		/**
		 * Posts exactly one message: MSG_MUSIC_START as soon as the network is seen, or
		 * MSG_MUSIC_NETFAILSTART once check_task has set the flag.
		 */
		Handler mHandler;
		waitCheckThread(Handler handler){
			mHandler = handler;
		}
		public void run(){
			while (startNetStatus != true) {
				if (isNetworkOk() == true) {
					startNetStatus = true;
					Message msg = mHandler.obtainMessage(MSG_MUSIC_START, 0, 0);
					mHandler.sendMessage(msg);
					return;
				}
				waitOk(1000);
			}
			Message msg = mHandler.obtainMessage(MSG_MUSIC_NETFAILSTART, 0, 0);
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * Created in onCreate on the UI thread, so its messages run there; the polling thread and the
	 * timers post here instead of touching views themselves.
	 */
	private class MsgHandler extends Handler {
		@Override
        public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MUSIC_START:
				Main.this.startPlayFile();
				break;
			case MSG_MUSIC_NETFAILSTART:
				// Set before the alert is shown, so its button finishes the activity and kills the
				// process.
				alert_needQuit = true;
				Main.this.showAlertDialog(getResources().getString(R.string.netfail_start_msg));
				break;
			case MSG_MUSIC_VGR_TAP:
				Main.this.findViewById(R.id.vgrtap).setVisibility(View.INVISIBLE);
				break;
			case MSG_MUSIC_VGR_LEFT:
				Main.this.findViewById(R.id.vgrleft).setVisibility(View.INVISIBLE);
				break;
			case MSG_MUSIC_VGR_RIGHT:
				Main.this.findViewById(R.id.vgrright).setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			
        }
		
	}
	
}
