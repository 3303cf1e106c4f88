// Stand-in for the B4A runtime's ActivityWrapper: the generated activity's Activity object.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;

import java.lang.reflect.Field;

public class ActivityWrapper extends AbsObjectWrapper<Activity> {
	private BA ba;

	public ActivityWrapper(BA ba, String eventName) {
		reinitializeForShell(ba, eventName);
	}

	public void reinitializeForShell(BA ba, String eventName) {
		this.ba = ba;
		setObject(ba.activity);
	}

	/** Inflates res/layout/name into the activity, binds each view with an id to its _id field and its events. */
	public void LoadLayout(String name, BA ba) throws Exception {
		// B4A loads a .bal designer file of this name from the app's files, while this stub
		// inflates an Android layout resource of the same name instead.
		Activity a = getObject();
		int id = a.getResources().getIdentifier(name, "layout", a.getPackageName());
		View root = LayoutInflater.from(a).inflate(id, ba.vg, false);
		ba.vg.addView(root);
		bind(root, ba);
	}

	@SuppressWarnings("unchecked")
	private void bind(View v, BA ba) throws Exception {
		if (v.getId() != View.NO_ID) {
			String name = v.getResources().getResourceEntryName(v.getId()).toLowerCase(BA.cul);
			// A view that the module declares no field for still raises its events.
			Object w = null;
			try {
				Field f = getObject().getClass().getField("_" + name);
				w = f.get(getObject());
				if (w == null) {
					w = f.getType().getDeclaredConstructor().newInstance();
					f.set(getObject(), w);
				}
				((AbsObjectWrapper<Object>) w).setObject(v);
			} catch (NoSuchFieldException e) {
				w = v;
			}
			final Object sender = w;
			if (v instanceof CompoundButton && ba.subExists(name + "_checkedchange"))
				((CompoundButton) v).setOnCheckedChangeListener((b, checked) -> ba.raiseEvent(sender, name + "_checkedchange", checked));
			else if (ba.subExists(name + "_click"))
				v.setOnClickListener(view -> ba.raiseEvent(sender, name + "_click"));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				bind(((ViewGroup) v).getChildAt(i), ba);
	}

	public void AddMenuItem(CharSequence title, String eventName) {
		((B4AActivity) getObject()).addMenuItem(new B4AMenuItem(String.valueOf(title), null, eventName, false));
	}

	public void setTitle(CharSequence title) {
		getObject().setTitle(title);
	}

	public void Finish() {
		getObject().finish();
	}

	public IntentWrapper GetStartingIntent() {
		IntentWrapper i = new IntentWrapper();
		i.setObject(getObject().getIntent());
		return i;
	}
}
