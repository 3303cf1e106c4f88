// Stand-in for the B4A Phone library; only its Email type is used.
package anywheresoftware.b4a.phone;

import android.content.Intent;

import anywheresoftware.b4a.objects.collections.List;

public class Phone {
	/** An e-mail to hand to the device's mail app. */
	public static class Email {
		public List To = new List();
		public String Subject = "";
		public String Body = "";

		public Email() {
			To.Initialize();
		}

		public Intent GetIntent() {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL, To.getObject().toArray(new String[0]));
			i.putExtra(Intent.EXTRA_SUBJECT, Subject);
			i.putExtra(Intent.EXTRA_TEXT, Body);
			return i;
		}
	}
}
