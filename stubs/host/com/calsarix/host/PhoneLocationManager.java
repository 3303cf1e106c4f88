// Host part, not app code: the location service of a phone running an app that targets API 30 or
// lower, which still hands out GpsStatus (Robolectric's own shadow refuses it at SDK 35).
package com.calsarix.host;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

@Implements(LocationManager.class)
public class PhoneLocationManager extends ShadowLocationManager {
	private final ArrayList<GpsStatus.Listener> gpsListeners = new ArrayList<>();
	private GnssStatus status;

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		gpsListeners.add(listener);
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		gpsListeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus previous) throws Exception {
		if (status == null)
			return previous;
		Method create = GpsStatus.class.getDeclaredMethod("create", GnssStatus.class, int.class);
		create.setAccessible(true);
		return (GpsStatus) create.invoke(null, status, 0);
	}

	/** The receiver now sees this many GPS satellites. */
	public void setSatellites(int count) {
		GnssStatus.Builder b = new GnssStatus.Builder();
		for (int i = 1; i <= count; i++)
			b.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, false, false, true, false, 0, false, 0);
		status = b.build();
		for (GpsStatus.Listener l : new ArrayList<>(gpsListeners))
			l.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
	}
}
