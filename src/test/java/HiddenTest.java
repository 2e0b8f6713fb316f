import static org.junit.Assert.*;

import org.junit.Test;

/** Job 15: the phone hiding the MIDlet in a match releases the music and opens the pause menu. */
public class HiddenTest {
  @Test
  public void hidingPausesTheMatch() {
    Game.startToTitle();
    Keys.match(2, 0);
    Phone.waitUntil("the music", 5000, () -> Game.field("music") != null && (Boolean) Game.field("musicPlaying"));
    Object music = Game.field("music");
    Phone.hide();
    Game.waitState(4, 5000);
    assertNull(Game.field("music"));
    assertNull("stopped and closed", Phone.get(music, "players"));
    Phone.show();
    assertEquals("still paused when shown again", 4, Game.state());
    Keys.tap(Phone.FIRE);
    Game.waitState(1, 5000);
  }
}
