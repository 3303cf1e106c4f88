/*
 * Wraps Android's location service for B4A, turning GPS and network fixes into a
 * "<event>_locationchanged" event. When the app defines a "<event>_satellites" sub, it also turns
 * GPS status changes into a satellite count event. Initialize must run first: it gets the system
 * service and builds both listeners, which the UseGPS and UseNetwork setters then register or
 * remove. The gps and network flags record which providers are registered, and changing the
 * interval or distance re-registers each active provider with the new values.
 */
package com.zalrevan.b4a;

import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.gps.LocationWrapper;

@BA.ShortName("LocationManager")
@BA.Version(1.00f)
public class LocationManagerWrapper
{
	private BA ba;
	private String eventName;
	private LocationManager lm;
    private LocationListener llGPS = null;
    private LocationListener llNetwork = null;
    private GpsStatus.Listener glistener;    
    /**
     * True only while updates for that provider are registered; the setters keep these flags in
     * step with the registrations.
     */
    private Boolean gps = false;
    private Boolean network = false;    
    /**
     * Defaults passed to every requestLocationUpdates call: 1000 ms between fixes and 0.3 m of
     * movement.
     */
    private int minTime = 1000;
    private float minDistance = (float)0.3;
	
	public LocationManagerWrapper()
	{
	}
	
	public void Initialize(BA ba, String EventName) {
		// Every event name is built from this lower-cased prefix, e.g. "GPS" gives
		// "gps_locationchanged".
		this.eventName = EventName.toLowerCase(BA.cul);
		this.ba = ba;
		// A second Initialize first removes the status listener that the first one added.
		if(glistener != null)
			lm.removeGpsStatusListener(glistener);
		lm = (LocationManager) BA.applicationContext.getSystemService(Context.LOCATION_SERVICE);	

	    // Both listeners wrap the Location in a LocationWrapper and raise the same event, so one
	    // handler receives fixes from either provider; the provider callbacks do nothing.
	    llGPS = new LocationListener() {
			public void onLocationChanged(Location location) {
				LocationWrapper lw = new LocationWrapper();
				lw.setObject(location);
				LocationManagerWrapper.this.ba.raiseEvent(LocationManagerWrapper.this, eventName + "_locationchanged", lw);
			}

			public void onProviderDisabled(String provider) {
				}
			
			public void onProviderEnabled(String provider) {
				}
			
			public void onStatusChanged(String provider, int status, Bundle extras) {}
	    };
	    
	    llNetwork = new LocationListener() {
			public void onLocationChanged(Location location) {
				LocationWrapper lw = new LocationWrapper();
				lw.setObject(location);
				LocationManagerWrapper.this.ba.raiseEvent(LocationManagerWrapper.this, eventName + "_locationchanged", lw);
			}

			public void onProviderDisabled(String provider) {
				}
			
			public void onProviderEnabled(String provider) {
				}
			
			public void onStatusChanged(String provider, int status, Bundle extras) {}
	    };

	    // The status listener is only created and registered when the app has a handler for the
	    // satellite event.
	    if(ba.subExists(eventName + "_satellites")) {
		    glistener = new GpsStatus.Listener() {
		        public void onGpsStatusChanged(int event) {
	                GpsStatus gpsStatus = lm.getGpsStatus(null);
	                if(gpsStatus != null) {
	                    // Count the satellites reported in the current status
	                    int satellites = 0;
	                    
	                    // Every satellite in the status is counted, so five listed satellites
	                    // raise the event with 5.
	                    for (GpsSatellite sat : gpsStatus.getSatellites()) {
	                        satellites++;
	                    }
	                    // This event is raised with a null sender, unlike the location event.
	                    LocationManagerWrapper.this.ba.raiseEvent(null, eventName + "_satellites", satellites);
	                }
		        }};
		        lm.addGpsStatusListener(glistener);
	    	}
	    
	}
	

	public void setUseGPS(Boolean gps) {
		// Setting the same value again does nothing, so updates are never registered twice.
		if(gps != this.gps) {
			if(this.gps) 
				this.lm.removeUpdates(llGPS);
			else
				try {
					this.lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.minTime, this.minDistance, llGPS);
				}
				catch(Exception e) {
					BA.LogInfo("Location Manager: This device does not support GPS based location");
					return;
				}
			this.gps = gps;
		}
	}
	
	public Boolean getUseGPS() {
		return this.gps;
	}
	
	public void setUseNetwork(Boolean network) {
		if(network != this.network) {
			if(this.network) 
				this.lm.removeUpdates(llNetwork);
			else
				try {
					this.lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, this.minTime, this.minDistance, llNetwork);
				}
				catch(Exception e) {
					BA.LogInfo("Location Manager: This device does not support Network based location");
					return;
				}
			this.network = network;
		}
	}
	
	public Boolean getUseNetwork() {
		return this.network;
	} 
	
	/**
	 * A new value applies at once: with GPS on, setMinimumInterval(5000) re-registers GPS at 5000
	 * ms and 0.3 m. With no provider on, the value is only stored for the next enable.
	 */
	public void setMinimumInterval(int ms) {
		this.minTime = ms;
		if(this.gps) {
			this.lm.removeUpdates(llGPS);
			this.lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.minTime, this.minDistance, llGPS);
		}
		if(this.network) {
			this.lm.removeUpdates(llNetwork);
			this.lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, this.minTime, this.minDistance, llNetwork);
		}
	}
	
	public int getMinimumInterval() {
		return this.minTime;
	} 
	
	/**
	 * Works like setMinimumInterval, re-registering each active provider with the new distance.
	 */
	public void setMinimumDistance(float m) {
		this.minDistance = m;
		if(this.gps) {
			this.lm.removeUpdates(llGPS);
			this.lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.minTime, this.minDistance, llGPS);
		}
		if(this.network) {
			this.lm.removeUpdates(llNetwork);
			this.lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, this.minTime, this.minDistance, llNetwork);
		}
	}
	
	public float getMinimumDistance() {
		return this.minDistance;		
	} 
	/**
	 * Reads the system setting for the provider, not whether this object has registered for its
	 * updates.
	 */
	public boolean getIsGPSEnabled() {
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public boolean getIsNetworkEnabled() {
		return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Returns an intent for the system location settings screen; the caller must start it.
	 */
	public Intent getLocationSettingsIntent() {
		return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}
		
}
