/*
 * Covers trips on the status screen: recording shows elapsed time and Stop writes a batch,
 * location asks once for GPS settings and satellite counts drive the GPS icon, and the camera
 * toggles with preview frames reaching the screen. The centre helper reads the middle pixel of an
 * icon's bitmap to check its colour.
 */
package com.calsarix.android;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ImageView;

import anywheresoftware.b4a.objects.streams.File;

import com.calsarix.host.Phone;
import com.calsarix.host.PhoneLocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class TripTest {
	private final Phone phone = new Phone();

	private int centre(int id) {
		Bitmap b = ((BitmapDrawable) ((ImageView) phone.top().findViewById(id)).getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void recordShowsElapsedTimeAndStopHandsTheBatchOn() throws Exception {
		App.toStatusScreen(phone, null);
		App.click(phone, R.id.lblRecord);
		assertFalse(phone.top().findViewById(R.id.lblRecord).isShown());
		phone.idleFor(65000);
		// 65 seconds can show as 1:04 or 1:05, depending on when the first tick fell.
		assertTrue(App.text(phone, R.id.lblRecording).matches("00:01:0[45]"));
		assertEquals("Recording...", App.text(phone, R.id.lblWs));
		App.click(phone, R.id.lblStop);
		assertEquals(0, controller._tripstarttime);
		assertTrue(offlinesyncer._haspendingsync);
		// The first file in the external directory holds the batch, which ends with an endtrip
		// event.
		String batch = File.ReadString(File.getDirDefaultExternal(), (String) File.ListFiles(File.getDirDefaultExternal()).Get(0));
		assertTrue(batch, batch.contains("\"event\":\"endtrip\""));
		phone.idleFor(1000);
		// The sync icon turns orange while a sync is pending.
		assertEquals(0xfff08c00, centre(R.id.ivSync));
	}

	@Test
	public void locationAsksForGpsOnceAndSatellitesDriveTheIcon() throws Exception {
		App.toStatusScreen(phone, null);
		LocationManager lm = (LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		App.answer(BUTTON_POSITIVE, null);
		// With GPS off, turning location on shows a dialog whose positive answer opens the
		// location settings.
		App.click(phone, R.id.cbLocation);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, phone.outside.get(0).getAction());
		App.click(phone, R.id.cbLocation);
		App.click(phone, R.id.cbLocation);
		// Turning location off and on again does not open the settings a second time.
		assertEquals(1, phone.outside.size());
		App.click(phone, R.id.lblRecord);
		((PhoneLocationManager) Shadow.extract(lm)).setSatellites(5);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.1);
		shadowOf(lm).simulateLocation(fix);
		phone.idleFor(1000);
		assertEquals(5, controller._satellitecount);
		// Five satellites give the yellow GPS icon.
		assertEquals(0xffe6d200, centre(R.id.ivGps));
		assertTrue(controller._triprecords.Get(0).toString().contains("\"lat\":51.5"));
	}

	@Test
	public void cameraTogglesAndPreviewFramesReachTheScreen() throws Exception {
		App.toStatusScreen(phone, null);
		// Camera choices stay disabled until the camera checkbox is on.
		assertFalse(phone.top().findViewById(R.id.rbFrnt).isEnabled());
		App.click(phone, R.id.cbCamera);
		assertTrue(phone.top().findViewById(R.id.rbFrnt).isEnabled());
		App.click(phone, R.id.rbFrnt);
		assertEquals(1, controller._selectedcameraid);
		App.click(phone, R.id.rbBack);
		assertEquals(0, controller._selectedcameraid);
		App.click(phone, R.id.rbFrnt);
		Camera.Size size = controller._camera.getParameters().getPreviewSize();
		// A frame of width × height × 3/2 bytes, the size of a 4:2:0 preview buffer, is fed
		// through the preview callback.
		shadowOf(controller._camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		phone.settle();
		Bitmap frame = ((BitmapDrawable) ((ImageView) phone.top().findViewById(R.id.ivPreview)).getDrawable()).getBitmap();
		// The displayed frame has the preview width.
		assertEquals(size.width, frame.getWidth());
		App.click(phone, R.id.cbCamera);
		// Turning the camera off releases it and clears the field.
		assertNull(controller._camera);
	}
}
