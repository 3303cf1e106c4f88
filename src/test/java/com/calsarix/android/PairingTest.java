/*
 * Covers pairing against a local VendorServer: by the device-name label with a fresh code, by a
 * pairing link, with a code entered while the server is down, with refused saved credentials, and
 * by moving to a second server through Server Configuration. Each test gets its own free port and
 * WebSocket URL, and the server is stopped after each test.
 */
package com.calsarix.android;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calsarix.host.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {
	private final Phone phone = new Phone();
	private VendorServer server;
	private final int port;
	private final String url;

	/**
	 * The port is taken before any server starts, so a test can point the app at a server that is
	 * not running yet.
	 */
	public PairingTest() throws Exception {
		port = App.freePort();
		url = "ws://127.0.0.1:" + port + "/";
	}

	@After
	public void stop() throws Exception {
		if (server != null)
			server.stop();
	}

	private void toReadyStatusScreen() throws Exception {
		server = App.server(port);
		App.toStatusScreen(phone, url);
		// The ready flag is set only after the WebSocket link to the server is usable.
		App.until(phone, () -> controller._wsready);
	}

	@Test
	public void pairDeviceMenuPairsWithTheCode() throws Exception {
		toReadyStatusScreen();
		// The first answer enters the code into the pair dialog and the second confirms the result
		// message.
		App.answer(BUTTON_POSITIVE, server.newPairCode());
		App.answer(BUTTON_POSITIVE, null);
		App.click(phone, R.id.lblDeviceName);
		// Success is saved as paired "true", with PairResult cleared once it has been handled.
		App.until(phone, () -> App.state("paired").equals("true") && App.state("PairResult").isEmpty());
		assertEquals("This device is now paired as Device " + controller._deviceid + ".", App.lastMessage());
		// Advancing the clock lets the status labels refresh.
		phone.idleFor(1000);
		assertEquals("Device " + controller._deviceid, App.text(phone, R.id.lblDeviceName));
		assertEquals("Ready", App.text(phone, R.id.lblWs));
		// The server reports the web view as active for this device id, which the status label
		// then shows.
		server.setWebView(controller._deviceid, true);
		App.until(phone, () -> controller._webviewactive);
		phone.idleFor(1000);
		assertEquals("Web view is active", App.text(phone, R.id.lblWs));
	}

	@Test
	public void pairingLinkPairsThenCloses() throws Exception {
		toReadyStatusScreen();
		App.answer(BUTTON_POSITIVE, null);
		App.answer(BUTTON_POSITIVE, null);
		// The code travels in the URL fragment of a view intent.
		phone.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/paircode#" + server.newPairCode())));
		App.until(phone, () -> App.state("paired").equals("true") && App.state("PairResult").isEmpty());
		// No activity opened by the link is left on the stack.
		assertTrue(phone.stack.stream().noneMatch(c -> Intent.ACTION_VIEW.equals(c.get().getIntent().getAction())));
	}

	@Test
	public void codeSavedWhileUnreachableIsSentOnceReadyAndItsResultNotified() throws Exception {
		App.toStatusScreen(phone, url);
		phone.idleFor(1000);
		// With no server on the port the label reports a network error.
		assertEquals("Network error!", App.text(phone, R.id.lblWs));
		App.answer(BUTTON_POSITIVE, "123");
		App.answer(BUTTON_POSITIVE, null);
		App.menu(phone, "Pair Device");
		assertEquals("Server is not reachable at the moment, but we will keep trying.", App.lastMessage());
		// Leaves the status screen before the server starts, and the test then expects the result
		// of the saved code as a notification.
		App.menu(phone, "Help");
		server = App.server(port);
		NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		App.until(phone, () -> nm.getActiveNotifications().length > 0);
		Notification n = nm.getActiveNotifications()[0].getNotification();
		assertEquals("The pair code 123 is not valid.", shadowOf(n).getContentText().toString());
		// Queued for the dialog that the notification opens. The test then expects the
		// troubleshoot page to be opened outside the app.
		App.answer(BUTTON_NEGATIVE, null);
		n.contentIntent.send();
		App.until(phone, () -> !phone.outside.isEmpty());
		assertEquals(Uri.parse("https://www.vendor.example/troubleshoot"), phone.outside.get(phone.outside.size() - 1).getData());
	}

	@Test
	public void refusedCredentialsStopRetrying() throws Exception {
		server = App.server(port);
		phone.launch();
		// Saved credentials that the server will refuse.
		statemanager._putvalue2(null, "id", "dev1");
		statemanager._putvalue2(null, "secret", "wrong");
		App.toStatusScreen(phone, url);
		App.until(phone, () -> controller._reconnectdisabled);
		// Six more seconds with no retry leave the label and ready flag unchanged.
		phone.idleFor(6000);
		assertEquals("Authentication Failure", App.text(phone, R.id.lblWs));
		assertFalse(controller._wsready);
	}

	@Test
	public void serverConfigurationRestartsTheServiceOnTheNewServer() throws Exception {
		toReadyStatusScreen();
		// This text is entered in the pair dialog before the Server Configuration menu is used.
		App.answer(BUTTON_POSITIVE, "UNLOCK_CODE");
		App.menu(phone, "Pair Device");
		statemanager._putvalue2(null, "secret", "s");
		phone.top().finish();
		phone.settle();
		// The app is relaunched after the first screen is finished and before the second server is
		// set.
		phone.launch();
		VendorServer second = App.server(App.freePort());
		try {
			String url2 = "ws://127.0.0.1:" + second.getPort() + "/";
			App.answer(BUTTON_POSITIVE, url2);
			App.menu(phone, "Server Configuration");
			// Saving a new URL stops the listener at once and clears the saved secret.
			assertFalse(controller._listening);
			assertEquals("", App.state("secret"));
			App.until(phone, () -> controller._wsready);
			assertEquals(url2, controller._serverurl);
			// The app reconnects only to the new server.
			assertEquals(1, second.getConnections().size());
		} finally {
			second.stop();
		}
	}
}
