package mahjong;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.MahjongCanvas;

public class ComputerSeatTest {
	@Test
	public void computerSeatWinsOnTheNextDiscard() {
		final MahjongCanvas game = Phone.newGame();
		Phone.looseComputers();
		Phone.setHand(3, new int[] { 1, 1, 1, 2, 3, 4, 10, 11, 12, 13, 14, 15, 19, 20, 21, 28 }).lockTurn = -1;
		Phone.player(0).tiles[16] = 28;
		Phone.resume();
		Phone.key(Phone.FIRE);
		Phone.waitForState(23, 10000);
		assertEquals(3, game.winner);
	}
}
