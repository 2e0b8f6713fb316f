import static org.junit.Assert.*;

import org.junit.Test;

/** Job 9: the clock reaching 0 ends the match, adds time on a tie, and calls a buzzer-beater. */
public class MatchEndTest {
  private static void score(String role, int points) {
    Game.sprite(role, "score", (short) points);
  }

  private static void endClock() {
    Game.set("countdown", 1);
  }

  private static void freeMatch() {
    Game.startToTitle();
    Keys.match(1, 0);
    Game.waitPlay();
    // Every roll lost: nobody scores on their own while the test sets the scores.
    Game.fixRoll(99);
  }

  @Test
  public void tieAddsTimeThenAWinShowsTheResultMenu() {
    freeMatch();
    endClock();
    Phone.waitUntil("平局,加时一分", 3000, () -> Game.message() == 3);
    assertEquals(59, Game.intField("countdown"), 1);
    assertEquals("play goes on", 1, Game.state());
    score("playerIndex", 2);
    endClock();
    Phone.waitUntil("恭喜您赢得比赛", 3000, () -> Game.message() == 4);
    assertEquals(true, Game.field("messageActive"));
    Game.waitState(23, 5000);
  }

  @Test
  public void buzzerBeaterThenALossShowsTheResultMenu() {
    freeMatch();
    Keys.tap(Phone.FIRE);
    Phone.waitUntil("the shot", 3000, () -> Game.sprite("playerIndex", "shotCount") == 1);
    endClock();
    Game.set("frameCounter", 9);
    Phone.waitUntil("压哨球!", 3000, () -> Game.message() == 7);
    Phone.waitUntil("the ball to land", 5000, () -> Game.sprite("ballIndex", "active") == 0);
    score("awayIndex", 2);
    Phone.waitUntil("挑战失败", 3000, () -> Game.message() == 5);
    Game.waitState(23, 5000);
  }
}
