/*
 * Shows the game canvas and starts its thread on the first startApp only; later calls find a
 * current screen already set and change nothing.
 */
package mahjong;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MahjongCanvas;

public class MyMIDlet extends MIDlet {
	public MahjongCanvas gameScreen = new MahjongCanvas(this);

	// 暂停时，不清流，不调用系统GC。
	public final void pauseApp() {
	}

	// 启动
	public final void startApp() {
		if (Display.getDisplay(this).getCurrent() == null) {
			Display.getDisplay(this).setCurrent(gameScreen);
			gameScreen.startThread();
		}
	}

	// 销毁
	public final void destroyApp(boolean unconditional) {
	}
}
