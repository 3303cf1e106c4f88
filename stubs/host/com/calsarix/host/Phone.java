// Host part, not app code: what a phone does around the app under Robolectric. It starts the
// activities and services the app asks for, runs their lifecycles, fires alarms when due, moves the
// clock, and gives the device a back and a front camera.
package com.calsarix.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

public class Phone {
	private static final String[] APP_CLASSES = {"com.calsarix.android.main", "com.calsarix.android.instructions",
			"com.calsarix.android.help", "com.calsarix.android.controller", "com.calsarix.android.offlinesyncer",
			"anywheresoftware.b4a.BA", "anywheresoftware.b4a.Msgbox"};
	public final Application app = RuntimeEnvironment.getApplication();
	public final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
	public final HashMap<String, ServiceController<? extends Service>> services = new HashMap<>();
	/** Intents for other apps (browser, mail, settings), in the order the app sent them. */
	public final ArrayList<Intent> outside = new ArrayList<>();

	/** A new process: the app's statics start over, as after a phone starts the app anew. */
	public Phone() {
		try {
			for (String name : APP_CLASSES)
				for (Field f : Class.forName(name).getDeclaredFields()) {
					int m = f.getModifiers();
					if (!Modifier.isStatic(m) || Modifier.isFinal(m))
						continue;
					f.setAccessible(true);
					Class<?> t = f.getType();
					f.set(null, f.getName().equals("isFirst") ? Boolean.TRUE : t == boolean.class ? Boolean.FALSE
							: t == int.class ? 0 : t == long.class ? 0L : t.isPrimitive() ? f.get(null) : null);
				}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		ShadowAlarmManager.setAutoSchedule(true);
	}

	/** Taps the app's icon. */
	public Activity launch() {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Opens an intent, as a link or a notification does. */
	public Activity start(Intent intent) {
		app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		settle();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Moves the clock on, running what falls due (alarms too), then settles. */
	public void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	/** Runs what is queued on the main thread and what the app asked of the phone, until all is quiet. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void settle() {
		ShadowApplication sa = shadowOf(app);
		for (boolean busy = true; busy; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			busy = false;
			boolean topGone = false;
			for (int k = stack.size() - 1; k >= 0; k--)
				if (stack.get(k).get().isFinishing()) {
					ActivityController<? extends Activity> c = stack.remove(k);
					if (k == stack.size() && !topGone)
						c.pause().stop();
					topGone |= k == stack.size();
					c.destroy();
					busy = true;
				}
			if (topGone && !stack.isEmpty())
				stack.get(stack.size() - 1).restart().resume();
			Intent i = sa.getNextStartedActivity();
			if (i != null) {
				busy = true;
				Class<? extends Activity> c = (Class<? extends Activity>) appClass(i);
				if (c == null)
					outside.add(i);
				else {
					if (!stack.isEmpty() && !top().isFinishing())
						stack.get(stack.size() - 1).pause().stop();
					stack.add(Robolectric.buildActivity(c, i).setup());
				}
			}
			Intent s = sa.getNextStartedService();
			if (s != null) {
				busy = true;
				ServiceController sc = services.get(s.getComponent().getClassName());
				if (sc == null) {
					sc = Robolectric.buildService((Class<? extends Service>) appClass(s), s).create();
					services.put(s.getComponent().getClassName(), sc);
				}
				sc.withIntent(s).startCommand(0, 1);
			}
			Intent st = sa.getNextStoppedService();
			if (st != null) {
				busy = true;
				ServiceController<?> sc = services.remove(st.getComponent().getClassName());
				if (sc != null)
					sc.destroy();
			}
		}
	}

	/** What the top screen shows: its title, then each visible view that shows something. */
	public String screen() {
		StringBuilder b = new StringBuilder("[" + top().getTitle() + "]\n");
		describe(top().getWindow().getDecorView(), b);
		return b.toString();
	}

	private static void describe(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) + ": " : "";
		if (v instanceof CompoundButton)
			b.append(id).append(((CompoundButton) v).isChecked() ? "[x] " : "[ ] ").append(((TextView) v).getText()).append(v.isEnabled() ? "" : " (disabled)").append('\n');
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append(id).append(((TextView) v).getText()).append('\n');
		else if (v instanceof WebView)
			b.append(id).append("page ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				describe(((ViewGroup) v).getChildAt(i), b);
	}

	private Class<?> appClass(Intent i) {
		ComponentName cn = i.getComponent();
		if (cn == null)
			cn = i.resolveActivity(app.getPackageManager());
		try {
			return cn == null || !cn.getPackageName().equals(app.getPackageName()) ? null : Class.forName(cn.getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
