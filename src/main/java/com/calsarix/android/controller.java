/*
 * Runs the device's background link to a WebSocket server and its trip recording. Android
 * lifecycle calls are passed through processBA as named events to the underscore methods below.
 * service_create wires up the socket, the location manager and the timers. service_start loads the
 * stored server, identity and permissions, then connects. Socket events drive authentication or
 * pairing, reconnects and web view state, while a running trip collects location and camera
 * records in _triprecords until _endtrip moves them to _tripbatches and starts offlinesyncer. All
 * state lives in static fields, and each method that changes a flag they read calls _applylocation
 * or _applycamera to switch the hardware to match.
 */
package com.calsarix.android;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.gps.LocationWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

import com.zalrevan.b4a.AsyncWebSocket;
import com.zalrevan.b4a.LocationManagerWrapper;

public class controller extends android.app.Service {
	/**
	 * Restarts the service from a broadcast. The received intent travels as the
	 * b4a_internal_intent extra, and handleStart unwraps it so that service_start sees the
	 * original broadcast rather than the wrapper.
	 */
	public static class controller_BR extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            android.content.Intent in = new android.content.Intent(context, controller.class);
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);
            context.startService(in);
        }

    }
    /**
     * Live service instance, or null after onDestroy. The static handlers reach _statemanager,
     * _mysubs, _main and _offlinesyncer through it, so they need a live instance.
     */
    static controller mostCurrent;
	/**
	 * One per process. It is created by the first onCreate and is used to raise every named event.
	 */
	public static BA processBA;
    private ServiceHelper _service;
    public Common __c = null;
public main _main = null;
public offlinesyncer _offlinesyncer = null;
public statemanager _statemanager = null;
public mysubs _mysubs = null;
public static String _defaultserver = "";
public static boolean _serviceisstarted = false;
public static boolean _listening = false;
public static boolean _wsready = false;
public static boolean _connectfailed = false;
/**
 * Set when the server refuses the credentials. While it is true, a closed socket does not arm
 * _reconnecttimer. service_create clears it again.
 */
public static boolean _reconnectdisabled = false;
public static boolean _webviewactive = false;
public static boolean _locationallowed = false;
public static boolean _cameraallowed = false;
public static boolean _synccamovermobile = false;
public static boolean _previewtomain = false;
/**
 * Set by each FrameTimer tick and cleared by the next frame that is saved, so each tick stores at
 * most one image.
 */
public static boolean _capturenext = false;
public static String _serverurl = "";
public static String _deviceid = "";
public static String _devicesecret = "";
public static String _devicename = "";
public static String _networktype = "";
/**
 * Start time of the running trip in ticks, or 0 when no trip runs. A nonzero value turns location
 * fixes into records and enables frame capture.
 */
public static long _tripstarttime = 0L;
public static long _maxstorageage = 0L;
public static int _satellitecount = 0;
public static int _frontcameraid = 0;
public static int _backcameraid = 0;
/**
 * Index of the camera to open, or -1 when the device reports neither a front nor a back camera.
 */
public static int _selectedcameraid = 0;
/**
 * Finished trips. Each entry is the list of JSON record strings from one trip.
 */
public static List _tripbatches = null;
public static List _triprecords = null;
public static AsyncWebSocket _ws = null;
public static LocationManagerWrapper _lm = null;
public static Timer _reconnecttimer = null;
public static Timer _frametimer = null;
public static android.hardware.Camera _camera = null;

public static Class<?> getObject() {
		return controller.class;
	}
	@Override
	public void onCreate() {
        mostCurrent = this;
		// Only the first instance in the process builds the BA, its event table and the process
		// globals. Later instances reuse them.
		if (processBA == null) {
			processBA = new BA(this, null, null, "com.calsarix.android", "com.calsarix.android.controller");
            try {
                // Runs main's initializeProcessGlobals by reflection so that static fields hold
                // their start values before any event fires. Any failure aborts creation.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
		}
        _service = new ServiceHelper(this);
        processBA.service = this;
        processBA.setActivityPaused(false);
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "com.calsarix.android.controller", processBA, _service);
        }
		BA.LogInfo("** Service (controller) Create **");
		processBA.raiseEvent(null, "service_create");
        processBA.runHook("oncreate", this, null);
		
	}
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		handleStart(intent);
    }
    @Override
   	public int onStartCommand(android.content.Intent intent, int flags, int startId) {
		handleStart(intent);
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY: if the system kills the process, the service stays down until
		// something starts it again.
		return android.app.Service.START_NOT_STICKY;
    }
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (controller) Start **");
    	// service_start may be declared with or without an intent parameter, and the reflected
    	// signature decides which form of the event is raised.
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = new anywheresoftware.b4a.objects.IntentWrapper();
    			// With a null intent the wrapper is passed uninitialized. Otherwise a broadcast
    			// wrapped by controller_BR is unwrapped first.
    			if (intent != null) {
    				if (intent.hasExtra("b4a_internal_intent"))
					    iw.setObject((android.content.Intent) intent.getParcelableExtra("b4a_internal_intent"));
    				else
    				    iw.setObject(intent);
    			}
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
			    processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
	
	@Override
	public void onDestroy() {
        BA.LogInfo("** Service (controller) Destroy **");
		// service_destroy runs before mostCurrent is cleared, so the handler can still reach the
		// other modules through it.
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		// Binding is refused by returning null.
		return null;
	}

/**
 * Resets the static state to its start values. The socket, the location manager and the timers are
 * only constructed here; _service_create wires them to their events.
 */
public static String  _process_globals() throws Exception{
// The vendor's server; the state's "server" (Server Configuration) replaces it.
_defaultserver = "wss://www.vendor.example/ws";
_serviceisstarted = false;
_listening = false;
_wsready = false;
_connectfailed = false;
_reconnectdisabled = false;
_webviewactive = false;
_serverurl = "";
_deviceid = "";
_devicesecret = "";
_devicename = "";
_networktype = "NONE";
_tripstarttime = 0L;
// Files older than 30 days are discarded by offlinesyncer.
_maxstorageage = 30*DateTime.TicksPerDay;
_satellitecount = 0;
_tripbatches = new List();
_tripbatches.Initialize();
// Only constructed here. _starttrip initializes it when a trip begins.
_triprecords = new List();
_ws = new AsyncWebSocket();
_lm = new LocationManagerWrapper();
_reconnecttimer = new Timer();
_frametimer = new Timer();
return "";
}
/**
 * The prefixes ws, LM, ReconnectTimer and FrameTimer decide which handlers below receive the
 * callbacks, such as _ws_textmessage and _lm_locationchanged. The timers stay disabled until code
 * enables them.
 */
public static String  _service_create() throws Exception{
_ws.Initialize(processBA,"ws");
_lm.Initialize(processBA,"LM");
// ReconnectTimer waits 5000 ms between a drop and the next attempt. FrameTimer waits 3000 ms
// between saved trip frames.
_reconnecttimer.Initialize(processBA,"ReconnectTimer",5000);
_frametimer.Initialize(processBA,"FrameTimer",3000);
_reconnectdisabled = Common.False;
_findcameras();
// Permissions are stored as boolean strings and default to false when never stored.
_cameraallowed = BA.ObjectToBoolean(mostCurrent._statemanager._getvalue2(processBA,"cameraAllowed",BA.ObjectToString(Common.False)));
_locationallowed = BA.ObjectToBoolean(mostCurrent._statemanager._getvalue2(processBA,"locationAllowed",BA.ObjectToString(Common.False)));
// Until this is true, _applylocation and _applycamera keep both sensors off and _ws_closed
// schedules no reconnect.
_listening = Common.True;
return "";
}
/**
 * Runs on every start request. It reloads identity and settings each time but connects only when
 * the socket is not already connected.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
_serverurl = mostCurrent._statemanager._getvalue2(processBA,"server",_defaultserver);
_deviceid = mostCurrent._statemanager._getvalue2(processBA,"id","");
// With no stored id, mysubs supplies one. That id is not saved here; only a successful pairing
// stores an id.
if ((_deviceid).equals("")) { 
_deviceid = mostCurrent._mysubs._getdeviceid(processBA);};
_devicesecret = mostCurrent._statemanager._getvalue2(processBA,"secret","");
_readsettings();
_updatedevicename();
_applylocation();
_applycamera();
_serviceisstarted = Common.True;
if (Common.Not(_ws.getConnected())) { 
_connect();};
// Tells main, through its OnControllerStart sub, that the controller state has been loaded.
Common.CallSubNew(processBA,mostCurrent._main.getObject(),"OnControllerStart");
return "";
}
public static String  _service_destroy() throws Exception{
// _listening is cleared first so that the apply calls below turn off location and camera, and so
// that a later close event does not arm a reconnect.
_listening = Common.False;
_serviceisstarted = Common.False;
_wsready = Common.False;
_reconnecttimer.setEnabled(Common.False);
_applylocation();
_applycamera();
_ws.Close();
return "";
}
public static String  _readsettings() throws Exception{
// Camera feed may sync over mobile data unless the settings screen says Wi-Fi only.
_synccamovermobile = Common.Not(BA.ObjectToBoolean(mostCurrent._statemanager._getvalue2(processBA,"syncCamOnlyOnWifi",BA.ObjectToString(Common.False))));
return "";
}
/**
 * Maps the active network to NONE, WIFI or MOBILE. Any connected network that is not Wi-Fi, such
 * as ethernet, counts as MOBILE.
 */
public static String  _updatenetworktype() throws Exception{
android.net.ConnectivityManager _cm = (android.net.ConnectivityManager) BA.applicationContext.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
android.net.NetworkInfo _ni = _cm.getActiveNetworkInfo();
if (_ni == null || Common.Not(_ni.isConnected())) { 
_networktype = "NONE";}
else if(_ni.getType()==android.net.ConnectivityManager.TYPE_WIFI) { 
_networktype = "WIFI";}
else {
_networktype = "MOBILE";};
return "";
}
/**
 * The name is the name field of the settings JSON stored at pairing. An unpaired device, or one
 * with empty settings, gets the prompt text instead.
 */
public static String  _updatedevicename() throws Exception{
String _settings = mostCurrent._statemanager._getvalue2(processBA,"settings","");
if (BA.ObjectToBoolean(mostCurrent._statemanager._getvalue2(processBA,"paired",BA.ObjectToString(Common.False))) && (_settings).equals("") == false) { 
JSONParser _parser = new JSONParser();
_parser.Initialize(_settings);
_devicename = BA.ObjectToString(_parser.NextObject().Get("name"));
 }else {
_devicename = "Not paired: tap here to pair";
 };
return "";
}
/**
 * A connect that throws is handled as a close, so synchronous failures and later drops go through
 * the same reconnect path.
 */
public static String  _connect() throws Exception{
// Stays false until the server accepts the credentials or, for a device with no secret, until the
// socket connects.
_wsready = Common.False;
_updatenetworktype();
try { _ws.Connect(_serverurl);
 } 
       catch (Exception e) {
			processBA.setLastException(e); Common.Log("Connect: "+e);
_ws_closed(e.toString());
};
return "";
}
/**
 * The timer is one-shot: it disables itself, and only a later close arms it again. Example: a drop
 * arms it, the tick 5 s later calls _connect, and if that fails the close arms it for another 5 s.
 */
public static String  _reconnecttimer_tick() throws Exception{
_reconnecttimer.setEnabled(Common.False);
if (_listening && Common.Not(_reconnectdisabled)) { 
_connect();};
return "";
}
/**
 * Serializes the map to JSON and sends it as one text frame. _wsready is not checked here.
 */
public static String  _send(Map _m) throws Exception{
JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
_gen.Initialize(_m);
_ws.SendText(_gen.ToString());
return "";
}
/**
 * Every message and record carries channel and event keys. For example, ("device", "pair") gives
 * {"channel":"device","event":"pair"}.
 */
public static Map  _newmessage(String _channel,String _event) throws Exception{
Map _m = new Map();
_m.Initialize();
_m.Put("channel",_channel);
_m.Put("event",_event);
return _m;
}
/**
 * The server's answer arrives as an authenticate event in _ws_textmessage, where an empty status
 * means the credentials were accepted.
 */
public static String  _authenticate() throws Exception{
Map _m = _newmessage("device","authenticate");
_m.Put("id",_deviceid);
_m.Put("secret",_devicesecret);
_send(_m);
return "";
}
/**
 * A device with a stored secret must authenticate first. One without a secret goes straight to
 * _onready so that it can pair.
 */
public static String  _ws_connected() throws Exception{
_connectfailed = Common.False;
// A paired device is ready once the server accepts its credentials.
if ((_devicesecret).equals("") == false) { 
_authenticate();}
else {
_onready();};
return "";
}
public static String  _onready() throws Exception{
_wsready = Common.True;
// a pair code saved while pairing could not start is sent now
String _code = mostCurrent._statemanager._getvalue2(processBA,"paircode","");
// The code is sent only if it differs from paircodeSent. _pairdevice stores the code as sent, so a
// reconnect does not send the same code again.
if ((_code).equals("") == false && (_code).equals(mostCurrent._statemanager._getvalue2(processBA,"paircodeSent","")) == false) { 
_pairdevice();};
// When the default external directory holds any file, such as saved trip frames, settings are
// reread so the Wi-Fi-only choice is current, then offlinesyncer is started.
if (mostCurrent._mysubs._listfilesbyextensions(processBA,File.getDirDefaultExternal(),"",Common.False,Common.False).getSize()>0) { 
_readsettings();
Common.StartService(processBA,mostCurrent._offlinesyncer.getObject());
 };
return "";
}
/**
 * A close while _listening is false ends here. Otherwise the failure is flagged and, unless a
 * refused login disabled reconnects, the timer is armed.
 */
public static String  _ws_closed(String _reason) throws Exception{
Common.Log("Connection closed: "+_reason);
_wsready = Common.False;
if (Common.Not(_listening)) { 
return "";};
_connectfailed = Common.True;
if (Common.Not(_reconnectdisabled)) { 
_reconnecttimer.setEnabled(Common.True);};
return "";
}
/**
 * Each frame must be a JSON object with an event key. Text that does not parse is logged and
 * dropped.
 */
public static String  _ws_textmessage(String _message) throws Exception{
Map _m = null;
JSONParser _parser = new JSONParser();
try { _parser.Initialize(_message);
_m = _parser.NextObject();
 } 
       catch (Exception e) {
			processBA.setLastException(e); Common.Log("Invalid message: "+_message);
return "";
};
// switchObjectToInt gives the event's index in the list (authenticate 0, pair 1, webview 2, error
// 3) and -1 for anything else, which falls to the default branch.
switch (BA.switchObjectToInt(_m.Get("event"),"authenticate","pair","webview","error")) {
case 0: {
if ((BA.ObjectToString(_m.Get("status"))).equals("")) { 
_onready();}
else {
// refused credentials: stop retrying until the service restarts
Common.Log("Authentication refused: "+BA.ObjectToString(_m.Get("status")));
_reconnectdisabled = Common.True;
// The close is handled at once. Because _reconnectdisabled is already set, _ws_closed flags the
// failure without arming the timer.
_ws.Close();
_ws_closed("Authentication refused");
 };
 break; }
case 1: {
_pairresponse(_m);
 break; }
case 2: {
// The server reports whether a web view is watching. Location runs for that case even without a
// trip.
_webviewactive = BA.ObjectToBoolean(_m.Get("active"));
_applylocation();
 break; }
case 3: {
Common.Log("Server error: "+BA.ObjectToString(_m.Get("error")));
 break; }
default: {
Common.Log("Unhandled event: "+BA.ObjectToString(_m.Get("event")));
 break; }
}
;
return "";
}
/**
 * Does nothing if no pair code is stored. The code is saved as paircodeSent before the message
 * goes out.
 */
public static String  _pairdevice() throws Exception{
String _code = mostCurrent._statemanager._getvalue2(processBA,"paircode","");
if ((_code).equals("")) { 
return "";};
mostCurrent._statemanager._putvalue2(processBA,"paircodeSent",_code);
mostCurrent._statemanager._save(processBA);
Map _m = _newmessage("device","pair");
_m.Put("code",_code);
_m.Put("id",_deviceid);
_send(_m);
return "";
}
/**
 * An empty status means success: the new id, secret and settings are stored, the name is
 * refreshed, and the device authenticates at once on the open socket. In every case the server's
 * message and optional url are saved for main.
 */
public static String  _pairresponse(Map _m) throws Exception{
if ((BA.ObjectToString(_m.Get("status"))).equals("")) { 
_deviceid = BA.ObjectToString(_m.Get("id"));
_devicesecret = BA.ObjectToString(_m.Get("secret"));
Map _settings = new Map();
// settings arrives as a nested JSON object. Wrapping it in a Map lets the generator turn it back
// into a string for storage.
_settings.setObject((Map.MyMap)(_m.Get("settings")));
JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
_gen.Initialize(_settings);
mostCurrent._statemanager._putvalue2(processBA,"paired",BA.ObjectToString(Common.True));
mostCurrent._statemanager._putvalue2(processBA,"id",_deviceid);
mostCurrent._statemanager._putvalue2(processBA,"secret",_devicesecret);
mostCurrent._statemanager._putvalue2(processBA,"settings",_gen.ToString());
_updatedevicename();
_authenticate();
 };
mostCurrent._statemanager._putvalue2(processBA,"PairResult",BA.ObjectToString(_m.Get("message")));
if (_m.ContainsKey("url")) { 
mostCurrent._statemanager._putvalue2(processBA,"PairResURL",BA.ObjectToString(_m.Get("url")));}
else {
mostCurrent._statemanager._removevalue(processBA,"PairResURL");};
mostCurrent._statemanager._save(processBA);
// While main is paused the result becomes a notification. Otherwise main's PairResult sub is
// called to show it.
if (Common.IsPaused(processBA,mostCurrent._main.getObject())) { 
_notifypairresult();}
else {
Common.CallSubNew(processBA,mostCurrent._main.getObject(),"PairResult");};
return "";
}
/**
 * Tapping the notification opens main with Notification_Tag set to PAIR_RESULT. Notification id 1
 * and request code 1 are reused, so a newer result replaces the old notification and
 * FLAG_UPDATE_CURRENT refreshes the intent's extras.
 */
public static String  _notifypairresult() throws Exception{
android.content.Intent _i = new android.content.Intent(BA.applicationContext,main.class);
_i.putExtra("Notification_Tag","PAIR_RESULT");
_i.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
android.app.Notification.Builder _n = new android.app.Notification.Builder(BA.applicationContext);
_n.setSmallIcon(android.R.drawable.stat_sys_upload_done).setContentTitle("Pairing Result").setAutoCancel(Common.True);
_n.setContentText(mostCurrent._statemanager._getvalue2(processBA,"PairResult",""));
_n.setContentIntent(android.app.PendingIntent.getActivity(BA.applicationContext,1,_i,android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE));
if (Common.Not(BA.ObjectToBoolean(mostCurrent._statemanager._getvalue2(processBA,"muteNotifications",BA.ObjectToString(Common.False))))) { 
_n.setDefaults(android.app.Notification.DEFAULT_SOUND);};
((android.app.NotificationManager) BA.applicationContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).notify(1,_n.build());
return "";
}
/**
 * Keeps the first front and first back camera index, with -1 where none exists. The default is the
 * back camera, else the front one, and a stored selectedCamera overrides it. Example: camera 0
 * back and camera 1 front give back 0, front 1, default 0.
 */
public static String  _findcameras() throws Exception{
_frontcameraid = -1;
_backcameraid = -1;
android.hardware.Camera.CameraInfo _info = new android.hardware.Camera.CameraInfo();
for (int _i = 0;_i < android.hardware.Camera.getNumberOfCameras();_i++) {
android.hardware.Camera.getCameraInfo(_i,_info);
if (_info.facing==android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT && _frontcameraid==-1) { 
_frontcameraid = _i;};
if (_info.facing==android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK && _backcameraid==-1) { 
_backcameraid = _i;};
}
;
int _default = _backcameraid;
if (_default==-1) { 
_default = _frontcameraid;};
_selectedcameraid = (int)(BA.ObjectToNumber(mostCurrent._statemanager._getvalue2(processBA,"selectedCamera",BA.NumberToString(_default))));
return "";
}
/**
 * Both access setters save the choice at once, so service_create restores it on the next start,
 * and then switch the hardware to match.
 */
public static String  _setlocationaccess(boolean _allowed) throws Exception{
_locationallowed = _allowed;
mostCurrent._statemanager._putvalue2(processBA,"locationAllowed",BA.ObjectToString(_allowed));
mostCurrent._statemanager._save(processBA);
_applylocation();
return "";
}
public static String  _setcameraaccess(boolean _allowed) throws Exception{
_cameraallowed = _allowed;
mostCurrent._statemanager._putvalue2(processBA,"cameraAllowed",BA.ObjectToString(_allowed));
mostCurrent._statemanager._save(processBA);
_applycamera();
return "";
}
public static String  _selectcamera(int _id) throws Exception{
_selectedcameraid = _id;
mostCurrent._statemanager._putvalue2(processBA,"selectedCamera",BA.NumberToString(_id));
mostCurrent._statemanager._save(processBA);
// the open camera is released so that the chosen one opens
_releasecamera();
_applycamera();
return "";
}
/**
 * Preview mode alone is enough to run the camera. Frames then go to main, but none are saved
 * unless a trip runs.
 */
public static String  _setcamerapreview(boolean _on) throws Exception{
_previewtomain = _on;
_applycamera();
return "";
}
/**
 * Location updates run while location is allowed and a trip records or the web view is active.
 */
public static String  _applylocation() throws Exception{
// Example: listening and allowed, with no trip but an active web view, gives true. The same case
// with the web view inactive gives false, and both providers stop.
boolean _active = _listening && _locationallowed && (_tripstarttime!=0 || _webviewactive);
_lm.setUseGPS(_active);
_lm.setUseNetwork(_active);
return "";
}
/**
 * The camera runs while it is allowed and main shows its preview or a trip records.
 */
public static String  _applycamera() throws Exception{
// Example: with no trip and no preview the result is false, and any open camera is released.
boolean _active = _listening && _cameraallowed && _selectedcameraid!=-1 && (_previewtomain || _tripstarttime!=0);
if (_active && _camera==null) { 
// A camera opens only when none is open, so repeated calls keep the same one. _selectcamera
// releases it first so that a new index takes effect.
_camera = android.hardware.Camera.open(_selectedcameraid);
// Preview frames need a preview target. An offscreen SurfaceTexture serves as that target, so no
// view is needed.
_camera.setPreviewTexture(new android.graphics.SurfaceTexture(10));
_camera.setPreviewCallback(new android.hardware.Camera.PreviewCallback() {
public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
// Each frame is raised as the camera_preview event with its raw bytes and handled by
// _camera_preview.
processBA.raiseEvent(null,"camera_preview",data);
}});
_camera.startPreview();
 }else if(Common.Not(_active)) { 
_releasecamera();
 };
// Runs only during a trip with the camera active, so preview alone never saves frames.
_frametimer.setEnabled(_active && _tripstarttime!=0);
return "";
}
/**
 * Does nothing when no camera is open. The callback is removed before stopping so that no frame
 * event follows the release.
 */
public static String  _releasecamera() throws Exception{
if (_camera!=null) { 
_camera.setPreviewCallback(null);
_camera.stopPreview();
_camera.release();
_camera = null;
 };
return "";
}
/**
 * Only sets a flag. The next preview frame performs the capture.
 */
public static String  _frametimer_tick() throws Exception{
_capturenext = Common.True;
return "";
}
public static String  _camera_preview(byte[] _data) throws Exception{
// Each frame is converted once, and the same JPEG bytes serve both main's preview and the trip
// capture.
byte[] _jpeg = _tojpeg(_data);
if (_previewtomain) { 
Common.CallSubNew2(processBA,mostCurrent._main.getObject(),"Cam_Preview",_jpeg);};
if (_capturenext && _tripstarttime!=0) { 
_capturenext = Common.False;
// The file is named with the current tick count plus .jpg and written to the default external
// directory.
String _name = BA.NumberToString(DateTime.getNow())+".jpg";
java.nio.file.Files.write(new java.io.File(File.getDirDefaultExternal(),_name).toPath(),_jpeg);
// an image record has no sensor; offlinesyncer uploads the file it names
Map _r = _newrecord("log","");
_r.Put("local",_name);
_addrecord(_r);
 };
return "";
}
/**
 * Encodes an NV21 preview frame as JPEG bytes.
 */
public static byte[]  _tojpeg(byte[] _data) throws Exception{
// The frame size comes from the open camera's preview parameters, so _camera must still be open
// when a frame arrives.
android.hardware.Camera.Size _size = _camera.getParameters().getPreviewSize();
int _w = _size.width;
int _h = _size.height;
int[] _argb = new int[_w*_h];
for (int _j = 0;_j < _h;_j++) {
for (int _i = 0;_i < _w;_i++) {
// NV21 holds w*h luma bytes, followed by one interleaved V,U pair for each 2x2 block. Example:
// with w=4, h=2 and pixel i=3, j=1, uv = 8 + 0*4 + 2 = 10, so V is byte 10 and U is byte 11.
int _uv = _w*_h+(_j/2)*_w+(_i & ~1);
double _y = 1.164*((_data[_j*_w+_i] & 0xff)-16);
int _v = (_data[_uv] & 0xff)-128;
int _u = (_data[_uv+1] & 0xff)-128;
// Each channel is clamped to 0..255 before being packed as opaque ARGB.
int _r = (int) Math.max(0,Math.min(255,_y+1.596*_v));
int _g = (int) Math.max(0,Math.min(255,_y-0.813*_v-0.391*_u));
int _b = (int) Math.max(0,Math.min(255,_y+2.018*_u));
_argb[_j*_w+_i] = 0xff000000 | (_r << 16) | (_g << 8) | _b;
}
}
;
java.io.ByteArrayOutputStream _out = new java.io.ByteArrayOutputStream();
// The bitmap is compressed to JPEG at quality 80.
android.graphics.Bitmap.createBitmap(_argb,_w,_h,android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG,80,_out);
return _out.toByteArray();
}
public static String  _lm_satellites(int _count) throws Exception{
_satellitecount = _count;
return "";
}
/**
 * During a trip each fix becomes a stored gps record. Otherwise it becomes a device/location
 * message that is sent live, and only while a web view is active.
 */
public static String  _lm_locationchanged(LocationWrapper _location) throws Exception{
android.location.Location _l = _location.getObject();
Map _r = null;
if (_tripstarttime!=0) { 
_r = _newrecord("log","gps");
}else {
_r = _newmessage("device","location");
};
_r.Put("lat",_l.getLatitude());
_r.Put("lon",_l.getLongitude());
_r.Put("accuracy",_l.getAccuracy());
_r.Put("speed",_l.getSpeed());
if (_tripstarttime!=0) { 
_addrecord(_r);}
else if(_webviewactive) { 
_send(_r);};
return "";
}
/**
 * Records use the devsync channel and carry the trip start as the trip id, the sensor name and the
 * current time.
 */
public static Map  _newrecord(String _event,String _sensor) throws Exception{
Map _r = _newmessage("devsync",_event);
_r.Put("trip",_tripstarttime);
_r.Put("sensor",_sensor);
_r.Put("time",DateTime.getNow());
return _r;
}
/**
 * Records are kept as JSON strings, not as maps.
 */
public static String  _addrecord(Map _r) throws Exception{
JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
_gen.Initialize(_r);
_triprecords.Add(_gen.ToString());
return "";
}
public static String  _starttrip() throws Exception{
// Ignored while a trip is already running.
if (_tripstarttime!=0) { 
return "";};
_tripstarttime = DateTime.getNow();
// The new trip starts with an empty list. Both sensors are then re-evaluated now that
// _tripstarttime is nonzero.
_triprecords.Initialize();
_applylocation();
_applycamera();
return "";
}
/**
 * Ends the trip and hands its records to offlinesyncer as one batch.
 */
public static String  _endtrip() throws Exception{
if (_tripstarttime==0) { 
return "";};
// The endtrip record is added while _tripstarttime still holds this trip's start, so it carries
// this trip's id.
_addrecord(_newrecord("endtrip",""));
_tripbatches.Add(_triprecords.getObject());
// A fresh List replaces the handed-over one, so later records do not change the batch in
// _tripbatches.
_triprecords = new List();
// The start time is cleared before the apply calls, so they stop location updates, the frame timer
// and, unless preview is on, the camera.
_tripstarttime = 0;
_applylocation();
_applycamera();
_readsettings();
Common.StartService(processBA,mostCurrent._offlinesyncer.getObject());
return "";
}
}
