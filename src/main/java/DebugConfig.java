/**
 * Debug switches: the debug overlay, the court guides and the cheat keys stay off.
 */
public class DebugConfig {
	public static boolean enabled = false;
	public static boolean debug = false;
	public static boolean showGuides = false;
	public static boolean cheatEnabled = false;
	/** The last frame's sleep in milliseconds, set by the game loop. */
	public static long sleepTime;
}
