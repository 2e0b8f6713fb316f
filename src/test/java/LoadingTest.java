/*
 * Starts a match in each mode and in later league rounds, and watches the loading screen until
 * each match runs. Another thread taps the start key while this thread samples the load stage and
 * the captions that are painted. The test then checks that sprites, court tiles and images are
 * loaded.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;

/** Job 7: every match start shows the loading screen (caption by mode or opponent, progress bar), then a loaded match. */
public class LoadingTest {
  /**
   * Only drawn strings found in this list count as captions; all other drawn text is ignored.
   */
  static final List<String> CAPTIONS = List.of("练习模式", "自由模式", "对战红衣主教", "决战“灰熊”", "挑战“孤狼”", "对阵“大奥”");

  /** Presses key on another thread while this one watches the loading screen until the match runs. */
  static void load(int key, String caption) throws InterruptedException {
    Object canvas = Game.canvas();
    // The tap needs its own thread because Keys.tap blocks until frames take both the press and
    // the release, and the loading happens inside that window.
    Thread press = new Thread(() -> Keys.tap(key));
    press.start();
    Set<Object> captions = new HashSet<>();
    List<Integer> stages = new ArrayList<>();
    long end = System.currentTimeMillis() + 20000;
    // The loop keeps going while the tap is still pending or the match has not started, within a
    // 20 s limit.
    while (press.isAlive() || Game.state() != 1) {
      assertTrue("the match did not start", System.currentTimeMillis() < end);
      if (Game.state() == 7 && (Boolean) Game.field("loadingMatch")) {
        int stage = Game.intField("loadStage");
        // A stage is recorded only when it changes, so polls that read 2, 2, 5, 10 give the list
        // 2, 5, 10.
        if (stages.isEmpty() || stages.get(stages.size() - 1) != stage) {
          stages.add(stage);
        }
        // Painting on this thread avoids waiting on the event thread, which may be busy loading
        // inside a paint.
        for (Object o : Keys.drawnHere(canvas)) {
          if (CAPTIONS.contains(o)) {
            captions.add(o);
          }
        }
      } else {
        Phone.sleep(1);
      }
    }
    press.join();
    // Exactly one caption must be seen, the one passed in.
    assertEquals("loading caption", Set.of(caption), captions);
    for (int i = 1; i < stages.size(); i++) {
      assertTrue("the bar only grows: " + stages, stages.get(i) > stages.get(i - 1));
    }
    // A first stage below 10 shows the screen was sampled before loading finished.
    assertTrue("the bar starts short: " + stages, stages.get(0) < 10);
    assertEquals("the bar is full", 10, Game.intField("loadStage"));

    Object[] sprites = (Object[]) Game.field("sprites");
    assertEquals(4, sprites.length);
    for (Object s : sprites) {
      assertNotNull("animations from player.bin", Phone.get(s, "animFrames"));
    }
    assertNotNull("court tiles", Phone.get("GameMap", "tileData"));
    assertTrue(((Number) Phone.get("GameMap", "mapWidth")).intValue() > 0);
    for (String images : new String[] {"playerImages", "flagImages"}) {
      for (Object image : (Object[]) Game.field(images)) {
        assertNotNull(images, image);
      }
    }
    assertNotNull(Game.field("backgroundImage"));
    assertNotNull(Game.field("powerImage"));
  }

  /**
   * A score of 3 and a clock of 1 end the match as a win, which leads to the result menu (state
   * 23).
   */
  static void winThenNext(String caption) throws InterruptedException {
    Game.sprite("playerIndex", "score", (short) 3);
    Game.set("countdown", 1);
    Game.waitState(23, 10000);
    Keys.tap(Phone.UP); // "next match"
    load(Phone.FIRE, caption);
  }

  @Test
  public void eachMatchStartShowsItsLoadingScreen() throws InterruptedException {
    Game.startToTitle();
    Keys.tap(Phone.FIRE, Phone.UP, Phone.FIRE);
    load(Phone.FIRE, "练习模式");
    Phone.sleep(300);
    assertEquals("fire held through the loading does not shoot", Game.intField("playerIndex"), Game.lock());
    Keys.backToTitle();

    Keys.tap(Phone.FIRE, Phone.DOWN, Phone.FIRE);
    load(Phone.FIRE, "自由模式");
    Keys.backToTitle();

    // League with the second character: its opponents come in turn (0, then 2 and 3), and each has
    // its own caption.
    Keys.tap(Phone.FIRE, Phone.FIRE, Phone.RIGHT);
    load(Phone.FIRE, "对战红衣主教");
    winThenNext("挑战“孤狼”");
    winThenNext("对阵“大奥”");
    Keys.backToTitle();

    // With the first character the league opens against character 1, so the first caption differs
    // from the one above.
    Keys.tap(Phone.FIRE, Phone.FIRE);
    load(Phone.FIRE, "决战“灰熊”");
  }
}
