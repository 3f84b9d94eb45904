/*
 * Drives the player under Robolectric as a JUnit rule. start or launchAgain first registers each
 * reachable source with the shadow media player, then hands Main an intent built by files or urls.
 * run advances real time and the main looper together in 20 ms steps. After each step, system
 * turns started and stopped service intents into service controllers, which it creates, sends
 * commands to and destroys, and it closes Main once Main is finishing. killed and crash let run,
 * system and quit stop acting once the process has ended, and the remaining helpers build MP3
 * files or read the screen as text.
 */
package com.eltavan.hisenseMusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The TV's system part, shared by Launch and the tests: it starts Main as the file browser does,
 * creates and destroys the services Main starts and stops, stands in for the media decoder and
 * the network, presses the remote's keys, and reads what the screen shows.
 */
class TvHost extends ExternalResource {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Live service controllers, keyed by component class name. A second start of the same service
	 * reuses the existing controller and only delivers another start command.
	 */
	final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	ActivityController<Main> controller;
	/**
	 * Set by start and cleared by stop and quit. screen and system check it for null before
	 * reading views.
	 */
	Main main;
	/**
	 * Given by decoder to every source it registers, so changing it affects only sources
	 * registered afterwards.
	 */
	int durationMs = 10000;
	/**
	 * Captured at construction, before any test turns the network off, so that network(true) can
	 * restore it.
	 */
	private final NetworkInfo network;
	private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);

	/** What ended the player's process with an exception, as a TV does when a thread throws. */
	volatile Throwable crash;

	TvHost() {
		// This replaces the handler for the whole JVM. crash keeps only the latest throwable that
		// arrived while the process was still alive.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			// once the process has ended, its threads are gone on a TV
			if (!killed()) {
				crash = e;
				System.out.println("the player crashed: " + e);
			}
		});
		network = cm.getActiveNetworkInfo();
		// a TV is driven by its remote, never in touch mode
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
	}

	/**
	 * Copies names into an ArrayList because putStringArrayListExtra takes that type.
	 */
	static Intent files(String dir, List<String> names, int pos) {
		Intent i = new Intent();
		i.putExtra("directory", dir);
		i.putStringArrayListExtra("play_list", new ArrayList<>(names));
		i.putExtra("play_pos", pos);
		return i;
	}

	/**
	 * decoder reads url_list in step with play_list, so urls must be at least as long as names.
	 */
	static Intent urls(List<String> names, List<String> urls, int pos) {
		Intent i = files(null, names, pos);
		i.putExtra("external_way", "url_way");
		i.putStringArrayListExtra("url_list", new ArrayList<>(urls));
		return i;
	}

	/** The decoder knows each source that exists (a file that exists, a URL that opens). */
	private void decoder(Intent i) {
		List<String> names = i.getStringArrayListExtra("play_list");
		List<String> urls = i.getStringArrayListExtra("url_list");
		// Without a play_list extra, no source is registered.
		for (int n = 0; names != null && n < names.size(); n++) {
			// With a url list, entry n is the source for name n. Otherwise the source is the
			// directory joined with the name, so directory /music and name a.mp3 give
			// /music/a.mp3.
			String src = urls != null ? urls.get(n) : new File(i.getStringExtra("directory"), names.get(n)).getPath();
			boolean exists = urls == null ? new File(src).isFile() : opens(src);
			// Sources that fail the check are left without media info in the shadow player.
			if (exists)
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		}
	}

	private static boolean opens(String url) {
		// This makes a real request and closes the stream at once. Any exception, including a
		// malformed URL, counts as not opening.
		try (InputStream in = new URL(url).openStream()) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	void start(Intent i) {
		// Sources are registered before setup, which takes the activity through create, start and
		// resume.
		decoder(i);
		controller = Robolectric.buildActivity(Main.class, i).setup();
		main = controller.get();
	}

	/** The file browser launches Main again with a new playlist. */
	void launchAgain(Intent i) {
		decoder(i);
		controller.newIntent(i);
	}

	void network(boolean up) {
		shadowOf(cm).setActiveNetworkInfo(up ? network : null);
		// The broadcast lets any receiver registered for connectivity changes see the new state.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	boolean killed() {
		return ShadowProcess.wasKilled(android.os.Process.myPid());
	}

	/** Lets ms pass: the player's threads run in real time, the main looper keeps up with them. */
	void run(long ms) {
		// Any positive ms under 20 still takes one full step, and 45 takes three. The loop stops
		// early once the process is killed.
		for (long t = 0; t < ms && !killed(); t += 20) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			system();
		}
	}

	/** The system's answers to what the player asked of it. */
	private void system() {
		Intent i;
		// Drains every pending start request in order.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			ServiceController<? extends Service> s = services.get(name);
			if (s == null) {
				// Class names ending in SpectrumService get a SpectrumService; every other class
				// name gets a MusicPlayService.
				s = name.endsWith("SpectrumService") ? Robolectric.buildService(SpectrumService.class, i)
						: Robolectric.buildService(MusicPlayService.class, i);
				s.create();
				services.put(name, s);
			}
			// Every command is delivered with flags 0 and start id 1.
			s.withIntent(i).startCommand(0, 1);
		}
		while ((i = shadowOf(app).getNextStoppedService()) != null)
			destroy(i.getComponent().getClassName());
		// The key set is copied because destroy removes entries while the loop iterates.
		for (String name : new ArrayList<>(services.keySet()))
			if (shadowOf(services.get(name).get()).isStoppedBySelf())
				destroy(name);
		// A Main that finishes by itself is taken off the screen here, unless the process is
		// already gone.
		if (main != null && main.isFinishing() && !killed())
			stop();
	}

	/** Main leaves the screen; an exception there ends the process, as it does on a TV. */
	private void stop() {
		// Cleared before the lifecycle calls so that system does not try to stop Main a second
		// time. An exception is routed to the default handler, which records it only while the
		// process is alive.
		main = null;
		try {
			controller.pause().stop().destroy();
		} catch (RuntimeException e) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
		}
	}

	private void destroy(String name) {
		ServiceController<? extends Service> s = services.remove(name);
		if (s != null)
			s.destroy();
	}

	/** A remote key, down and up, through the focused window: a dialog's while one shows, else the activity's. */
	void key(int code) {
		// The target is chosen once, so the up event reaches the same window as the down event,
		// even if a dialog opens in between.
		Window.Callback focused = dialog() != null ? dialog() : main;
		focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		run(20);
		focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		run(200);
	}

	/** Runs until the condition holds, for at most ms. */
	boolean await(BooleanSupplier condition, long ms) {
		// Polls every 20 ms and returns the condition's final value. With ms 0 it checks once
		// without running anything.
		for (long t = 0; t < ms && !condition.getAsBoolean(); t += 20)
			run(20);
		return condition.getAsBoolean();
	}

	/** As a test's rule, the TV ends after each test. */
	@Override
	protected void after() {
		quit();
	}

	/** The TV ends: Main stops (and ends the process) if it has not already; the player's threads end. */
	void quit() {
		// Runs system once more so that start and stop requests made while Main stops are handled
		// before the remaining services are destroyed.
		if (main != null && !killed())
			stop();
		main = null;
		system();
		for (String name : new ArrayList<>(services.keySet()))
			destroy(name);
		try {
			Thread.sleep(1100);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** What is printed on System.out (where the gesture sensor stand-in reports) while r runs. */
	static String printed(Runnable r) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes every line reach the buffer. The finally block restores the real stream
		// even if r throws, and the buffer is decoded with the platform's default charset.
		System.setOut(new PrintStream(printed, true));
		try {
			r.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	/** An MP3 file of a few silent MPEG-1 Layer III frames (128 kbps, 44100 Hz), with the tags given. */
	static File mp3(File dir, String name, ID3v1 v1, ID3v2 v2) throws Exception {
		File raw = new File(dir, name + ".raw"), file = new File(dir, name);
		// Only the first four bytes are set; the rest of each frame stays zero.
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xff; frame[1] = (byte) 0xfb; frame[2] = (byte) 0x90; frame[3] = 0x64;
		// Twenty copies of the frame go into a temporary raw file. mp3agic reads it, attaches both
		// tags and saves under name, and then the raw file is deleted.
		try (FileOutputStream out = new FileOutputStream(raw)) {
			for (int n = 0; n < 20; n++)
				out.write(frame);
		}
		Mp3File mp3 = new Mp3File(raw.getPath());
		mp3.setId3v1Tag(v1);
		mp3.setId3v2Tag(v2);
		mp3.save(file.getPath());
		raw.delete();
		return file;
	}

	static ID3v2 tag(String title, String album, String year, String artist) {
		ID3v2 tag = new ID3v24Tag();
		tag.setTitle(title);
		tag.setAlbum(album);
		tag.setYear(year);
		tag.setArtist(artist);
		return tag;
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	boolean shown(int id) {
		View v = main.findViewById(id);
		// An ImageView whose image alpha is 0 counts as hidden even while its view is shown.
		return v.isShown() && (!(v instanceof ImageView) || ((ImageView) v).getImageAlpha() != 0);
	}

	int fillWidth() {
		return ((AbsoluteLayout.LayoutParams) main.findViewById(R.id.progressm).getLayoutParams()).width;
	}

	/** Each visible row: '>' selected, '*' its note mark, '@' the playing marker, then its name. */
	List<String> rows() {
		List<String> rows = new ArrayList<>();
		ListView list = (ListView) main.findViewById(R.id.musiclist);
		ImageView marker = (ImageView) main.findViewById(R.id.item_playing);
		// The marker's y is mapped to a row index. For example, y 206 gives (206 - 130) / 38 = 2,
		// the third visible row. Alpha 0 gives -1, which matches no row.
		int playing = marker.getImageAlpha() == 0 ? -1
				: (((AbsoluteLayout.LayoutParams) marker.getLayoutParams()).y - 130) / 38;
		for (int r = 0; r < list.getChildCount(); r++) {
			View row = list.getChildAt(r);
			rows.add((r == list.getSelectedItemPosition() ? ">" : " ")
					+ (((ImageView) row.findViewById(R.id.item_taged)).getDrawable() != null ? "*" : " ")
					+ (r == playing ? "@" : " ") + ((TextView) row.findViewById(R.id.itemname)).getText());
		}
		return rows;
	}

	int[] spectrum() {
		GridView grid = (GridView) main.findViewById(R.id.spectrum);
		// Reads levels from the adapter's items, not from the drawn cells.
		int[] levels = new int[grid.getCount()];
		for (int n = 0; n < levels.length; n++)
			levels[n] = ((SpectrumItem) grid.getItemAtPosition(n)).getValue();
		return levels;
	}

	Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the latest dialog is considered, and only while it is still showing.
		return d != null && d.isShowing() ? d : null;
	}

	String screen() {
		StringBuilder s = new StringBuilder();
		// killed is checked before main, so an ended process reads as ended and not merely closed.
		if (killed())
			return "(the player has ended its process)\n";
		if (main == null)
			return "(the player is closed)\n";
		// A layout without the music list is reported as the wait screen.
		if (main.findViewById(R.id.musiclist) == null) {
			s.append("wait screen\n");
		} else {
			s.append("now playing: ").append(text(R.id.musicname)).append('\n');
			s.append("status: ").append(text(R.id.playstatus2)).append("   repeat: ").append(text(R.id.cycleway2)).append('\n');
			s.append("list: up arrow ").append(shown(R.id.arrowup) ? "on" : "off")
					.append(", down arrow ").append(shown(R.id.arrowdown) ? "on" : "off").append('\n');
			for (String row : rows())
				s.append("  ").append(row).append('\n');
			int[] ids = { R.id.musictitle, R.id.musicalbum, R.id.musicyear, R.id.musicartist, R.id.musicbitrate, R.id.musicsamples };
			for (int id : ids)
				s.append(text(id)).append(' ').append(text(id + 1)).append('\n');
			s.append("progress fill: ").append(fillWidth()).append(" px\n");
			s.append("spectrum: ").append(java.util.Arrays.toString(spectrum())).append('\n');
			s.append("gesture: indicator ").append(shown(R.id.vgrstatus) ? "on" : "off").append(shown(R.id.vgrleft) ? ", left" : "")
					.append(shown(R.id.vgrright) ? ", right" : "").append(shown(R.id.vgrtap) ? ", tap" : "").append('\n');
		}
		// ShadowToast keeps the latest toast, so once a toast has been shown it appears in every
		// later screen.
		if (ShadowToast.getLatestToast() != null)
			s.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		if (dialog() != null)
			s.append("dialog: ").append(((TextView) dialog().findViewById(android.R.id.message)).getText()).append('\n');
		return s.toString();
	}
}
