/*
 * Draws a background image and, when open, a five-item menu panel with a cursor image, and turns
 * the chosen item into a screen switch or an exit through TheMidlet. The menu is either closed or
 * active, held in menuOpen. Each state has its own pair of soft commands: menu and exit when
 * closed, select and back when active. commandAction swaps the pairs when the state changes, and
 * keys move the selection only while the menu is active. The constructor creates the commands but
 * adds none, so setMenuState must be called once after construction.
 */
package ixnerel;

import com.nec.graphics.NxCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuCanvas
    extends NxCanvas
    implements CommandListener {

  //the main midlet
  private TheMidlet midlet;

  //the main menu image for the background
  private Image menuBackground;

  //this image is used to show menu selection
  private Image cursorImage;

  private Image menuPanelImage;

  private Command menuCommand;
  private Command backCommand;
  private Command selectCommand;
  private Command exitCommand;

  public static final int MENU_NONE = 0;
  public static final int MENU_ACTIVE = 1;

  private   final int SCREEN_MENU = 1;

  // the menu controlling
  private int menuOpen;
  // the current selected item of the menu e.g. 4 for Exit
  private int selectedIndex;


  //Localized strings for the main main menu.
  private String[] menuItems = {
      "开始游戏", "按键设置", "积分排行", "游戏帮助", "退出游戏"};

  public MainMenuCanvas(TheMidlet midlet) {
    this.midlet = midlet;

    try
    {

      menuCommand = new Command("菜单",Command.SCREEN,0);
      backCommand = new Command("返回",Command.BACK,1);
      selectCommand = new Command("选择",Command.SCREEN,0);
      exitCommand = new Command("退出",Command.BACK,1);
      setCommandListener(this);


      menuBackground = Image.createImage("/ixnerel/res/fm.png");
      cursorImage = Image.createImage("/ixnerel/res/key.png");
      menuPanelImage = Image.createImage("/ixnerel/res/menubg.png");
      menuOpen = MENU_NONE; // 菜单没有出现
      selectedIndex = 0;  //  菜单的第一项是开始游戏
    } catch (Exception e) {
    }
  }

  public void paint(Graphics g) {
    g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

    // 如果菜单是活跃的就绘出菜单面板
    // 并检测菜单的选择项目
    // to determine which item
    // of the menu must be highlighted.
    if (menuOpen == MENU_ACTIVE) {
      // The panel sits at (60,40). Item i is drawn at y = 70 + i*25 and its cursor 2 pixels lower
      // at x=75, so item 2 is at y=120 with the cursor at y=122.
      g.drawImage(menuPanelImage,60,40,Graphics.TOP | Graphics.LEFT);

      g.setColor(255);
      g.drawString("主 菜 单",
                   120, 47, Graphics.TOP | Graphics.HCENTER);
      g.setColor(0);
      for (int i = 0; i < menuItems.length; i++) {
        // draw the menu option.
        g.drawString(menuItems[i], 95, 70 + i * 25,
                     Graphics.TOP | Graphics.LEFT);
        if (selectedIndex == i) {
          g.drawImage(cursorImage, 75, 72 + i * 25,Graphics.TOP | Graphics.LEFT);
        }
      }
    }
  }

  /**
   * The index order matches menuItems: 0 starts the game, 1 to 3 open key settings, scores and
   * help, and 4 exits; any other value does nothing.
   */
  private void activateSelection()  {
    switch (selectedIndex) {
      case 0:
          midlet.showScreen(this,midlet.SCREEN_DANCE);
          break;
      case 1:
          midlet.showScreen(this,midlet.SCREEN_KEY_SETTINGS);
        break;
      case 2:
          midlet.showScreen(this,midlet.SCREEN_SCORES);
        break;
      case 3:
          midlet.showScreen(this,midlet.SCREEN_HELP);
        break;
      case 4:
        midlet.exitApp();
        break;
    }
  }

  public void keyPressed(int keyCode) {
    // Key input is ignored while the menu is closed, so only the soft commands work then.
    if(menuOpen != MainMenuCanvas.MENU_ACTIVE) return;
    switch (keyCode) {
      case -5: // Select
        activateSelection();
        break;
      case -2: // Down
        // Down wraps past the last item, so with five items it goes from index 4 back to 0; Up
        // wraps from 0 to 4.
        selectedIndex++;
        if (selectedIndex > menuItems.length - 1) {
          selectedIndex = 0;
        }
        repaint();
        break;
      case -1: // Up
        selectedIndex--;
        if (selectedIndex < 0) {
        	selectedIndex= menuItems.length - 1;
        }
        repaint();
        break;

      default:
        break;
    }
  }


  /**
   * Removing all four commands before adding a pair keeps exactly one pair on screen, whatever the
   * previous state was.
   */
  private void removeMenuCommands() {
    removeCommand(menuCommand);
    removeCommand(backCommand);
    removeCommand(selectCommand);
    removeCommand(exitCommand);
  }

  public void commandAction(Command c, Displayable d) {
    if (c == menuCommand) {
      menuOpen = MainMenuCanvas.MENU_ACTIVE;
      removeMenuCommands();
      addCommand(selectCommand);
      addCommand(backCommand);

      repaint();
    } else if(c == selectCommand) {
      activateSelection();
    } else if (c == backCommand) {
      menuOpen = MainMenuCanvas.MENU_NONE;
      removeMenuCommands();
      addCommand(menuCommand);
      addCommand(exitCommand);
      repaint();
    } else if(c == exitCommand) {
      midlet.exitApp();
    }
  }



  /**
   * Adds commands without removing any. This relies on TheMidlet always building a fresh
   * MainMenuCanvas before calling it, so no earlier pair is attached.
   */
  public void setMenuState(int menuState) {
    this.menuOpen = menuState;
    if(menuOpen == MENU_ACTIVE){
      addCommand(selectCommand);
      addCommand(backCommand);
    }
    else{
      addCommand(menuCommand);
      addCommand(exitCommand);
    }
  }

}
