/*
 * Builds the game at construction: records the instance, creates the canvas, shows it and starts
 * its thread; exitApp stops that thread, clears the display and ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMIDlet extends MIDlet
{
  public static GameCanvas mainScreen;

  public static Display display;

  public static MainMIDlet instance;


  public MainMIDlet()
  {
    instance = this;
    mainScreen = new GameCanvas(this);
    display = Display.getDisplay(this);
    display.setCurrent(mainScreen);
    mainScreen.startThread();
  }

  public void pauseApp() {
  }

  public void startApp() {
  }

  public void exitApp()
  {
    mainScreen.stopThread();
    Display.getDisplay(this).setCurrent(null);
    destroyApp(true);
  }

  public void destroyApp(boolean unconditional)
  {
    // The flag is not checked, so every call tells the platform the MIDlet has ended.
    notifyDestroyed();
  }
}
