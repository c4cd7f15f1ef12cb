/*
 * Tests the canvas's wall and tile counts directly on a game at the avatar choice: takeTile by
 * position, findTileIndex by tile, and the counts that addCount fills and canMeld reads.
 */
package mahjong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MahjongCanvas;

/** The canvas's wall and tile counts, on a game at the avatar choice. */
public class WallTest {
	private static MahjongCanvas game;

	@BeforeClass
	public static void players() {
		game = Phone.avatarChoice();
	}

	@Test
	public void drawsTakeFromTheWallUntilItIsEmpty() {
		Phone.setWall(new int[] { 5, 6, 7, 8 });
		// takeTile(1) removes the second tile, 6, leaving 5, 7, 8; position 3 is then past the
		// end, so it returns -1 and removes nothing.
		assertEquals(6, game.takeTile(1));
		assertEquals(3, game.wallCount);
		assertEquals(-1, game.takeTile(3));
		assertEquals(3, game.wallCount);
		// The 8 is returned and removed, so a second search finds none.
		assertEquals(8, game.findTileIndex(8));
		assertEquals(-1, game.findTileIndex(8));
		assertEquals(5, game.takeTile(0));
		// -1 takes the last tile, here 7, and returns -1 once the wall is empty.
		int last = game.takeTile(-1);
		assertEquals(7, last);
		assertEquals(0, game.wallCount);
		assertEquals(-1, game.takeTile(-1));
	}

	@Test
	public void meldsTakeFromTheTileCountsAndGiveBack() {
		int[] out = new int[6];
		assertFalse(game.canMeld(2, 5, out, 0, true));
		game.addCount(2, 5);
		game.addCount(1, 10);
		assertTrue(game.canMeld(2, 5, out, 0, false));
		assertTrue(game.canMeld(2, 5, out, 0, true));
		assertFalse("all three taken", game.canMeld(5, 5, out, 0, false));
		assertTrue(game.canMeld(1, 10, out, 3, true));
		// canMeld writes each meld's three tiles into out from the given offset: 5, 5, 5 at 0 and
		// the run 10, 11, 12 at 3.
		assertArrayEquals(new int[] { 5, 5, 5, 10, 11, 12 }, out);
		// Once the run has been taken with true, it can't be made again.
		assertFalse(game.canMeld(1, 10, out, 3, false));
		game.addCount(5, 7);
		assertFalse("two are no triple", game.canMeld(2, 7, out, 0, false));
		assertTrue(game.canMeld(5, 7, out, 0, true));
	}
}
