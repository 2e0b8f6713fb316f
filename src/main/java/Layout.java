/**
 * Holds the origin point as shared static x and y coordinates.
 */
public class Layout {
	//原点坐标
	public static short originX = 126, originY = 169;
}
