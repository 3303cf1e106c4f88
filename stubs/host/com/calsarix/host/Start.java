// Host part, not app code: starts the app as a phone's launcher would and prints what it shows.
// Run by the README's start command; the test run leaves it out.
package com.calsarix.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Phone phone = new Phone();
		phone.launch();
		phone.idleFor(Integer.getInteger("seconds", 2) * 1000);
		System.out.println(phone.screen());
	}
}
