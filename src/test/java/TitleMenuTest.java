/*
 * Walks the title menu (state 3) with the direction keys and both soft keys. It checks that the
 * cursor wraps over five items, 0 to 4, that item 1 switches sound and swaps the button image
 * drawn for it, and that the first item leads to mode select (22).
 */
import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;

/** Job 2: the title menu's cursor, start (mode select) and the sound switch with its button image. */
public class TitleMenuTest {
  @Test
  public void cursorCyclesFiveItemsSoundTogglesAndFireStarts() {
    Game.startToTitle();
    assertEquals(0, Game.cursor());
    // UP and LEFT step the cursor back, DOWN and RIGHT forward, and both ends wrap.
    Keys.tap(Phone.UP);
    assertEquals("up from the first item wraps to exit", 4, Game.cursor());
    Keys.tap(Phone.DOWN);
    assertEquals("down from exit wraps to the first item", 0, Game.cursor());
    Keys.tap(Phone.RIGHT, Phone.RIGHT);
    assertEquals(2, Game.cursor());
    Keys.tap(Phone.LEFT);
    assertEquals(1, Game.cursor());

    // buttonImages[1] and buttonImages[5] are the two images for the sound item; exactly one of
    // them should appear in a paint.
    Object[] buttons = (Object[]) Game.field("buttonImages");
    List<Object> drawn = Keys.drawn();
    assertTrue("sound on: button 2 drawn as button-2", drawn.contains(buttons[1]));
    assertFalse(drawn.contains(buttons[5]));

    Keys.tap(Phone.SOFT_RIGHT); // does nothing on the title
    assertEquals(3, Game.state());
    assertEquals(1, Game.cursor());
    assertEquals(true, Game.field("soundOn"));

    // With the cursor on 1, FIRE flips soundOn and stays on the title; drawn is fetched again
    // because the old list holds the earlier paint.
    Keys.tap(Phone.FIRE);
    assertEquals("sound off", false, Game.field("soundOn"));
    assertEquals(3, Game.state());
    drawn = Keys.drawn();
    assertTrue("sound off: button 2 drawn as button-close", drawn.contains(buttons[5]));
    assertFalse(drawn.contains(buttons[1]));

    Keys.tap(Phone.SOFT_LEFT); // the left soft key confirms like fire
    assertEquals("sound on again", true, Game.field("soundOn"));
    assertTrue(Keys.drawn().contains(buttons[1]));

    // UP moves the cursor 1 → 0 before FIRE.
    Keys.tap(Phone.UP, Phone.FIRE);
    assertEquals("item 1 opens mode select", 22, Game.state());
  }
}
