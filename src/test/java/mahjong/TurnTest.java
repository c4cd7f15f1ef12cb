/*
 * Covers seat 0's turn: moving the cursor and throwing a tile, a popup on key 3 that holds the
 * game until a key closes it, and the left soft key menu that continues the game or returns to the
 * main menu.
 */
package mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MahjongCanvas;
import unnamed.PlayerHand;

public class TurnTest {
	@Test
	public void cursorWrapsOverTheConcealedTilesAndFireDiscards() {
		final MahjongCanvas game = Phone.turn();
		Phone.looseComputers();
		PlayerHand me = Phone.player(0);
		Phone.resume();
		assertEquals("starts on the drawn tile", 16, game.cursor[0]);
		Phone.key(Phone.RIGHT);
		// RIGHT from slot 16 wraps to the first concealed slot, past three slots for each declared
		// set.
		assertEquals(me.setCount * 3, game.cursor[0]);
		Phone.key(Phone.LEFT);
		// Two LEFT steps wrap from there back through 16 to 15.
		Phone.key(Phone.LEFT);
		assertEquals(15, game.cursor[0]);
		int tile = me.tiles[15];
		int before = Phone.copies(me, tile, 0, 17);
		int discards = game.discardCount;
		Phone.key(Phone.FIRE);
		// Seat 3 plays next after seat 0.
		Phone.waitFor("seat 3's turn", 5000, new Phone.Condition() {
			public boolean holds() {
				return game.currentSeat == 3;
			}
		});
		assertEquals(before - 1, Phone.copies(me, tile, 0, 17));
		assertEquals(16, me.tileCount);
		assertEquals(discards + 1, game.discardCount);
	}

	@Test
	public void keyThreePopupHoldsTheGameUntilAKeyClosesIt() throws InterruptedException {
		MahjongCanvas game = Phone.turn();
		Phone.resume();
		// FIRE throws the tile, so the game is moving when key 3 opens the popup.
		Phone.key(Phone.FIRE);
		Phone.key(Phone.KEY3);
		assertTrue(game.popup.visible);
		assertEquals("untimed", 0, game.popupTimer);
		int state = game.state;
		int step = game.stateStep;
		// While the untimed popup is open, state and step must stay put.
		Thread.sleep(300);
		assertEquals(state, game.state);
		assertEquals(step, game.stateStep);
		Phone.key(Phone.UP);
		assertFalse(game.popup.visible);
		Phone.humanTurn();
	}

	@Test
	public void leftSoftKeyMenuContinuesOrReturnsToTheMainMenu() {
		MahjongCanvas game = Phone.turn();
		Phone.resume();
		Phone.key(Phone.SOFT1);
		assertTrue(game.helpVisible);
		// The menu has two entries, so a second DOWN wraps back to 0.
		Phone.key(Phone.DOWN);
		assertEquals(1, game.helpSelection);
		Phone.key(Phone.DOWN);
		assertEquals("wraps", 0, game.helpSelection);
		Phone.key(Phone.FIRE);
		assertFalse(game.helpVisible);
		assertEquals(12, game.state);

		Phone.key(Phone.SOFT1);
		// UP wraps from entry 0 to entry 1, the main menu choice.
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		assertEquals(1, game.state);
	}
}
