// Stand-in for the Dialogs library's InputDialog: a modal dialog with one line of text input.
package anywheresoftware.b4a.agraham.dialogs;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.EditText;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

public class InputDialog {
	private String input = "";

	public void setInput(String input) {
		this.input = input;
	}

	public String getInput() {
		return input;
	}

	/** Shows the dialog, keeps what was typed as Input and returns the DialogResponse of the button pressed. */
	public int Show(String message, String title, String positive, String cancel, String negative, BA ba, Bitmap icon) {
		EditText edit = new EditText(ba.getActivity());
		edit.setSingleLine();
		edit.setText(input);
		int res = Common.showModal(new AlertDialog.Builder(ba.getActivity()).setTitle(title).setMessage(message).setView(edit), positive, cancel, negative);
		input = edit.getText().toString();
		return res;
	}
}
