// Stand-in for the Nokia UI class com.nokia.mid.ui.FullCanvas, which no package registry serves:
// a full-screen MIDP Canvas with the soft key codes that MicroEmulator's default device sends.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
