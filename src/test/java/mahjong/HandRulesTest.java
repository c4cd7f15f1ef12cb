/*
 * Checks win shapes through seat 1's PlayerHand: tryWin on full hands, isWinning for the tiles a
 * hand one short waits on, declared sets, and wins by bonus tiles. Each helper resets the hand and
 * loads it with Phone.setHand, so each check starts with no declared sets or bonus tiles.
 */
package mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.PlayerHand;

/** Win shapes through PlayerHand's own tests, on the players of a game at the avatar choice. */
public class HandRulesTest {
	private static PlayerHand hand;

	@BeforeClass
	public static void players() {
		Phone.avatarChoice();
		hand = Phone.player(1);
	}

	/**
	 * Returns tryWin's code, which the asserts below show as 0 for no win, 1 for five sets and a
	 * pair, and 2 for bonus tiles.
	 */
	private static int win(int... tiles) {
		hand.reset();
		Phone.setHand(1, tiles);
		return hand.tryWin(0);
	}

	/**
	 * Returns the first winCount entries of winTiles, the tiles that complete the given 16, or an
	 * empty array when isWinning finds none.
	 */
	private static int[] waits(int... tiles) {
		hand.reset();
		Phone.setHand(1, tiles);
		if (!hand.isWinning(hand.tiles, 0, true)) {
			return new int[0];
		}
		int[] waits = new int[hand.winCount];
		System.arraycopy(hand.winTiles, 0, waits, 0, waits.length);
		return waits;
	}

	@Test
	public void fiveSetsAndAPairWin() {
		assertEquals(1, win(1, 1, 1, 2, 3, 4, 10, 11, 12, 13, 14, 15, 19, 20, 21, 28, 28));
		assertEquals("the pair inside a range", 1, win(1, 1, 1, 2, 2, 3, 4, 5, 10, 11, 12, 13, 14, 15, 32, 32, 32));
		assertEquals("no pair", 0, win(1, 1, 1, 2, 3, 4, 10, 11, 12, 13, 14, 15, 19, 20, 21, 28, 29));
		// 8, 9, 10 crosses from the first range into the second, so it is no run.
		assertEquals("runs stay in their range", 0, win(8, 9, 10, 2, 3, 4, 11, 12, 13, 14, 15, 16, 19, 20, 21, 28, 28));
		assertEquals("no runs of honours", 0, win(28, 29, 30, 2, 3, 4, 11, 12, 13, 14, 15, 16, 19, 20, 21, 33, 33));
	}

	@Test
	public void declaredSetsLeaveFewerConcealedTiles() {
		win(5, 5, 5, 2, 3, 4, 10, 11, 12, 13, 14, 15, 19, 20, 21, 28, 28);
		// The triple of 5s declared as set 0 still wins, while a 29 in place of the second 28
		// breaks the pair.
		hand.setCount = 1;
		hand.setStates[0] = 2;
		hand.setValues[0] = 5;
		assertEquals(1, hand.tryWin(0));
		hand.tiles[16] = 29;
		assertEquals(0, hand.tryWin(0));
	}

	@Test
	public void oneShortOfAWinListsEveryWaitingTile() {
		// Without the 19 of 19-20-21, the 20-21 is open at both ends, so 19 or 22 wins.
		int[] open = waits(1, 1, 1, 2, 3, 4, 10, 11, 12, 13, 14, 15, 20, 21, 28, 28);
		assertEquals(2, open.length);
		assertEquals(19, open[0]);
		assertEquals(22, open[1]);
		// Every set is complete, so only a second 34 makes the pair.
		int[] pair = waits(1, 1, 1, 2, 3, 4, 10, 11, 12, 13, 14, 15, 19, 20, 21, 34);
		assertEquals(1, pair.length);
		assertEquals(34, pair[0]);
		assertTrue(hand.isWinTile(34));
		assertFalse(hand.isWinTile(33));
		// 19 and 21 plus a lone 28 and 34 need two tiles, so there are no waits.
		assertEquals("two short", 0, waits(1, 1, 1, 2, 3, 4, 10, 11, 12, 13, 14, 15, 19, 21, 28, 34).length);
	}

	@Test
	public void bonusTilesAloneCanWin() {
		win(1, 3, 5, 7, 9, 10, 12, 14, 16, 18, 19, 21, 23, 25, 27, 29, 34);
		hand.shownCount = 8;
		// Eight set-aside bonus tiles score 2, but only when matchGroups is told the bonus rules
		// apply.
		assertEquals("eight bonus tiles", 2, hand.matchGroups(hand.tiles, 0, 17, 0, true));
		assertEquals("only with the bonus rules on", 0, hand.matchGroups(hand.tiles, 0, 17, 0, false));
		hand.shownCount = 7;
		// Seven bonus tiles win only when another seat shows the eighth; seat 2's count goes from
		// 0 to 1 and is put back for later tests.
		Phone.player(2).shownCount = 0;
		assertEquals(0, hand.tryWin(0));
		Phone.player(2).shownCount = 1;
		assertEquals("seven, and another seat holds the eighth", 2, hand.tryWin(0));
		Phone.player(2).shownCount = 0;
	}
}
