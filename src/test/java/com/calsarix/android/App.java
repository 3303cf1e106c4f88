/*
 * Drives the app in Robolectric tests the way a user would: launching, clicking views, picking
 * menu items, answering dialogs and waiting. Dialog answers are queued and handed out by an idle
 * handler on the main looper, so they must be queued before the action that opens the dialog. It
 * also starts a local VendorServer, finds a free port and reads the app's saved state.
 */
package com.calsarix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import java.net.ServerSocket;
import java.util.ArrayDeque;
import java.util.function.BooleanSupplier;

import vendorserver.VendorServer;

import com.calsarix.host.Phone;

import org.robolectric.shadows.ShadowDialog;

/** Test helper: what a person does with the app. */
class App {
	/** From the first launch through Next and the instructions' button to the status screen. */
	static Activity toStatusScreen(Phone phone, String server) throws Exception {
		// The server is stored after launch so that the state module already exists, and before
		// the screens that connect use it.
		phone.launch();
		if (server != null)
			statemanager._putvalue2(null, "server", server);
		click(phone, R.id.btnNext);
		click(phone, R.id.btnEnable);
		return phone.top();
	}

	static void click(Phone phone, int id) {
		phone.top().findViewById(id).performClick();
		phone.settle();
	}

	static void menu(Phone phone, String title) {
		android.view.Menu m = shadowOf(phone.top()).getOptionsMenu();
		for (int i = 0; i < m.size(); i++)
			if (m.getItem(i).getTitle().toString().equals(title))
				((com.android.internal.view.menu.MenuItemImpl) m.getItem(i)).invoke();
		phone.settle();
	}

	/**
	 * Pending answers as pairs of button id and typed text (or null), served in order of arrival.
	 */
	private static final ArrayDeque<Object[]> answers = new ArrayDeque<>();
	private static Dialog answered;
	private static Object owner;

	/** Answers the next modal dialog that shows with this button, after typing the text into its field. */
	static void answer(int which, String text) {
		// A new application object means a new test, so answers left from an earlier test are
		// discarded.
		if (owner != org.robolectric.RuntimeEnvironment.getApplication())
			answers.clear();
		owner = org.robolectric.RuntimeEnvironment.getApplication();
		if (answers.isEmpty()) {
			// Records the dialog already showing so that serve answers only a dialog that appears
			// later.
			answered = ShadowDialog.getLatestDialog();
			// Registers the handler only when the queue was empty, which keeps one handler active
			// per batch of answers.
			Looper.myQueue().addIdleHandler(App::serve);
		}
		answers.add(new Object[] {which, text});
	}

	private static boolean serve() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Skips progress dialogs and the dialog answered last, so each queued answer goes to a new
		// alert.
		if (d != answered && d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
			answered = d;
			Object[] a = answers.poll();
			if (a[1] != null)
				((EditText) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0)).setText((String) a[1]);
			((AlertDialog) d).getButton((Integer) a[0]).performClick();
		}
		// Returning false removes the idle handler once every answer is used.
		return !answers.isEmpty();
	}

	/** Lets the phone run, in real time too, until the condition holds. */
	static void until(Phone phone, BooleanSupplier condition) throws InterruptedException {
		// Waits for up to 10 seconds of real time, sleeping 10 ms between checks so background
		// threads and sockets can progress.
		for (long end = System.nanoTime() + 10_000_000_000L; !condition.getAsBoolean(); Thread.sleep(10)) {
			if (System.nanoTime() > end)
				throw new AssertionError("timed out");
			phone.settle();
		}
	}

	static VendorServer server(int port) throws Exception {
		VendorServer s = new VendorServer(port);
		s.start();
		// Tries to connect up to 101 times, 20 ms apart, so the server is known to accept
		// connections before the method returns.
		for (int i = 0; ; i++)
			try (java.net.Socket c = new java.net.Socket("127.0.0.1", port)) {
				return s;
			} catch (java.io.IOException e) {
				if (i == 100)
					throw e;
				Thread.sleep(20);
			}
	}

	static int freePort() throws Exception {
		// Port 0 asks the system for a free port, which is released when the socket closes so the
		// test can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** A value the app keeps in its state, or "". */
	static String state(String key) {
		try {
			// Passes a null BA, as the state module does not use it.
			return statemanager._getvalue2(null, key, "");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String text(Phone phone, int id) {
		return text(phone.top(), id);
	}

	static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** The message of the latest dialog. */
	static String lastMessage() {
		return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}
}
