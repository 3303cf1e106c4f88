package com.calsarix.android;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;

public class mysubs {
	private static mysubs mostCurrent = new mysubs();
	public Common __c = null;
	public main _main = null;
	public controller _controller = null;
	public offlinesyncer _offlinesyncer = null;
	public instructions _instructions = null;
	public help _help = null;
	public statemanager _statemanager = null;
	public recognitionservice _recognitionservice = null;
    /**
     * This is a static code module with no instance to hand out.
     */
    public static Object getObject() {
		throw new RuntimeException("Code module does not support this method.");
	}
	public static String  _process_globals() throws Exception{
		return "";
	}
/**
 * Renames with java.io.File.renameTo and returns its result. Nothing is checked first, so a
 * missing source, an existing target or a move across file systems all just come back as false.
 */
public static boolean  _renamefile(anywheresoftware.b4a.BA _ba,String _oldpath,String _newpath) throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
Object _newfile = null;
 //BA.debugLine="Public Sub RenameFile(oldPath As String, newPath A";
 //BA.debugLine="Dim r As Reflector";
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
 //BA.debugLine="Dim newFile As Object";
 //BA.debugLine="newFile = r.CreateObject2(\"java.io.File\", Array A";
_newfile = _r.CreateObject2("java.io.File",new Object[]{_newpath},new String[]{"java.lang.String"});
 //BA.debugLine="r.Target = r.CreateObject2(\"java.io.File\", Array";
_r.Target = _r.CreateObject2("java.io.File",new Object[]{_oldpath},new String[]{"java.lang.String"});
 //BA.debugLine="Return r.RunMethod4(\"renameTo\", Array As Object(";
return BA.ObjectToBoolean(_r.RunMethod4("renameTo",new Object[]{_newfile},new String[]{"java.io.File"}));
}
/**
 * Returns true only when the rename itself succeeds. It returns false when any argument is null,
 * the source is missing, the destination already exists, or both resolve to the same path.
 */
public static boolean  _movefile(anywheresoftware.b4a.BA _ba,String _srcpath,String _srcfilename,String _destpath,String _destfilename) throws Exception{
boolean _success = false;
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
Object _destfile = null;
String _destpathfile = "";
String _srcpathfile = "";
 //BA.debugLine="Public Sub MoveFile(SrcPath As String, SrcFileName";
 //BA.debugLine="Dim success As Boolean";
_success = false;
 //BA.debugLine="Dim r As Reflector";
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
 //BA.debugLine="Dim destfile As Object";
 // all four arguments are required
if (_srcfilename == null || _destfilename == null || _srcpath == null || _destpath == null) { 
 //BA.debugLine="Return False";
return false;
 };
 //BA.debugLine="If File.Exists(SrcPath,SrcFileName) And File.Exist";
if (Common.File.Exists(_srcpath,_srcfilename) && Common.Not(Common.File.Exists(_destpath,_destfilename))) { 
 //BA.debugLine="Dim DestPathFile As String, SrcPathFile As String";
_destpathfile = Common.File.Combine(_destpath,_destfilename);
// The paths are compared as plain strings, so two spellings of the same file are not caught here.
// The rename then decides.
_srcpathfile = Common.File.Combine(_srcpath,_srcfilename);
 // skip when source and destination are the same path
if (Common.Not(_destpathfile.equals(_srcpathfile))) { 
 //BA.debugLine="destfile = r.CreateObject2(\"java.io.File\", Array";
_destfile = _r.CreateObject2("java.io.File",new Object[]{_destpathfile},new String[]{"java.lang.String"});
 //BA.debugLine="r.Target = r.CreateObject2(\"java.io.File\", Array";
_r.Target = _r.CreateObject2("java.io.File",new Object[]{_srcpathfile},new String[]{"java.lang.String"});
 //BA.debugLine="success = r.RunMethod4(\"renameTo\", Array As Obj";
_success = BA.ObjectToBoolean(_r.RunMethod4("renameTo",new Object[]{_destfile},new String[]{"java.io.File"}));
 };
 };
 //BA.debugLine="Return success";
return _success;
}
public static String  _getapplabel(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.phone.PackageManagerWrapper _pm = null;
 //BA.debugLine="Sub GetAppLabel As String";
 //BA.debugLine="Dim pm As PackageManager";
_pm = new anywheresoftware.b4a.phone.PackageManagerWrapper();
 //BA.debugLine="Return pm.GetApplicationLabel(GetPackageName)";
return _pm.GetApplicationLabel(_getpackagename(_ba));
}
/**
 * Prefers the hardware serial (Build.SERIAL needs API 9). Otherwise it falls back to a random id
 * kept in DirInternal/__id, so later calls return the same value until app data is cleared.
 */
public static String  _getdeviceid(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
String _id = "";
 //BA.debugLine="Sub GetDeviceId As String";
 //BA.debugLine="Dim r As Reflector";
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
 //BA.debugLine="Dim id As String = \"\"";
_id = "";
 //BA.debugLine="If r.GetStaticField(\"android.os.Build$VERSION\", \"S";
if ((int)(BA.ObjectToNumber(_r.GetStaticField("android.os.Build$VERSION","SDK_INT")))>=android.os.Build.VERSION_CODES.GINGERBREAD) { 
 //BA.debugLine="id = r.GetStaticField(\"android.os.Build\", \"SERIA";
_id = BA.ObjectToString(_r.GetStaticField("android.os.Build","SERIAL"));
 };
 //BA.debugLine="If id = \"0123456789ABCDEF\" Or id = \"unknown\" Then id = \"\"";
if ((_id).equals("0123456789ABCDEF") || (_id).equals("unknown")) { 
// This fixed serial, and the placeholder that recent Android versions report, count as no serial at all.
_id = "";};
 //BA.debugLine="If id = \"\" Then";
if ((_id).equals("")) { 
 //BA.debugLine="If File.Exists(File.DirInternal, \"__id\") Then id";
if (Common.File.Exists(Common.File.getDirInternal(),"__id")) { 
// A stored id is returned as read, even if the file holds an empty string.
_id = Common.File.ReadString(Common.File.getDirInternal(),"__id");
 }else {
 //BA.debugLine="id = Bit.ToHexString(Rnd(0x10000000, 0x7FFFFFFF";
_id = Common.Bit.ToHexString(Common.Rnd(0x10000000,0x7fffffff));
 //BA.debugLine="File.WriteString(File.DirInternal, \"__id\", id)";
Common.File.WriteString(Common.File.getDirInternal(),"__id",_id);
 };
 };
 //BA.debugLine="Return id";
return _id;
}
public static String  _getpackagename(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
 //BA.debugLine="Public Sub GetPackageName As String";
 //BA.debugLine="Dim r As Reflector";
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
 //BA.debugLine="Return r.GetStaticField(\"anywheresoftware.b4a.BA\"";
return BA.ObjectToString(_r.GetStaticField("anywheresoftware.b4a.BA","packageName"));
}
/**
 * Returns an initialized list, which is empty when the device has no com.google accounts.
 */
public static anywheresoftware.b4a.objects.collections.List  _getgoogleaccountnames(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _ref = null;
Object[] _accs = null;
anywheresoftware.b4a.objects.collections.List _result = null;
int _i = 0;
 //BA.debugLine="Public Sub GetGoogleAccountNames As List";
 //BA.debugLine="Dim ref As Reflector";
_ref = new anywheresoftware.b4a.agraham.reflection.Reflection();
 //BA.debugLine="Dim accs As Object()";
 //BA.debugLine="Dim result As List";
_result = new anywheresoftware.b4a.objects.collections.List();
 //BA.debugLine="result.Initialize";
_result.Initialize();
 //BA.debugLine="ref.Target = ref.RunStaticMethod( _    \"android.";
_ref.Target = _ref.RunStaticMethod("android.accounts.AccountManager","get",new Object[]{_ref.GetContext(_ba.processBA != null?_ba.processBA:_ba)},new String[]{"android.content.Context"});
 //BA.debugLine="accs = ref.RunMethod2(\"getAccountsByType\", _    \"";
_accs = (Object[])(_ref.RunMethod2("getAccountsByType","com.google","java.lang.String"));
 //BA.debugLine="For Each f As Object In accs";
{
// With no accounts the limit is -1 and the loop body is skipped.
final int limitAccs = (int) (_accs.length-1);
_i = 0 ;
for (;_i <= limitAccs ;_i = _i + 1 ) {
 //BA.debugLine="ref.Target = f";
_ref.Target = _accs[_i];
 //BA.debugLine="result.Add(ref.GetField(\"name\"))";
_result.Add(_ref.GetField("name"));
 }
};
 //BA.debugLine="Return result";
return _result;
}
public static String  _getversioncode(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.phone.PackageManagerWrapper _pm = null;
 //BA.debugLine="Sub GetVersionCode As String";
 //BA.debugLine="Dim pm As PackageManager";
_pm = new anywheresoftware.b4a.phone.PackageManagerWrapper();
 //BA.debugLine="Return pm.GetVersionCode(GetPackageName)";
return BA.NumberToString(_pm.GetVersionCode(_getpackagename(_ba)));
}
public static String  _getversionname(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.phone.PackageManagerWrapper _pm = null;
 //BA.debugLine="Sub GetVersionName As String";
 //BA.debugLine="Dim pm As PackageManager";
_pm = new anywheresoftware.b4a.phone.PackageManagerWrapper();
 //BA.debugLine="Return pm.GetVersionName(GetPackageName)";
return _pm.GetVersionName(_getpackagename(_ba));
}
/**
 * DirPath must be a full path, because IsDirectory is called with an empty base dir. Extensions is
 * comma-separated and each entry is trimmed, for example ".jpg, .png".
 */
public static List  _listfilesbyextensions(anywheresoftware.b4a.BA _ba,String _dirpath,String _extensions,boolean _sort,boolean _casesensitive) throws Exception{
List _files = null;
String[] _extarray = null;
List _filter = null;
int _i = 0;
int _j = 0;
 //BA.debugLine="Public Sub ListFilesByExtensions(DirPath As String";
 //BA.debugLine="If File.IsDirectory(\"\", DirPath) = True Then";
if (Common.File.IsDirectory("",_dirpath)==Common.True) { 
 //BA.debugLine="Dim Files As List";
 //BA.debugLine="Files = File.ListFiles(DirPath)";
_files = Common.File.ListFiles(_dirpath);
 //BA.debugLine="extArray = Regex.Split(\",\", Extensions)";
_extarray = Common.Regex.Split(",",_extensions);
 //BA.debugLine="Dim filter As List";
_filter = new List();
 //BA.debugLine="filter.Initialize";
_filter.Initialize();
 //BA.debugLine="For i = 0 To Files.Size-1";
{
final int stepFiles = 1;
final int limitFiles = (int) (_files.getSize()-1);
_i = 0 ;
for (;_i <= limitFiles ;_i = _i + stepFiles ) {
 //BA.debugLine="For j = 0 To extArray.Length-1";
{
final int stepExts = 1;
final int limitExts = (int) (_extarray.length-1);
_j = 0 ;
// The suffix match is always case-sensitive. A name matching two entries is added twice, and an
// entry that trims to "" matches every file.
for (;_j <= limitExts ;_j = _j + stepExts ) {
 //BA.debugLine="If Files.Get(i).EndsWith(extArray(j).Trim) = Tru";
if (BA.ObjectToString(_files.Get(_i)).endsWith(_extarray[_j].trim())==Common.True) { 
 //BA.debugLine="filter.Add(Files.Get(i).Trim)";
_filter.Add(BA.ObjectToString(_files.Get(_i)).trim());
 };
 }
};
 }
};
 //BA.debugLine="If Sort = True Then";
if (_sort==Common.True) { 
 //BA.debugLine="If CaseSensitive Then filter.Sort(True) Else filter.SortCaseInsensitive(True)";
if (_casesensitive) { 
_filter.Sort(Common.True);
 }else {
_filter.SortCaseInsensitive(Common.True);
 };
 };
 //BA.debugLine="Return filter";
return _filter;
 };
// Callers must handle the null returned for a missing or non-directory path.
Common.Log("You must pass a valid Directory.");
return null;
}
/**
 * Looks up both animations by resource name in the app's own R.anim class. An unknown name fails
 * in GetStaticField. Android applies overridePendingTransition only right after startActivity or
 * finish.
 */
public static String  _overrideactivitytransition(anywheresoftware.b4a.BA _ba,String _enteranimation,String _exitanimation) throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _rf = null;
String _pk = "";
int _flip_in = 0;
int _flip_out = 0;
 //BA.debugLine="Public Sub OverrideActivityTransition(enterAnimati";
 //BA.debugLine="Dim rf As Reflector , pk As String, flip_in As In";
_rf = new anywheresoftware.b4a.agraham.reflection.Reflection();
_pk = "";
_flip_in = 0;
_flip_out = 0;
 //BA.debugLine="pk = rf.GetStaticField(\"anywheresoftware.b4a.BA\",";
_pk = BA.ObjectToString(_rf.GetStaticField("anywheresoftware.b4a.BA","packageName"));
 //BA.debugLine="flip_in = rf.GetStaticField(pk & \".R$anim\", enterAnimation)";
_flip_in = (int)(BA.ObjectToNumber(_rf.GetStaticField(_pk+".R$anim",_enteranimation)));
 //BA.debugLine="flip_out = rf.GetStaticField(pk & \".R$anim\", exitAnimation)";
_flip_out = (int)(BA.ObjectToNumber(_rf.GetStaticField(_pk+".R$anim",_exitanimation)));
 //BA.debugLine="rf.Target = rf.GetActivity(ba.processBA)";
_rf.Target = _rf.GetActivity(_ba.processBA != null?_ba.processBA:_ba);
 //BA.debugLine="rf.RunMethod4(\"overridePendingTransition\", Array A";
_rf.RunMethod4("overridePendingTransition",new Object[]{_flip_in,_flip_out},new String[]{"java.lang.int","java.lang.int"});
return "";
}
/**
 * Replaces both the background layer and the progress layer. This works only if the bar's progress
 * drawable is a layered drawable with those ids. Both objects must be Drawables.
 */
public static String  _setprogressanddrawable(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.ProgressBarWrapper _drawable,Object _bmap,Object _bmapbackground) throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
Object _cd = null;
 //BA.debugLine="Public Sub setProgressAndDrawable(drawable As Progr";
 //BA.debugLine="Dim r As Reflector";
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
 //BA.debugLine="Dim cd As Object";
 //BA.debugLine="cd = r.CreateObject2(\"android.graphics.drawable.C";
_cd = _r.CreateObject2("android.graphics.drawable.ClipDrawable",new Object[]{_bmap,Common.Gravity.LEFT,android.graphics.drawable.ClipDrawable.HORIZONTAL},new String[]{"android.graphics.drawable.Drawable","java.lang.int","java.lang.int"});
 //BA.debugLine="r.Target = drawable.Object";
_r.Target = _drawable.getObject();
 //BA.debugLine="r.Target = r.RunMethod(\"getProgressDrawable\")";
_r.Target = _r.RunMethod("getProgressDrawable");
 //BA.debugLine="r.RunMethod4(\"setDrawableByLayerId\", _";
_r.RunMethod4("setDrawableByLayerId",new Object[]{android.R.id.background,_bmapbackground},new String[]{"java.lang.int","android.graphics.drawable.Drawable"});
 //BA.debugLine="r.RunMethod4(\"setDrawableByLayerId\", _";
_r.RunMethod4("setDrawableByLayerId",new Object[]{_r.GetStaticField("android.R$id","progress"),_cd},new String[]{"java.lang.int","android.graphics.drawable.Drawable"});
return "";
}
/**
 * Same as setProgressAndDrawable, but only the progress layer is swapped and the existing
 * background is kept.
 */
public static String  _setprogressdrawable(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.ProgressBarWrapper _drawable,Object _bmap) throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
Object _cd = null;
 //BA.debugLine="Public Sub setProgressDrawable(drawable As Progres";
 //BA.debugLine="Dim r As Reflector";
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
 //BA.debugLine="Dim cd As Object";
 //BA.debugLine="cd = r.CreateObject2(\"android.graphics.drawable.C";
_cd = _r.CreateObject2("android.graphics.drawable.ClipDrawable",new Object[]{_bmap,Common.Gravity.LEFT,android.graphics.drawable.ClipDrawable.HORIZONTAL},new String[]{"android.graphics.drawable.Drawable","java.lang.int","java.lang.int"});
 //BA.debugLine="r.Target = drawable.Object";
_r.Target = _drawable.getObject();
 //BA.debugLine="r.Target = r.RunMethod(\"getProgressDrawable\")";
_r.Target = _r.RunMethod("getProgressDrawable");
 //BA.debugLine="r.RunMethod4(\"setDrawableByLayerId\", _";
_r.RunMethod4("setDrawableByLayerId",new Object[]{_r.GetStaticField("android.R$id","progress"),_cd},new String[]{"java.lang.int","android.graphics.drawable.Drawable"});
return "";
}
}
