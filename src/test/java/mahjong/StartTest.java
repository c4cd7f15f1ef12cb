/*
 * Checks that the logo, state 100, gives way to the main menu, state 1, about three seconds later.
 */
package mahjong;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	@Test
	public void showsTheLogoThenTheMainMenu() {
		Phone.start();
		Phone.waitForState(100, 5000);
		long shown = System.currentTimeMillis();
		Phone.waitForState(1, 10000);
		assertEquals("the logo stays about 60 ticks", 3000, System.currentTimeMillis() - shown, 1500);
	}
}
