/*
 * Checks the save: Continue does nothing before a deal is saved, and after a drawn deal it
 * restores the saved score, dealer and avatars on new PlayerHand objects.
 */
package mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

import unnamed.MahjongCanvas;
import unnamed.PlayerHand;

public class SaveTest {
	@Test
	public void eachDealIsSavedAndContinueRestoresIt() throws InterruptedException {
		MahjongCanvas game = Phone.mainMenu();
		// Down from New game is Continue.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		// Gives the game thread time to act before the check that it stayed on the main menu.
		Thread.sleep(300);
		assertEquals("nothing saved yet", 1, game.state);
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Phone.humanTurn();

		// End this deal with no winner; the next deal saves the new score.
		Phone.looseComputers();
		Phone.setWall(new int[0]);
		// The changed balance shows that the restored players come from the next deal's save.
		Phone.player(0).balance = 10500;
		Phone.resume();
		Phone.key(Phone.FIRE);
		Phone.waitForState(6, 10000);
		Phone.humanTurn();
		int dealer = game.dealer;
		int[] avatars = new int[4];
		for (int seat = 0; seat < 4; seat++) {
			avatars[seat] = Phone.player(seat).avatar;
		}
		PlayerHand old = Phone.player(0);
		Phone.resume();
		// SOFT1, down and fire leave for the main menu.
		Phone.key(Phone.SOFT1);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertEquals(1, game.state);

		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertEquals(5, game.state);
		// A different object shows that the players were rebuilt, not kept.
		assertNotSame(old, Phone.player(0));
		assertEquals(10500, Phone.player(0).balance);
		assertEquals(dealer, game.dealer);
		for (int seat = 0; seat < 4; seat++) {
			assertEquals(avatars[seat], Phone.player(seat).avatar);
		}
	}
}
