/*
 * Drives the claim menu that opens on other seats' discards: Phone sets seat 0's hand and the
 * wall, and the tests check which options menuFlags offers and how a chow ends in a declared run.
 * The second test first plays a deal out to an empty wall and then continues from the save, so the
 * claim is checked on players rebuilt from it. Each test starts from Phone.turn, on whatever game
 * this class's JVM already holds.
 */
package mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MahjongCanvas;
import unnamed.PlayerHand;

public class ClaimTest {
	/**
	 * Static so the anonymous Condition in waitForClaimMenu can read the game that each test sets.
	 */
	private static MahjongCanvas game;

	/**
	 * Polls until the claim menu is open (menuType 2), then checks that the discarder is still the
	 * current seat, which ties the menu to that seat's discard.
	 */
	private static void waitForClaimMenu(final int discarder) {
		Phone.waitFor("a claim on seat " + discarder + "'s discard", 10000, new Phone.Condition() {
			public boolean holds() {
				return game.menuType == 2;
			}
		});
		assertEquals(discarder, game.currentSeat);
	}

	@Test
	public void claimMenuOffersWhatTheHandAllowsAndChowOpensTheRunChoice() {
		game = Phone.turn();
		Phone.looseComputers();
		PlayerHand me = Phone.setHand(0, new int[] { 1, 2, 3, 3, 4, 5, 10, 12, 14, 16, 19, 21, 23, 25, 27, 32, 34 });
		// Each draw is a 3, and the computer seats, locked by looseComputers, throw it; seat 0
		// holds two 3s.
		Phone.setWall(new int[] { 3, 3, 3, 3, 3, 3 });
		Phone.resume();
		// Seat 0 throws the 34 in slot 16, and the discards then come from seats 3, 2 and 1 in
		// that order.
		Phone.key(Phone.FIRE);

		waitForClaimMenu(3);
		assertFalse("chow only from the seat before", game.menuFlags[0]);
		assertTrue("pung", game.menuFlags[1]);
		assertFalse("no kong with two", game.menuFlags[2]);
		assertFalse("no win", game.menuFlags[4]);
		assertTrue("cancel", game.menuFlags[5]);
		Phone.pass();
		assertEquals(0, me.claimChoice);

		waitForClaimMenu(2);
		assertFalse(game.menuFlags[0]);
		Phone.pass();

		waitForClaimMenu(1);
		// Seat 1 plays just before seat 0, so only its discard offers a chow.
		assertTrue("chow from the seat before", game.menuFlags[0]);
		assertTrue(game.menuFlags[1]);
		Phone.key(Phone.LEFT);
		assertEquals(0, game.menuSelection);
		Phone.key(Phone.FIRE);
		// State 21 is the run choice: the 3 completes 1-2-3, 2-3-4 or 3-4-5.
		Phone.waitForState(21, 5000);
		assertEquals("runs from 1, 2 and 3", 3, me.count);
		// RIGHT picks the second run, starting at 2, which setValues[0] then records.
		Phone.key(Phone.RIGHT);
		assertEquals(1, me.candidateIndex);
		Phone.key(Phone.FIRE);
		// 16 tiles after the throw plus the claimed 3 make 17, and state 12 is seat 0's turn to
		// throw again.
		assertEquals(12, game.state);
		assertEquals(1, me.setCount);
		assertEquals(2, me.setValues[0]);
		assertEquals(17, me.tileCount);
	}

	@Test
	public void afterContinueSeat0IsAskedOnTheFirstDiscardItCanClaim() {
		game = Phone.turn();
		// Seat 0 throws the last tile of this deal and deals the next one.
		Phone.looseComputers();
		Phone.setWall(new int[0]);
		// The 34 is a tile the computer seats' LOOSE hands can't use.
		Phone.player(0).tiles[16] = 34;
		// With dealer 1 the deal passes to (1 + 3) % 4 = 0, as EmptyWallTest shows.
		game.dealer = 1;
		Phone.resume();
		Phone.key(Phone.FIRE);
		// humanTurn stops at seat 0's first turn as dealer, before any throw, so discardCount is
		// 0.
		Phone.waitForState(6, 10000);
		Phone.humanTurn();
		assertEquals(0, game.discardCount);
		Phone.resume();
		// SOFT1, down and fire leave for the main menu; down and fire there choose Continue.
		Phone.key(Phone.SOFT1);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.humanTurn();

		// New players from the save; seat 0 deals and throws, seat 3 throws a tile seat 0 can pung.
		Phone.looseComputers();
		Phone.setHand(0, new int[] { 1, 2, 3, 3, 4, 5, 10, 12, 14, 16, 19, 21, 23, 25, 27, 32, 34 });
		Phone.setWall(new int[] { 3, 3, 3, 3, 3, 3 });
		Phone.resume();
		Phone.key(Phone.FIRE);
		// Seat 3 throws a 3 again, and seat 0, holding two 3s, must be offered a pung.
		waitForClaimMenu(3);
		assertTrue(game.menuFlags[1]);
	}
}
