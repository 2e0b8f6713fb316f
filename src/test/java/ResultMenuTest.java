/*
 * Ends free-mode matches early by writing both scores and setting countdown to 1, then walks the
 * result menu (state 23), whose cursor wraps between 0 and 3. Each item is confirmed in turn:
 * statistics and back, a rematch, mode select (22) and the title (3). After each tap the game's
 * state is read through Game and Keys.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 10: the result menu after a free-mode match: rematch, statistics, mode select, title. */
public class ResultMenuTest {
  /** Ends the match now with that score and waits for the result menu. */
  static void endMatch(int player, int away) {
    // The scores are passed as short values; with countdown at 1 the clock is about to run out,
    // and the wait allows 10 s for state 23.
    Game.sprite("playerIndex", "score", (short) player);
    Game.sprite("awayIndex", "score", (short) away);
    Game.set("countdown", 1);
    Game.waitState(23, 10000);
    assertEquals("the menu starts on statistics", 1, Game.cursor());
  }

  /**
   * True when the label string is among the things Keys.drawn reports for the last paint.
   */
  static boolean statsShow(String label) {
    return Keys.drawn().contains(label);
  }

  @Test
  public void resultMenuItems() {
    Game.startToTitle();
    Keys.match(1, 0);
    endMatch(0, 2);
    Keys.tap(Phone.SOFT_RIGHT); // does nothing here
    assertEquals(23, Game.state());
    assertEquals(1, Game.cursor());
    // DOWN and RIGHT each move the cursor one forward, 1 → 2 → 3; DOWN then wraps to 0, UP wraps
    // back to 3, and LEFT with UP steps 3 → 2 → 1.
    Keys.tap(Phone.DOWN, Phone.RIGHT);
    assertEquals(3, Game.cursor());
    Keys.tap(Phone.DOWN);
    assertEquals("wraps to the first item", 0, Game.cursor());
    Keys.tap(Phone.UP);
    assertEquals("wraps back to the last item", 3, Game.cursor());
    Keys.tap(Phone.LEFT, Phone.UP);
    assertEquals(1, Game.cursor());

    Keys.tap(Phone.FIRE);
    Keys.inMatch(); // statistics are shown in state 1
    // statsShown is read as a static field, because the target is given as a class name.
    assertEquals(true, Phone.get("GameUtil", "statsShown"));
    assertEquals("the player's side first", 0, Game.cursor());
    // endMatch(0, 2) gave the away side the win, so cursor 0 must show one label and cursor 1 the
    // other.
    assertTrue("the player lost", statsShow("败者"));
    Keys.tap(Phone.RIGHT);
    assertEquals(1, Game.cursor());
    assertTrue("the away side won", statsShow("胜者"));
    Keys.tap(Phone.UP);
    assertEquals(0, Game.cursor());
    // FIRE on statistics returns to the menu; the following steps enter statistics again and leave
    // with each soft key.
    Keys.tap(Phone.FIRE);
    assertEquals(23, Game.state());
    Keys.tap(Phone.FIRE);
    Keys.inMatch();
    Keys.tap(Phone.SOFT_RIGHT);
    assertEquals("the right soft key leaves statistics too", 23, Game.state());
    Keys.tap(Phone.FIRE);
    Keys.inMatch();
    Keys.tap(Phone.SOFT_LEFT);
    assertEquals("and so does the left one", 23, Game.state());

    // This reference shows the rematch builds a new player sprite instead of reusing the old one.
    Object oldPlayer = Game.sprite("playerIndex");
    Keys.tap(Phone.UP, Phone.FIRE);
    Keys.inMatch();
    assertNotSame("rematch: a new match", oldPlayer, Game.sprite("playerIndex"));
    assertEquals(false, Phone.get("GameUtil", "statsShown"));
    assertEquals(0, Game.sprite("playerIndex", "score"));
    assertEquals(0, Game.sprite("awayIndex", "score"));
    assertEquals(0, Game.sprite("playerIndex", "character"));

    endMatch(3, 0);
    // The menu opens on 1, so DOWN selects 2, mode select.
    Keys.tap(Phone.DOWN, Phone.FIRE);
    assertEquals("mode select", 22, Game.state());

    Keys.tap(Phone.DOWN, Phone.FIRE, Phone.FIRE);
    Keys.inMatch();
    endMatch(2, 3);
    // From 1, two UPs wrap 1 → 0 → 3, the title item.
    Keys.tap(Phone.UP, Phone.UP, Phone.FIRE);
    assertEquals("title", 3, Game.state());
  }
}
