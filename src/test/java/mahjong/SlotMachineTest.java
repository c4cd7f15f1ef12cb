/*
 * Ends a deal with no winner while seat 0 holds 11000, which starts the slot machine (state 25).
 * The test keys through the machine's steps and checks the luck flag it gives and that flag's
 * cooldown of three deals.
 */
package mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MahjongCanvas;
import unnamed.PlayerHand;

public class SlotMachineTest {
	@Test
	public void passingAThousandMarkSpinsTheSlotAndGivesALuckFlagForThreeDeals() {
		final MahjongCanvas game = Phone.newGame();
		Phone.looseComputers();
		Phone.setWall(new int[0]);
		PlayerHand me = Phone.player(0);
		me.balance = 11000;
		Phone.resume();
		Phone.key(Phone.FIRE);
		Phone.waitForState(25, 10000);
		assertEquals("the next mark", 12000, me.threshold);
		Phone.waitFor("the slot result", 30000, new Phone.Condition() {
			public boolean holds() {
				// FIRE is sent only on steps 1 and 4, where the machine waits for a key.
				if (game.state == 25 && (game.stateStep == 1 || game.stateStep == 4)) {
					Phone.key(Phone.FIRE);
				}
				return game.state != 25;
			}
		});
		int flags = me.flags;
		// Exactly one of the four flag bits is set.
		assertTrue("flag " + flags, flags == 1 || flags == 2 || flags == 4 || flags == 8);
		assertEquals(3, me.cooldown);
		assertTrue(game.popup.message.startsWith("得到"));
		Phone.waitForState(7, 10000);
		// The next deal lowers the cooldown to 2 and keeps the flag.
		assertEquals(2, me.cooldown);
		assertEquals(flags, me.flags);
	}
}
