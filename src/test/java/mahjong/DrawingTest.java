package mahjong;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.MahjongCanvas;
import unnamed.PlayerHand;

public class DrawingTest {
	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void luckMarkIsDrawnAfterTheSeatMark() {
		MahjongCanvas game = Phone.avatarChoice();
		PlayerHand me = Phone.player(0);
		me.flags = 4;
		Image screen = Image.createImage(176, 208);
		Graphics g = screen.getGraphics();
		me.drawHand(g);
		// Seat 0's bonus row starts at (43, 171): eight tile places of 10 px, then the dealer and
		// seat marks of 15 px each.
		assertEquals(pixel(game.slotReelImage, 0, 0), pixel(screen, 43 + 80 + 15 + 15 + 2, 173));
	}
}
