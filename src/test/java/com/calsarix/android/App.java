package com.calsarix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.calsarix.host.Phone;

import org.robolectric.shadows.ShadowDialog;

/** Test helper: what a person does with the app. */
class App {
	/** From the first launch through Next and the instructions' button to the status screen. */
	static Activity toStatusScreen(Phone phone, String server) throws Exception {
		phone.launch();
		if (server != null)
			statemanager._putvalue2(null, "server", server);
		click(phone, R.id.btnNext);
		click(phone, R.id.btnEnable);
		return phone.top();
	}

	static void click(Phone phone, int id) {
		phone.top().findViewById(id).performClick();
		phone.settle();
	}

	static void menu(Phone phone, String title) {
		android.view.Menu m = shadowOf(phone.top()).getOptionsMenu();
		for (int i = 0; i < m.size(); i++)
			if (m.getItem(i).getTitle().toString().equals(title))
				((com.android.internal.view.menu.MenuItemImpl) m.getItem(i)).invoke();
		phone.settle();
	}

	/** Answers the next modal dialog with this button, after typing the text if there is a field. */
	static void answer(int which, String text) {
		anywheresoftware.b4a.BA.handler.post(() -> {
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			EditText e = d.findViewById(android.R.id.custom) == null ? null : findEdit(d);
			if (text != null && e != null)
				e.setText(text);
			d.getButton(which).performClick();
		});
	}

	private static EditText findEdit(AlertDialog d) {
		return (EditText) ((android.view.ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0);
	}

	static String text(Phone phone, int id) {
		return ((android.widget.TextView) phone.top().findViewById(id)).getText().toString();
	}

	/** The message of the latest dialog. */
	static String lastMessage() {
		return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}
}
