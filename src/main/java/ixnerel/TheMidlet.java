/*
 * Owns the Display and switches between the game's screens by id. showScreen builds the target
 * screen if needed, makes it current, then clears its reference to the screen it came from so that
 * screen can be collected. Each screen passes itself as current when it asks to move. The main
 * menu is rebuilt on every visit, while the other screens are reused as long as their field is
 * still set.
 */
package ixnerel;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class TheMidlet
    extends MIDlet{

  /**
   * The ids are instance fields, so screens reach them through their midlet reference.
   */
  public final int SCREEN_MENU = 1;
  public final int SCREEN_DANCE = 2;
  public final int SCREEN_KEY_SETTINGS = 3;
  public final int SCREEN_HELP = 4;
  public final int SCREEN_KEY_HELP = 5;
  public final int SCREEN_SCORES = 6;

  private  DanceCanvas danceScreen;
private MainMenuCanvas mainMenu;
  private KeySettingCanvas keySettingScreen;
  private HelpForm helpScreen;
  private KeyHelpCanvas keyHelpScreen;
  private HighScoreCanvas scoresScreen;

  private Display display;


  //construct
  public TheMidlet()
  {
    display = Display.getDisplay(this);
  }

  /**
   * startApp
   */
  public void startApp()
  {
	  // current is null at startup, so the menu opens closed; GameConfig gets this midlet only
	  // after the menu has been built.
	  showScreen(null,SCREEN_MENU);
	  GameConfig.getInstance().midlet=this;
  }

  public void showScreen(Displayable current, int id) {
    switch(id){
      case SCREEN_DANCE:
        createDanceScreen();
        display.setCurrent(danceScreen);
        break;
      case SCREEN_MENU:{
        // 创建主屏幕
        createMainMenu();
        // Any caller other than startup is coming back from another screen, so the menu reopens
        // already active.
        if(current == null)
          mainMenu.setMenuState(MainMenuCanvas.MENU_NONE);
        else
          mainMenu.setMenuState(MainMenuCanvas.MENU_ACTIVE);
        display.setCurrent(mainMenu);
        break;
      }
      case SCREEN_KEY_SETTINGS:
      {
    	  createKeySettingScreen();
          display.setCurrent(keySettingScreen);
          break;
      }
      case SCREEN_HELP:
      {
    	  createHelpScreen();
          display.setCurrent(helpScreen);
    	  break;
      }
      case SCREEN_KEY_HELP:
      {
    	  createKeyHelpScreen();
          display.setCurrent(keyHelpScreen);
          // Returns instead of breaking, so the previous screen is not released here.
          return;
      }
      case SCREEN_SCORES:
      {
    	  createScoresScreen();
          display.setCurrent(scoresScreen);
    	  break;
      }
    }
    // Release runs after setCurrent, so the old screen is no longer shown when its field is
    // cleared. With null, a branch that matches an unset field just sets it to null again.
    releaseScreen(current); //空闲之前屏幕

  }


  private void releaseScreen(Displayable toRelease) {
    if(toRelease == danceScreen){
      danceScreen = null;
    }
    else if(toRelease == mainMenu){
        mainMenu = null;
    }
    else if(toRelease == keySettingScreen){
        keySettingScreen = null;
    }
    else if(toRelease == helpScreen){
        helpScreen = null;
    }
    else if(toRelease == keyHelpScreen){
        keyHelpScreen = null;
    }
    else if(toRelease == scoresScreen){
        scoresScreen = null;
    }
    // force garbage collection
    System.gc();
  }

  /**
   * pauseApp
   */
  public void pauseApp()
  {

  }

  /**
   * destroyApp
   *
   * @param unconditional boolean
   */
  public void destroyApp(boolean unconditional)
  {

  }

  /**
   * exitApp
   */
  public void exitApp() {
    // destroyApp is called here because notifyDestroyed does not call it.
    destroyApp(true);
    notifyDestroyed();
  }


  private void createDanceScreen() {
    if(danceScreen == null)
      danceScreen = new DanceCanvas(this);
  }


  /**
   * createMainMenu
   */
  private void createMainMenu()
  {
    // Always builds a new canvas, unlike the other create methods, and setMenuState depends on
    // this.
    mainMenu = new MainMenuCanvas(this);
  }

  private void createKeySettingScreen()
  {
    if(keySettingScreen == null) {
    	keySettingScreen= new KeySettingCanvas(this);
    }
  }


  private void createHelpScreen()
  {
    if(helpScreen == null) {
    	helpScreen = new HelpForm(this);
    }
  }

  private void createKeyHelpScreen()
  {
    if(keyHelpScreen == null) {
    	keyHelpScreen = new KeyHelpCanvas(this);
    }
  }

private void createScoresScreen()
{
  if(scoresScreen == null) {
	  scoresScreen = new HighScoreCanvas(this);
  }
}

}
