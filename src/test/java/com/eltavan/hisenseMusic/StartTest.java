package com.eltavan.hisenseMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The file browser starts the player with a playlist. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	@Rule
	public final TvHost tv = new TvHost();

	@Test
	public void filePlaylistShowsTheMainScreenWithItsTrackPlaying() throws Exception {
		File dir = folder.getRoot();
		TvHost.mp3(dir, "a.mp3", null, TvHost.tag("First", "A", "1999", "Ann"));
		TvHost.mp3(dir, "b.mp3", null, TvHost.tag("Second", "B", "2005", "Bob"));
		String printed = TvHost.printed(() -> {
			tv.start(TvHost.files(dir.getPath(), Arrays.asList("a.mp3", "b.mp3"), 1));
			assertTrue(tv.await(() -> tv.main.findViewById(R.id.musiclist) != null
					&& "Playing".equals(tv.text(R.id.playstatus2)) && "Second".equals(tv.text(R.id.musictitle2)), 3000));
		});
		assertEquals("b.mp3", tv.text(R.id.musicname));
		assertEquals(Arrays.asList("   a.mp3", "> @b.mp3"), tv.rows());
		assertTrue(tv.services.containsKey(SpectrumService.class.getName()));
		assertTrue(printed.contains("gesture sensor: started"));
	}

	@Test
	public void urlPlaylistStartsTheSameWay() throws Exception {
		File a = TvHost.mp3(folder.getRoot(), "a.mp3", null, TvHost.tag("First", "A", "1999", "Ann"));
		tv.start(TvHost.urls(Collections.singletonList("first"), Collections.singletonList(a.toURI().toString()), 0));
		assertTrue(tv.await(() -> "First".equals(tv.main.findViewById(R.id.musiclist) == null ? null
				: tv.text(R.id.musictitle2)) && "Playing".equals(tv.text(R.id.playstatus2)), 3000));
		assertEquals("first", tv.text(R.id.musicname));
		assertEquals(Collections.singletonList("> @first"), tv.rows());
	}

	@Test
	public void emptyPlaylistLeavesTheWaitScreenAndStartsNoServiceUntilBackQuits() {
		tv.start(TvHost.files(folder.getRoot().getPath(), Collections.emptyList(), 0));
		tv.run(1000);
		assertNotNull(tv.main.findViewById(R.id.wait_progress));
		assertNull(tv.main.findViewById(R.id.musiclist));
		assertNull(shadowOf(tv.app).getNextStartedService());
		assertTrue(tv.services.isEmpty());
		tv.key(KeyEvent.KEYCODE_BACK);
		assertTrue(tv.killed());
		assertNull(tv.crash);
	}

	@Test
	public void noPlaylistAtAllWaitsTheSameWay() {
		Intent i = TvHost.files(folder.getRoot().getPath(), Collections.emptyList(), 0);
		i.removeExtra("play_list");
		tv.start(i);
		tv.run(1000);
		assertNotNull(tv.main.findViewById(R.id.wait_progress));
		assertTrue(tv.services.isEmpty());
	}
}
