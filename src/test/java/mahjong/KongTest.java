/*
 * Exercises kongs and the ready-hand lock from seat 0's turn through the end menu on SOFT2. A kong
 * on a declared triple, or the one chosen among several concealed fours, is followed by a
 * replacement draw, and a locked hand throws each drawn tile while its 16 held tiles stay as they
 * were.
 */
package mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MahjongCanvas;
import unnamed.PlayerHand;

public class KongTest {
	/**
	 * LEFT is pressed until the slot is selected, at most six times; the assert catches a slot the
	 * loop never reaches.
	 */
	private static void chooseFromEndMenu(MahjongCanvas game, int slot) {
		Phone.key(Phone.SOFT2);
		assertEquals(1, game.menuType);
		for (int i = 0; i < 6 && game.menuSelection != slot; i++) {
			Phone.key(Phone.LEFT);
		}
		assertEquals(slot, game.menuSelection);
		Phone.key(Phone.FIRE);
	}

	@Test
	public void kongOnADeclaredTripleTakesTheFourthCopy() {
		MahjongCanvas game = Phone.turn();
		// Slots 0-2 hold the declared triple of 5s, and the fourth 5 is the last tile.
		PlayerHand me = Phone.setHand(0, new int[] { 5, 5, 5, 1, 3, 30, 7, 9, 10, 12, 14, 16, 18, 19, 21, 23, 5 });
		me.setCount = 1;
		me.setStates[0] = 2;
		me.setValues[0] = 5;
		Phone.resume();
		chooseFromEndMenu(game, 2);
		assertEquals("raised to a kong", 3, me.setStates[0]);
		// The kong takes the fourth 5 out of the concealed slots 3-15, and the 30 stays there.
		assertEquals(0, Phone.copies(me, 5, 3, 16));
		assertEquals(1, Phone.copies(me, 30, 3, 16));
		Phone.waitForState(12, 10000);
		// State 12 with 17 tiles: the replacement draw makes up for the tile the kong took.
		assertEquals("a replacement tile drawn", 17, me.tileCount);
	}

	@Test
	public void severalKongsOpenTheKongChoiceAndDrawAReplacement() {
		MahjongCanvas game = Phone.turn();
		// Four 1s and four 10s are two kong candidates, so state 20 asks which one.
		PlayerHand me = Phone.setHand(0, new int[] { 1, 1, 1, 1, 10, 10, 10, 10, 19, 21, 23, 25, 27, 29, 30, 31, 32 });
		Phone.resume();
		chooseFromEndMenu(game, 2);
		assertEquals(20, game.state);
		assertEquals(2, me.count);
		Phone.key(Phone.RIGHT);
		assertEquals(1, me.candidateIndex);
		assertEquals("the four tens are marked", 10, me.tiles[game.cursor[3]]);
		Phone.key(Phone.FIRE);
		Phone.waitForState(12, 10000);
		assertEquals(1, me.setCount);
		// 4 marks a concealed kong, against 3 for one raised from a declared triple.
		assertEquals("a concealed kong", 4, me.setStates[0]);
		assertEquals(10, me.setValues[0]);
		// The four 1s stay concealed after the three slots of the kong of 10s.
		assertEquals(4, Phone.copies(me, 1, 3, 17));
		assertEquals(17, me.tileCount);
	}

	@Test
	public void readyHandLocksAndThenThrowsEachDrawnTile() {
		MahjongCanvas game = Phone.turn();
		Phone.looseComputers();
		// The hand waits on a 28, and a wall of 33s never gives one, so the lock holds for every
		// draw.
		PlayerHand me = Phone.setHand(0, new int[] { 1, 1, 1, 2, 3, 4, 10, 11, 12, 13, 14, 15, 19, 20, 21, 28, 34 });
		Phone.setWall(new int[] { 33, 33, 33, 33, 33, 33, 33, 33, 33, 33 });
		Phone.resume();
		// Slot 3 of the end menu declares the ready hand.
		chooseFromEndMenu(game, 3);
		assertTrue(me.pendingCheck);
		Phone.key(Phone.FIRE);
		Phone.humanTurn();
		assertTrue("locked", me.lockTurn >= 0);
		assertEquals(33, me.tiles[16]);
		int[] held = new int[16];
		System.arraycopy(me.tiles, 0, held, 0, 16);
		Phone.resume();
		// While locked, LEFT must not move the cursor off the drawn tile.
		Phone.key(Phone.LEFT);
		assertEquals("the cursor stays on the drawn tile", 16, game.cursor[0]);
		Phone.key(Phone.FIRE);
		Phone.humanTurn();
		// The 16 held tiles are unchanged, so the drawn 33 was the tile thrown.
		for (int i = 0; i < 16; i++) {
			assertEquals(held[i], me.tiles[i]);
		}
	}
}
