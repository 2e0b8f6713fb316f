/*
 * Wraps a help text or a publisher text into screen lines and draws eight of them at a time over a
 * background image or a black fill, scrolled by a shared offset. drawPanel fills the shared static
 * lines array on its first call, choosing the text by type 53 or 54, and then reuses it until
 * reset clears it and sets the offset back to 0. scrollUp and scrollDown move scrollOffset within
 * 0 to lines.length - 8. wrapText splits on newlines and on pixel width, and turns each tab into
 * two full-width spaces.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EffectManager {

	public static String helpText="您将与世界三大顶尖街球高手同场竞技！\n" +
			"操作提示：\n"+
			"方向键和２／４／６／８键：人物移动；\n"+
			"１键：盖帽；\n"+
			"３键：抢断；\n"+
			"５键：玩家带球时为投篮；\n" +
			"５键：敌人带球时为撞人；\n" +
			"５键：球出手后为盖帽；\n"+
			"游戏上方有两个怒气槽，左边是玩家的，任何技术动作的成功都会增加怒气值，当怒气值满时扣篮则会放出必杀灌篮。";
	public static String publisherInfo="本应用由示例网发行\n公司主页:\nwww.publisher.example\n电子邮件：\nservice@publisher.example\n客服电话：\n01000000000\n";

	/** 文本行之间的额外间距 */
	public static byte lineSpacing = 2;

	/** 绘制帮助文本的字体 */
	public final static Font font = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static String[] lines = null;

	/** 滚动文本时当前显示的首行索引 */
	public static  byte scrollOffset = 0;

	public static void scrollUp() {
		if (scrollOffset > 0)
			scrollOffset--;
	}

	public static void scrollDown() {
		// The upper bound keeps the last page full: with 20 lines the offset stops at 12, which
		// shows rows 12 to 19. With 8 or fewer lines it never moves.
		if (scrollOffset < lines.length - 8)
			scrollOffset++;
	}

	public static void reset() {
		lines = null;
		scrollOffset = 0;
		System.gc();
	}

	public static void drawPanel(Graphics g, Image image, byte type) {
		// The type is only read while lines is null, so showing the other text needs reset to run
		// first.
		if (lines == null) {
			switch (type) {
			case 53:
				lines = wrapText(helpText, font, 240);
				break;

			case 54:
				lines = wrapText(publisherInfo, font, 240);
				break;
			}

		}
		if (image == null)
			ImageUtil.fillRect(g,0,0,240,320,0);
			
		else {
			g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		int y = 38;
		g.setColor(0xffffff);
		for (int i = scrollOffset; i < scrollOffset + 8 && i < lines.length; i++) {

			// Row y is 38 + (font height + 2) * row on screen, and x 120 centres text on a
			// 240-pixel width.
			ImageUtil.drawOutlinedText(g,lines[i], 120, y
					+ (font.getHeight() + lineSpacing) * (i - scrollOffset),
					0, 0xffffff, Graphics.TOP | Graphics.HCENTER);
		}
		ImageUtil.drawSoftkeys(g, 0, 0, 1);

	}
	/**
	 * 对文本进行自动换行，返回换行后的字符串数组
	 */
	public final static String[] wrapText(String text, Font f, int lineWidth) {
		// A 32-pixel margin is taken off, so 240 becomes 208 pixels of usable width.
		lineWidth -= 32;

		if (text == null) {
			return null;
		}
		// Raises the width to at least one CJK glyph, so a line can hold at least one such
		// character.
		if (lineWidth < f.charWidth('哈'))
			lineWidth = f.charWidth('哈');

		int lineLen = 0;
		int charIdx = 0;
		Vector lines = new Vector();
		while (text.length() > charIdx) {
			char nextChar = text.charAt(charIdx);
			// Hard break, always respect \n
			if (nextChar == '\n') {
				// The text before the newline becomes a line, and the scan restarts on the
				// remainder. A text ending in a newline, as publisherInfo does, therefore yields a
				// final empty line.
				lines.addElement(text.substring(0, charIdx));
				text = text.substring(charIdx + 1);
				charIdx = lineLen = 0;
				continue;
			}
			// To avoid tab symbol be drawn as NULL symbol
			if (nextChar == '\t') {
				// The two inserted spaces replace the tab at the same index. charIdx is not
				// advanced, so both spaces are measured on the next passes.
				StringBuffer temp = new StringBuffer(text);
				temp.deleteCharAt(charIdx);
				temp.insert(charIdx, "\u3000\u3000");
				text = temp.toString();
				continue;
			}
			// Breaks before the character that would push the width past lineWidth. That character
			// begins the next line, since the text is cut at charIdx and not after it.
			if (lineLen + f.charWidth(nextChar) > lineWidth) {
				// line wrap needed
				lines.addElement(text.substring(0, charIdx));
				text = text.substring(charIdx);
				charIdx = lineLen = 0;
			} else {
				// continue
				lineLen += f.charWidth(nextChar);
				charIdx++;
			}
		}
		// Whatever remains after the last break becomes the final line, even if it is empty.
		lines.addElement(text);

		String[] ret = new String[lines.size()];
		lines.copyInto(ret);

		return ret;
	}
}
