import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the game's MIDlet in MicroEmulator without a window, the way the start command does,
 * and works it as a phone would: keys, hiding, reflection into the game's classes.
 * The game's classes come from the game.classes directory (never from the test classpath).
 */
public final class Phone {
  /** MIDP key codes of the emulated device; digits are '0'..'9', star '*'. */
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5,
      SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = '*';

  private static Displayable hiddenBehind;

  private Phone() {}

  /** Starts the MIDlet named by -Dgame.midlet (MainMIDlet) from -Dgame.classes; returns it. */
  public static MIDlet start(String... extraArgs) {
    String dir = System.getProperty("game.classes", "target/classes");
    String name = System.getProperty("game.midlet", "MainMIDlet");
    try {
      Phone.class.getClassLoader().loadClass(name);
      throw new AssertionError(name + " is on the test classpath: it must reach the emulator only by --appclasspath");
    } catch (ClassNotFoundException expected) {
      // as it must be
    }
    List<String> args = new ArrayList<>(List.of("--appclasspath", dir, "--resizableDevice", "240", "320"));
    Collections.addAll(args, extraArgs);
    args.add(name);
    Headless.main(args.toArray(new String[0]));
    MIDlet m = MIDletBridge.getCurrentMIDlet();
    if (m == null || !m.getClass().getName().equals(name)) {
      throw new AssertionError("MIDlet " + name + " did not start (see the emulator's log above); current: " + m);
    }
    flush();
    return m;
  }

  /** The MIDlet the emulator runs now (MicroEmulator's Launcher once the game has destroyed itself). */
  public static MIDlet midlet() {
    return MIDletBridge.getCurrentMIDlet();
  }

  /** A class of the game, loaded by the MIDlet's class loader. */
  public static Class<?> cls(String name) {
    try {
      return Class.forName(name, true, midlet().getClass().getClassLoader());
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  public static Display display() {
    return Display.getDisplay(midlet());
  }

  /** The Displayable now shown (the game's Canvas, a Form, ...). */
  public static Displayable current() {
    return display().getCurrent();
  }

  // ---- reflection: a Class (or a class name) as target means the static member ----

  public static Object get(Object target, String field) {
    try {
      return field(target, field).get(instance(target));
    } catch (IllegalAccessException e) {
      throw new AssertionError(e);
    }
  }

  public static void set(Object target, String field, Object value) {
    try {
      field(target, field).set(instance(target), value);
    } catch (IllegalAccessException e) {
      throw new AssertionError(e);
    }
  }

  /** Calls the method of that name whose parameters accept args (private and inherited ones too). */
  public static Object call(Object target, String method, Object... args) {
    for (Class<?> c = type(target); c != null; c = c.getSuperclass()) {
      for (Method m : c.getDeclaredMethods()) {
        if (m.getName().equals(method) && fits(m.getParameterTypes(), args)) {
          m.setAccessible(true);
          try {
            return m.invoke(instance(target), args);
          } catch (InvocationTargetException e) {
            throw new RuntimeException(method + " threw", e.getCause());
          } catch (IllegalAccessException e) {
            throw new AssertionError(e);
          }
        }
      }
    }
    throw new AssertionError("no method " + method + " taking " + args.length + " such arguments in " + type(target));
  }

  private static Class<?> type(Object target) {
    if (target instanceof String) {
      return cls((String) target);
    }
    return target instanceof Class ? (Class<?>) target : target.getClass();
  }

  private static Object instance(Object target) {
    return target instanceof Class || target instanceof String ? null : target;
  }

  private static Field field(Object target, String name) {
    for (Class<?> c = type(target); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new AssertionError("no field " + name + " in " + type(target));
  }

  private static boolean fits(Class<?>[] params, Object[] args) {
    if (params.length != args.length) {
      return false;
    }
    for (int i = 0; i < params.length; i++) {
      Class<?> p = params[i];
      if (p.isPrimitive()) {
        p = java.lang.invoke.MethodType.methodType(p).wrap().returnType();
        if (args[i] == null) {
          return false;
        }
      }
      if (args[i] != null && !p.isInstance(args[i])) {
        return false;
      }
    }
    return true;
  }

  // ---- keys: through the device's input method, as a click on the emulator's phone buttons ----

  /** Presses and releases the key, and returns once the game's Canvas has had both events. */
  public static void press(int keyCode) {
    keyDown(keyCode);
    keyUp(keyCode);
  }

  /** Key down. A second keyDown before keyUp is a keyRepeated, as on the device. */
  public static void keyDown(int keyCode) {
    inputMethod().buttonPressed(button(keyCode), '\0');
    flush();
  }

  public static void keyUp(int keyCode) {
    J2SEInputMethod im = inputMethod();
    im.buttonReleased(button(keyCode), '\0');
    // The device has repeat events: the input method sends keyReleased from its timer 50 ms later.
    CountDownLatch released = new CountDownLatch(1);
    java.util.Timer timer = (java.util.Timer) get(im, "keyReleasedDelayTimer");
    timer.schedule(new TimerTask() {
      public void run() {
        released.countDown();
      }
    }, 60);
    await(released, "key release", () -> false);
    flush();
  }

  private static J2SEInputMethod inputMethod() {
    return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
  }

  private static J2SEButton button(int keyCode) {
    for (Object b : DeviceFactory.getDevice().getButtons()) {
      if (((J2SEButton) b).getKeyCode() == keyCode) {
        return (J2SEButton) b;
      }
    }
    throw new AssertionError("the device has no key with code " + keyCode);
  }

  // ---- the host hiding and showing the MIDlet ----

  /** Another screen takes the display, as when the phone shows a call: the Canvas gets hideNotify. */
  public static void hide() {
    hiddenBehind = current();
    display().setCurrent(new Canvas() {
      protected void paint(Graphics g) {}
    });
    flush();
  }

  /** The MIDlet's screen comes back: the Canvas gets showNotify. */
  public static void show() {
    display().setCurrent(hiddenBehind);
    flush();
  }

  // ---- waiting ----

  /**
   * Returns once the display's event queue (keys, show/hide, repaints, callSerially) has run dry,
   * including events that those events queued (at most 10 rounds, for a game that repaints non-stop).
   */
  public static void flush() {
    for (int round = 0; round < 10; round++) {
      MIDlet m = midlet();
      if (m == null || MIDletBridge.getMIDletContext(m) == null) {
        return; // destroyed, and no launcher (yet)
      }
      Display d = Display.getDisplay(m);
      Object queue = get(d, "eventDispatcher");
      boolean[] idle = {false};
      CountDownLatch done = new CountDownLatch(1);
      d.callSerially(() -> {
        idle[0] = get(queue, "head") == null;
        done.countDown();
      });
      // A MIDlet that destroys itself drops its queue: stop waiting when it is gone.
      await(done, "the display's event queue", () -> midlet() != m);
      if (midlet() != m || idle[0]) {
        return;
      }
    }
  }

  /**
   * Runs r on the display's event thread, between two of the game's paints, and returns what it
   * threw (null if nothing).
   */
  public static RuntimeException onEventThread(Runnable r) {
    RuntimeException[] failed = {null};
    display().callSerially(() -> {
      try {
        r.run();
      } catch (RuntimeException e) {
        failed[0] = e;
      }
    });
    flush();
    return failed[0];
  }

  /** Polls cond every 10 ms; fails the test after timeoutMillis. */
  public static void waitUntil(String what, long timeoutMillis, BooleanSupplier cond) {
    long end = System.currentTimeMillis() + timeoutMillis;
    while (!cond.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out after " + timeoutMillis + " ms waiting for " + what);
      }
      sleep(10);
    }
  }

  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  private static void await(CountDownLatch latch, String what, BooleanSupplier giveUp) {
    waitUntil(what, 5000, () -> latch.getCount() == 0 || giveUp.getAsBoolean());
  }
}
