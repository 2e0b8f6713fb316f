import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: the start command shows the splash logos, then the title menu. */
public class StartTest {
  @Test
  public void splashLogosThenTitleMenu() {
    Phone.start();
    Phone.waitUntil("the splash logos", 10000, () -> Game.field("backImages") != null);
    assertEquals(0, Game.state());
    Object[] logos = (Object[]) Game.field("backImages");
    assertEquals(2, logos.length);
    assertNotNull(logos[0]);
    assertNotNull(logos[1]);
    Game.waitState(3, 20000);
    assertEquals("title menu cursor on the first item", 0, Game.cursor());
    assertTrue(Phone.current() == Game.canvas());
  }
}
