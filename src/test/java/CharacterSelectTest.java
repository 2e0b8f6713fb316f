import static org.junit.Assert.*;

import org.junit.Test;

/** Job 6: four characters to pick; league and practice start the match, free mode lets the computer pick. */
public class CharacterSelectTest {
  static int picked() {
    return Game.intField("playerCharacter");
  }

  @Test
  public void picksCharacterAndTheComputerPicksAnother() {
    Game.startToTitle();
    Keys.tap(Phone.FIRE, Phone.FIRE); // league
    assertEquals(35, Game.state());
    assertEquals(0, Game.cursor());
    Keys.tap(Phone.LEFT);
    assertEquals("wraps back to the fourth", 3, Game.cursor());
    Keys.tap(Phone.RIGHT);
    assertEquals("wraps on to the first", 0, Game.cursor());
    Keys.tap(Phone.DOWN, Phone.DOWN, Phone.UP, Phone.RIGHT);
    assertEquals(2, Game.cursor());
    Keys.tap(Phone.SOFT_RIGHT); // does nothing here
    assertEquals(35, Game.state());
    Keys.tap(Phone.FIRE);
    Keys.inMatch();
    assertEquals(2, picked());
    assertEquals("the player plays the pick", 2, Game.sprite("playerIndex", "character"));
    Keys.backToTitle();

    Keys.tap(Phone.FIRE, Phone.UP, Phone.FIRE, Phone.LEFT, Phone.FIRE); // practice, fourth character
    Keys.inMatch();
    assertEquals(2, Game.intField("gameMode"));
    assertEquals(3, Game.sprite("playerIndex", "character"));
    Keys.backToTitle();

    Keys.tap(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.RIGHT); // free, second character
    Game.fixRoll(1); // the computer's first draw is the player's own pick: it must be skipped
    Keys.tap(Phone.FIRE);
    assertEquals(36, Game.state());
    assertEquals(1, picked());
    assertEquals("the player's pick skipped", 2, Game.cursor());
    while (Game.state() == 36) {
      assertNotEquals("the computer never lands on the player's pick", 1, Game.cursor());
      Phone.sleep(5);
    }
    Keys.inMatch();
    int opponent = Game.intField("awayCharacter");
    assertNotEquals(1, opponent);
    assertEquals(1, Game.sprite("playerIndex", "character"));
    assertEquals("the away player plays the computer's pick", opponent, Game.sprite("awayIndex", "character"));
  }
}
