// Stand-in for the B4A runtime's B4AActivity: the generated activity takes its menu items here.
package anywheresoftware.b4a;

public interface B4AActivity {
	void addMenuItem(B4AMenuItem item);
}
