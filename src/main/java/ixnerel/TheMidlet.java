package ixnerel;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class TheMidlet
    extends MIDlet{

  public final int SCREEN_MENU = 1;
  public final int SCREEN_KEYS = 2;
  public final int SCREEN_HELP = 3;
  public final int SCREEN_ABOUT = 4;
  public final int SCREEN_SETTINGS = 5;
  public final int SCREEN_SCORES = 6;

  private  DanceCanvas keySettingsScreen;
private MainMenuCanvas mainMenu;
  private KeySettingCanvas helpScreen;
  private HelpForm aboutScreen;
  private KeyHelpCanvas infoScreen;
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
	  showScreen(null,SCREEN_MENU);
	  // The midlet is stored in GameConfig only after the first screen is built, so the menu
	  // constructor cannot reach it through GameConfig.
	  GameConfig.getInstance().midlet=this;
  }

  public void showScreen(Displayable current, int id) {
    switch(id){
      case SCREEN_KEYS:
        createKeySettingsScreen();
        display.setCurrent(keySettingsScreen);
        break;
      case SCREEN_MENU:{
        // 创建主屏幕
        createMainMenu();
        // A null caller means first launch from startApp, so the menu starts closed; coming back
        // from another screen opens it straight away.
        if(current == null)
          mainMenu.setMenuState(MainMenuCanvas.MENU_NONE);
        else
          mainMenu.setMenuState(MainMenuCanvas.MENU_ACTIVE);
        display.setCurrent(mainMenu);
        break;
      }
      case SCREEN_HELP:
      {
    	  createHelpScreen();
          display.setCurrent(helpScreen);
          break;
      }
      case SCREEN_ABOUT:
      {
    	  createAboutScreen();
          display.setCurrent(aboutScreen);
    	  break;
      }
      case SCREEN_SETTINGS:
      {
    	  createInfoScreen();
          display.setCurrent(infoScreen);
          return;
      }
      case SCREEN_SCORES:
      {
    	  createScoresScreen();
          display.setCurrent(scoresScreen);
    	  break;
      }
    }
    // The caller is dropped only after the new screen is current. With a null caller nothing is
    // released, since null can only match fields that are already null.
    releaseScreen(current); //空闲之前屏幕

  }


  private void releaseScreen(Displayable toRelease) {
    if(toRelease == keySettingsScreen){
      keySettingsScreen = null;
    }
    else if(toRelease == mainMenu){
        mainMenu = null;
    }
    else if(toRelease == helpScreen){
        helpScreen = null;
    }
    else if(toRelease == aboutScreen){
        aboutScreen = null;
    }
    else if(toRelease == infoScreen){
        infoScreen = null;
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
    destroyApp(true);
    // destroyApp is called by hand because the platform does not call it after notifyDestroyed.
    notifyDestroyed();
  }


  private void createKeySettingsScreen() {
    if(keySettingsScreen == null)
      keySettingsScreen = new DanceCanvas(this);
  }


  /**
   * createMainMenu
   */
  private void createMainMenu()
  {
    if(mainMenu == null) {
    }
    // Always a fresh canvas: setMenuState only adds commands, so reusing one would stack both
    // command pairs.
    mainMenu = new MainMenuCanvas(this);
  }

  private void createHelpScreen()
  {
    if(helpScreen == null) {
    	helpScreen= new KeySettingCanvas(this);
    }
  }


  private void createAboutScreen()
  {
    if(aboutScreen == null) {
    	aboutScreen = new HelpForm(this);
    }
  }

  private void createInfoScreen()
  {
    if(infoScreen == null) {
    	infoScreen = new KeyHelpCanvas(this);
    }
  }

private void createScoresScreen()
{
  if(scoresScreen == null) {
	  scoresScreen = new HighScoreCanvas(this);
  }
}

}
