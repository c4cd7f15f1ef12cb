package mahjong;

import javax.microedition.lcdui.Display;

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

	/** Sends a key press and release and returns once the emulator's event thread handled them. */
	public static void key(int code) {
		final Object done = new Object();
		synchronized (done) {
			display().keyPressed(code);
			display().keyReleased(code);
			Display.getDisplay(midlet).callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						done.notifyAll();
					}
				}
			});
			try {
				done.wait(5000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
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
		waitForState(100, 5000);
		key(FIRE);
		waitForState(1, 2000);
		return canvas;
	}

	/** Main menu, New game: returns on the avatar choice, where the players wait for a key. */
	public static MahjongCanvas avatarChoice() {
		mainMenu();
		key(FIRE);
		waitForState(2, 2000);
		return canvas;
	}

	/** Main menu, New game, first avatar: returns on the first turn of seat 0. */
	public static MahjongCanvas newGame() {
		avatarChoice();
		key(FIRE);
		return humanTurn();
	}

	/** Seat 0's next turn, from a new game when none is running or the main menu is shown. */
	public static MahjongCanvas turn() {
		if (start().players == null || canvas.state == 100) {
			return newGame();
		}
		resume();
		if (canvas.state == 1) {
			key(FIRE);
			waitForState(2, 2000);
			key(FIRE);
		}
		return humanTurn();
	}

	/**
	 * Waits for seat 0's turn, with its drawn tile in hand, passing on any claim offered before,
	 * and pauses the game there.
	 */
	public static MahjongCanvas humanTurn() {
		waitFor("seat 0's turn", 60000, new Condition() {
			public boolean holds() {
				if (canvas.menuType != 0) {
					pass();
				} else if (canvas.state >= 23 && canvas.state <= 25) {
					key(FIRE);
				}
				return canvas.state == 12 && canvas.currentSeat == 0 && canvas.menuType == 0 && !canvas.popup.visible;
			}
		});
		pause();
		return canvas;
	}

	/** Chooses the last slot, cancel, on the open claim or turn menu. */
	public static void pass() {
		for (int i = 0; i < 6 && canvas.menuSelection != 5; i++) {
			key(RIGHT);
		}
		key(FIRE);
	}

	/** Stops the game thread between two ticks. */
	public static void pause() {
		synchronized (canvas) {
			canvas.paused = true;
		}
	}

	public static void resume() {
		canvas.paused = false;
	}

	/** Leaves only the given tiles in the wall, through the canvas's own wall methods. */
	public static void setWall(int[] tiles) {
		while (canvas.wallCount > 0) {
			canvas.takeTile(0);
		}
		for (int i = 0; i < tiles.length; i++) {
			canvas.addTile(tiles[i]);
		}
	}

	/** Gives a seat these concealed tiles, no declared sets, no bonus tiles and no ready hand. */
	public static PlayerHand setHand(int seat, int[] tiles) {
		PlayerHand p = player(seat);
		p.setCount = 0;
		p.shownCount = 0;
		p.lockTurn = -1;
		for (int i = 0; i < 17; i++) {
			p.tiles[i] = i < tiles.length ? tiles[i] : -1;
		}
		p.tileCount = tiles.length;
		return p;
	}

	/** Sixteen tiles that neither wait nor meld: the seat can only draw and throw. */
	public static final int[] LOOSE = { 1, 3, 5, 7, 9, 10, 12, 14, 16, 18, 19, 21, 23, 25, 27, 29 };

	/** Computer seats that hold LOOSE and, locked, throw every tile they draw. */
	public static void looseComputers() {
		for (int seat = 1; seat < 4; seat++) {
			setHand(seat, LOOSE).lockTurn = 0;
		}
	}

	/** How many of slots from..to-1 of a hand hold the tile. */
	public static int copies(PlayerHand p, int tile, int from, int to) {
		int n = 0;
		for (int i = from; i < to; i++) {
			if (p.tiles[i] == tile) {
				n++;
			}
		}
		return n;
	}

	public static PlayerHand player(int seat) {
		return canvas.players[seat];
	}
}
