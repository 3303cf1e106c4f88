/*
 * Keeps the app's key-value state in one static map that is filled lazily from a JSON file in the
 * internal directory and written back only when save is called. Each accessor first calls the
 * loader, which returns at once after the map is initialized, so the file is read only on first
 * use. Puts and removes change memory only, and save writes the whole map over the file.
 */
package com.calsarix.android;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

public class statemanager {
	private static statemanager mostCurrent = new statemanager();
	public Common __c = null;
	public main _main = null;
	public controller _controller = null;
	public offlinesyncer _offlinesyncer = null;
	public instructions _instructions = null;
	public help _help = null;
	public recognitionservice _recognitionservice = null;
	public mysubs _mysubs = null;
public static Map _state = null;
public static String _statefile = "";
    /**
     * This is a static code module with no instance to hand out.
     */
    public static Object getObject() {
		throw new RuntimeException("Code module does not support this method.");
	}
public static String  _process_globals() throws Exception{
// Created uninitialized so that the first accessor call finds it uninitialized and runs the
// loader.
_state = new Map();
_statefile = "state.json";
return "";
}
/**
 * Loads the saved values from DirInternal on first use.
 */
public static String  _loadstate(anywheresoftware.b4a.BA _ba) throws Exception{
if (_state.IsInitialized()) { 
return "";};
// Initialized before the file check so that a missing file still leaves an empty, initialized map
// and later calls skip loading.
_state.Initialize();
if (File.Exists(File.getDirInternal(),_statefile)) { 
JSONParser _parser = new JSONParser();
_parser.Initialize(File.ReadString(File.getDirInternal(),_statefile));
// Replaces the empty map with the parsed one, so the file must hold a JSON object at its top
// level.
_state = _parser.NextObject();
 };
return "";
}
public static String  _getvalue2(anywheresoftware.b4a.BA _ba,String _key,String _defaultvalue) throws Exception{
_loadstate(_ba);
if (_state.ContainsKey(_key)) { 
// Any stored value comes back as text, so a number or boolean parsed from the file is returned as
// its string form.
return BA.ObjectToString(_state.Get(_key));};
return _defaultvalue;
}
public static String  _putvalue2(anywheresoftware.b4a.BA _ba,String _key,String _value) throws Exception{
_loadstate(_ba);
_state.Put(_key,_value);
return "";
}
public static String  _removevalue(anywheresoftware.b4a.BA _ba,String _key) throws Exception{
_loadstate(_ba);
_state.Remove(_key);
return "";
}
public static String  _save(anywheresoftware.b4a.BA _ba) throws Exception{
_loadstate(_ba);
JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
_gen.Initialize(_state);
// Writes the whole map each time, so anything put after this call is lost unless save runs again.
File.WriteString(File.getDirInternal(),_statefile,_gen.ToString());
return "";
}
}
