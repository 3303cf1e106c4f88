/*
 * Shows the bundled instructions page in a web view and lets the user turn the service on with one
 * button. onCreate polls the main handler until the layout is measured. afterFirstLayout then
 * builds the activity BA and raises globals, activity_create and activity_resume in that order.
 * The enable button stores its choice through statemanager, opens main and finishes this activity
 * with a zoom transition.
 */
package com.calsarix.android;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.objects.ActivityWrapper;

import java.lang.ref.WeakReference;

public class instructions extends Activity implements B4AActivity{
	public static instructions mostCurrent;
	static boolean afterFirstLayout;
	static boolean isFirst = true;
	BALayout layout;
	public static BA processBA;
	BA activityBA;
    ActivityWrapper _activity;
    public static WeakReference<Activity> previousOne;
public anywheresoftware.b4a.objects.WebViewWrapper _wv = null;
public anywheresoftware.b4a.keywords.Common __c = null;
public com.calsarix.android.main _main = null;
public com.calsarix.android.statemanager _statemanager = null;
public com.calsarix.android.mysubs _mysubs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Only the first instance creates the process BA and loads its event table. A later
		// instance finishes the one saved in previousOne, if that one still exists and is not this
		// instance.
		if (isFirst) {
			processBA = new BA(this.getApplicationContext(), null, null, "com.calsarix.android", "com.calsarix.android.instructions");
			processBA.loadHtSubs(this.getClass());
		} else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (instructions).");
				p.finish();
			}
		}
		mostCurrent = this;
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        // The activity events wait until the layout has a size, which is checked every 5 ms.
        BA.handler.postDelayed(new WaitForLayout(), 5);
	}
	private static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout || mostCurrent == null)
				return;
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5);
                return;
            }
			// The measured height and width become fixed layout params before any layout is
			// loaded.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	private void afterFirstLayout() {
        // Stops if another instance became current during the wait.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "com.calsarix.android", "com.calsarix.android.instructions");
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        // main's process globals are initialized first, then this activity's globals. isFirst is
        // passed to activity_create and cleared afterwards.
        main.initializeProcessGlobals();
        initializeGlobals();
        BA.LogInfo("** Activity (instructions) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// If activity_create moved to another activity, the resume is skipped.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (instructions) Resume **");
        processBA.raiseEvent(null, "activity_resume");
	}
	public void addMenuItem(B4AMenuItem item) {
	}
    public static Class<?> getObject() {
		return instructions.class;
	}
    @Override
	public void onPause() {
		super.onPause();
        if (_activity == null)
            return;
        anywheresoftware.b4a.Msgbox.dismiss(true);
        BA.LogInfo("** Activity (instructions) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        // The pause event learns whether the user closed the activity. If it was not closed, it is
        // remembered in previousOne for the next onCreate to finish.
        processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        processBA.setActivityPaused(true);
        mostCurrent = null;
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
	}
	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
	}
    @Override
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) {
            // Before the first layout completes, activityBA is null and afterFirstLayout raises
            // the resume itself.
            BA.handler.post(new ResumeMessage(mostCurrent));
        }
	}
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			// The weak reference lets a stale message find that its activity is gone or no longer
			// current.
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
            processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (instructions) Resume **");
		    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
public static String  _globals() throws Exception{
mostCurrent._wv = new anywheresoftware.b4a.objects.WebViewWrapper();
return "";
}
public static String  _process_globals() throws Exception{
return "";
}
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("instructions",mostCurrent.activityBA);
// Loads the instructions page from the app's assets.
mostCurrent._wv.LoadUrl("file:///android_asset/instructions.html");
mostCurrent._activity.setTitle(mostCurrent._mysubs._getapplabel(mostCurrent.activityBA));
return "";
}
public static String  _activity_resume() throws Exception{
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
public static String  _btnenable_click() throws Exception{
// Turning the service on is what makes main show the status screen from now on.
mostCurrent._statemanager._putvalue2(mostCurrent.activityBA,"enabled",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.True));
// Stores preview under the screen key alongside enabled.
mostCurrent._statemanager._putvalue2(mostCurrent.activityBA,"screen","preview");
// Both values are saved before main starts.
mostCurrent._statemanager._save(mostCurrent.activityBA);
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,mostCurrent._main.getObject());
// Finishing this activity keeps the instructions out of the back stack behind main.
mostCurrent._activity.Finish();
// zoom_enter and zoom_exit name the animations passed to mysubs for this switch.
mostCurrent._mysubs._overrideactivitytransition(mostCurrent.activityBA,"zoom_enter","zoom_exit");
return "";
}
}
