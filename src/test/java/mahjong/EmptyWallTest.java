/*
 * Empties the wall before seat 0 throws and follows the drawn deal through its timed popup, the
 * deal passing to the next seat, and that dealer's first draw, with no change to seat 0's balance.
 */
package mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MahjongCanvas;

public class EmptyWallTest {
	@Test
	public void emptyWallEndsTheHandWithNoWinnerAndTheDealPasses() {
		MahjongCanvas game = Phone.newGame();
		Phone.looseComputers();
		Phone.setWall(new int[0]);
		int dealer = game.dealer;
		int score = Phone.player(0).balance;
		Phone.resume();
		Phone.key(Phone.FIRE);
		Phone.waitForState(99, 5000);
		assertEquals(-1, game.winner);
		assertTrue(game.popup.visible);
		assertTrue("a timed popup", game.popupTimer > 0);
		Phone.waitForState(6, 8000);
		// For example, dealer 0 passes to 3, the seat that plays after seat 0.
		assertEquals("the next seat in play deals", (dealer + 3) % 4, game.dealer);
		assertEquals(0, game.dealTime);
		assertEquals(score, Phone.player(0).balance);
		Phone.waitForState(7, 5000);
		assertEquals(game.dealer, game.currentSeat);
		assertEquals(17, Phone.player(game.dealer).tileCount);
	}
}
