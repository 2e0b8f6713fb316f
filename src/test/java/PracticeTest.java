/*
 * Plays a practice match in the emulator and checks, by the images drawn and by the sprite fields,
 * that there is no opponent and no clock while the player still walks and shoots once. The helpers
 * read the player sprite's fields and hold a key for a set time, so the movement checks depend on
 * real elapsed time.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Job 12: practice mode has no opponent and no clock, but the player still moves and shoots. */
public class PracticeTest {
  /**
   * Reads a member of the sprite that the game's playerIndex field selects, through Game.sprite.
   */
  static int player(String member) {
    return Game.sprite("playerIndex", member);
  }

  /**
   * The key stays down for millis of wall-clock time; keyUp then also waits out the emulator's
   * delayed release, so the game sees the key held somewhat longer.
   */
  static void hold(int key, long millis) {
    Phone.keyDown(key);
    Phone.sleep(millis);
    Phone.keyUp(key);
  }

  @Test
  public void courtWithoutOpponentOrClock() throws InterruptedException {
    Game.startToTitle();
    Keys.match(2, 0);
    // The countdown is read once here, and every later check compares against it, so any tick
    // would show up as a difference.
    int clock = Game.intField("countdown");
    List<Object> drawn = Keys.drawn();
    Object[] faces = (Object[]) Game.field("playerImages");
    Object[] flags = (Object[]) Game.field("flagImages");
    assertTrue(drawn.contains(faces[0]) && drawn.contains(flags[0]));
    assertFalse("no opponent drawn", drawn.contains(faces[1]) || drawn.contains(flags[1]));
    assertFalse("no clock drawn", drawn.contains(Game.field("clockIcon")));

    int x = player("posX");
    hold(Phone.LEFT, 300); // already at the left edge
    assertEquals(x, player("posX"));
    hold(Phone.RIGHT, 400);
    // The pause after release lets motion from the held key settle before posX is read; the check
    // accepts any step right that ends at posX 115 or less.
    Phone.sleep(100);
    int moved = player("posX");
    assertTrue("walked right from " + x + " to " + moved, moved > x && moved <= 115);
    assertEquals(clock, Game.intField("countdown"));
    assertEquals("no opponent on court", 9999, Game.sprite("awayIndex", "posX"));

    assertEquals("the player has the ball", Game.intField("playerIndex"), Game.lock());
    // FIRE is tapped on another thread so that this thread can sample animIndex while the shot
    // plays out; the loop ends when Game.lock() turns -1 and fails after 5 seconds.
    Thread shot = new Thread(() -> Keys.tap(Phone.FIRE));
    shot.start();
    List<Integer> anims = new ArrayList<>();
    long end = System.currentTimeMillis() + 5000;
    while (Game.lock() != -1) {
      assertTrue("the ball never left the player: " + anims, System.currentTimeMillis() < end);
      int a = player("animIndex");
      // Only changes are recorded, so a run such as 41, 41, 35 is stored as 41, 35.
      if (anims.isEmpty() || anims.get(anims.size() - 1) != a) {
        anims.add(a);
      }
    }
    shot.join();
    // indexOf gives -1 for a missing value, so 41 must be present and must come before 35, which
    // must be present too.
    assertTrue("jump then throw: " + anims, anims.indexOf(41) >= 0 && anims.indexOf(41) < anims.indexOf(35));
    assertEquals(1, player("shotCount"));
    Keys.tap(Phone.FIRE); // the ball is gone: no second shot
    assertEquals(1, player("shotCount"));

    // The 1.5 s wait gives the clock time to tick, if it ran, before the countdown is compared
    // again.
    Phone.sleep(1500);
    assertEquals("the clock stands still", clock, Game.intField("countdown"));
    assertEquals(9999, Game.sprite("awayIndex", "posX"));
  }
}
