import java.util.Random;

/**
 * Game-specific utility fields and methods.
 */
public class GameUtil {
	public static byte mode;

	public static String title;
	public static String message;
	public static String errorState;
	public static int debugStep;
	public static int slideX, slideY;

	public static final byte[][] moveSteps = { 
		{ 5, 2 }, 
		{ 6, 4 }, 
		{ 5, 4 },
		{ 5, 2 } 
	};
	public static final byte[][] chances = {
		{ 50, 25, 50, 30 }, 
		{ 90, 5, 80, 35 },
		{ 70, 35, 50, 10 }, 
		{ 35, 40, 5, 50 } 
	};

	

	public static int score = 0;
	public static int count = 0;

	public static short timer;
	public static boolean statsShown;


	/** Holds the static random number generator */
	public static Random random = new Random();

	/**
	 * Returns a random number between high and low bound
	 * 
	 * @param low
	 *            int, lower bound of the range
	 * @param high
	 *            int, higher bound of the range
	 * @return int, generated random number between the low and high
	 */
	public static int randomInt(int low, int high) {
		try {
			if (high == low) {
				return low;
			} else if (high < low) { // reverse the parameters if high is < the
										// low
				int x = high;
				high = low;
				low = x;
			}
			// The result includes both bounds: for low 3 and high 5, nextInt() % 3 is -2..2, its
			// absolute value is 0..2, and the result is 3..5. If high - low + 1 overflows to 0,
			// the division throws and -1 is returned.
			return Math.abs(GameUtil.random.nextInt() % (high - low + 1)) + low;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public static boolean isPositionAllowed(int posX, int posY) {
		// Blocks x > 76 with 248 < y < 308, except for corner notches near (76,248) and (76,308).
		// For example, (100,300) is allowed and (100,280) is not.
		if (posX > 76 && posY > 248 && posY < 308
				&& (Math.abs(posX - 76) >= 5 || Math.abs(posY - 248) >= 5)
				&& (Math.abs(posX - 76) >= 32 || Math.abs(posY - 308) >= 14))
			return false;
		else
			return true;
	}

}
