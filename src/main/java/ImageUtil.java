import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image helper class to handle loading and other task regarding images.
 */
public class ImageUtil {

	public static Image loadImage(String name) {
		Image img = null;
		try {
			// Names are resolved as PNG files at the JAR root; on failure the error is logged and
			// null is returned.
			img = Image.createImage("/" + name + ".png");
		} catch (Exception ex) {
			System.out.println("loadImg err:" + name + ":" + ex);
		}
		return img;
	}

	/**
	 * outlineColor is drawn at four 1-pixel offsets as the outline, then textColor is drawn on
	 * top as the fill.
	 */
	public static void drawOutlinedText(Graphics g, String s, int x, int y, int outlineColor, int textColor, int anchor) {
		g.setColor(outlineColor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(s, x, y, anchor);
	}

	public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	/**
	 * Draws the softkeys above the screen layer.
	 * 
	 * @param g
	 *            Graphics object
	 */
	public static void drawSoftkeys(Graphics g, int menuKeyOn, int yesOn,
			int noOn) {
		if (menuKeyOn == 1) {
			// Images are loaded on first use and cached in GameCanvas, then drawn flush with the
			// bottom of the 320-pixel screen.
			if (GameCanvas.menuKeyImage == null) {
				GameCanvas.menuKeyImage = loadImage("icon_sub");
			}
			g.drawImage(GameCanvas.menuKeyImage, 0, 320
					- GameCanvas.menuKeyImage.getHeight(), Graphics.TOP
					| Graphics.LEFT);
		}

		if (yesOn == 1) {
			if (GameCanvas.yesImage == null) {
				GameCanvas.yesImage = loadImage("yes");
			}
			g.drawImage(GameCanvas.yesImage, 0, 320
					- GameCanvas.yesImage.getHeight(), Graphics.TOP
					| Graphics.LEFT);
		}

		if (noOn == 1) {
			if (GameCanvas.noImage == null) {
				GameCanvas.noImage = loadImage("no");
			}
			// Right-aligned against the 240-pixel screen width.
			g.drawImage(GameCanvas.noImage, 240 - GameCanvas.noImage.getWidth(), 320
					- GameCanvas.noImage.getHeight(), Graphics.TOP
					| Graphics.LEFT);
		}
	}

	/**
	 * Draws a region of an image, clipped to its destination area.
	 */
	public static void drawImageRegion(Graphics g, Image src, int x_src,
			int y_src, int width, int height, int transform, int x_dest,
			int y_dest, int anchor) {
		// Transforms 4 to 7 rotate by 90 degrees, so the drawn area is height by width.
		if (transform < 4) {
			g.setClip(x_dest, y_dest, width, height);
			g.clipRect(x_dest, y_dest, width, height);
		} else {
			g.setClip(x_dest, y_dest, height, width);
			g.clipRect(x_dest, y_dest, height, width);
		}
		g.drawRegion(src, x_src, y_src, width, height, transform, x_dest,
				y_dest, anchor);
		// Resets to the full screen, not to the earlier clip.
		g.setClip(0, 0, 240, 320);
	}
}
