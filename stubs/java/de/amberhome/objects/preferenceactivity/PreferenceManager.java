// Stand-in for the PreferenceActivity library's PreferenceManager: reads the settings screen's values.
package de.amberhome.objects.preferenceactivity;

import anywheresoftware.b4a.BA;

public class PreferenceManager {
	public boolean GetBoolean(String key) {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(BA.applicationContext).getBoolean(key, false);
	}
}
