package mahjong;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MahjongCanvas;
import unnamed.PlayerHand;

/** Drawing, on a game at the avatar choice. */
public class DrawingTest {
	@BeforeClass
	public static void players() {
		Phone.avatarChoice();
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void luckMarkIsDrawnAfterTheSeatMark() {
		MahjongCanvas game = Phone.start();
		PlayerHand me = Phone.player(0);
		me.flags = 4;
		Image screen = Image.createImage(176, 208);
		Graphics g = screen.getGraphics();
		me.drawHand(g);
		// Seat 0's bonus row starts at (43, 171): eight tile places of 10 px, then the dealer and
		// seat marks of 15 px each.
		assertEquals(pixel(game.slotReelImage, 0, 0), pixel(screen, 43 + 80 + 15 + 15 + 2, 173));
	}

	@Test
	public void aPopupShowsTenNewlinesAsElevenLines() {
		MahjongCanvas game = Phone.start();
		game.showText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11", 0);
		assertEquals(11, game.popup.lineCount);
	}
}
