/*
 * Covers syncing: trip records go to a VendorServer when a trip ends, with invalid entries
 * skipped; batches moved in the same millisecond keep separate files; unreadable messages are kept
 * in an error file; and upload slots put images over HTTP. The direct tests start the offline
 * syncer service and call its message handler with crafted JSON.
 */
package com.calsarix.android;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;

import com.calsarix.host.Phone;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private final Phone phone = new Phone();

	@Test
	public void endTripSyncsTheRecordsToTheServerSkippingInvalidOnes() throws Exception {
		int port = App.freePort();
		VendorServer server = App.server(port);
		try {
			App.toStatusScreen(phone, "ws://127.0.0.1:" + port + "/");
			App.until(phone, () -> controller._wsready);
			App.answer(BUTTON_POSITIVE, server.newPairCode());
			App.answer(BUTTON_POSITIVE, null);
			App.menu(phone, "Pair Device");
			App.until(phone, () -> App.state("paired").equals("true") && App.state("PairResult").isEmpty());
			// Turning location on and starting a recording makes the next GPS fix a trip record.
			App.click(phone, R.id.cbLocation);
			App.click(phone, R.id.lblRecord);
			// A non-JSON entry that the sync is expected to skip.
			controller._triprecords.Add("not a record");
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(48.1);
			shadowOf((LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			phone.settle();
			App.click(phone, R.id.lblStop);
			// Two messages reach the server: the trip event and the fix at latitude 48.1, and the
			// bad entry is not among them.
			App.until(phone, () -> server.kept.size() == 2);
			assertTrue(server.kept.get(0).contains("\"event\":\"trip\""));
			assertTrue(server.kept.get(1).contains("\"lat\":48.1"));
			phone.idleFor(1000);
			assertEquals("Syncing...", App.text(phone, R.id.lblWs));
		} finally {
			server.stop();
		}
	}

	@Test
	public void tripBatchesMovedInTheSameMillisecondKeepOneFileEach() throws Exception {
		App.toStatusScreen(phone, null);
		// Two batches queued together so they are moved within the same millisecond.
		controller._tripbatches.Add(java.util.List.of("{\"trip\":1}"));
		controller._tripbatches.Add(java.util.List.of("{\"trip\":2}"));
		phone.app.startService(new Intent(phone.app, offlinesyncer.class));
		phone.settle();
		// Each batch still gets its own file.
		assertEquals(2, File.ListFiles(File.getDirDefaultExternal()).getSize());
	}

	@Test
	public void unreadableMessageIsKeptInAnErrorFile() throws Exception {
		App.toStatusScreen(phone, null);
		phone.app.startService(new Intent(phone.app, offlinesyncer.class));
		phone.settle();
		// An HTML body is not valid JSON, so it is saved as an error- file and a toast reports it.
		offlinesyncer._ws_textmessage("<html>");
		List files = File.ListFiles(File.getDirDefaultExternal());
		assertTrue(files.Get(0).toString().startsWith("error-"));
		assertEquals("<html>", File.ReadString(File.getDirDefaultExternal(), files.Get(0).toString()));
		assertEquals("Invalid format", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void slotUploadsTheImageAndAFailedUploadKeepsIt() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		AtomicInteger puts = new AtomicInteger();
		http.createContext("/", x -> {
			x.getRequestBody().readAllBytes();
			puts.incrementAndGet();
			// /ok answers 200 and any other path 500, so one slot succeeds and one fails.
			x.sendResponseHeaders(x.getRequestURI().getPath().equals("/ok") ? 200 : 500, -1);
			x.close();
		});
		http.start();
		try {
			App.toStatusScreen(phone, null);
			phone.app.startService(new Intent(phone.app, offlinesyncer.class));
			phone.settle();
			File.WriteString(File.getDirDefaultExternal(), "1.jpg", "jpeg");
			offlinesyncer._currentrecordmap.Initialize();
			offlinesyncer._currentrecordmap.Put("local", "1.jpg");
			offlinesyncer._pendingrecords.Add("{}");
			// The shared start of a slot message for file f1; the closing path picks the outcome.
			String slot = "{\"event\":\"slots\",\"\":0,\"file\":\"f1\",\"url\":\"http://127.0.0.1:" + http.getAddress().getPort();
			offlinesyncer._ws_textmessage(slot + "/fail\"}");
			App.until(phone, () -> puts.get() == 1);
			// Gives the response time to reach the main thread before checking.
			Thread.sleep(300);
			phone.settle();
			assertTrue(File.Exists(File.getDirDefaultExternal(), "1.jpg"));
			// The failed upload keeps both the image and its pending record.
			assertEquals(1, offlinesyncer._pendingrecords.getSize());
			offlinesyncer._ws_textmessage(slot + "/ok\"}");
			App.until(phone, () -> offlinesyncer._pendingrecords.getSize() == 0);
			assertFalse(File.Exists(File.getDirDefaultExternal(), "1.jpg"));
			// The successful upload deletes the image, clears the pending record and stores the
			// slot's file name in the record.
			assertEquals("f1", offlinesyncer._currentrecordmap.Get("file"));
		} finally {
			http.stop(0);
		}
	}
}
