// Stand-in for the B4A runtime's List.
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;

import java.util.ArrayList;

public class List extends AbsObjectWrapper<java.util.List<Object>> {
	public void Initialize() {
		setObject(new ArrayList<Object>());
	}

	public int getSize() {
		return getObject().size();
	}

	public Object Get(int index) {
		return getObject().get(index);
	}

	public void Add(Object item) {
		getObject().add(item);
	}

	public void RemoveAt(int index) {
		getObject().remove(index);
	}

	/** Sorts the strings, ascending or descending. */
	public void Sort(boolean ascending) {
		getObject().sort((a, b) -> (ascending ? 1 : -1) * String.valueOf(a).compareTo(String.valueOf(b)));
	}

	/** Sorts the strings ignoring case, ascending or descending. */
	public void SortCaseInsensitive(boolean ascending) {
		getObject().sort((a, b) -> (ascending ? 1 : -1) * String.valueOf(a).compareToIgnoreCase(String.valueOf(b)));
	}
}
