/*
 * Builds a NetRequest by reflection and checks the form it shows and its result. The result stays
 * 0 until a soft key is pressed: the left soft key gives 2 (cancel) and the right gives 1 (OK),
 * and either one hands the display back to the game canvas.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import org.junit.Test;

/** Job 17: NetRequest shows a form with OK / cancel on the soft keys and records the choice. */
public class NetRequestTest {
  static Object ask() throws Exception {
    Object request = Phone.cls("NetRequest").getConstructor(String.class, String.class)
        .newInstance("联网确认", "是否连接网络?");
    // Flushing lets the display switch to the form before the test reads the current screen.
    Phone.flush();
    assertTrue("a form is shown", Phone.current() instanceof Form);
    Form form = (Form) Phone.current();
    assertEquals("联网确认", form.getTitle());
    assertEquals("是否连接网络?", ((StringItem) form.get(0)).getText());
    assertEquals(0, Phone.get(request, "result"));
    return request;
  }

  @Test
  public void softKeysPickOkOrCancel() throws Exception {
    Game.startToTitle();
    Object request = ask();
    // Fire has no command bound, so the form stays up and the result stays 0.
    Phone.press(Phone.FIRE); // no command on fire
    assertEquals(0, Phone.get(request, "result"));
    assertTrue(Phone.current() instanceof Form);
    Phone.press(Phone.SOFT_LEFT);
    assertEquals("cancel", 2, Phone.get(request, "result"));
    assertSame("back to the game", Game.canvas(), Phone.current());

    request = ask();
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals("OK", 1, Phone.get(request, "result"));
    assertSame(Game.canvas(), Phone.current());
    // On the title, down moves the cursor from 0 to 1, which shows the canvas is taking keys
    // again.
    Keys.tap(Phone.DOWN);
    assertEquals("the game takes keys again", 1, Game.cursor());
  }
}
