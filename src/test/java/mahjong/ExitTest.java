/*
 * Exit is one UP from New game on the wrapping main menu; the test waits until the canvas's game
 * thread is cleared.
 */
package mahjong;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitEndsTheMidlet() {
		Phone.mainMenu();
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		Phone.waitFor("the game thread to end", 2000, new Phone.Condition() {
			public boolean holds() {
				return Phone.canvas.thread == null;
			}
		});
	}
}
