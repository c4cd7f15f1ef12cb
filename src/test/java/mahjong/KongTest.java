package mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MahjongCanvas;
import unnamed.PlayerHand;

public class KongTest {
	private static int count(PlayerHand p, int tile, int from, int to) {
		int n = 0;
		for (int i = from; i < to; i++) {
			if (p.tiles[i] == tile) {
				n++;
			}
		}
		return n;
	}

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
		MahjongCanvas game = Phone.newGame();
		PlayerHand me = Phone.setHand(0, new int[] { 5, 5, 5, 1, 3, 30, 7, 9, 10, 12, 14, 16, 18, 19, 21, 23, 5 });
		me.setCount = 1;
		me.setStates[0] = 2;
		me.setValues[0] = 5;
		Phone.resume();
		chooseFromEndMenu(game, 2);
		assertEquals("raised to a kong", 3, me.setStates[0]);
		assertEquals(0, count(me, 5, 3, 16));
		assertEquals(1, count(me, 30, 3, 16));
		Phone.waitForState(12, 10000);
		assertEquals("a replacement tile drawn", 17, me.tileCount);
	}
}
