package mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import unnamed.AboutForm;
import unnamed.MahjongCanvas;

public class MainMenuTest {
	@Test
	public void keyEndsTheLogoEarlyMenuWrapsAndAboutReturnsToTheGame() {
		MahjongCanvas game = Phone.start();
		Phone.waitForState(100, 5000);
		long start = System.currentTimeMillis();
		Phone.key(Phone.FIRE);
		Phone.waitForState(1, 2000);
		assertTrue("well before the 60 ticks of the logo", System.currentTimeMillis() - start < 1000);

		// Up from New game wraps to Exit, one more up is About.
		Phone.key(Phone.UP);
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		final Display display = Display.getDisplay(Phone.midlet);
		Phone.waitFor("the about form", 2000, new Phone.Condition() {
			public boolean holds() {
				return display.getCurrent() instanceof AboutForm;
			}
		});
		assertTrue(game.paused);
		AboutForm about = (AboutForm) display.getCurrent();
		Phone.display().commandAction(about.backCommand, about);
		Phone.waitFor("the canvas back", 2000, new Phone.Condition() {
			public boolean holds() {
				return display.getCurrent() == Phone.canvas;
			}
		});
		assertFalse(game.paused);

		// Down from About is Exit, one more down wraps to New game; the game thread goes on.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertEquals(2, game.state);
		Phone.key(Phone.FIRE);
		Phone.waitForState(4, 5000);
	}
}
