/*
 * Runs as a background Android service that uploads locally stored trip records to a server over a
 * websocket. On start it writes the controller's trip batches to files in the default external
 * directory, each named by its creation time. runsync then loads one file's lines into
 * pendingrecords, connects and authenticates if needed, and sends records in batches; server
 * replies in ws_textmessage call runsync again to continue. Records that carry a local image are
 * uploaded by HTTP PUT to a URL from a server "slots" message, and fileuploaded_response resumes
 * after the upload. The static fields hold the sync state that these event handlers share: current
 * file, pending records, announced trip, sync mode and the in-progress flag.
 */
package com.calsarix.android;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

import com.zalrevan.b4a.AsyncHttp;
import com.zalrevan.b4a.AsyncWebSocket;

public class offlinesyncer extends android.app.Service {
	/**
	 * Starts the service for any broadcast it receives. The received intent is passed along as an
	 * extra so that handleStart can recover it.
	 */
	public static class offlinesyncer_BR extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            android.content.Intent in = new android.content.Intent(context, offlinesyncer.class);
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);
            context.startService(in);
        }

    }
    /**
     * Set in onCreate and cleared in onDestroy. The static handlers reach the controller and
     * helper modules through it, so they need a live service instance.
     */
    static offlinesyncer mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;
    public Common __c = null;
public main _main = null;
public controller _controller = null;
public instructions _instructions = null;
public help _help = null;
public statemanager _statemanager = null;
public recognitionservice _recognitionservice = null;
public mysubs _mysubs = null;
public static String _currentfilename = "";
/**
 * Lines of the file being synced. Index 0 is the record in flight, and it is removed only once it
 * has been sent, set aside or skipped.
 */
public static List _pendingrecords = null;
public static AsyncWebSocket _websocket = null;
public static boolean _haspendingsync = false;
public static boolean _syncinprogress = false;
/**
 * Trip id last announced to the server. 0 means none has been announced, so the next record
 * announces its trip again.
 */
public static long _currenttrip = 0L;
/**
 * Chosen in runsync: 1 for the first file scan, 2 for the network-dependent scan, 9 for discarding
 * files that are too old.
 */
public static int _syncmode = 0;
public static String _batchackmessage = "";
public static String _uploadackmessage = "";
public static String _currentrecord = "";
/**
 * Parsed form of the record at index 0. runsync fills in "file" from a slot, and
 * fileuploaded_response sends it. ws_connected also reuses this field for the authenticate
 * message.
 */
public static Map _currentrecordmap = null;
/**
 * Slot messages from the server that arrive before any record needs them. runsync consumes them in
 * arrival order.
 */
public static List _pendingmessages = null;
/**
 * True while a record waits on its HTTP upload. It stops the batch loop with that record still at
 * the head of the list.
 */
public static boolean _uploadstarted = false;
public static AsyncHttp _http = null;
 
public static Class<?> getObject() {
		return offlinesyncer.class;
	}
	@Override
	public void onCreate() {
        mostCurrent = this;
		// Only the first creation in a process builds the BA and runs main's
		// initializeProcessGlobals by reflection. Later creations reuse both.
		if (processBA == null) {
			processBA = new BA(this, null, null, "com.calsarix.android", "com.calsarix.android.offlinesyncer");
            try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                // A reflection failure is rethrown unchecked, so creating the service fails.
                throw new RuntimeException(e);
            }
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
		}
        _service = new ServiceHelper(this);
        processBA.service = this;
        processBA.setActivityPaused(false);
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "com.calsarix.android.offlinesyncer", processBA, _service);
        }
		BA.LogInfo("** Service (offlinesyncer) Create **");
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
		// If the system kills the process, the service is not restarted until another start
		// request arrives.
		return android.app.Service.START_NOT_STICKY;
    }
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (offlinesyncer) Start **");
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		// When the intent is null, the wrapper is passed to service_start without an intent
    		// set.
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = new anywheresoftware.b4a.objects.IntentWrapper();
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
        BA.LogInfo("** Service (offlinesyncer) Destroy **");
		processBA.raiseEvent(null, "service_destroy");
        // The destroy event is raised before these are cleared, so service_destroy can still use
        // mostCurrent.
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}

/**
 * Callback for the "FileUploaded" PUT. On 200 it deletes the local image, drops "local" from the
 * record, sends the record (now holding the slot's "file") and removes it from the head of
 * pendingrecords. On other statuses it logs and keeps the record at the head. Both branches then
 * send the batch acknowledgement message.
 */
public static String  _fileuploaded_response(int _status,String _statustext,String _body) throws Exception{
String _newrecord = "";
 if (_status==200) { 
File.Delete(File.getDirDefaultExternal(),BA.ObjectToString(_currentrecordmap.Get("local")));
 _currentrecordmap.Remove("local");
 JSONParser.JSONGenerator _newrecord_json = new JSONParser.JSONGenerator();
_newrecord_json.Initialize(_currentrecordmap);
 _newrecord = _newrecord_json.ToString();
 _websocket.SendText(_newrecord);
 _pendingrecords.RemoveAt(0);
 }
else {
Common.Log("HTTP "+BA.NumberToString(_status)+": "+_statustext);
 };
 _websocket.SendText(_batchackmessage);
return "";
}
public static String  _process_globals() throws Exception{
_currentfilename = "";
_pendingrecords = new List();
_websocket = new AsyncWebSocket();
_haspendingsync = anywheresoftware.b4a.keywords.Common.False;
_syncinprogress = anywheresoftware.b4a.keywords.Common.False;
_currenttrip = 0L;
_syncmode = 1;
// Assembled from fixed text pieces with a double quote (Chr(34)) between each pair.
_batchackmessage = BA.__b(new byte[]{}, 641602) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 588172) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 826301) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 747573) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 555767) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 681074) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 326974) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 881061) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 699112) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 755828) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 801026) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 293000) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 249718);
_uploadackmessage = BA.__b(new byte[]{}, 937873) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 732423) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 73281) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 97192) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 407378) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 314775) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 856841) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 619898) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 73566) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 184360) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 939173) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 331251) + BA.ObjectToString(Common.Chr(34))
        + BA.__b(new byte[]{}, 802877) + BA.ObjectToString(Common.Chr(34)) + BA.__b(new byte[]{}, 500263)
        + BA.ObjectToString(Common.Chr(34)) + BA.__b(new byte[]{}, 782465)
        + BA.ObjectToString(Common.Chr(34)) + BA.__b(new byte[]{}, 883381)
        + BA.ObjectToString(Common.Chr(34)) + BA.__b(new byte[]{}, 12711);
_currentrecord = "";
_currentrecordmap = new Map();
_pendingmessages = new List();
_uploadstarted = anywheresoftware.b4a.keywords.Common.False;
_http = new AsyncHttp();
return "";
}
/**
 * The "ws" prefix routes the socket's events to ws_connected, ws_textmessage and ws_closed.
 */
public static String  _service_create() throws Exception{
_pendingrecords.Initialize();
_websocket.Initialize(processBA,"ws");
return "";
}
public static String  _service_destroy() throws Exception{
if (_websocket.getConnected()) { 
_websocket.Close();
// Called directly to reset the sync flags, because the service is going away.
_ws_closed("Service Stopping");
 };
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
// If the controller is paused, the sync state is reset and the socket is torn down instead of
// syncing.
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,mostCurrent._controller.getObject())) { 
_syncinprogress = anywheresoftware.b4a.keywords.Common.False;
_currenttrip = 0;
_service_destroy();
 }else {
 // move the controller's trip batches into files
while (mostCurrent._controller._tripbatches.getSize()>0) {
// Each batch becomes its own file. The removal comes after the write, so a failed write leaves the
// batch in the controller.
File.WriteList(File.getDirDefaultExternal(),_newfilename(),AbsObjectWrapper.ConvertToWrapper(new List(),mostCurrent._controller._tripbatches.Get(0)));
mostCurrent._controller._tripbatches.RemoveAt(0);
 }
;
_setsyncpending();
// A second start during a sync only adds files. The running sync picks them up when it next scans
// the directory.
if (_syncinprogress) { 
anywheresoftware.b4a.keywords.Common.Log("Sync already in progress...");
return "";
 };
_currenttrip = 0;
_pendingmessages.Initialize();
_runsync();
 };
return "";
}
/**
 * Sets haspendingsync when the directory listing returns at least one file, and clears it
 * otherwise.
 */
public static String  _setsyncpending() throws Exception{
if (mostCurrent._mysubs._listfilesbyextensions(processBA,File.getDirDefaultExternal(),"",anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.False).getSize()>0) { 
_haspendingsync = anywheresoftware.b4a.keywords.Common.True;
 }else 
{ if (mostCurrent._mysubs._listfilesbyextensions(processBA,File.getDirDefaultExternal(),"",anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.False).getSize()>0) { 
_haspendingsync = anywheresoftware.b4a.keywords.Common.True;
 }else {
_haspendingsync = anywheresoftware.b4a.keywords.Common.False;
 }}
;
return "";
}
/**
 * A new file's name is its creation time, moved on past names already taken, so that files written
 * in the same millisecond do not overwrite each other.
 */
public static String  _newfilename() throws Exception{
// For example, if now is 1000 and files "1000" and "1001" exist, the name returned is "1002".
long _name = DateTime.getNow();
while (File.Exists(File.getDirDefaultExternal(),BA.NumberToString(_name)+"")) _name++;
return BA.NumberToString(_name)+"";
}
/**
 * One sync step. It checks the controller's state, chooses a file when no records are loaded,
 * connects if the socket is down, and otherwise sends one batch.
 */
public static String  _runsync() throws Exception{
List _files = null;
_syncinprogress = anywheresoftware.b4a.keywords.Common.True;
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,mostCurrent._controller.getObject())) { 
_syncinprogress = anywheresoftware.b4a.keywords.Common.False;
_currenttrip = 0;
_service_destroy();
return "";
 }else 
{ if (mostCurrent._controller._wsready==anywheresoftware.b4a.keywords.Common.False) { 
if (_websocket.getConnected()) { 
_websocket.Close();
 };
_syncinprogress = anywheresoftware.b4a.keywords.Common.False;
_currenttrip = 0;
return "";
 }}
;
// Repeats until records are loaded or nothing is left to sync. A finished file is deleted first,
// and a file that reads as empty is deleted on the next pass.
while (_pendingrecords.getSize()==0) {
if ((_currentfilename).equals("") == false) { 
anywheresoftware.b4a.keywords.Common.Log("Done with "+_currentfilename);
File.Delete(File.getDirDefaultExternal(),_currentfilename);
_currentfilename = "";
 };
_files = mostCurrent._mysubs._listfilesbyextensions(processBA,File.getDirDefaultExternal(),"",anywheresoftware.b4a.keywords.Common.True,anywheresoftware.b4a.keywords.Common.True);
if (_files.getSize()>0) { 
_syncmode = 1;
_currentfilename = BA.ObjectToString(_files.Get(0));
anywheresoftware.b4a.keywords.Common.Log("Syncing "+_currentfilename);
_pendingrecords = File.ReadList(File.getDirDefaultExternal(),_currentfilename);
continue;
 };
// The second scan runs only when mobile sync is allowed or the network is WIFI. Otherwise files
// still holds the empty first listing, so the check below fails.
if (mostCurrent._controller._synccamovermobile || mostCurrent._controller._networktype.equals("WIFI")) { 
_files = mostCurrent._mysubs._listfilesbyextensions(processBA,File.getDirDefaultExternal(),"",anywheresoftware.b4a.keywords.Common.True,anywheresoftware.b4a.keywords.Common.True);
 };
if (_files.getSize()>0) { 
_syncmode = 2;
_currentfilename = BA.ObjectToString(_files.Get(0));
anywheresoftware.b4a.keywords.Common.Log("Syncing "+_currentfilename);
_pendingrecords = File.ReadList(File.getDirDefaultExternal(),_currentfilename);
continue;
 };
_currentfilename = "";
_files = mostCurrent._mysubs._listfilesbyextensions(processBA,File.getDirDefaultExternal(),"",anywheresoftware.b4a.keywords.Common.True,anywheresoftware.b4a.keywords.Common.True);
if (_files.getSize()>0) { 
_currentfilename = BA.ObjectToString(_files.Get(0));
 // the file name is its creation time; files older than the storage age are discarded
if ((long) (DateTime.getNow()-Double.parseDouble(_currentfilename.replace("","")))>mostCurrent._controller._maxstorageage) { 
_syncmode = 9;
anywheresoftware.b4a.keywords.Common.Log("Discarding "+_currentfilename);
_pendingrecords = File.ReadList(File.getDirDefaultExternal(),_currentfilename);
 }else {
_currentfilename = "";
 };
 };
// When nothing is found, the flag is recomputed, the socket is closed and the sync is marked
// finished.
if ((_currentfilename).equals("")) { 
_setsyncpending();
anywheresoftware.b4a.keywords.Common.Log("... nothing to sync!");
if (_websocket.getConnected()) { 
_websocket.Close();
 };
_syncinprogress = anywheresoftware.b4a.keywords.Common.False;
_currenttrip = 0;
return "";
 };
 }
;
anywheresoftware.b4a.keywords.Common.Log(BA.NumberToString(_pendingrecords.getSize())+" records to sync");
// When the socket is down, this call only connects. ws_connected then authenticates, and a
// successful authenticate reply calls runsync again, which reaches the batch loop.
if (_websocket.getConnected()==anywheresoftware.b4a.keywords.Common.False) { 
_websocket.Initialize(processBA,"ws");
_websocket.Connect(mostCurrent._controller._serverurl);
return "";
 };
JSONParser _parser = new JSONParser();
List _pendingbatch = new List();
_pendingbatch.Initialize();
int _count = 0;
int _totalchars = 0;
while (_pendingrecords.getSize()>0) {
_currentrecord = BA.ObjectToString(_pendingrecords.Get(0));
// A record that does not parse is logged and dropped.
try { _parser.Initialize(_currentrecord);
_currentrecordmap = _parser.NextObject();
 } 
       catch (Exception e) {
			processBA.setLastException(e); anywheresoftware.b4a.keywords.Common.Log("record: "+_currentrecord);
anywheresoftware.b4a.keywords.Common.Log("^ Invalid record format");
_pendingrecords.RemoveAt(0);
continue;
}
;
// A change of trip is announced before the record itself. Resetting currenttrip to 0 forces this
// announcement again.
if (_currenttrip!=BA.ObjectToNumber(_currentrecordmap.Get("trip"))) { 
_currenttrip = BA.ObjectToLongNumber(_currentrecordmap.Get("trip"));
Map _tripmsg = new Map();
_tripmsg.Initialize();
_tripmsg.Put("channel","devsync");
_tripmsg.Put("event","trip");
_tripmsg.Put("",_currenttrip);
JSONParser.JSONGenerator _tripgen = new JSONParser.JSONGenerator();
_tripgen.Initialize(_tripmsg);
_websocket.SendText(_tripgen.ToString());
 };
_uploadstarted = anywheresoftware.b4a.keywords.Common.False;
// Case 0 handles "log" records and case 1 handles "endtrip" records.
switch (BA.switchObjectToInt(_currentrecordmap.Get("event"),"log","endtrip")) {
case 0: {
// In mode 1, log records that pass the sensor check are set aside in pendingbatch instead of being
// sent. They are written to a new file after the loop, and a later scan syncs them.
if (_syncmode==1 && (_currentrecordmap.Get("sensor")).equals("")) { 
_pendingbatch.Add(_currentrecord);
_pendingrecords.RemoveAt(0);
continue;
 }else 
{ if (_syncmode==9 && (_currentrecordmap.Get("sensor")).equals("")) { 
// In mode 9, the image that the record refers to is deleted along with the record.
File.Delete(File.getDirDefaultExternal(),BA.ObjectToString(_currentrecordmap.Get("local")));
_pendingrecords.RemoveAt(0);
continue;
 }else {
if ((_currentrecordmap.Get("sensor")).equals("") == false) { 
_websocket.SendText(_currentrecord);
 }else {
// A record whose local image no longer exists is dropped.
if (File.Exists(File.getDirDefaultExternal(),BA.ObjectToString(_currentrecordmap.Get("local")))==anywheresoftware.b4a.keywords.Common.False) { 
_pendingrecords.RemoveAt(0);
continue;
 };
// A queued slot supplies the file name and PUT URL. Without one, the upload acknowledgement is
// sent and a later "slots" message starts the PUT from ws_textmessage.
if (_pendingmessages.getSize()>0) { 
Map _slot = new Map();
 _slot.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_pendingmessages.Get(0)));
_pendingmessages.RemoveAt(0);
_currentrecordmap.Put("file",_slot.Get("file"));
_http.PUTfile(processBA,BA.ObjectToString(_slot.Get("url")),File.getDirDefaultExternal()+"/"+BA.ObjectToString(_currentrecordmap.Get("local")),"image/jpeg","FileUploaded","");
 }else {
_websocket.SendText(_uploadackmessage);
 };
_uploadstarted = anywheresoftware.b4a.keywords.Common.True;
 }
}}
;
 break; }
case 1: {
// In mode 1, endtrip records are set aside like log records. Otherwise the record is sent and
// currenttrip is cleared, so the next record announces its trip.
if (_syncmode==1) { 
_pendingbatch.Add(_currentrecord);
_pendingrecords.RemoveAt(0);
continue;
 }else {
_currenttrip = 0;
_websocket.SendText(_currentrecord);
 };
 break; }
default: {
anywheresoftware.b4a.keywords.Common.Log("Unknown event: "+BA.ObjectToString(_currentrecordmap.Get("event")));
 break; }
}
;
 // wait for the upload before going on
if (_uploadstarted) { 
break;
 };
_pendingrecords.RemoveAt(0);
_totalchars = (int) (_totalchars+_currentrecord.length());
_count = (int) (_count+1);
 // a batch holds at most 512 KB of text or 50 records
if (_totalchars<512*1024 && _count<50) { 
 }else {
break;
 };
 }
;
if (_pendingbatch.getSize()>0) { 
File.WriteList(File.getDirDefaultExternal(),_newfilename(),_pendingbatch);
 };
// When an upload is pending, fileuploaded_response sends this message instead.
if (_uploadstarted==anywheresoftware.b4a.keywords.Common.False) { 
_websocket.SendText(_batchackmessage);
 };
return "";
}
/**
 * Clears the sync state. A later service start begins a new sync.
 */
public static String  _ws_closed(String _reason) throws Exception{
_syncinprogress = anywheresoftware.b4a.keywords.Common.False;
_currenttrip = 0;
return "";
}
/**
 * Sends the controller's device id and secret as an authenticate message. This replaces whatever
 * record map was held before.
 */
public static String  _ws_connected() throws Exception{
_currentrecordmap = new Map();
_currentrecordmap.Initialize();
_currentrecordmap.Put("channel","devsync");
_currentrecordmap.Put("event","authenticate");
_currentrecordmap.Put("",mostCurrent._controller._deviceid);
_currentrecordmap.Put("secret",mostCurrent._controller._devicesecret);
JSONParser.JSONGenerator _authgen = new JSONParser.JSONGenerator();
_authgen.Initialize(_currentrecordmap);
_websocket.SendText(_authgen.ToString());
return "";
}
public static String  _ws_textmessage(String _message) throws Exception{
Map _datamap = null;
String _event = "";
JSONParser _parser = new JSONParser();
try { _parser.Initialize(_message);
_datamap = _parser.NextObject();
_event = BA.ObjectToString(_datamap.Get("event"));
 } 
       catch (Exception e) {
			processBA.setLastException(e); anywheresoftware.b4a.keywords.Common.Log("^ Invalid format");
// An unparsable message is saved to a timestamped error file and shown as a toast.
File.WriteString(File.getDirDefaultExternal(),"error-"+BA.NumberToString(DateTime.getNow())+".txt",_message);
anywheresoftware.b4a.keywords.Common.ToastMessageShow("Invalid format",anywheresoftware.b4a.keywords.Common.True);
return "";
}
;
switch (BA.switchObjectToInt(_event,"authenticate","echo","slots","error")) {
case 0: {
// The status field decides the outcome: the expected value continues the sync, and any other value
// stops it.
if ((BA.ObjectToString(_datamap.Get("status"))).equals("")) { 
_runsync();
 }else {
_syncinprogress = anywheresoftware.b4a.keywords.Common.False;
_currenttrip = 0;
 };
 break; }
case 1: {
String _token = BA.ObjectToString(_datamap.Get("token"));
switch (BA.switchObjectToInt(_token,"success")) {
case 0: {
// The unsent rest of the records is written back over the current file before the next batch, so a
// new sync reads only those records.
File.WriteList(File.getDirDefaultExternal(),_currentfilename,_pendingrecords);
_runsync();
 break; }
default: {
anywheresoftware.b4a.keywords.Common.Log("Unknown token: "+_token);
 break; }
}
;
 break; }
case 2: {
// Depending on this numeric field, the image of the current record is uploaded now, or the slot is
// queued for a later record.
if ((int) (BA.ObjectToNumber(_datamap.Get("")))<=0) { 
_currentrecordmap.Put("file",_datamap.Get("file"));
_http.PUTfile(processBA,BA.ObjectToString(_datamap.Get("url")),File.getDirDefaultExternal()+"/"+BA.ObjectToString(_currentrecordmap.Get("local")),"image/jpeg","FileUploaded","");
 }else {
_pendingmessages.Add(_datamap.getObject());
 };
 break; }
case 3: {
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToString(_datamap.Get("error")),anywheresoftware.b4a.keywords.Common.True);
 break; }
default: {
anywheresoftware.b4a.keywords.Common.Log("Unhandled event: "+_event);
 break; }
}
;
return "";
}
}
