package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import mahjong.MyMIDlet;

// 关于界面
public final class AboutForm extends Form implements CommandListener {
	public MahjongCanvas gameScreen;

	// 后退，触发
	public Command backCommand = new Command("后退", Command.BACK, 2);

	public MyMIDlet midlet;

	public AboutForm(String title, boolean imgFlag) {
		super(title);

		setCommandListener(this);

		addCommand(backCommand);

		append("\n“麻将”是一款益智类游戏\n" + "关于:\n" + "版本号:v1.0\n" + "开发商:\n" + "客服联系人:\n"
				+ "客服电话:\n" + "客服邮箱:");
	}

	public final void commandAction(Command c, Displayable s) {
		// The constructor never sets gameScreen or midlet, so both must be assigned before the
		// back command fires; it also clears paused before showing the canvas.
		if (c == backCommand) {
			gameScreen.paused = false;
			Display.getDisplay(midlet).setCurrent(gameScreen);
		}
	}
}
