/*
 * Keeps game-wide values in static fields shared by all callers. It also offers two helpers: a
 * random integer in an inclusive range, and a test of whether a point lies outside a rectangle to
 * the right of x 76 between y 248 and 308.
 */
import java.util.Random;

public class GameState {
	public static byte mode;

	public static String title;

	public static String name;
	
	
	public static int frameCount = 0;
	public static int elapsed = 0;
	public static boolean paused = false;

	/** 运行过程中产生的随机数 **/
	public static Random random = new Random();

	/**
	 * 产生一个范围随机数
	 * 
	 * @param val1
	 *            起点
	 * @param val2
	 *            终点
	 * @return 随机数
	 */
	public static int randomRange(int val1, int val2) {
		try {
			if (val2 == val1) {
				return val1;
			}
			if (val2 < val1) {
				int b = val1;
				val1 = val2;
				val2 = b;
			}
			// The remainder lies strictly inside plus or minus the span, so its absolute value is
			// 0 to span - 1. Example: randomRange(3, 1) swaps the bounds to 1 and 3, the remainder
			// mod 3 gives 0..2, and adding 1 gives 1..3.
			return Math.abs(random.nextInt() % (val2 - val1 + 1)) + val1;
		} catch (Exception ee) {
			ee.printStackTrace();
			return -1;
		}
	}
	public final static byte[][] offsetTable = { { 5, 2 }, { 6, 4 }, { 5, 4 }, { 5, 2 } };
	
	
	
	public final static byte[][] speedTable = { { 50, 25, 50, 30 }, { 96, 95, 80, 95 }, { 86, 95, 100, 90 }, { 95, 90, 95, 85 } };
		
	

	public static short timer;
	
	/**
	 * 判断坐标是否位于 (76, 248)-(76, 308) 右侧区域之外，或靠近该区域的两个角点
	 * 
	 * @param left
	 *            左
	 * @param bottom
	 *            下
	 * @return true 是 false 不是
	 */
	public static boolean isValidPosition(int left, int bottom) {
		// A point inside the band is invalid unless it is within 5 pixels of (76, 248) on both
		// axes, or within 32 horizontally and 14 vertically of (76, 308). Example: (100, 280) is
		// 24 from x 76 and 28 from y 308, so it returns false.
		if (left > 76 && bottom > 248 && bottom < 308
				&& (Math.abs(left - 76) >= 5 || Math.abs(bottom - 248) >= 5)
				&& (Math.abs(left - 76) >= 32 || Math.abs(bottom - 308) >= 14))
			return false;
		return true;
	}
	
}
