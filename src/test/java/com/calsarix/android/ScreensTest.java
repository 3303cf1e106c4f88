/*
 * Covers the screens: the welcome screen leads to instructions and later launches open there, the
 * instructions turn the service on, Settings are copied into the state on resume, and the Help and
 * Support menus work. The page helper reads the last URL loaded into the screen's web view.
 */
package com.calsarix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.calsarix.host.Phone;

import de.amberhome.objects.preferenceactivity.PreferenceScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private static String page(Phone phone) {
		return shadowOf((WebView) phone.top().findViewById(R.id.wv)).getLastLoadedUrl();
	}

	@Test
	public void nextOpensInstructionsAndLaterLaunchesGoThere() throws Exception {
		Phone phone = new Phone();
		android.app.Activity welcome = phone.launch();
		App.click(phone, R.id.btnNext);
		assertTrue(phone.top() instanceof instructions);
		assertEquals("file:///android_asset/instructions.html", page(phone));
		// Opening instructions uses the zoom-enter animation.
		assertEquals(R.anim.zoom_enter, shadowOf(welcome).getPendingTransitionEnterAnimationResourceId());
		phone.top().finish();
		phone.settle();
		// After Next has been pressed once, a new launch goes straight to instructions.
		assertTrue(phone.launch() instanceof instructions);
	}

	@Test
	public void instructionsTurnServiceOnAndStatusScreenShowsIt() throws Exception {
		Phone phone = new Phone();
		assertTrue(App.toStatusScreen(phone, null) instanceof main);
		assertEquals("true", App.state("enabled"));
		// The first dialog shown is the initializing progress dialog, which is closed by the time
		// the status screen is reached.
		ProgressDialog init = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("initializing...", shadowOf(init).getMessage().toString());
		assertFalse(init.isShowing());
		assertTrue(controller._listening);
		assertEquals("Connecting...", App.text(phone, R.id.lblWs));
		phone.idleFor(2000);
		// With no server set, two seconds in the label changes from connecting to a network error.
		assertEquals("Network error!", App.text(phone, R.id.lblWs));
		assertTrue(phone.top().findViewById(R.id.lblRecord).isEnabled());
		assertEquals(4, shadowOf(phone.top()).getOptionsMenu().size());
	}

	@Test
	public void settingsAreCopiedIntoTheStateOnResume() throws Exception {
		Phone phone = new Phone();
		App.toStatusScreen(phone, null);
		App.menu(phone, "Settings");
		assertTrue(phone.top() instanceof PreferenceScreenActivity);
		LinearLayout list = (LinearLayout) ((android.view.ViewGroup) phone.top().findViewById(android.R.id.content)).getChildAt(0);
		((CheckBox) list.getChildAt(1)).performClick();
		phone.top().finish();
		phone.settle();
		// The values reach the state when the status screen resumes after the settings screen
		// closes.
		assertEquals("false", App.state("muteNotifications"));
		assertEquals("true", App.state("syncCamOnlyOnWifi"));
	}

	@Test
	public void helpMenuOpensHelp() throws Exception {
		Phone phone = new Phone();
		App.toStatusScreen(phone, null);
		App.menu(phone, "Help");
		assertTrue(phone.top() instanceof help);
		assertEquals("file:///android_asset/help.html", page(phone));
	}

	@Test
	public void supportMailsOrSaysThatNoMailAppExists() throws Exception {
		Phone phone = new Phone();
		App.toStatusScreen(phone, null);
		App.menu(phone, "Support");
		Intent mail = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("(Android, v1.0, b1)"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(controller._deviceid + "\n"));
		// Makes unresolvable intents fail, so the second Support request finds no mail app.
		shadowOf(phone.app).checkActivities(true);
		App.answer(DialogInterface.BUTTON_POSITIVE, null);
		App.menu(phone, "Support");
		assertEquals("Please install an email application to submit support request.", App.lastMessage());
	}
}
