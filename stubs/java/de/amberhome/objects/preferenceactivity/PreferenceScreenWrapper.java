// Stand-in for the PreferenceActivity library's PreferenceScreen: the settings screen's description.
package de.amberhome.objects.preferenceactivity;

import android.content.Intent;

import anywheresoftware.b4a.BA;

import java.util.ArrayList;

public class PreferenceScreenWrapper {
	private String title;
	private final ArrayList<String> checkBoxes = new ArrayList<String>();

	public void Initialize(String title, String summary) {
		this.title = title;
		checkBoxes.clear();
	}

	public void AddCheckBox(String key, String title, String summaryOn, String summaryOff, boolean defaultValue, String dependency) {
		checkBoxes.add(key + "\n" + title + "\n" + summaryOn + "\n" + summaryOff + "\n" + defaultValue);
	}

	/** The intent that opens the settings screen. */
	public Intent CreateIntent() {
		return new Intent(BA.applicationContext, PreferenceScreenActivity.class).putExtra("title", title)
				.putStringArrayListExtra("checkBoxes", checkBoxes);
	}
}
