/*
 * Runs the app's main screen: Android lifecycle callbacks are turned into named events on a shared
 * BA object, and the static _activity_create, _activity_resume, _ut_tick and click handlers
 * further down react to them. onCreate waits until the layout has a real size, then
 * afterFirstLayout sets up the per-activity BA, runs process globals once per process and activity
 * globals for each instance, and raises activity_create followed by activity_resume. The stored
 * "screen" value picks one of three paths: a welcome page, a jump to the instructions activity, or
 * the preview panel. The preview panel reads the controller and offlinesyncer fields once a second
 * through the UT timer and repaints the status label, icons and record/stop buttons. Static fields
 * such as mostCurrent, isFirst and _utcount are shared by every instance in the process, so only
 * the instance held in mostCurrent may drive the UI.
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
import anywheresoftware.b4a.objects.Timer;

import com.zalrevan.b4a.LocationManagerWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class main extends Activity implements B4AActivity{
	/**
	 * The instance that currently owns the screen. Set in onCreate and onResume, cleared in
	 * onPause; the static handlers below all go through it, so they assume an instance is between
	 * resume and pause.
	 */
	public static main mostCurrent;
	/**
	 * False from onCreate until WaitForLayout sees a non-zero width; it stops further polling once
	 * the first layout pass has run.
	 */
	static boolean afterFirstLayout;
	/**
	 * True only until the first activity_create has been raised in this process; onCreate uses it
	 * to build processBA once, and handlers get it as _firsttime.
	 */
	static boolean isFirst = true;
    /**
     * Guards initializeProcessGlobals so the process-wide state of every module is reset at most
     * once per process.
     */
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Process-wide event dispatcher created on the first onCreate; later instances reuse it, so it
	 * outlives any single activity.
	 */
	public static BA processBA;
	BA activityBA;
    ActivityWrapper _activity;
    public static final boolean fullScreen = false;
    public static final boolean includeTitle = true;
    /**
     * Weak handle to an instance that was paused without finishing; the next onCreate finishes it
     * so that two copies of this screen never stay alive.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * Process-wide one-second UI refresh timer; it is initialized with event prefix "UT", so each
     * tick calls _ut_tick.
     */
    public static Timer _ut = null;
/**
 * Counts _ut_tick calls since the last _oncontrollerstart; the value 2 triggers the one-time
 * handling of the starting intent.
 */
public static int _utcount = 0;
public static LocationManagerWrapper _locationmanager = null;
/**
 * Set before the GPS prompt is shown, so the prompt appears at most once per process whatever the
 * user answers.
 */
public static boolean _gpsprompted = false;
/**
 * Set when a pair request has been handed to the controller; _ut_tick leaves the activity open
 * while it is true instead of finishing after a pairing link.
 */
public static boolean _pairpending = false;
public static de.amberhome.objects.preferenceactivity.PreferenceManager _prefs = null;
public static de.amberhome.objects.preferenceactivity.PreferenceScreenWrapper _prefscreen = null;
/**
 * Which screen activity_create chose: "welcome", "instructions" or "preview"; the resume handler
 * only does work for "preview".
 */
public static String _screen = "";
public anywheresoftware.b4a.objects.WebViewWrapper _wv = null;
public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Status and button backgrounds built in _activity_create; the first three are square and the last
 * three get 5 dip rounded corners.
 */
public anywheresoftware.b4a.objects.drawable.ColorDrawable _connectingbgclr = null;
public anywheresoftware.b4a.objects.drawable.ColorDrawable _warningbgclr = null;
public anywheresoftware.b4a.objects.drawable.ColorDrawable _errorbgclr = null;
public anywheresoftware.b4a.objects.drawable.ColorDrawable _recordbgclr = null;
public anywheresoftware.b4a.objects.drawable.ColorDrawable _stopbgclr = null;
public anywheresoftware.b4a.objects.drawable.ColorDrawable _disabledbgclr = null;
public anywheresoftware.b4a.objects.LabelWrapper _lbldevicename = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _ivgps = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _ivsync = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _ivlive = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblwsbg = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblws = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _ivpreview = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _cblocation = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _cbcamera = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper _rbfrnt = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper _rbback = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblrecord = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblrecording = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblstop = null;
public com.calsarix.android.controller _controller = null;
public com.calsarix.android.offlinesyncer _offlinesyncer = null;
public com.calsarix.android.instructions _instructions = null;
public com.calsarix.android.help _help = null;
public com.calsarix.android.statemanager _statemanager = null;
public com.calsarix.android.recognitionservice _recognitionservice = null;
public com.calsarix.android.mysubs _mysubs = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Only the first creation in a process builds processBA and records the display density; a
		// re-creation instead finishes the instance kept in previousOne.
		if (isFirst) {
			processBA = new BA(this.getApplicationContext(), null, null, "com.calsarix.android", "com.calsarix.android.main");
			processBA.loadHtSubs(this.getClass());
			float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
			BALayout.setDeviceScale(deviceScale);
		} else if (previousOne != null) {
			Activity p = previousOne.get();
			// The p != this check keeps a recreated instance from finishing itself when the weak
			// reference still points at it.
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (main).");
				p.finish();
			}
		}
        processBA.runHook("oncreate", this, null);
		mostCurrent = this;
        // Clears the weak activity BA link until afterFirstLayout installs this instance's one, so
        // nothing reaches a BA tied to a dead activity in the meantime.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		// The content view has just been set but not measured, so setup is deferred to
		// WaitForLayout, which polls every 5 ms.
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Polls until the root layout has been measured, then freezes its size into the layout params
	 * and runs afterFirstLayout once; it gives up if a newer instance already finished or no
	 * instance is current.
	 */
	private static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout || mostCurrent == null)
				return;
            // A width of 0 means no layout pass has happened yet, so it reposts itself 5 ms later
            // rather than building views against a zero-sized parent.
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5);
                return;
            }
			// Pins the layout params to the measured size so later layout loading works against
			// fixed dimensions.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	/**
	 * Second half of creation, run once the size is known: it builds the activity BA, runs
	 * globals, raises activity_create and then activity_resume itself, because onResume skipped
	 * the resume event while activityBA was still null.
	 */
	private void afterFirstLayout() {
        // A newer instance may have replaced this one during the 5 ms polling; the stale one then
        // does nothing.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "com.calsarix.android", "com.calsarix.android.main");
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // Resets the view id counter so each new instance numbers its views from zero again.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "com.calsarix.android.main", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals must run before the per-activity globals and the create event, because
        // _activity_create calls methods on _ut, _locationmanager and _prefscreen, which are built
        // there.
        initializeProcessGlobals();        
        initializeGlobals();
        
        BA.LogInfo("** Activity (main) Create, isFirst = " + isFirst + " **");
        // isFirst is passed before it is cleared, so handlers see true only for the first creation
        // in the process.
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// activity_create may hand off to another activity and finish this one (the instructions
		// path); if this instance is no longer current, the resume event is skipped.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // Reflection is used so this code still loads on platform versions that lack
        // invalidateOptionsMenu; on newer versions it makes the menu be rebuilt from the items
        // just added.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Items collected through addMenuItem, for example by AddMenuItem calls in _activity_create;
	 * they are turned into real menu entries in onCreateOptionsMenu.
	 */
	ArrayList<B4AMenuItem> menuItems;
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // The action bar home button is turned on only when an activity_actionbarhomeclick
            // handler exists; reflection avoids a hard dependency on ActionBar, and any failure is
            // only printed.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    this.getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A hook that returns true takes over menu creation completely.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		// Returning false with no collected items tells Android not to show a menu at all.
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            // Action bar placement exists only from Honeycomb on, so it is reached through
            // reflection and skipped on older versions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				try {
                    if (bmi.addToBar) {
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            // Event names are lower-cased with the BA culture so a menu registered as
            // "mnuSettings" raises "mnusettings_click", matching _mnusettings_click.
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}	 
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    // The action bar home button always raises activity_actionbarhomeclick and consumes the press;
    // every other item falls through to the default handling.
    if (item.getItemId() == android.R.id.home) {
        processBA.raiseEvent(null, "activity_actionbarhomeclick");
        return true;
    }
    else
        return super.onOptionsItemSelected(item); 
}
@Override
 public boolean onPrepareOptionsMenu(android.view.Menu menu) {
    super.onPrepareOptionsMenu(menu);
    processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
    return true;
    
 }
 protected void onStart() {
    super.onStart();
    processBA.runHook("onstart", this, null);
}
 protected void onStop() {
    super.onStop();
    processBA.runHook("onstop", this, null);
}
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       // The event is raised only when a handler exists, which avoids the dispatch cost on every
       // focus change.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	private class B4AMenuItemsClickListener implements android.view.MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(android.view.MenuItem item) {
			// The menu title becomes the event sender, and eventName already carries the
			// lower-cased prefix, so "mnuHelp" raises "mnuhelp_click".
			processBA.raiseEvent(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    public static Class<?> getObject() {
		return main.class;
	}
	/**
	 * Tri-state caches: null means the handler lookup has not been done yet; after the first key
	 * press the result is reused.
	 */
	private Boolean onKeySubExist = null;
	private Boolean onKeyUpSubExist = null;
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// On newer versions a back press is handled from a posted runnable and reported as
			// consumed at once, so the event handler runs outside the key dispatch.
			if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK &&
					android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				HandleKeyDelayed hk = new HandleKeyDelayed();
				hk.kc = keyCode;
				BA.handler.post(hk);
				return true;
			}
			else {
				// Other keys are handled synchronously so that a false result can still fall
				// through to the default key handling.
				boolean res = new HandleKeyDelayed().runDirectly(keyCode);
				if (res)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		/**
		 * A null result (the handler returned nothing) or true consumes the key; false on back
		 * finishes the activity, and false on any other key lets the platform handle it.
		 */
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			if (res == null || res == true) {
                return true;
            }
            else if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK) {
				finish();
				return true;
			}
			return false;
		}
		
	}
    @Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			// A null or true result consumes the key release; only an explicit false falls through
			// to the default handling.
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
		// Replaces the stored intent so later GetStartingIntent calls see the newest launch data.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // A pause before the first layout pass has no _activity yet; no pause event is raised
        // then, because activity_create never ran.
        if (_activity == null)
            return;
        anywheresoftware.b4a.Msgbox.dismiss(true);
        BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        // isFinishing tells handlers whether the user closed the screen (true) or it is only going
        // to the background (false).
        processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        processBA.setActivityPaused(true);
        // Clearing mostCurrent makes ResumeMessage, WaitForLayout and afterFirstLayout ignore this
        // instance until onResume sets it again.
        mostCurrent = null;

        // Only an instance that stays alive is remembered, so that a later onCreate can finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // During the first creation activityBA is still null and afterFirstLayout raises the
        // resume event itself; on later resumes it is posted so it runs after the lifecycle call
        // returns.
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
            ResumeMessage rm = new ResumeMessage(mostCurrent);
            BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Delivers activity_resume after onResume, but only if the instance it was created for is
     * still current when it runs; a pause in between drops it.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			if (mostCurrent == null || mostCurrent != activity.get())
				return;

            processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (main) Resume **");
		    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	      android.content.Intent data) {
		// Results go to processBA first so pending result callbacks are served; the hook only
		// receives the two codes, not the data intent.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}

/**
 * Returns true when any of the three activities has a current instance, since each clears its
 * mostCurrent in onPause.
 */
public static boolean isAnyActivityVisible() {
    boolean vis = false;
vis = vis | (main.mostCurrent != null);
vis = vis | (instructions.mostCurrent != null);
vis = vis | (help.mostCurrent != null);
return vis;}
/**
 * Picks the screen from stored state and builds it. Example: stored screen "preview" with
 * "enabled" stored as false is changed to "instructions", so the instructions activity is started
 * and this one finishes.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._screen = mostCurrent._statemanager._getvalue2(mostCurrent.activityBA,"screen","welcome");
// the preview screen is only shown once the service has been enabled
if (anywheresoftware.b4a.keywords.Common.Not(BA.ObjectToBoolean(mostCurrent._statemanager._getvalue2(mostCurrent.activityBA,"enabled",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.False))))) { 
if (mostCurrent._screen.equals("preview")) { 
mostCurrent._screen = "instructions";};};
if (mostCurrent._screen.equals("preview")) { 
// The preview path is the only one that adds menu items, prepares the status colors and
// initializes the UT timer and the location manager.
mostCurrent._activity.LoadLayout("preview",mostCurrent.activityBA);
mostCurrent._activity.AddMenuItem("Settings","mnuSettings");
mostCurrent._activity.AddMenuItem("Pair Device","mnuPairDevice");
mostCurrent._activity.AddMenuItem("Help","mnuHelp");
mostCurrent._activity.AddMenuItem("Support","mnuSupport");
// The server configuration menu is added only after the unlock code has been entered in
// _pairdevice.
if (anywheresoftware.b4a.keywords.Common.True==BA.ObjectToBoolean(mostCurrent._statemanager._getvalue2(mostCurrent.activityBA,"unlocked",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.False)))) { 
mostCurrent._activity.AddMenuItem("Server Configuration","mnuServerConfig");};
// ColorDrawable takes a color and a corner radius; 0 gives square status backgrounds, and
// DipToCurrent(5) gives rounded button backgrounds at any density.
mostCurrent._connectingbgclr.Initialize(anywheresoftware.b4a.keywords.Common.Colors.RGB(0,150,136),0);
mostCurrent._warningbgclr.Initialize(anywheresoftware.b4a.keywords.Common.Colors.RGB(240,140,0),0);
mostCurrent._errorbgclr.Initialize(anywheresoftware.b4a.keywords.Common.Colors.RGB(240,80,80),0);
mostCurrent._recordbgclr.Initialize(anywheresoftware.b4a.keywords.Common.Colors.RGB(0,150,136),anywheresoftware.b4a.keywords.Common.DipToCurrent(5));
mostCurrent._stopbgclr.Initialize(anywheresoftware.b4a.keywords.Common.Colors.RGB(240,80,80),anywheresoftware.b4a.keywords.Common.DipToCurrent(5));
mostCurrent._disabledbgclr.Initialize(anywheresoftware.b4a.keywords.Common.Colors.RGB(180,180,180),anywheresoftware.b4a.keywords.Common.DipToCurrent(5));
// Interval in milliseconds, so _ut_tick runs about once a second once _oncontrollerstart enables
// the timer.
_ut.Initialize(processBA,"UT",1000);
_locationmanager.Initialize(processBA,"LM");
 }else {
if (mostCurrent._screen.equals("instructions")) { 
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,mostCurrent._instructions.getObject());
mostCurrent._activity.Finish();
// The zoom transition is applied after Finish so it replaces the default close animation.
mostCurrent._mysubs._overrideactivitytransition(mostCurrent.activityBA,"zoom_enter","zoom_exit");
 }else {
mostCurrent._activity.LoadLayout("welcome",mostCurrent.activityBA);
mostCurrent._wv.LoadUrl("file:///android_asset/welcome.html");
 };};
mostCurrent._activity.setTitle(mostCurrent._mysubs._getapplabel(mostCurrent.activityBA));
// _prefscreen is process-wide, so the settings screen is built once per process, not on every
// rotation.
if (_firsttime) { 
_buildsettingsscreen();
 };
return "";
}
/**
 * Stops the refresh timer, saves state and asks the controller to stop sending camera preview
 * frames while the screen is hidden.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
_ut.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._statemanager._save(mostCurrent.activityBA);
anywheresoftware.b4a.keywords.Common.CallSubNew2(mostCurrent.activityBA,mostCurrent._controller.getObject(),"SetCameraPreview",anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Copies the two settings checkboxes into stored state as strings, then, on the preview screen,
 * either refreshes the UI now or starts the controller service behind a progress dialog.
 */
public static String  _activity_resume() throws Exception{
// The keys match those registered in _buildsettingsscreen, so changes made in the settings screen
// are picked up when the user returns here.
mostCurrent._statemanager._putvalue2(mostCurrent.activityBA,"muteNotifications",BA.ObjectToString(_prefs.GetBoolean("muteNotifications")));
mostCurrent._statemanager._putvalue2(mostCurrent.activityBA,"syncCamOnlyOnWifi",BA.ObjectToString(_prefs.GetBoolean("syncCamOnlyOnWifi")));
if (mostCurrent._screen.equals("preview")) { 
if (mostCurrent._controller._serviceisstarted /*boolean*/ ) { 
_oncontrollerstart();}
else {
anywheresoftware.b4a.keywords.Common.ProgressDialogShow(mostCurrent.activityBA,"initializing...");
anywheresoftware.b4a.keywords.Common.StartService(mostCurrent.activityBA,mostCurrent._controller.getObject());};
// Time zone offset 0 makes DateTime.Time show an elapsed duration as is: 65000 ms since trip start
// shows as 00:01:05 in _ut_tick instead of being moved by the local offset.
anywheresoftware.b4a.keywords.Common.DateTime.SetTimeZone(0);
 };
return "";
}
/**
 * Saves "instructions" as the screen before leaving, so the next activity_create skips the welcome
 * page.
 */
public static String  _btnnext_click() throws Exception{
mostCurrent._statemanager._putvalue2(mostCurrent.activityBA,"screen","instructions");
mostCurrent._statemanager._save(mostCurrent.activityBA);
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,mostCurrent._instructions.getObject());
mostCurrent._activity.Finish();
mostCurrent._mysubs._overrideactivitytransition(mostCurrent.activityBA,"zoom_enter","zoom_exit");
return "";
}
/**
 * Decodes an encoded image held in a byte array into a bitmap and shows it as the live camera
 * preview.
 */
public static String  _cam_preview(byte[] _data) throws Exception{
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _in = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp = null;
_in = new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper();
_bmp = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_in.InitializeFromBytesArray(_data,0,_data.length);
_bmp.Initialize2((java.io.InputStream)(_in.getObject()));
mostCurrent._ivpreview.setBitmap((android.graphics.Bitmap)(_bmp.getObject()));
return "";
}
/**
 * Passes the choice on to the controller, swaps the preview placeholder image and enables each
 * camera radio button only if that camera exists (id is not -1) and camera access is allowed.
 */
public static String  _cbcamera_checkedchange(boolean _checked) throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew2(mostCurrent.activityBA,mostCurrent._controller.getObject(),"SetCameraAccess",_checked);
if (_checked==anywheresoftware.b4a.keywords.Common.True) { 
mostCurrent._ivpreview.setBitmap((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"preview.png").getObject()));
 }else {
mostCurrent._ivpreview.setBitmap((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"nocamera.png").getObject()));
 };
// Both conditions use the controller fields as they stand right after the SetCameraAccess call.
mostCurrent._rbfrnt.setEnabled((mostCurrent._controller._frontcameraid /*int*/ !=-1) && mostCurrent._controller._cameraallowed /*boolean*/ );
mostCurrent._rbback.setEnabled(mostCurrent._controller._backcameraid /*int*/ !=-1 && mostCurrent._controller._cameraallowed /*boolean*/ );
_ut_tick();
return "";
}
public static String  _cblocation_checkedchange(boolean _checked) throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew2(mostCurrent.activityBA,mostCurrent._controller.getObject(),"SetLocationAccess",_checked);
if (_checked==anywheresoftware.b4a.keywords.Common.True) { 
_promptenablegps();
 };
_ut_tick();
return "";
}
/**
 * Offers to open the location settings when GPS is off; Msgbox2 takes positive, cancel and
 * negative labels, and the empty cancel label leaves just Settings and Skip.
 */
public static String  _promptenablegps() throws Exception{
int _result = 0;
// asks at most once per process
if (_gpsprompted==anywheresoftware.b4a.keywords.Common.False && anywheresoftware.b4a.keywords.Common.Not(_locationmanager.getIsGPSEnabled())) { 
_gpsprompted = anywheresoftware.b4a.keywords.Common.True;
_result = anywheresoftware.b4a.keywords.Common.Msgbox2("Please enable GPS for precise location tracking.","GPS","Settings","","Skip",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),mostCurrent.activityBA);
if (_result==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,_locationmanager.getLocationSettingsIntent());
 };
 };
return "";
}
/**
 * The two keys registered here are the ones _activity_resume reads back through _prefs and copies
 * into stored state.
 */
public static String  _buildsettingsscreen() throws Exception{
_prefscreen.Initialize("Settings","");
_prefscreen.AddCheckBox("muteNotifications","Mute Notifications","Notifications will be silent.","Notification sounds will play.",anywheresoftware.b4a.keywords.Common.False,"");
_prefscreen.AddCheckBox("syncCamOnlyOnWifi","Sync only over Wi-Fi","Recorded camera feed will be synced only over Wi-Fi connection.","When recording, camera feed may be synced over Mobile Data connection.",anywheresoftware.b4a.keywords.Common.False,"");
return "";
}

/**
 * Resets the process-wide state of every module in a fixed order, main first; a failure in any of
 * them is wrapped in a RuntimeException and stops the rest.
 */
public static void initializeProcessGlobals() {
    if (processGlobalsRun == false) {
	    processGlobalsRun = true;
		try {
		        main._process_globals();
controller._process_globals();
offlinesyncer._process_globals();
instructions._process_globals();
help._process_globals();
statemanager._process_globals();
recognitionservice._process_globals();
mysubs._process_globals();
        } catch (Exception e) {
			throw new RuntimeException(e);
		}
    }
}
/**
 * Gives mostCurrent fresh wrappers for every view and drawable; it runs for each new instance, so
 * no wrapper from a destroyed activity is reused.
 */
public static String  _globals() throws Exception{
_screen = "";
mostCurrent._wv = new anywheresoftware.b4a.objects.WebViewWrapper();
mostCurrent._connectingbgclr = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
mostCurrent._warningbgclr = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
mostCurrent._errorbgclr = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
mostCurrent._recordbgclr = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
mostCurrent._stopbgclr = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
mostCurrent._disabledbgclr = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
mostCurrent._lbldevicename = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._ivgps = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._ivsync = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._ivlive = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._lblwsbg = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblws = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._ivpreview = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._cblocation = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
mostCurrent._cbcamera = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
mostCurrent._rbfrnt = new anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper();
mostCurrent._rbback = new anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper();
mostCurrent._lblrecord = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblrecording = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblstop = new anywheresoftware.b4a.objects.LabelWrapper();
return "";
}
public static String  _lbldevicename_click() throws Exception{
// A tap on the device name starts pairing only while the device is not paired; once paired it does
// nothing.
if (anywheresoftware.b4a.keywords.Common.Not(BA.ObjectToBoolean(mostCurrent._statemanager._getvalue2(mostCurrent.activityBA,"paired",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.False)))) == anywheresoftware.b4a.keywords.Common.True) { 
_mnupairdevice_click();
 };
return "";
}
public static String  _lblrecord_click() throws Exception{
// The controller starts the trip; the immediate tick updates the buttons and status without
// waiting for the next timer tick.
anywheresoftware.b4a.keywords.Common.CallSubNew(mostCurrent.activityBA,mostCurrent._controller.getObject(),"StartTrip");
_ut_tick();
return "";
}
public static String  _lblstop_click() throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubNew(mostCurrent.activityBA,mostCurrent._controller.getObject(),"EndTrip");
_ut_tick();
return "";
}
public static String  _mnuhelp_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,mostCurrent._help.getObject());
mostCurrent._mysubs._overrideactivitytransition(mostCurrent.activityBA,"zoom_enter","zoom_exit");
return "";
}
public static String  _mnupairdevice_click() throws Exception{
int _res = 0;
if (BA.ObjectToBoolean(mostCurrent._statemanager._getvalue2(mostCurrent.activityBA,"paired",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.False)))==anywheresoftware.b4a.keywords.Common.True) { 
_res = 0;
_res = anywheresoftware.b4a.keywords.Common.Msgbox2("This device is already paired."+anywheresoftware.b4a.keywords.Common.CRLF+anywheresoftware.b4a.keywords.Common.CRLF+"It is unusual to pair a device that is already paired.","Warning!","I understand","Cancel","",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),mostCurrent.activityBA);
if (_res==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
_pairdevice(mostCurrent._statemanager._getvalue2(mostCurrent.activityBA,"paircode",""));};
 }else {
_pairdevice(mostCurrent._statemanager._getvalue2(mostCurrent.activityBA,"paircode",""));
 };
return "";
}
/**
 * The dialog buttons map to Set (positive, store the entered URL), Cancel, and Default (negative,
 * remove the stored URL); Cancel or a dismissed dialog returns before anything is cleared.
 */
public static String  _mnuserverconfig_click() throws Exception{
anywheresoftware.b4a.agraham.dialogs.InputDialog _id = null;
int _res = 0;
_id = new anywheresoftware.b4a.agraham.dialogs.InputDialog();
_id.setInput(mostCurrent._controller._serverurl /*String*/ );
_res = _id.Show("","Server URL","Set","Cancel","Default",mostCurrent.activityBA,(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null));
if (_res==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
mostCurrent._statemanager._putvalue2(mostCurrent.activityBA,"server",_id.getInput());};
if (_res==anywheresoftware.b4a.keywords.Common.DialogResponse.NEGATIVE) { 
mostCurrent._statemanager._removevalue(mostCurrent.activityBA,"server");};
if (_res!=anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE && _res!=anywheresoftware.b4a.keywords.Common.DialogResponse.NEGATIVE) { 
return "";};
// a changed server invalidates the stored credentials and pairing; restart the service
mostCurrent._statemanager._removevalue(mostCurrent.activityBA,"id");
mostCurrent._statemanager._removevalue(mostCurrent.activityBA,"secret");
mostCurrent._statemanager._removevalue(mostCurrent.activityBA,"settings");
mostCurrent._statemanager._removevalue(mostCurrent.activityBA,"paircode");
mostCurrent._statemanager._removevalue(mostCurrent.activityBA,"paired");
mostCurrent._statemanager._save(mostCurrent.activityBA);
anywheresoftware.b4a.keywords.Common.StopService(mostCurrent.activityBA,mostCurrent._controller.getObject());
// The controller is started again one second later, once the stop has taken effect, so it comes up
// with the new server and no old pairing.
anywheresoftware.b4a.keywords.Common.StartServiceAt(mostCurrent.activityBA,mostCurrent._controller.getObject(),anywheresoftware.b4a.keywords.Common.DateTime.getNow()+1000,anywheresoftware.b4a.keywords.Common.True);
return "";
}
public static String  _mnusettings_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,_prefscreen.CreateIntent());
return "";
}
public static String  _mnusupport_click() throws Exception{
anywheresoftware.b4a.phone.Phone.Email _eml = null;
_eml = new anywheresoftware.b4a.phone.Phone.Email();
_eml.To.Add("support@vendor.example");
// The subject carries the version name and code so support can tell which build sent the request.
_eml.Subject = "Support request for Vendor Application (Android, v"+mostCurrent._mysubs._getversionname(mostCurrent.activityBA)+", b"+mostCurrent._mysubs._getversioncode(mostCurrent.activityBA)+")";
_eml.Body = "";
// The server URL is added to the body only once the server configuration has been unlocked; the
// device id is always added.
if (anywheresoftware.b4a.keywords.Common.True==BA.ObjectToBoolean(mostCurrent._statemanager._getvalue2(mostCurrent.activityBA,"unlocked",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.False)))) { 
_eml.Body = _eml.Body+mostCurrent._controller._serverurl /*String*/ +anywheresoftware.b4a.keywords.Common.CRLF;};
_eml.Body = _eml.Body+mostCurrent._controller._deviceid /*String*/ +anywheresoftware.b4a.keywords.Common.CRLF+anywheresoftware.b4a.keywords.Common.CRLF+"Please write your query below and send to us:\n\n";
try {
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,_eml.GetIntent());
 } 
       catch (Exception e) {
			// No app can handle the email intent here; the exception is recorded and the user is
			// told to install an email app instead of the process crashing.
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.Msgbox("Please install an email application to submit support request.","Support",mostCurrent.activityBA);
 };
return "";
}
/**
 * Brings the preview UI in line with the controller state, turns the camera preview on, resets the
 * tick count, draws one tick at once, starts the timer and closes the progress dialog opened in
 * _activity_resume.
 */
public static String  _oncontrollerstart() throws Exception{
mostCurrent._cblocation.setChecked(mostCurrent._controller._locationallowed /*boolean*/ );
// A selected camera id of -1 means no camera is available, so every camera control is disabled and
// unchecked.
if (mostCurrent._controller._selectedcameraid /*int*/ ==-1) { 
mostCurrent._ivpreview.setBitmap((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"nocamera.png").getObject()));
mostCurrent._cbcamera.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._rbfrnt.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._rbback.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._cbcamera.setChecked(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._rbfrnt.setChecked(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._rbback.setChecked(anywheresoftware.b4a.keywords.Common.False);
 }else {
mostCurrent._cbcamera.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// The radio button that matches the selected camera is checked; the other one is left as it is.
if (mostCurrent._controller._selectedcameraid /*int*/ ==mostCurrent._controller._frontcameraid /*int*/ ) { 
mostCurrent._rbfrnt.setChecked(anywheresoftware.b4a.keywords.Common.True);};
if (mostCurrent._controller._selectedcameraid /*int*/ ==mostCurrent._controller._backcameraid /*int*/ ) { 
mostCurrent._rbback.setChecked(anywheresoftware.b4a.keywords.Common.True);};
if (mostCurrent._controller._cameraallowed /*boolean*/ ) { 
mostCurrent._ivpreview.setBitmap((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"preview.png").getObject()));
mostCurrent._cbcamera.setChecked(anywheresoftware.b4a.keywords.Common.True);
// Each radio button is enabled only when its camera exists, so a phone with one camera can't
// switch.
mostCurrent._rbfrnt.setEnabled(mostCurrent._controller._frontcameraid /*int*/ !=-1);
mostCurrent._rbback.setEnabled(mostCurrent._controller._backcameraid /*int*/ !=-1);
 }else {
mostCurrent._ivpreview.setBitmap((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"nocamera.png").getObject()));
mostCurrent._cbcamera.setChecked(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._rbfrnt.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._rbback.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 };
 };
anywheresoftware.b4a.keywords.Common.CallSubNew2(mostCurrent.activityBA,mostCurrent._controller.getObject(),"SetCameraPreview",anywheresoftware.b4a.keywords.Common.True);
// Resetting to 0 makes the second tick after this point handle the starting intent again.
_utcount = 0;
_ut_tick();
_ut.setEnabled(anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
return "";
}
/**
 * An empty code shows the full prompt, whose negative button opens the website; a given code only
 * asks for confirmation. On Pair, the code is stored and sent only if the controller is listening
 * and its connection is ready.
 */
public static String  _pairdevice(String _code) throws Exception{
anywheresoftware.b4a.agraham.dialogs.InputDialog _id = null;
int _res = 0;
anywheresoftware.b4a.objects.IntentWrapper _i = null;
_id = new anywheresoftware.b4a.agraham.dialogs.InputDialog();
_id.setInput(_code);
_res = 0;
if ((_code).equals("")) { 
_res = _id.Show("\nVisit www.vendor.example to get a pair code for this device.\n\nPair Code:","Pair Device","Pair","Cancel","vendor.example",mostCurrent.activityBA,(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null));
 }else {
_res = _id.Show("\nPair using this code?","Pair Device","Pair","Cancel","",mostCurrent.activityBA,(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null));
 };
if (_res==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
// a special code unlocks the server configuration menu instead of pairing
if ((_id.getInput()).equals("UNLOCK_CODE")) { 
// This path changes state but does not save it; the save in _activity_pause writes it later.
mostCurrent._statemanager._putvalue2(mostCurrent.activityBA,"unlocked",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.True));
 }else {
mostCurrent._statemanager._putvalue2(mostCurrent.activityBA,"paircode",_id.getInput());
// The pair code is saved before any attempt, so it is still there for a later try when the service
// is inactive or the server is unreachable.
mostCurrent._statemanager._save(mostCurrent.activityBA);
if (mostCurrent._controller._listening /*boolean*/  && mostCurrent._controller._wsready /*boolean*/ ) { 
// Marks a pairing as in progress so the tick that called this for a pairing link does not finish
// the activity.
_pairpending = anywheresoftware.b4a.keywords.Common.True;
anywheresoftware.b4a.keywords.Common.CallSubNew(mostCurrent.activityBA,mostCurrent._controller.getObject(),"PairDevice");
 }else {
if (mostCurrent._controller._listening /*boolean*/ ==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.Msgbox("We cannot pair now, since service is inactive."+anywheresoftware.b4a.keywords.Common.CRLF+anywheresoftware.b4a.keywords.Common.CRLF+"We will try pairing once service is activated.","Service Inactive",mostCurrent.activityBA);}
else {
anywheresoftware.b4a.keywords.Common.Msgbox("Server is not reachable at the moment, but we will keep trying.","Not Reachable",mostCurrent.activityBA);};
 };
 };
 }else if(_res==anywheresoftware.b4a.keywords.Common.DialogResponse.NEGATIVE) { 
_i = new anywheresoftware.b4a.objects.IntentWrapper();
_i.Initialize2("https://www.vendor.example",0);
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,_i.getObject());
 };
return "";
}
/**
 * Shows a pairing result message left in stored state, with a Troubleshoot button when a help URL
 * was also stored, then removes both keys and saves so the message appears only once.
 */
public static String  _pairresult() throws Exception{
String _r = "";
String _url = "";
int _res = 0;
anywheresoftware.b4a.objects.IntentWrapper _i = null;
_r = mostCurrent._statemanager._getvalue2(mostCurrent.activityBA,"PairResult","");
_url = mostCurrent._statemanager._getvalue2(mostCurrent.activityBA,"PairResURL","");
// An empty result means there is nothing to show, but the keys are still cleared and saved below.
if ((_r).equals("") == false) { 
if ((_url).equals("") == false) { 
_res = anywheresoftware.b4a.keywords.Common.Msgbox2(_r,"Pairing Result","OK","","Troubleshoot",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),mostCurrent.activityBA);
if (_res==anywheresoftware.b4a.keywords.Common.DialogResponse.NEGATIVE) { 
_i = new anywheresoftware.b4a.objects.IntentWrapper();
_i.Initialize2(_url,0);
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,_i.getObject());
 };
 }else {
anywheresoftware.b4a.keywords.Common.Msgbox(_r,"Pairing Result",mostCurrent.activityBA);
 };
 };
mostCurrent._statemanager._removevalue(mostCurrent.activityBA,"PairResult");
mostCurrent._statemanager._removevalue(mostCurrent.activityBA,"PairResURL");
mostCurrent._statemanager._save(mostCurrent.activityBA);
// An activity opened from a view link closes after showing the result.
if ((mostCurrent._activity.GetStartingIntent().getAction()).equals("android.intent.action.VIEW")) { 
mostCurrent._activity.Finish();};
return "";
}
/**
 * Builds the process-wide objects and clears the flags; initializeProcessGlobals runs this once
 * per process, before any activity globals.
 */
public static String  _process_globals() throws Exception{
_ut = new anywheresoftware.b4a.objects.Timer();
_utcount = 0;
_locationmanager = new LocationManagerWrapper();
_gpsprompted = anywheresoftware.b4a.keywords.Common.False;
_pairpending = anywheresoftware.b4a.keywords.Common.False;
_prefs = new de.amberhome.objects.preferenceactivity.PreferenceManager();
_prefscreen = new de.amberhome.objects.preferenceactivity.PreferenceScreenWrapper();
return "";
}
public static String  _rbback_checkedchange(boolean _checked) throws Exception{
// Only checking this button selects the back camera; its uncheck, when the other one is chosen, does not.
if (_checked) { 
anywheresoftware.b4a.keywords.Common.CallSubNew2(mostCurrent.activityBA,mostCurrent._controller.getObject(),"SelectCamera",mostCurrent._controller._backcameraid /*int*/ );};
_ut_tick();
return "";
}
public static String  _rbfrnt_checkedchange(boolean _checked) throws Exception{
// Only checking this button selects the front camera; its uncheck, when the other one is chosen, does not.
if (_checked) { 
anywheresoftware.b4a.keywords.Common.CallSubNew2(mostCurrent.activityBA,mostCurrent._controller.getObject(),"SelectCamera",mostCurrent._controller._frontcameraid /*int*/ );};
_ut_tick();
return "";
}
/**
 * Redraws the whole preview status from the controller and offlinesyncer fields; it is called by
 * the timer and after every user action on this screen, and on its second call after
 * _oncontrollerstart it also handles the starting intent.
 */
public static String  _ut_tick() throws Exception{
boolean _recording = false;
// A trip start time of 0 means no trip is running.
_recording = mostCurrent._controller._tripstarttime /*long*/ !=0;
mostCurrent._lbldevicename.setText(mostCurrent._controller._devicename /*String*/ );
// Status order: authentication failure wins, then service inactive, then the connected states.
// Inside those, later checks overwrite the text but not the color, so "Recording..." can show on
// the warning background when the network type is "NONE".
if (mostCurrent._controller._reconnectdisabled /*boolean*/ ) { 
mostCurrent._lblws.setText("Authentication Failure");
mostCurrent._lblwsbg.setBackground(mostCurrent._errorbgclr.getObject());
 }else if(anywheresoftware.b4a.keywords.Common.Not(mostCurrent._controller._listening /*boolean*/ )) { 
if (mostCurrent._offlinesyncer._haspendingsync /*boolean*/ ) { 
mostCurrent._lblws.setText("Service Inactive, sync pending");
 }else {
mostCurrent._lblws.setText("Service Inactive");
 };
mostCurrent._lblwsbg.setBackground(mostCurrent._warningbgclr.getObject());
 }else {
mostCurrent._lblws.setText("Connecting...");
mostCurrent._lblwsbg.setBackground(mostCurrent._connectingbgclr.getObject());
if ((mostCurrent._controller._networktype /*String*/ ).equals("NONE")) { 
mostCurrent._lblws.setText("No connectivity!");
mostCurrent._lblwsbg.setBackground(mostCurrent._warningbgclr.getObject());
 }else if(mostCurrent._controller._connectfailed /*boolean*/ ) { 
mostCurrent._lblws.setText("Network error!");
mostCurrent._lblwsbg.setBackground(mostCurrent._warningbgclr.getObject());
 };
if (_recording) { 
mostCurrent._lblws.setText("Recording...");}
else if(mostCurrent._controller._webviewactive /*boolean*/ ) { 
mostCurrent._lblws.setText("Web view is active");}
else if(mostCurrent._offlinesyncer._syncinprogress /*boolean*/ ) { 
mostCurrent._lblws.setText("Syncing...");}
else if(mostCurrent._controller._wsready /*boolean*/ ) { 
mostCurrent._lblws.setText("Ready");};
 };
// The GPS icon shows the off state unless a trip or the web view is active; otherwise the
// satellite count picks the level: 0 gives gps_0, 1 to 3 gives gps_1, 4 to 7 gives gps_2, and 8 or
// more gives gps_3, so 5 satellites give gps_2.
if (_recording==anywheresoftware.b4a.keywords.Common.False && mostCurrent._controller._webviewactive /*boolean*/ ==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._ivgps.setBitmap((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"gps_off.png").getObject()));
 }else if(mostCurrent._controller._satellitecount /*int*/ <1) { 
mostCurrent._ivgps.setBitmap((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"gps_0.png").getObject()));
 }else if(mostCurrent._controller._satellitecount /*int*/ <4) { 
mostCurrent._ivgps.setBitmap((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"gps_1.png").getObject()));
 }else if(mostCurrent._controller._satellitecount /*int*/ <8) { 
mostCurrent._ivgps.setBitmap((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"gps_2.png").getObject()));
 }else {
mostCurrent._ivgps.setBitmap((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"gps_3.png").getObject()));
 };
if (mostCurrent._controller._webviewactive /*boolean*/ ) { 
mostCurrent._ivlive.setBitmap((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"live_on.png").getObject()));
 }else {
mostCurrent._ivlive.setBitmap((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"live_off.png").getObject()));
 };
// Sync icon order: a running sync wins over a pending one, and neither gives the off icon.
if (mostCurrent._offlinesyncer._syncinprogress /*boolean*/ ) { 
mostCurrent._ivsync.setBitmap((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"sync_on.png").getObject()));
 }else if(mostCurrent._offlinesyncer._haspendingsync /*boolean*/ ) { 
mostCurrent._ivsync.setBitmap((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"sync_pending.png").getObject()));
 }else {
mostCurrent._ivsync.setBitmap((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"sync_off.png").getObject()));
 };
if (_recording) { 
// Elapsed trip time; with the time zone set to 0 in _activity_resume, 3723000 ms shows as
// 01:02:03.
mostCurrent._lblrecording.setText(anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow()-mostCurrent._controller._tripstarttime /*long*/ ));};
mostCurrent._lblrecord.setVisible(anywheresoftware.b4a.keywords.Common.Not(_recording));
// Both trip buttons stay disabled while the service is not listening; otherwise exactly one of
// them is enabled, depending on whether a trip is running.
if (mostCurrent._controller._listening /*boolean*/ ) { 
mostCurrent._lblrecord.setEnabled(anywheresoftware.b4a.keywords.Common.Not(_recording));
mostCurrent._lblstop.setEnabled(_recording);
 }else {
mostCurrent._lblrecord.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lblstop.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 };
// The background follows the enabled state set just above, so a disabled button always shows the
// gray drawable.
if (mostCurrent._lblrecord.getEnabled()) { 
mostCurrent._lblrecord.setBackground(mostCurrent._recordbgclr.getObject());}
else {
mostCurrent._lblrecord.setBackground(mostCurrent._disabledbgclr.getObject());};
if (mostCurrent._lblstop.getEnabled()) { 
mostCurrent._lblstop.setBackground(mostCurrent._stopbgclr.getObject());}
else {
mostCurrent._lblstop.setBackground(mostCurrent._disabledbgclr.getObject());};
// The count keeps rising after 2, so the intent handling below runs once per _oncontrollerstart;
// any extra _ut_tick call from a handler also counts.
_utcount = (int) (_utcount+1);
// on the second tick, handle a pairing link or a pairing result notification that started the activity
if (_utcount==2) { 
// A view link clears _pairpending first, so the activity finishes afterwards unless _pairdevice
// actually sent a pair request to the controller.
if ((mostCurrent._activity.GetStartingIntent().getAction()).equals("android.intent.action.VIEW")) { 
_pairpending = anywheresoftware.b4a.keywords.Common.False;
int _codestart = 0;
// The marker "/paircode#" is 10 characters long, so adding 10 points just past it. A missing
// marker gives -1 + 10 = 9 and fails the check; data with the marker at index 5 gives 15, and the
// code is the text from there to the end.
_codestart = (int) (mostCurrent._activity.GetStartingIntent().GetData().indexOf("/paircode#")+10);
if (_codestart>10) { 
String _pc = mostCurrent._activity.GetStartingIntent().GetData().substring(_codestart);
if (BA.ObjectToBoolean(mostCurrent._statemanager._getvalue2(mostCurrent.activityBA,"paired",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.False)))==anywheresoftware.b4a.keywords.Common.True) { 
int _res = 0;
_res = anywheresoftware.b4a.keywords.Common.Msgbox2("This device is already paired."+anywheresoftware.b4a.keywords.Common.CRLF+anywheresoftware.b4a.keywords.Common.CRLF+"It is unusual to pair a device that is already paired.","Warning!","I understand","Cancel","",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),mostCurrent.activityBA);
if (_res==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
_pairdevice(_pc);};
 }else {
_pairdevice(_pc);
 };
 };
if (_pairpending==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._activity.Finish();};
 };
// A launch from the pairing result notification carries the tag "PAIR_RESULT" and shows the stored
// result.
if (mostCurrent._activity.GetStartingIntent().HasExtra("Notification_Tag") && (mostCurrent._activity.GetStartingIntent().GetExtra("Notification_Tag")).equals("PAIR_RESULT")) { 
_pairresult();};
 };
return "";
}
}
