import static org.junit.Assert.*;

import org.junit.Test;

/** Job 4: the title's exit item releases the music, ends the game loop and destroys the MIDlet. */
public class ExitTest {
  @Test
  public void exitItemEndsTheGame() throws Exception {
    Game.startToTitle();
    Object canvas = Game.canvas();
    Thread loop = (Thread) Game.field("gameThread");
    Keys.tap(Phone.UP);
    assertEquals("exit is the last item", 4, Game.cursor());
    Keys.tap(Phone.SOFT_RIGHT); // not a confirm key: the game goes on
    assertEquals(3, Game.state());
    assertTrue(loop.isAlive());

    // At the title the loop has already freed any played music; only music created on a match's
    // first frame and not yet played (musicPlaying false) is left for exit to release: make that case.
    Object music = Phone.cls("BackgroundMusic").getConstructor(int.class).newInstance(0);
    Game.set("music", music);
    assertEquals(false, Game.field("musicPlaying"));

    Phone.press(Phone.FIRE);
    loop.join(5000);
    assertFalse("the game loop has ended", loop.isAlive());
    assertEquals(true, Phone.get(canvas, "quitting"));
    assertNull("music dropped", Phone.get(canvas, "music"));
    assertNull("music player stopped and released", Phone.get(music, "players"));
    Phone.waitUntil("the MIDlet destroyed", 5000,
        () -> Phone.midlet() != null && Phone.midlet().getClass().getName().equals("org.microemu.app.launcher.Launcher"));
  }
}
