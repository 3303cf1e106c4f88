// Stand-in for the PreferenceActivity library's settings activity: one check box a setting, kept in
// the app's default shared preferences.
package de.amberhome.objects.preferenceactivity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class PreferenceScreenActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		for (String item : getIntent().getStringArrayListExtra("checkBoxes")) {
			String[] p = item.split("\n");
			CheckBox cb = new CheckBox(this);
			cb.setTag(p[0]);
			cb.setChecked(prefs.getBoolean(p[0], Boolean.parseBoolean(p[4])));
			cb.setText(p[1] + "\n" + (cb.isChecked() ? p[2] : p[3]));
			cb.setOnCheckedChangeListener((b, checked) -> {
				prefs.edit().putBoolean(p[0], checked).apply();
				cb.setText(p[1] + "\n" + (checked ? p[2] : p[3]));
			});
			list.addView(cb);
		}
		setContentView(list);
	}
}
