import java.util.Random;

/** The running game as tests see it: its canvas, state and sprites, read through Phone. */
public final class Game {
  private Game() {}

  /** The value every GameUtil.randomInt(0, 100) roll returns once fixRoll is set. */
  static volatile int roll;

  /** Starts the MIDlet and waits for the title menu (state 3). */
  public static void startToTitle() {
    Phone.start();
    waitState(3, 20000);
  }

  public static Object canvas() {
    return Phone.get("MainMIDlet", "mainScreen");
  }

  public static Object field(String name) {
    return Phone.get(canvas(), name);
  }

  public static void set(String name, Object value) {
    Phone.set(canvas(), name, value);
  }

  /** A number field of the canvas (state, cursor, an index, the clock...) as an int. */
  public static int intField(String name) {
    return ((Number) field(name)).intValue();
  }

  public static int state() {
    return intField("state");
  }

  public static int cursor() {
    return intField("cursor");
  }

  public static void waitState(int state, long millis) {
    Phone.waitUntil("state " + state + " (now " + state() + ")", millis, () -> state() == state);
  }

  /** The sprite in the role the static index field names (playerIndex, awayIndex, hoopIndex, ballIndex). */
  public static Object sprite(String role) {
    Object[] sprites = (Object[]) field("sprites");
    return sprites[intField(role)];
  }

  public static int sprite(String role, String member) {
    Object v = Phone.get(sprite(role), member);
    return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
  }

  public static void sprite(String role, String member, Object value) {
    Phone.set(sprite(role), member, value);
  }

  /** Makes every GameUtil random draw return r, so randomInt(0, 100) gives r. */
  public static void fixRoll(int r) {
    roll = r;
    Phone.set("GameUtil", "random", new Random() {
      public int nextInt() {
        return roll;
      }
    });
  }

  /** Waits until the match's opening message is over and the player can act. */
  public static void waitPlay() {
    Phone.waitUntil("the match to begin", 10000, () -> state() == 1 && !(Boolean) field("messageActive"));
  }

  /** Holds the key down until cond holds (or fails after millis), then lets it go. */
  public static void hold(int key, long millis, java.util.function.BooleanSupplier cond) {
    Phone.keyDown(key);
    try {
      Phone.waitUntil("key " + key + " held", millis, cond);
    } finally {
      Phone.keyUp(key);
    }
  }

  public static int message() {
    return ((Number) Phone.get("GameUtil", "timer")).intValue() / 100;
  }

  public static int lock() {
    return intField("holderIndex");
  }
}
