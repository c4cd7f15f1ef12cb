package mahjong;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.MahjongCanvas;
import unnamed.PlayerHand;

/**
 * Starts MyMIDlet in MicroEmulator's headless device, as the emulator starts it, and sends it the
 * key codes that device sends. Surefire gives each test class a JVM of its own.
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
	public static final int KEY3 = '3';

	public interface Condition {
		boolean holds();
	}

	public static MyMIDlet midlet;
	public static MahjongCanvas canvas;

	public static synchronized MahjongCanvas start() {
		if (canvas == null) {
			Headless.main(new String[] { "--usesystemclassloader", "mahjong.MyMIDlet" });
			midlet = (MyMIDlet) MIDletBridge.getCurrentMIDlet();
			canvas = midlet.gameScreen;
		}
		return canvas;
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public static void key(int code) {
		display().keyPressed(code);
		display().keyReleased(code);
	}

	public static void waitFor(String what, long millis, Condition condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (state " + canvas.state + ")");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void waitForState(final int state, long millis) {
		waitFor("state " + state, millis, new Condition() {
			public boolean holds() {
				return canvas.state == state;
			}
		});
	}

	/** Skips the logo with a key and returns on the main menu. */
	public static MahjongCanvas mainMenu() {
		start();
		waitFor("the logo", 5000, new Condition() {
			public boolean holds() {
				return canvas.state == 100 || canvas.state == 1;
			}
		});
		key(FIRE);
		waitForState(1, 2000);
		return canvas;
	}

	public static PlayerHand player(int seat) {
		return canvas.players[seat];
	}
}
