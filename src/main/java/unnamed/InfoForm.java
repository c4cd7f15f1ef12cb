package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import mahjong.MyMIDlet;

/**
 * Form that shows a text with a back command that returns to the game canvas.
 */
public final class InfoForm extends Form implements CommandListener 
{
  // initialize Command buttons
  public Command backCommand = null;
  public MyMIDlet midlet;
  public MahjongCanvas gameCanvas;
  
  // constructor
  public InfoForm(MahjongCanvas canvas, String title, String text) 
  {
    super(title);
    gameCanvas = canvas;
    midlet = canvas.midlet;
    
    append(text);
   
    backCommand = new Command("后退", Command.BACK, 0);
    setCommandListener(this); // set the class that handles GUI events
    addCommand(backCommand); // add the back command
  }
   
  // handle GUI events
  public final void commandAction(Command c, Displayable s) 
  {
    // if back was pressed, close this form
    if (c == backCommand) 
    {
      // Clears the pause and asks for a redraw before the canvas becomes current again.
      gameCanvas.paused = false;
      gameCanvas.fullRedraw = true;
      Display.getDisplay(midlet).setCurrent(gameCanvas); // display main canvas again
    }     
  }
}
