import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMIDlet extends MIDlet
{
  private GameCanvas canvas;

  public static MainMIDlet instance;


  public MainMIDlet()
  {
    // Set before the canvas is built, so instance is already non-null while GameCanvas is
    // constructed.
    instance = this;
    canvas = new GameCanvas(this);
    Display.getDisplay(this).setCurrent(canvas);
    canvas.startThread();
  }

  public void pauseApp() {
  }

  public void startApp() {
  }

  public void exitApp()
  {
    // The game thread stops before the display is cleared.
    canvas.stopThread();
    Display.getDisplay(this).setCurrent(null);
    destroyApp(true);
  }

  public void destroyApp(boolean unconditional)
  {
    notifyDestroyed();
  }
}
