/*
 * Checks that mode select cycles league, free and practice with wrapping both ways, draws the
 * highlight on the chosen mode, ignores the right soft key, and passes the mode on to character
 * select.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 5: mode select (22) cycles league / free / practice and hands the mode to character select. */
public class ModeSelectTest {
  static int mode() {
    return Game.intField("gameMode");
  }

  @Test
  public void threeModesWrapAndFireKeepsTheChoice() {
    Game.startToTitle();
    Keys.tap(Phone.FIRE);
    assertEquals(22, Game.state());
    assertEquals("league first", 0, mode());
    Keys.tap(Phone.UP);
    assertEquals("up from league wraps to practice", 2, mode());
    Keys.tap(Phone.DOWN);
    assertEquals("down from practice wraps to league", 0, mode());
    // Right, right, left from league goes 0 to 1 to 2 and back to 1.
    Keys.tap(Phone.RIGHT, Phone.RIGHT, Phone.LEFT);
    assertEquals(1, mode());

    // The highlighted item shows button image 4 in place of image 1, while images 0 and 2 stay as
    // they are.
    Object[] buttons = (Object[]) Game.field("buttonImages");
    java.util.List<Object> drawn = Keys.drawn();
    assertEquals("the highlight follows the mode", 1, Game.cursor());
    assertTrue("free mode highlighted", drawn.contains(buttons[4]));
    assertTrue(drawn.contains(buttons[0]) && drawn.contains(buttons[2]));
    assertFalse(drawn.contains(buttons[1]));

    Keys.tap(Phone.SOFT_RIGHT); // does nothing here
    assertEquals(22, Game.state());
    assertEquals(1, mode());
    Keys.tap(Phone.FIRE);
    assertEquals("character select", 35, Game.state());
    assertEquals("free mode kept", 1, mode());
  }
}
