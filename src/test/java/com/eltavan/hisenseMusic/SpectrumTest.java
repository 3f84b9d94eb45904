package com.eltavan.hisenseMusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

/** The spectrum of what plays, from SpectrumService to Main's grid. */
@RunWith(RobolectricTestRunner.class)
public class SpectrumTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	@Rule
	public final TvHost tv = new TvHost();

	/** What the Visualizer hears: bin 1 (the lowest band) at the given amplitude, all else silent. */
	private static ShadowVisualizer.VisualizerSource lowTone(int amplitude) {
		return new ShadowVisualizer.VisualizerSource() {
			public int getFft(byte[] fft) {
				java.util.Arrays.fill(fft, (byte) 0);
				fft[2] = (byte) amplitude;
				return Visualizer.SUCCESS;
			}
		};
	}

	private static Visualizer visualizer(ServiceController<?> service) {
		return ReflectionHelpers.getField(service.get(), "visualizer");
	}

	@Test
	public void mainsGridShowsTheLevelOfEachBand() throws Exception {
		TvHost.mp3(folder.getRoot(), "a.mp3", null, null);
		tv.start(TvHost.files(folder.getRoot().getPath(), Collections.singletonList("a.mp3"), 0));
		assertTrue(tv.await(() -> tv.services.containsKey(SpectrumService.class.getName())
				&& visualizer(tv.services.get(SpectrumService.class.getName())) != null, 3000));
		ShadowVisualizer visualizer = shadowOf(visualizer(tv.services.get(SpectrumService.class.getName())));

		visualizer.setSource(lowTone(127));
		assertTrue(tv.await(() -> tv.spectrum().length == 36 && tv.spectrum()[0] > 0, 2000));
		int[] loud = new int[36];
		loud[0] = 29;
		assertArrayEquals(loud, tv.spectrum());
		GridView grid = (GridView) tv.main.findViewById(R.id.spectrum);
		tv.run(100);
		ImageView cell = (ImageView) grid.getChildAt(0).findViewById(R.id.image_spectrum);
		assertEquals(R.drawable.spectrum_29, shadowOf(cell.getDrawable()).getCreatedFromResId());

		visualizer.setSource(lowTone(0));
		assertTrue(tv.await(() -> tv.spectrum()[0] == 0, 2000));
		assertArrayEquals(new int[36], tv.spectrum());
	}

	@Test
	public void sendsTheNextFrameOnlyAfterMainsAnswerAndFollowsANewPlayer() {
		List<Intent> frames = new ArrayList<>();
		tv.app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				frames.add(intent);
			}
		}, new IntentFilter(SpectrumService.UPDATE_SPECTRUMDATA));
		MusicPlayService.mp = new MediaPlayer();
		ServiceController<SpectrumService> service = Robolectric.buildService(SpectrumService.class).create();
		Visualizer first = visualizer(service);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, frames.size());
		assertEquals(36, frames.get(0).getIntArrayExtra("spectrumData").length);

		tv.app.sendBroadcast(new Intent(SpectrumService.UPDATE_SPECTRUM).putExtra("updatespecsts", true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(2, frames.size());

		MusicPlayService.mp = new MediaPlayer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNotNull(visualizer(service));
		assertNotSame(first, visualizer(service));
		service.destroy();
		MusicPlayService.mp = null;
	}
}
