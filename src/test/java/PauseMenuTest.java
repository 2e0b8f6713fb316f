import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;

/** Job 13: the pause menu (state 4): resume, sound switch with its button image, back to the title. */
public class PauseMenuTest {
  /** The image drawn for the sound row is exactly one of the four, the one expected. */
  static void soundRowShows(int expected) {
    Object[] buttons = (Object[]) Game.field("buttonImages");
    List<Object> drawn = Keys.drawn();
    for (int i : new int[] {1, 6, 10, 11}) {
      assertEquals("sound row image " + i, i == expected, drawn.contains(buttons[i]));
    }
  }

  @Test
  public void pauseMenuItems() {
    Game.startToTitle();
    Keys.match(2, 0);
    Object player = Game.sprite("playerIndex");
    int x = Game.sprite("playerIndex", "posX");
    Keys.tap(Phone.SOFT_LEFT);
    assertEquals("paused", 4, Game.state());
    assertEquals(0, Game.cursor());
    soundRowShows(1);
    Keys.tap(Phone.STAR); // not a key of this menu
    assertEquals(4, Game.state());
    assertEquals(0, Game.cursor());
    Keys.tap(Phone.UP);
    assertEquals("wraps to the last item", 4, Game.cursor());
    Keys.tap(Phone.DOWN, Phone.DOWN);
    assertEquals(1, Game.cursor());
    soundRowShows(6);
    Keys.tap(Phone.FIRE);
    assertEquals("sound off", false, Game.field("soundOn"));
    assertEquals(4, Game.state());
    soundRowShows(11);
    Keys.tap(Phone.RIGHT);
    soundRowShows(10);
    Keys.tap(Phone.LEFT, Phone.SOFT_LEFT);
    assertEquals("sound on again", true, Game.field("soundOn"));
    soundRowShows(6);

    Keys.tap(Phone.UP, Phone.FIRE);
    Keys.inMatch();
    assertSame("the same match goes on", player, Game.sprite("playerIndex"));
    assertEquals(x, Game.sprite("playerIndex", "posX"));
    assertNotNull("player images back", Phone.get(player, "image"));

    Keys.tap(Phone.SOFT_LEFT);
    assertEquals(4, Game.state());
    Keys.tap(Phone.SOFT_RIGHT);
    Keys.inMatch();
    assertSame(player, Game.sprite("playerIndex"));

    Keys.backToTitle();
  }
}
