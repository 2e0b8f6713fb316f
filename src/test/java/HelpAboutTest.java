/*
 * Drives the help and about text pages from the title menu and from the pause menu, checking their
 * wrapping, scrolling and the screen each page returns to. The page helper reads the lines the
 * Controller builds once it paints a page, and the scroll checks read its pageOffset after each
 * tap.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import org.junit.Test;

/** Job 3: help (53) and about (54) text pages from the title and from the pause menu. */
public class HelpAboutTest {
  static int offset() {
    return ((Number) Phone.get("Controller", "pageOffset")).intValue();
  }

  /** Waits for the page to be painted, then checks its lines are the text wrapped to 208 px. */
  static String[] page(int state, String textField) {
    assertEquals(state, Game.state());
    Phone.waitUntil("the text page painted", 5000, () -> Phone.get("Controller", "pageLines") != null);
    String[] lines = (String[]) Phone.get("Controller", "pageLines");
    Font font = (Font) Phone.get("Controller", "FONT");
    for (String line : lines) {
      // 240 - 32 leaves 208 px, the widest a line may be on the page.
      assertTrue("line wider than the page: " + line, font.stringWidth(line) <= 240 - 32);
    }
    String text = (String) Phone.get("Controller", textField);
    // Newlines are dropped before comparing, so wrapping may split the text but must not drop or
    // reorder any of it.
    assertEquals("the lines hold the whole text", text.replace("\n", ""), String.join("", lines));
    assertEquals(0, offset());
    return lines;
  }

  @Test
  public void pagesScrollAndGoBackWhereTheyCameFrom() {
    Game.startToTitle();
    Keys.tap(Phone.DOWN, Phone.DOWN, Phone.FIRE);
    String[] help = page(53, "tipsText");
    // More than eight lines are needed for help to scroll, since eight lines fill one screen.
    assertTrue("help needs more than one screen: " + help.length, help.length > 8);
    Keys.tap(Phone.UP);
    assertEquals("no scrolling above the top", 0, offset());
    Keys.tap(Phone.DOWN);
    assertEquals(1, offset());
    Keys.tap(Phone.FIRE); // does nothing on a text page
    assertEquals(53, Game.state());
    // The offset stops at the line count minus eight; with 20 lines, for example, the last offset
    // is 12.
    while (offset() < help.length - 8) {
      Keys.tap(Phone.DOWN);
    }
    Keys.tap(Phone.DOWN);
    assertEquals("the last line stays at the bottom", help.length - 8, offset());
    Keys.tap(Phone.UP);
    assertEquals(help.length - 9, offset());
    Keys.tap(Phone.SOFT_RIGHT);
    assertEquals("back to the title", 3, Game.state());

    Keys.tap(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
    String[] about = page(54, "aboutText");
    assertTrue(about.length <= 8);
    Keys.tap(Phone.DOWN);
    assertEquals("one screen of text does not scroll", 0, offset());
    Keys.tap(Phone.SOFT_RIGHT);
    assertEquals(3, Game.state());

    // Practice mode with the first character. The pause menu lists help and about at the same
    // positions as the title menu does.
    Keys.match(2, 0);
    Keys.tap(Phone.SOFT_LEFT);
    assertEquals("pause menu", 4, Game.state());
    Keys.tap(Phone.DOWN, Phone.DOWN, Phone.FIRE);
    page(53, "tipsText");
    Keys.tap(Phone.SOFT_RIGHT);
    assertEquals("back to the pause menu", 4, Game.state());
    Keys.tap(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
    page(54, "aboutText");
    Keys.tap(Phone.SOFT_RIGHT);
    assertEquals(4, Game.state());
  }
}
