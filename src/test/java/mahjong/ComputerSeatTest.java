/*
 * Checks that seats 1 to 3 play by themselves: they draw and throw between seat 0's turns, claim a
 * discard their planned sets need, and win on their own draw or on a discard. Hands, planned sets
 * and the wall are set through Phone and PlayerHand fields before resume lets the game thread run.
 */
package mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MahjongCanvas;
import unnamed.PlayerHand;

public class ComputerSeatTest {
	/**
	 * Sets 1-1-1, 2-3-4, 10-11-12, 13-14-15 and 19-20-21 with a lone 28, so a second 28 makes the
	 * pair.
	 */
	private static final int[] WAITING_ON_28 = { 1, 1, 1, 2, 3, 4, 10, 11, 12, 13, 14, 15, 19, 20, 21, 28 };

	@Test
	public void computerSeatsDrawAndDiscardByThemselves() {
		MahjongCanvas game = Phone.turn();
		// The counters are summed before and subtracted after, so a negative total means at least
		// one of them grew.
		int turns = 0;
		for (int seat = 1; seat < 4; seat++) {
			turns += Phone.player(seat).turnCounter;
		}
		Phone.resume();
		Phone.key(Phone.FIRE);
		Phone.humanTurn();
		for (int seat = 1; seat < 4; seat++) {
			turns -= Phone.player(seat).turnCounter;
			// Each computer seat is back at 16 tiles after its throw.
			assertEquals(16, Phone.player(seat).tileCount);
		}
		assertTrue("computer seats took their turns", turns < 0);
		assertEquals(0, game.currentSeat);
	}

	@Test
	public void computerSeatClaimsATileItsPlanNeedsAndDiscards() {
		final MahjongCanvas game = Phone.turn();
		Phone.looseComputers();
		final PlayerHand next = Phone.setHand(3, new int[] { 28, 28, 1, 3, 5, 7, 9, 10, 12, 14, 16, 18, 19, 21, 23, 25 });
		// Planned sets for seat 3; the first starts at 28, and pending names 28 as the tile it
		// waits for.
		int[] kinds = { 2, 1, 1, 1, 1, 5 };
		int[] starts = { 28, 1, 10, 19, 3, 5 };
		for (int i = 0; i < 6; i++) {
			next.setKinds[i] = kinds[i];
			next.setTiles[i] = starts[i];
			next.matched[i] = false;
		}
		next.pending[0] = 28;
		next.pendingCount = 1;
		// Seat 0 throws this 28, and seat 3, which plays next, already holds two.
		Phone.player(0).tiles[16] = 28;
		final int turns = next.turnCounter;
		Phone.resume();
		Phone.key(Phone.FIRE);
		Phone.waitFor("seat 3's discard", 10000, new Phone.Condition() {
			public boolean holds() {
				return next.turnCounter > turns;
			}
		});
		assertEquals(1, next.setCount);
		// The claimed 28s become a declared set with state 2, the value KongTest gives a declared
		// triple.
		assertEquals(2, next.setStates[0]);
		assertEquals(28, next.setValues[0]);
		assertEquals(3, game.currentSeat);
	}

	@Test
	public void computerSeatWinsOnItsOwnDraw() {
		MahjongCanvas game = Phone.turn();
		Phone.looseComputers();
		// With no pending tile, the win has to come from seat 3's own draw of a 28.
		Phone.setHand(3, WAITING_ON_28).pendingCount = 0;
		Phone.setWall(new int[] { 28, 28, 28 });
		Phone.player(0).tiles[16] = 34;
		Phone.resume();
		Phone.key(Phone.FIRE);
		// currentSeat still 3 shows that the win came on seat 3's own turn.
		Phone.waitForState(23, 10000);
		assertEquals(3, game.winner);
		assertEquals(3, game.currentSeat);
	}

	@Test
	public void computerSeatWinsOnTheNextDiscard() {
		final MahjongCanvas game = Phone.turn();
		Phone.looseComputers();
		Phone.setHand(3, WAITING_ON_28);
		// Seat 0 throws the 28 that seat 3 wins on.
		Phone.player(0).tiles[16] = 28;
		Phone.resume();
		Phone.key(Phone.FIRE);
		Phone.waitForState(23, 10000);
		assertEquals(3, game.winner);
	}
}
