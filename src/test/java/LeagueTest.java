import static org.junit.Assert.*;

import org.junit.Test;

/** Job 11: league opponents in turn, skipping the player's own character, to the cleared message. */
public class LeagueTest {
  /** Ends the match with the player ahead (or behind), then picks the result menu's first item. */
  private static void finish(boolean win) {
    Game.waitPlay();
    Game.sprite(win ? "playerIndex" : "awayIndex", "score", (short) 2);
    Game.set("countdown", 1);
    Game.waitState(23, 5000);
    Keys.tap(Phone.UP, Phone.FIRE);
  }

  private static int opponent() {
    Game.waitState(1, 20000);
    return Game.sprite("awayIndex", "character");
  }

  @Test
  public void opponentsInTurnToTheCleared() {
    Game.startToTitle();
    Keys.match(0, 1);
    Game.fixRoll(99);
    assertEquals(0, opponent());
    finish(false);
    assertEquals("the rematch", 0, opponent());
    finish(true);
    assertEquals("the next opponent skips the player's own character", 2, opponent());
    finish(true);
    assertEquals(3, opponent());
    assertEquals("the last match: 恭喜通关 on the menu", 4, Game.intField("leagueRound"));
    finish(true);
    Phone.waitUntil("恭喜通关！", 3000, () -> Game.message() == 8);
    Game.waitState(3, 10000);
  }
}
