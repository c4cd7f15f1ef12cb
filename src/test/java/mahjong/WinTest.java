/*
 * Plays seat 0's win on its own turn through the list of score items, the payments and the new
 * balances, and checks that a winning dealer keeps the deal. A second test first plays a deal to
 * an empty wall, so a win in the first go-round of the next deal scores its item. Each wait polls
 * state and stateStep, and Phone.pause before a read keeps the tick from moving on.
 */
package mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameConstants;
import unnamed.MahjongCanvas;
import unnamed.PlayerHand;

public class WinTest {
	/**
	 * Five sets and a pair of 28s, a win as HandRulesTest shows.
	 */
	private static final int[] WON = { 1, 1, 1, 2, 3, 4, 10, 11, 12, 13, 14, 15, 19, 20, 21, 28, 28 };

	@Test
	public void winListsTheItemsPaysAndTheDealerKeepsTheDeal() {
		final MahjongCanvas game = Phone.turn();
		// Seat 0 deals with no streak, so keeping the deal raises dealTime to 1.
		game.dealer = 0;
		game.dealTime = 0;
		PlayerHand me = Phone.setHand(0, WON);
		int[] before = new int[4];
		for (int seat = 0; seat < 4; seat++) {
			before[seat] = Phone.player(seat).balance;
		}
		Phone.resume();
		Phone.key(Phone.SOFT2);
		assertTrue("win offered", game.menuFlags[4]);
		assertEquals(4, game.menuSelection);
		Phone.key(Phone.FIRE);
		assertEquals(0, game.winner);

		Phone.waitFor("the total line", 20000, new Phone.Condition() {
			public boolean holds() {
				return game.state == 23 && game.stateStep == 3;
			}
		});
		Phone.pause();
		// Each nonzero item is shown as its name, a tab, its points and 台, and their sum must
		// match totalFan and the 总计 line.
		String shown = game.scrollText.text;
		int total = 0;
		for (int i = 0; i < 33; i++) {
			if (me.scores[i] != 0) {
				assertTrue(shown, shown.indexOf(GameConstants.fanNames[i] + "\t" + me.scores[i] + "台") >= 0);
				total += me.scores[i];
			}
		}
		assertTrue(total > 0);
		assertEquals(total, game.totalFan);
		assertTrue(shown, shown.indexOf("总计\t" + total + "台") >= 0);
		Phone.resume();

		Phone.key(Phone.FIRE);
		Phone.waitFor("the payments", 5000, new Phone.Condition() {
			public boolean holds() {
				return game.state == 24 && game.stateStep == 2;
			}
		});
		// The step's first tick works out the payments: pausing waits for that tick to end.
		Phone.pause();
		int sum = 0;
		for (int seat = 0; seat < 4; seat++) {
			sum += Phone.player(seat).payment;
			if (seat != 0) {
				// With a total of t points, each other seat pays -(500 + 50t); for t = 10 that is
				// -1000, and the zero sum means seat 0 gains 3000.
				assertEquals("each other seat pays on a self-drawn win", -(500 + 50 * total), Phone.player(seat).payment);
			}
		}
		assertEquals(0, sum);
		Phone.resume();
		Phone.key(Phone.FIRE);
		Phone.waitFor("the new scores", 5000, new Phone.Condition() {
			public boolean holds() {
				return game.state == 24 && game.stateStep == 3;
			}
		});
		Phone.pause();
		for (int seat = 0; seat < 4; seat++) {
			// Each new balance is the old one plus that seat's payment.
			assertEquals(before[seat] + Phone.player(seat).payment, Phone.player(seat).balance);
		}
		Phone.resume();
		Phone.key(Phone.FIRE);
		Phone.waitFor("the next deal or the slot machine", 5000, new Phone.Condition() {
			public boolean holds() {
				return game.state != 24;
			}
		});
		assertEquals("the winning dealer keeps the deal", 0, game.dealer);
		assertEquals(1, game.dealTime);
	}

	@Test
	public void aWinInTheFirstGoRoundOfALaterDealScoresItsItem() {
		final MahjongCanvas game = Phone.turn();
		Phone.looseComputers();
		// This deal runs nine more draws, past the first-turns limit of 8, to an empty wall, and
		// seat 3 deals the next one.
		Phone.setWall(new int[] { 28, 28, 28, 28, 28, 28, 28, 28, 28 });
		// With dealer 0 the empty wall hands the deal to seat 3, which ends the loop.
		game.dealer = 0;
		// Each pass throws seat 0's tile and waits for its next turn; humanTurn also keys through
		// the end-of-deal states.
		do {
			Phone.resume();
			Phone.key(Phone.FIRE);
			Phone.humanTurn();
		} while (game.dealer == 0);

		// In seat 3's deal, seat 0's first turn falls in the first go-round, so the win must score
		// item 1 at 16.
		PlayerHand me = Phone.setHand(0, WON);
		Phone.resume();
		Phone.key(Phone.SOFT2);
		Phone.key(Phone.FIRE);
		Phone.waitFor("the score list", 5000, new Phone.Condition() {
			public boolean holds() {
				return game.state == 23 && game.stateStep == 2;
			}
		});
		assertEquals(0, game.winner);
		assertEquals("地胡", 16, me.scores[1]);
	}
}
