package com.eltavan.hisenseMusic;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the player as the TV's file browser does and plays the remote, printing the screen
 * after the start and after each step (see README.md for the properties).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		TvHost tv = new TvHost();
		tv.durationMs = Integer.getInteger("play.ms", 10000);
		List<String> names = list(System.getProperty("play.list", ""));
		String urls = System.getProperty("play.urls");
		int pos = Integer.getInteger("play.pos", 0);
		if ("off".equals(System.getProperty("play.net")))
			tv.network(false);
		tv.start(urls == null ? TvHost.files(System.getProperty("play.dir"), names, pos)
				: TvHost.urls(names, list(urls), pos));
		tv.run(1500);
		System.out.println("== started\n" + tv.screen());
		for (String step : list(System.getProperty("play.steps", ""))) {
			if (tv.killed())
				break;
			if (step.startsWith("wait:"))
				tv.run(Long.parseLong(step.substring(5)));
			else if (step.startsWith("pos:"))
				tv.launchAgain(urls == null ? TvHost.files(System.getProperty("play.dir"), names, Integer.parseInt(step.substring(4)))
						: TvHost.urls(names, list(urls), Integer.parseInt(step.substring(4))));
			else if (step.equals("netoff") || step.equals("neton"))
				tv.network(step.equals("neton"));
			else if (tv.main != null)
				tv.key(Integer.parseInt(step));
			tv.run(500);
			System.out.println("== " + step + "\n" + tv.screen());
		}
		tv.quit();
		System.out.println("== quit\n" + tv.screen());
	}

	private static List<String> list(String s) {
		return s.isEmpty() ? Arrays.asList() : Arrays.asList(s.split(","));
	}
}
