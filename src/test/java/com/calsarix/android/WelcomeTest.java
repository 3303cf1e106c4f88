/*
 * Checks the first screen after a launcher tap on a fresh Phone: a main activity titled Calsarix,
 * showing the bundled welcome page, with a Next button.
 */
package com.calsarix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.webkit.WebView;

import com.calsarix.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	@Test
	public void firstLaunchShowsWelcome() {
		// A new Phone resets the app's statics and sets isFirst true, so this launch counts as a
		// first one.
		Phone phone = new Phone();
		Activity a = phone.launch();
		assertTrue(a instanceof main);
		assertEquals("Calsarix", a.getTitle().toString());
		assertEquals("file:///android_asset/welcome.html", shadowOf((WebView) a.findViewById(R.id.wv)).getLastLoadedUrl());
		assertEquals("Next", ((Button) a.findViewById(R.id.btnNext)).getText().toString());
	}
}
