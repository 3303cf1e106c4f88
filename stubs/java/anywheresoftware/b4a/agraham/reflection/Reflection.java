// Stand-in for the Reflection library (Reflector): Java reflection with B4A's type names, where
// "java.lang.int" and the like name the primitive types.
package anywheresoftware.b4a.agraham.reflection;

import android.content.Context;

import anywheresoftware.b4a.BA;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflection {
	public Object Target;

	private static Class<?> type(String name) throws ClassNotFoundException {
		switch (name) {
			case "java.lang.int": return int.class;
			case "java.lang.long": return long.class;
			case "java.lang.float": return float.class;
			case "java.lang.double": return double.class;
			case "java.lang.boolean": return boolean.class;
			default: return Class.forName(name);
		}
	}

	private static Class<?>[] types(String[] names) throws ClassNotFoundException {
		Class<?>[] t = new Class<?>[names.length];
		for (int i = 0; i < names.length; i++)
			t[i] = type(names[i]);
		return t;
	}

	private static Method method(Class<?> cls, String name, String[] types) throws Exception {
		Method m = cls.getMethod(name, types(types));
		m.setAccessible(true);
		return m;
	}

	public Object CreateObject2(String className, Object[] args, String[] types) throws Exception {
		return Class.forName(className).getConstructor(types(types)).newInstance(args);
	}

	public Object RunMethod(String name) throws Exception {
		return RunMethod4(name, new Object[0], new String[0]);
	}

	public Object RunMethod2(String name, String arg, String type) throws Exception {
		return RunMethod4(name, new Object[] {arg}, new String[] {type});
	}

	public Object RunMethod4(String name, Object[] args, String[] types) throws Exception {
		return method(Target.getClass(), name, types).invoke(Target, args);
	}

	public Object RunStaticMethod(String className, String name, Object[] args, String[] types) throws Exception {
		return method(Class.forName(className), name, types).invoke(null, args);
	}

	public Object GetStaticField(String className, String name) throws Exception {
		Field f = Class.forName(className).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	public Object GetField(String name) throws Exception {
		Field f = Target.getClass().getField(name);
		return f.get(Target);
	}

	public Context GetContext(BA ba) {
		return ba.context;
	}

	public Object GetActivity(BA ba) {
		return ba.getActivity();
	}
}
