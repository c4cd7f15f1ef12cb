/*
 * Checks scoring items and payments on seat 1's hand without playing. score sets the canvas fields
 * that state 23 reads, loads the tiles, calls tryFinishMeld and sums the items. Some tests then
 * change fields and call tryFinishMeld again to watch a single item change.
 */
package mahjong;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MahjongCanvas;
import unnamed.PlayerHand;

/** Scoring items and payments through PlayerHand, on the players of a game at the avatar choice. */
public class ScoringTest {
	private static MahjongCanvas game;
	private static PlayerHand hand;

	@BeforeClass
	public static void players() {
		game = Phone.avatarChoice();
		hand = Phone.player(1);
	}

	/** Scores a won hand of seat 1, self-drawn or won on seat 2's discard, as state 23 does. */
	private static int score(boolean selfDrawn, int... tiles) {
		// Seat 1 is current on a self-drawn win, and seat 2 when seat 1 wins on seat 2's discard.
		game.currentSeat = selfDrawn ? 1 : 2;
		game.dealer = 0;
		game.dealTime = 0;
		// A wallCount of 50 keeps the last-tile item at 0, and dealer 0 with dealTime 0 keeps seat
		// 1's dealer item at 0.
		game.wallCount = 50;
		game.turnCount = 40;
		hand.reset();
		hand.turnCounter = 10;
		Phone.setHand(1, tiles);
		hand.tryFinishMeld();
		int total = 0;
		// Sums all 33 items.
		for (int i = 0; i < 33; i++) {
			total += hand.scores[i];
		}
		return total;
	}

	@Test
	public void flushConcealedSelfDrawnOrOnADiscard() {
		int[] flush = { 1, 1, 1, 2, 3, 4, 4, 5, 6, 7, 8, 9, 9, 9, 9, 5, 5 };
		// Self-drawn: 8 for the flush plus 3 make 11; on a discard: 8 plus 1 for concealed make 9.
		assertEquals(11, score(true, flush));
		assertEquals("flush", 8, hand.scores[5]);
		assertEquals("concealed and self-drawn", 3, hand.scores[17]);
		assertEquals(9, score(false, flush));
		assertEquals("concealed", 1, hand.scores[22]);
		assertEquals(0, hand.scores[17]);
	}

	@Test
	public void pungsDragonsAndHonours() {
		// Five concealed pungs of 32, 33, 34, 1 and 9 with a pair of 5s: one suit with honours, so
		// no flush.
		score(true, 32, 32, 32, 33, 33, 33, 34, 34, 34, 1, 1, 1, 9, 9, 9, 5, 5);
		assertEquals("three dragon pungs", 8, hand.scores[7]);
		assertEquals("all pungs", 4, hand.scores[14]);
		assertEquals("five concealed pungs", 8, hand.scores[9]);
		assertEquals("one suit and honours", 4, hand.scores[15]);
		assertEquals("dragon pungs counted", 3, hand.scores[28]);
		assertEquals(0, hand.scores[5]);
	}

	@Test
	public void lastTileOfTheWallAndTheDealerStreak() {
		int[] hand17 = { 1, 1, 1, 2, 3, 4, 10, 11, 12, 13, 14, 15, 19, 20, 21, 28, 28 };
		score(false, hand17);
		assertEquals(0, hand.scores[26]);
		assertEquals(0, hand.scores[31]);
		game.wallCount = 0;
		game.dealer = 1;
		game.dealTime = 2;
		// Rescores the same hand with the wall empty and seat 1 dealing on a streak of 2.
		hand.tryFinishMeld();
		assertEquals("last tile of the wall", 1, hand.scores[26]);
		assertEquals("dealer, 2 * dealTime + 1", 5, hand.scores[31]);
	}

	@Test
	public void bonusTileWinsScoreOnlyTheirItem() {
		score(true, Phone.LOOSE);
		// LOOSE makes no sets, so only the bonus items score: 16 for eight tiles, and 8 for seven
		// when seat 3 shows the eighth.
		hand.shownCount = 8;
		hand.tryFinishMeld();
		assertEquals(16, hand.scores[4]);
		hand.shownCount = 7;
		Phone.player(3).shownCount = 1;
		hand.tryFinishMeld();
		assertEquals(8, hand.scores[12]);
		assertEquals(0, hand.scores[4]);
		assertEquals(0, hand.scores[17]);
		// Seat 3 is put back so later tests see no shown bonus tile.
		Phone.player(3).shownCount = 0;
	}

	@Test
	public void paymentsGrowWithThePointsAndTheDealerStreak() {
		game.dealer = 0;
		game.dealTime = 1;
		// A non-dealer with 4 points pays -(500 + 200) = -700; seat 0, dealing with dealTime 1,
		// pays 150 more, -850.
		hand.setPayment(4);
		assertEquals(-(500 + 4 * 50), hand.payment);
		Phone.player(0).setPayment(4);
		assertEquals(-(500 + 4 * 50 + 3 * 50), Phone.player(0).payment);
	}
}
