// Stand-in for the B4A runtime's keywords (Common): the keywords the app's generated code calls.
package anywheresoftware.b4a.keywords;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper;

import java.io.InputStream;
import java.util.Random;

public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	public static final Object Null = null;
	public static final String CRLF = "\n";
	public static float Density = 1;
	public static final anywheresoftware.b4a.objects.streams.File File = null;
	public static final DateTime DateTime = null;
	private static final Random random = new Random();
	private static ProgressDialog progressDialog;

	public static class DialogResponse {
		public static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
		public static final int CANCEL = DialogInterface.BUTTON_NEUTRAL;
		public static final int NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
	}

	public static class Colors {
		public static int RGB(int r, int g, int b) {
			return android.graphics.Color.rgb(r, g, b);
		}
	}

	public static class Gravity {
		public static final int LEFT = android.view.Gravity.LEFT;
	}

	public static class Bit {
		public static String ToHexString(int value) {
			return Integer.toHexString(value);
		}
	}

	public static class Regex {
		public static String[] Split(String pattern, String text) {
			return text.split(pattern);
		}
	}

	public static boolean Not(boolean value) {
		return !value;
	}

	public static char Chr(int code) {
		return (char) code;
	}

	/** A random number from min (inclusive) to max (exclusive). */
	public static int Rnd(int min, int max) {
		return min + random.nextInt(max - min);
	}

	public static int DipToCurrent(int dip) {
		return (int) (dip * Density);
	}

	public static void Log(String text) {
		Log.i("B4A", text);
	}

	public static BitmapWrapper LoadBitmap(String dir, String fileName) throws java.io.IOException {
		BitmapWrapper bw = new BitmapWrapper();
		try (InputStream in = anywheresoftware.b4a.objects.streams.File.OpenInput(dir, fileName)) {
			bw.setObject(BitmapFactory.decodeStream(in));
		}
		return bw;
	}

	/**
	 * Handles only an Intent or a Class, while B4A's StartActivity and StartService also accept a
	 * module name as a String; the cast here rejects such a String with a ClassCastException.
	 */
	private static Intent intentFor(Context context, Object component) {
		if (component instanceof Intent)
			return (Intent) component;
		return new Intent(context, (Class<?>) component);
	}

	public static void StartActivity(BA ba, Object activity) {
		Context context = ba.getActivity() != null ? ba.getActivity() : ba.context;
		Intent i = intentFor(context, activity);
		if (!(context instanceof android.app.Activity))
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	public static void StartService(BA ba, Object service) {
		ba.context.startService(intentFor(ba.context, service));
	}

	public static void StopService(BA ba, Object service) {
		ba.context.stopService(intentFor(ba.context, service));
	}

	/** Starts the service at the given time through its _BR receiver, as B4A's services do. */
	public static void StartServiceAt(BA ba, Object service, long time, boolean duringSleep) throws ClassNotFoundException {
		Class<?> cls = (Class<?>) service;
		Intent i = new Intent(ba.context, Class.forName(cls.getName() + "$" + cls.getSimpleName() + "_BR"));
		PendingIntent pi = PendingIntent.getBroadcast(ba.context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) ba.context.getSystemService(Context.ALARM_SERVICE);
		am.set(duringSleep ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time, pi);
	}

	private static BA processBAOf(Object component) {
		try {
			return (BA) ((Class<?>) component).getField("processBA").get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** True while the activity or service is not running. */
	public static boolean IsPaused(BA ba, Object component) {
		BA target = processBAOf(component);
		return target == null || target.isActivityPaused();
	}

	/** Calls the sub of a running activity or service; a paused one is not called. */
	public static Object CallSubNew(BA ba, Object component, String sub) {
		return callSub(component, sub);
	}

	public static Object CallSubNew2(BA ba, Object component, String sub, Object argument) {
		return callSub(component, sub, argument);
	}

	private static Object callSub(Object component, String sub, Object... args) {
		if (IsPaused(null, component))
			return "";
		return processBAOf(component).raiseEvent2(null, true, sub, true, args);
	}

	public static void Msgbox(String message, String title, BA ba) {
		Msgbox2(message, title, "OK", "", "", null, ba);
	}

	/** Shows a modal dialog and returns the DialogResponse of the button pressed; empty labels hide buttons. */
	public static int Msgbox2(String message, String title, String positive, String cancel, String negative, Bitmap icon, BA ba) {
		// The icon argument is ignored in this stub, while B4A shows a non-null icon in the
		// dialog's title.
		AlertDialog.Builder b = new AlertDialog.Builder(ba.getActivity()).setTitle(title).setMessage(message);
		return showModal(b, positive, cancel, negative);
	}

	public static int showModal(AlertDialog.Builder b, String positive, String cancel, String negative) {
		final int[] result = {DialogResponse.CANCEL};
		DialogInterface.OnClickListener l = (d, which) -> result[0] = which;
		if (positive.length() > 0)
			b.setPositiveButton(positive, l);
		if (cancel.length() > 0)
			b.setNeutralButton(cancel, l);
		if (negative.length() > 0)
			b.setNegativeButton(negative, l);
		Msgbox.showAndWait(b.create());
		return result[0];
	}

	public static void ProgressDialogShow(BA ba, String text) {
		ProgressDialogHide();
		progressDialog = ProgressDialog.show(ba.getActivity(), "", text, true, false);
	}

	public static void ProgressDialogHide() {
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
	}

	public static void ToastMessageShow(String message, boolean longDuration) {
		Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
