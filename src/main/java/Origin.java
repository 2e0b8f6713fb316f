/**
 * Holds a screen reference point as two static short coordinates.
 */
public class Origin {

	public static short centerX = 126;

	public static short centerY = 169;

}
