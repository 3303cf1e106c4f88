/*
 * Checks runtime behaviour across a relaunch and after the service stops: saved state survives
 * while unsaved puts do not, calls into a stopped service are ignored, and a paused activity gets
 * no timer events.
 */
package com.calsarix.android;

import static org.junit.Assert.*;

import anywheresoftware.b4a.keywords.Common;

import com.calsarix.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuntimeTest {
	@Test
	public void stateIsKeptAcrossARelaunch() throws Exception {
		new Phone().launch();
		statemanager._putvalue2(null, "k", "v");
		statemanager._save(null);
		// Put after the save, so it should not survive the relaunch.
		statemanager._putvalue2(null, "unsaved", "x");
		new Phone().launch();
		assertEquals("v", App.state("k"));
		assertEquals("", App.state("unsaved"));
	}

	@Test
	public void subsOfAStoppedServiceAreNotCalledAndPausedModulesGetNoEvents() throws Exception {
		Phone phone = new Phone();
		App.toStatusScreen(phone, null);
		phone.app.stopService(new android.content.Intent(phone.app, controller.class));
		phone.settle();
		// Stopping the service marks the controller as paused.
		assertTrue(Common.IsPaused(null, controller.class));
		// Calling a sub of the paused service returns "" and leaves the trip start time at 0.
		assertEquals("", Common.CallSubNew(null, controller.class, "StartTrip"));
		assertEquals(0, controller._tripstarttime);
		App.menu(phone, "Help");
		// With main paused behind Help, its timer event is not delivered, so the label keeps
		// "Connecting...".
		assertNull(main.processBA.raiseEvent(null, "ut_tick"));
		assertEquals("Connecting...", App.text(phone.stack.get(0).get(), R.id.lblWs));
	}
}
