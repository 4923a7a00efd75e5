/*
 * Shows a fixed table of the three best scores from the shared GameConfig instance, and its one
 * back command returns to the main menu through TheMidlet.
 */
package ixnerel;

import com.nec.graphics.NxCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class HighScoreCanvas
    extends NxCanvas
    implements CommandListener {

  //the main midlet
  private TheMidlet midlet;

  private Command backCommand;

  public HighScoreCanvas(TheMidlet midlet)
  {
    this.midlet = midlet;
    this.backCommand = new Command("返回", Command.BACK, 1);
    addCommand(backCommand);
    setCommandListener(this);
  }

  public void paint(Graphics g)
  {
	  // Clears the whole canvas to white before drawing black text, because nothing else erases
	  // the previous frame.
	  g.setColor(0xffffff);
	  g.fillRect(0, 0, getWidth(), getHeight());
	  g.setColor(0);
    g.drawString("等级", 40, 40, Graphics.TOP | Graphics.LEFT);
    g.drawString("最高分", 120, 40, Graphics.TOP | Graphics.LEFT);
    g.drawLine(35,65,160,65);
    g.drawString("高级", 40, 75, Graphics.TOP | Graphics.LEFT);
    // Scores are right-aligned at x=160 so they line up under the header; the top row shows
    // bestScore3 and the bottom row shows bestScore1.
    g.drawString(""+GameConfig.getInstance().bestScore3,160, 75, Graphics.TOP | Graphics.RIGHT);
    g.drawString("中级", 40, 105, Graphics.TOP | Graphics.LEFT);
    g.drawString(""+GameConfig.getInstance().bestScore2,160, 105, Graphics.TOP | Graphics.RIGHT);
    g.drawString("初级", 40, 135, Graphics.TOP | Graphics.LEFT);
    g.drawString(""+GameConfig.getInstance().bestScore1,160, 135, Graphics.TOP | Graphics.RIGHT);
  }

  public void commandAction(Command c, Displayable d)
  {
    if(c == backCommand)
    {
      // Passing this makes TheMidlet reopen the menu already active and drop its reference to this
      // canvas.
      midlet.showScreen(this,midlet.SCREEN_MENU);
    }
  }

}
