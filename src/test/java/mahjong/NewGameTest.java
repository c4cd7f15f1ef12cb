/*
 * Plays from the avatar choice through the seat winds, the deal and the first turn. It checks that
 * the avatars differ, that each wind is given once with the dealer as East, and that the wall and
 * all hands hold the 144 tiles between them.
 */
package mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MahjongCanvas;
import unnamed.PlayerHand;

public class NewGameTest {
	@Test
	public void avatarsWindsDealerDealAndFirstTurn() {
		final MahjongCanvas game = Phone.avatarChoice();
		// Three columns by two rows, no wrap: down, right, right, right (stays), up is avatar 2.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		assertEquals(3, game.state);
		assertEquals(2, Phone.player(0).avatar);
		// One flag per avatar; the three-by-two grid gives six.
		boolean[] avatars = new boolean[6];
		for (int seat = 0; seat < 4; seat++) {
			assertTrue("avatars differ", !avatars[Phone.player(seat).avatar]);
			avatars[Phone.player(seat).avatar] = true;
		}

		Phone.waitForState(5, 10000);
		assertEquals(game.firstDealer, game.dealer);
		assertEquals("the dealer is East", 0, game.seatWinds[game.dealer]);
		// Four seats setting four different flags means each wind appears once.
		boolean[] winds = new boolean[4];
		for (int seat = 0; seat < 4; seat++) {
			winds[game.seatWinds[seat]] = true;
		}
		assertTrue(winds[0] && winds[1] && winds[2] && winds[3]);
		Phone.waitForState(6, 3000);

		Phone.waitFor("the first turn", 10000, new Phone.Condition() {
			public boolean holds() {
				return game.state == 12 || game.state == 13;
			}
		});
		// Pausing keeps the counts below from changing while they are read.
		Phone.pause();
		assertEquals(game.dealer, game.currentSeat);
		int tiles = game.wallCount;
		for (int seat = 0; seat < 4; seat++) {
			PlayerHand p = Phone.player(seat);
			assertEquals(seat == game.dealer ? 17 : 16, p.tileCount);
			for (int i = 0; i < p.tileCount; i++) {
				// Concealed tiles run from 1 to 34 and bonus tiles from 35, so any bonus tile
				// dealt must have been set aside.
				assertTrue("no bonus tile left in hand", p.tiles[i] >= 1 && p.tiles[i] < 35);
			}
			for (int i = 0; i < p.shownCount; i++) {
				assertTrue("bonus tiles set aside", p.shownMelds[i] >= 35);
			}
			// Wall, concealed tiles and set-aside bonus tiles together must make up all 144.
			tiles += p.tileCount + p.shownCount;
		}
		assertEquals(144, tiles);
	}
}
