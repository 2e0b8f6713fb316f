import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 8, match play: moving, shooting by the arc, dunks, blocks, steals, charges, the computer's
 * play and the change of possession, driven by the player's keys.
 */
public class MatchPlayTest {
  private static final int LEAGUE = 0, FREE = 1, PRACTICE = 2;

  private static int player(String member) {
    return Game.sprite("playerIndex", member);
  }

  private static int away(String member) {
    return Game.sprite("awayIndex", member);
  }

  private static boolean playerHolds() {
    return Game.lock() == Game.intField("playerIndex");
  }

  /** The computer holds the ball, 12 px to the right of the player on the same line. */
  private static void awayHoldsInFront() {
    Game.sprite("awayIndex", "posX", player("posX") + 12);
    Game.sprite("awayIndex", "posY", player("posY"));
    Game.set("holderIndex", (byte) Game.intField("awayIndex"));
  }

  private static void shootAndWait() {
    int shots = player("shotCount");
    Keys.tap(Phone.FIRE);
    Phone.waitUntil("the shot to leave", 3000, () -> player("shotCount") == shots + 1);
  }

  @Test
  public void moveScrollAndTheComputerPlays() {
    Game.startToTitle();
    Phone.call(Game.canvas(), "drawAll"); // no sprites before the first match: nothing drawn
    Keys.match(FREE, 0);
    Game.waitPlay();
    // Every roll lost: the computer's steals and charges miss, and so do the shots.
    Game.fixRoll(99);
    int clock = Game.intField("countdown");
    Game.hold(Phone.DOWN, 3000, () -> player("posY") >= 300);
    Game.hold(Phone.RIGHT, 5000, () -> player("posX") >= 150);
    assertTrue("the view follows the player", Game.intField("scrollX") > 0);
    // The court drawn with the view at the map's right edge, between two of the game's paints.
    int edge = 16 * ((Number) Phone.get("GameMap", "mapWidth")).intValue() - 240;
    assertNull("the view at the right edge", Phone.onEventThread(() -> Phone.call("GameMap", "updateView", edge, 0)));
    // Every roll lost: the shot misses, the computer takes the rebound and plays it.
    shootAndWait();
    Phone.waitUntil("the computer to take the rebound", 10000, () -> Game.lock() == Game.intField("awayIndex"));
    Phone.waitUntil("the computer to shoot or dunk", 20000, () -> away("shotCount") > 0 || away("score") > 0);
    assertTrue("the clock runs", Game.intField("countdown") < clock);
  }

  @Test
  public void threePointsOutsideTheArcTwoInside() {
    Game.startToTitle();
    Keys.match(PRACTICE, 0);
    Game.waitPlay();
    Game.fixRoll(0);
    Game.hold(Phone.RIGHT, 3000, () -> player("posX") >= 50);
    shootAndWait();
    Phone.waitUntil("the three-pointer", 5000, () -> player("score") == 3);
    // Fetch the ball under the hoop, then shoot from inside the arc.
    Game.hold(Phone.RIGHT, 5000, MatchPlayTest::playerHolds);
    Game.hold(Phone.LEFT, 5000, () -> player("posX") <= 104);
    assertFalse(player("posX") <= 76);
    shootAndWait();
    Phone.waitUntil("the two-pointer", 5000, () -> player("score") == 5);
    assertEquals("shots taken", 2, player("shotCount"));
    assertEquals("shots made", 2, player("hitCount"));
  }

  @Test
  public void dunkAndRageDunk() {
    Game.startToTitle();
    Keys.match(PRACTICE, 0);
    Game.waitPlay();
    Game.hold(Phone.RIGHT, 5000, () -> player("posX") > 120);
    Keys.tap(Phone.FIRE);
    Phone.waitUntil("the dunk", 5000, () -> player("score") == 2);
    assertFalse("a plain dunk", player("rageDunk") == 1);
    Phone.waitUntil("the ball back in hand", 5000, MatchPlayTest::playerHolds);
    Game.hold(Phone.LEFT, 3000, () -> player("posX") < 140);
    // A full energy bar turns the next dunk into the rage dunk, which empties the bar.
    Game.sprite("playerIndex", "energy", (byte) 100);
    // Facing away from the hoop, the first 5 only turns the player round.
    Keys.tap(Phone.FIRE);
    Phone.waitUntil("the player to face the hoop", 1000, () -> player("direction") == 3);
    assertEquals(100, player("energy"));
    Keys.tap(Phone.FIRE);
    Phone.waitUntil("the rage dunk's leap", 3000, () -> player("animIndex") == 45);
    assertEquals(1, player("rageDunk"));
    assertTrue("the bar empties", player("energy") < 100);
    Phone.waitUntil("the rage dunk scores", 5000, () -> player("score") == 4);
    Phone.waitUntil("two dunks counted", 3000, () -> player("dunkCount") == 2);
  }

  @Test
  public void stealMustGoOutPastTheArc() {
    Game.startToTitle();
    Keys.match(FREE, 0);
    Game.waitPlay();
    // The computer holds the ball inside the arc, right in front of the player.
    Game.sprite("playerIndex", "posX", 100);
    awayHoldsInFront();
    Game.fixRoll(0);
    Keys.tap('3');
    Phone.waitUntil("the steal", 3000, MatchPlayTest::playerHolds);
    Game.fixRoll(50);
    assertEquals("steals", 1, player("stealCount"));
    assertEquals("the holder must go out past the arc", 1, player("active"));
    Keys.tap(Phone.FIRE);
    assertEquals("提示:必须出三分线", 1, Game.message());
    assertTrue("no shot", playerHolds());
    Game.hold(Phone.LEFT, 5000, () -> player("active") == 0);
    assertTrue(player("posX") <= 76);
    shootAndWait();
  }

  @Test
  public void chargeKnocksTheHolderAndBlockCatchesTheShot() {
    Game.startToTitle();
    Keys.match(FREE, 0);
    Game.waitPlay();
    awayHoldsInFront();
    Game.fixRoll(0);
    Keys.tap(Phone.FIRE);
    Phone.waitUntil("the charge", 3000, () -> player("chargeCount") == 1);
    int knocked = away("animIndex");
    assertTrue("the holder is knocked back", knocked == 13 || knocked == 14 || knocked == 15 || knocked == 16);
    Phone.waitUntil("the ball to come loose", 3000, () -> Game.lock() != Game.intField("awayIndex"));
    // A ball in the air above the player: 5 jumps and catches it.
    Game.fixRoll(50);
    Phone.waitUntil("the player to stand", 5000, () -> player("animIndex") >= 36);
    Game.sprite("awayIndex", "posX", 200);
    Game.set("holderIndex", (byte) -1);
    Game.sprite("ballIndex", "posX", player("posX") + 10);
    Game.sprite("ballIndex", "targetY", player("posY"));
    Game.sprite("ballIndex", "posY", player("posY") - 90);
    Game.sprite("ballIndex", "verticalSpeed", (byte) -8);
    Game.fixRoll(0);
    Keys.tap(Phone.FIRE);
    Phone.waitUntil("the block", 3000, () -> player("blockCount") == 1);
    assertTrue(playerHolds());
  }

  @Test
  public void possessionPassesOnAScore() {
    Game.startToTitle();
    Keys.match(FREE, 0);
    Game.waitPlay();
    Game.sprite("playerIndex", "posX", 100);
    Game.sprite("awayIndex", "posX", 20);
    Game.sprite("awayIndex", "posY", 318);
    Game.fixRoll(0);
    shootAndWait();
    Phone.waitUntil("the score", 5000, () -> player("score") == 2);
    Phone.waitUntil("the change of possession", 10000, () -> Game.intField("phase") > 2);
    Phone.waitUntil("play to resume", 10000, () -> Game.intField("phase") == -1);
    assertEquals("the computer has the ball", Game.intField("awayIndex"), Game.lock());
    assertEquals(11, away("posX"));
    assertEquals(81, player("posX"));
  }
}
