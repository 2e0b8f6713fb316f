import java.util.ArrayList;
import java.util.Vector;
import java.util.List;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper on top of Phone/Game: a key tap that the game loop is sure to see exactly once,
 * and a record of what the canvas paints now.
 */
public final class Keys {
  private Keys() {}

  /** GameCanvas key slot of a MIDP key code (the same table as GameCanvas.keyPressed). */
  static int slot(int key) {
    switch (key) {
      case -1: case '2': return 0;
      case -2: case '8': return 1;
      case -3: case '4': return 2;
      case -4: case '6': return 3;
      case -5: case '5': return 4;
      case -7: return 5;
      case -6: return 6;
      case '0': return 7;
      case '1': return 8;
      case '3': return 9;
      case '7': return 10;
      case '9': return 11;
      case '*': return 12;
      case '#': return 13;
      default: throw new AssertionError("no slot for key " + key);
    }
  }

  /**
   * Phone.press, but it waits for a game frame to take the press and another to take the release,
   * so quick taps in a row are never merged or lost (a frame is 60 ms, a press takes about as long).
   */
  public static void tap(int... keys) {
    for (int key : keys) {
      int s = slot(key);
      byte[] states = (byte[]) Phone.get("GameCanvas", "keyStates");
      byte[] pending = (byte[]) Phone.get("GameCanvas", "keyPending");
      Phone.keyDown(key);
      Phone.waitUntil("a frame taking key " + key, 20000, () -> states[s] != 1 && pending[s] != 1);
      Phone.keyUp(key);
      Phone.waitUntil("a frame taking the release of " + key, 20000, () -> states[s] == 0 && pending[s] == 0);
    }
  }

  /** From the title, with taps: mode (0 league, 1 free, 2 practice) and character. */
  public static void match(int mode, int character) {
    tap(Phone.FIRE);
    for (int i = 0; i < mode; i++) {
      tap(Phone.DOWN);
    }
    tap(Phone.FIRE);
    for (int i = 0; i < character; i++) {
      tap(Phone.RIGHT);
    }
    tap(Phone.FIRE);
    inMatch();
  }

  /** From a match: the pause menu's last item, back to the title. */
  public static void backToTitle() {
    tap(Phone.SOFT_LEFT, Phone.UP, Phone.FIRE);
    org.junit.Assert.assertEquals("title", 3, Game.state());
  }

  /**
   * Waits for state 1 and, with sound on, for the music to be started: the loop shows state 9
   * ("loading sound") for a moment on each of the first two match frames.
   */
  public static void inMatch() {
    Game.waitState(1, 20000);
    Phone.waitUntil("the match music started", 5000,
        () -> !(Boolean) Game.field("soundOn") || (Boolean) Game.field("musicPlaying"));
    Game.waitState(1, 5000);
  }

  /**
   * Paints the canvas once more, on the display's event thread (so never during one of the game's
   * own paints), into a Graphics that records every image (Image) and text (String) drawn.
   */
  public static List<Object> drawn() {
    Object canvas = Game.canvas();
    List<List<Object>> out = new Vector<>();
    RuntimeException failed = Phone.onEventThread(() -> out.add(drawnHere(canvas)));
    if (failed != null) {
      throw failed;
    }
    return out.get(0);
  }

  /** Paints canvas on this thread (for when the event thread is busy, e.g. loading inside a paint). */
  public static List<Object> drawnHere(Object canvas) {
    List<Object> out = new Vector<>(); // other paints may add to it too
    Phone.call(canvas, "paint", recorder(out));
    return new ArrayList<>(out);
  }

  private static Graphics recorder(List<Object> out) {
    return new Graphics() {
      public void drawImage(Image img, int x, int y, int a) { out.add(img); }
      public void drawRegion(Image img, int a, int b, int c, int d, int e, int f, int h, int i) { out.add(img); }
      public void drawString(String s, int x, int y, int a) { out.add(s); }
      public void setFont(javax.microedition.lcdui.Font f) {}
      public void setColor(int c) {}
      public void setClip(int x, int y, int w, int h) {}
      public void clipRect(int x, int y, int w, int h) {}
      public void fillRect(int x, int y, int w, int h) {}
      public void drawRect(int x, int y, int w, int h) {}
      public void drawLine(int a, int b, int c, int d) {}
      public void fillRoundRect(int a, int b, int c, int d, int e, int f) {}
      public void drawRoundRect(int a, int b, int c, int d, int e, int f) {}
    };
  }
}
