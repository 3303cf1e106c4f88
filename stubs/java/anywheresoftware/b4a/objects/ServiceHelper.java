// Stand-in for the B4A runtime's ServiceHelper: the app's services use no foreground state, so it holds none.
package anywheresoftware.b4a.objects;

public class ServiceHelper {
	public ServiceHelper(android.app.Service service) {
	}

	public static void init() {
	}
}
