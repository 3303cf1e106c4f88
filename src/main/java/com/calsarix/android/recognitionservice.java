/*
 * Declares a code module whose globals setup does nothing and returns an empty string.
 */
package com.calsarix.android;

public class recognitionservice {
public static String  _process_globals() throws Exception{
return "";
}
}
