package com.eltavan.hisenseMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v2;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The selected track's metadata on the main screen, read by ParserMusic. */
@RunWith(RobolectricTestRunner.class)
public class ParserMusicTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	@Rule
	public final TvHost tv = new TvHost();

	private void start(String... names) {
		tv.start(TvHost.files(folder.getRoot().getPath(), Arrays.asList(names), 0));
		assertTrue(tv.await(() -> tv.main.findViewById(R.id.musiclist) != null && !tv.text(R.id.musictitle2).isEmpty(), 3000));
	}

	private String fields() {
		return tv.text(R.id.musictitle2) + "|" + tv.text(R.id.musicalbum2) + "|" + tv.text(R.id.musicyear2) + "|"
				+ tv.text(R.id.musicartist2) + "|" + tv.text(R.id.musicbitrate2) + "|" + tv.text(R.id.musicsamples2);
	}

	@Test
	public void showsTheSelectedTracksTagsFramesAndPicture() throws Exception {
		ID3v2 first = TvHost.tag("First", "Album A", "1999", "Ann");
		first.setAlbumImage(Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")), "image/png");
		TvHost.mp3(folder.getRoot(), "a.mp3", null, first);
		TvHost.mp3(folder.getRoot(), "b.mp3", null, TvHost.tag("Second", "Album B", "2005", "Bob"));
		start("a.mp3", "b.mp3");
		assertEquals("First|Album A|1999|Ann|128 kbps|44100 Hz", fields());
		ImageView picture = (ImageView) tv.main.findViewById(R.id.musicimg);
		assertEquals(48, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		tv.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(tv.await(() -> tv.text(R.id.musictitle2).equals("Second"), 2000));
		assertEquals("Second|Album B|2005|Bob|128 kbps|44100 Hz", fields());
		assertEquals(R.drawable.img, shadowOf(picture.getDrawable()).getCreatedFromResId());
		assertEquals("a.mp3", tv.text(R.id.musicname));
	}

	@Test
	public void eachFieldFallsBackToTheId3v1TagThenToUnknown() throws Exception {
		ID3v1Tag v1 = new ID3v1Tag();
		v1.setAlbum("Old Album");
		v1.setYear("1980");
		TvHost.mp3(folder.getRoot(), "a.mp3", v1, TvHost.tag("New Title", null, null, null));
		TvHost.mp3(folder.getRoot(), "b.mp3", null, null);
		start("a.mp3", "b.mp3");
		assertEquals("New Title|Old Album|1980|Unknown|128 kbps|44100 Hz", fields());
		tv.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(tv.await(() -> tv.text(R.id.musictitle2).equals("Unknown"), 2000));
		assertEquals("Unknown|Unknown|Unknown|Unknown|128 kbps|44100 Hz", fields());
	}

	@Test
	public void aMissingOrNonMpegRowLeavesTheFieldsAsTheyWere() throws Exception {
		TvHost.mp3(folder.getRoot(), "a.mp3", null, TvHost.tag("First", "Album A", "1999", "Ann"));
		Files.write(new File(folder.getRoot(), "text.mp3").toPath(), "no audio here".getBytes());
		start("a.mp3", "missing.mp3", "text.mp3");
		String shown = fields();
		tv.key(KeyEvent.KEYCODE_DPAD_DOWN);
		tv.run(500);
		assertEquals(shown, fields());
		tv.key(KeyEvent.KEYCODE_DPAD_DOWN);
		tv.run(500);
		assertEquals(shown, fields());
		assertEquals(">  text.mp3", tv.rows().get(2));
		assertNull(tv.crash);
	}
}
