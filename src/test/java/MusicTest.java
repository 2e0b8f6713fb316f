import static org.junit.Assert.*;

import org.junit.Test;

/** Job 14: back.mid loops in a match with sound on; leaving the match or switching sound off releases it. */
public class MusicTest {
  private static Object playing() {
    Phone.waitUntil("the music", 5000, () -> Game.field("music") != null && (Boolean) Game.field("musicPlaying"));
    Object music = Game.field("music");
    assertNotNull("a player made from back.mid", ((Object[]) Phone.get(music, "players"))[0]);
    return music;
  }

  private static void released(Object music) {
    Phone.waitUntil("the music to go", 3000, () -> Game.field("music") == null);
    assertNull("stopped and closed", Phone.get(music, "players"));
  }

  @Test
  public void playsInAMatchAndStopsWhenLeftOrSwitchedOff() {
    Game.startToTitle();
    Keys.match(2, 0);
    Object music = playing();
    Keys.tap(Phone.SOFT_LEFT);
    Game.waitState(4, 5000);
    released(music);
    // Pause menu: sound off, back to the match: no music.
    Keys.tap(Phone.DOWN, Phone.FIRE);
    assertEquals(false, Game.field("soundOn"));
    Keys.tap(Phone.SOFT_RIGHT);
    Game.waitState(1, 5000);
    Phone.sleep(500);
    assertNull(Game.field("music"));
    // Sound on again from the pause menu: the match music comes back.
    Keys.tap(Phone.SOFT_LEFT);
    Game.waitState(4, 5000);
    Keys.tap(Phone.DOWN, Phone.FIRE);
    Keys.tap(Phone.SOFT_RIGHT);
    playing();
  }
}
