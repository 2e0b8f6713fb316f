import static org.junit.Assert.*;

import org.junit.Test;

/** Job 18: an exception in the game loop shows the crash screen (state 8), then the MIDlet exits. */
public class CrashTest {
  @Test
  public void exceptionInTheLoopShowsCrashScreenThenExits() throws Exception {
    Game.startToTitle();
    Keys.match(2, 0);
    Object canvas = Game.canvas();
    Class<?> util = Phone.cls("GameUtil");
    Thread loop = (Thread) Game.field("gameThread");
    // Break only the loop's own input handling (paint does not read keyStates), so the very next
    // frame's updateFrame throws on the game thread.
    Phone.set("GameCanvas", "keyStates", null);
    loop.join(10000);
    assertFalse("the game loop ended", loop.isAlive());
    assertEquals("crash screen", 8, ((Number) Phone.get(canvas, "state")).intValue());
    assertEquals("crashed in the match", "1", Phone.get(util, "errorState"));
    String message = (String) Phone.get(util, "message");
    assertTrue(message, message.startsWith("java.lang.NullPointerException"));
    Phone.waitUntil("the MIDlet destroyed", 5000,
        () -> Phone.midlet() != null && Phone.midlet().getClass().getName().equals("org.microemu.app.launcher.Launcher"));
    java.util.List<Object> shown = Keys.drawnHere(canvas);
    assertTrue(shown.toString(), shown.contains("game_state:1") && shown.contains("err2:" + message));
  }
}
