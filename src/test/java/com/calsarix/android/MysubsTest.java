/*
 * Checks helper subs in the mysubs module against a launched app: file renaming, moving and
 * listing, app and device facts, Google account names, progress bar drawables and the GPS location
 * wrapper feeding trip records. Each test first launches the phone so the process BA and internal
 * directory exist. The expected values, such as the label "Calsarix" and version "1.0", come from
 * the built app.
 */
package com.calsarix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.ProgressBar;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ProgressBarWrapper;
import anywheresoftware.b4a.objects.streams.File;

import com.calsarix.host.Phone;
import com.zalrevan.b4a.LocationManagerWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MysubsTest {
	private final Phone phone = new Phone();
	private BA ba;

	/**
	 * Launching first is needed so that main.processBA is set and the internal directory is
	 * available.
	 */
	private String dir() throws Exception {
		phone.launch();
		ba = main.processBA;
		return File.getDirInternal();
	}

	@Test
	public void renameMoveAndListFiles() throws Exception {
		String d = dir();
		File.WriteString(d, "a.txt", "a");
		File.WriteString(d, "B.log", "b");
		assertTrue(mysubs._renamefile(ba, d + "/a.txt", d + "/c.TXT"));
		// The rename fails because a.txt no longer exists after the first rename.
		assertFalse(mysubs._renamefile(ba, d + "/a.txt", d + "/d.txt"));
		// A null source name, an existing target and a move onto itself each return false.
		assertFalse(mysubs._movefile(ba, d, null, d, "x"));
		assertFalse(mysubs._movefile(ba, d, "c.TXT", d, "B.log"));
		assertFalse(mysubs._movefile(ba, d, "c.TXT", d, "c.TXT"));
		assertTrue(mysubs._movefile(ba, d, "c.TXT", d, "e.txt"));
		// Matching ignores case, as c.TXT was moved to e.txt and B.log matches ".log". The pattern
		// list may be comma-separated with spaces.
		assertEquals("[B.log, e.txt]", mysubs._listfilesbyextensions(ba, d, ".txt, .log", true, true).getObject().toString());
		assertEquals("[e.txt]", mysubs._listfilesbyextensions(ba, d, ".txt", false, true).getObject().toString());
		File.WriteString(d, "a.log", "a");
		// The same files come back in two orders depending on the last argument: B.log before
		// a.log here, and a.log first below.
		assertEquals("[B.log, a.log]", mysubs._listfilesbyextensions(ba, d, ".log", true, true).getObject().toString());
		assertEquals("[a.log, B.log]", mysubs._listfilesbyextensions(ba, d, ".log", true, false).getObject().toString());
		// A missing directory gives null rather than an empty list.
		assertNull(mysubs._listfilesbyextensions(ba, d + "/none", ".txt", false, true));
	}

	@Test
	public void appFactsAndAKeptDeviceId() throws Exception {
		String d = dir();
		assertEquals("Calsarix", mysubs._getapplabel(ba));
		assertEquals("com.calsarix.android", mysubs._getpackagename(ba));
		assertEquals("1.0", mysubs._getversionname(ba));
		assertEquals("1", mysubs._getversioncode(ba));
		// An unknown serial makes the device id come from somewhere other than the serial, and the
		// id is stored in the "__id" file.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", Build.UNKNOWN);
		String id = mysubs._getdeviceid(ba);
		assertEquals(id, File.ReadString(d, "__id"));
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "0123456789ABCDEF");
		// The stored file wins, so changing the serial later keeps the same id.
		assertEquals(id, mysubs._getdeviceid(ba));
	}

	@Test
	public void googleAccountNames() throws Exception {
		dir();
		shadowOf(AccountManager.get(phone.app)).addAccount(new Account("me@example.com", "com.google"));
		shadowOf(AccountManager.get(phone.app)).addAccount(new Account("other", "com.example"));
		// Only the account of type com.google is returned.
		assertEquals("[me@example.com]", mysubs._getgoogleaccountnames(ba).getObject().toString());
	}

	@Test
	public void progressDrawables() throws Exception {
		dir();
		ProgressBarWrapper bar = new ProgressBarWrapper();
		// The horizontal style is used because its progress drawable is a layer list with
		// background and progress layers.
		bar.setObject(new ProgressBar(phone.top(), null, android.R.attr.progressBarStyleHorizontal));
		Drawable back = new ColorDrawable(0xff000000), front = new ColorDrawable(0xff00ff00);
		mysubs._setprogressanddrawable(ba, bar, front, back);
		LayerDrawable layers = (LayerDrawable) bar.getObject().getProgressDrawable();
		assertSame(back, layers.findDrawableByLayerId(android.R.id.background));
		// The front drawable is wrapped in a ClipDrawable in the progress layer, so it is
		// unwrapped before comparing.
		assertSame(front, ((ClipDrawable) layers.findDrawableByLayerId(android.R.id.progress)).getDrawable());
		Drawable second = new ColorDrawable(0xffff0000);
		mysubs._setprogressdrawable(ba, bar, second);
		// Setting only the progress drawable keeps the background layer that was set earlier.
		assertSame(back, layers.findDrawableByLayerId(android.R.id.background));
		assertSame(second, ((ClipDrawable) layers.findDrawableByLayerId(android.R.id.progress)).getDrawable());
	}

	@Test
	public void locationManagerWrapper() throws Exception {
		// Going to the status screen starts the controller, whose BA the wrapper needs.
		App.toStatusScreen(phone, null);
		LocationManager lm = (LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE);
		LocationManagerWrapper w = new LocationManagerWrapper();
		w.Initialize(controller.processBA, "LM");
		w.setUseGPS(true);
		w.setMinimumInterval(5000);
		w.setMinimumDistance(7);
		// The interval and distance setters apply to the GPS request that is already registered,
		// and no network request is made.
		assertEquals(5000, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		assertEquals(7, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getMinUpdateDistanceMeters(), 0);
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
		// A non-zero trip start with an initialized list is what makes the next fix get recorded.
		controller._tripstarttime = 1;
		controller._triprecords.Initialize();
		shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		phone.settle();
		assertEquals(1, controller._triprecords.getSize());
		w.setUseGPS(false);
		// Turning GPS off removes its request.
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(w.getIsGPSEnabled());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, w.getLocationSettingsIntent().getAction());
	}
}
