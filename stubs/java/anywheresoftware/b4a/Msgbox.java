// Stand-in for the B4A runtime's Msgbox: modal dialogs. The caller waits in a nested loop over the
// main thread's message queue, so clicks and other messages still run, until the dialog closes.
package anywheresoftware.b4a;

import android.app.Dialog;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.reflect.Method;

public class Msgbox {
	public static boolean isDismissing;
	static Dialog current;

	/** Shows the dialog and returns once it is dismissed. */
	public static void showAndWait(Dialog dialog) {
		final boolean[] closed = {false};
		dialog.setOnDismissListener(d -> closed[0] = true);
		dialog.setCancelable(false);
		current = dialog;
		dialog.show();
		try {
			Method next = MessageQueue.class.getDeclaredMethod("next");
			next.setAccessible(true);
			MessageQueue queue = Looper.myQueue();
			while (!closed[0]) {
				Message m = (Message) next.invoke(queue);
				if (m == null)
					break;
				m.getTarget().dispatchMessage(m);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (current == dialog)
				current = null;
		}
	}

	/** Closes the open modal dialog, as when its activity pauses. */
	public static void dismiss(boolean pausing) {
		if (current != null) {
			isDismissing = true;
			current.dismiss();
		}
	}
}
