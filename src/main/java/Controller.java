/*
 * Shows the tips or about text, chosen by type code 53 or 54, eight lines per page. paint wraps
 * the text once into pageLines, then draws the background, the lines from pageOffset and the
 * softkeys. pageDown reads pageLines, so paint must run first, and reset makes the next paint wrap
 * the text again.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 分页显示的文字画面
 */
public class Controller {
	public static String tipsText = "您将与世界三大顶尖街球高手同场竞技！\n" +
			"操作提示：\n" +
			"方向键和２／４／６／８键：人物移动；\n" +
			"１键：盖帽；\n" +
			"３键：抢断；\n" +
			"５键：玩家带球时为投篮；\n" +
			"５键：敌人带球时为撞人；\n" +
			"５键：球出手后为盖帽；\n" +
			"游戏上方有两个怒气槽，左边是玩家的，任何技术动作的成功都会增加怒气值，" +
			"当怒气值满时扣篮则会放出必杀灌篮。";
	public static String aboutText = "本应用由示例网发行\n公司主页:\n" +
			"www.publisher.example\n" +
			"电子邮件：\nservice@publisher.example\n" +
			"客服电话：\n10000000000\n";
	
	public static byte lineSpacing = 2;
	public static final Font FONT = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static String[] pageLines = null;
	public static byte pageOffset = 0;

	public static void pageUp() {
		if (pageOffset > 0) {
			pageOffset--;
		}
	}

	public static void pageDown() {
		// Stops once the last eight lines are shown: with 10 lines the offset goes at most to 2.
		if (pageOffset < pageLines.length - 8) {
			pageOffset++;
		}
	}

	public static void reset() {
		pageLines = null;
		pageOffset = 0;
		System.gc();
	}

	public static void paint(Graphics g, Image sb, byte type) {

		if (pageLines == null) {
			switch (type) {
			// 操作提示
			case 53:
				pageLines = wrapText(tipsText, FONT, 240);
				break;
			case 54:
				pageLines = wrapText(aboutText, FONT, 240);
				break;
			default:
				break;
			}
		}

		if (sb == null) {
			ImageUtil.fillRect(g, 0, 0, 240, 320, 0);
		} else {
			g.drawImage(sb, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		int yPos = 38;
		g.setColor(0xffffff);
		for (int i = pageOffset; i < pageOffset + 8 && i < pageLines.length; i++) {
			// Rows sit FONT height plus lineSpacing apart, starting at y 38; with a 12-pixel font,
			// the fourth row shown lands at 38 + 14 * 3 = 80.
			ImageUtil.drawOutlinedText(g, pageLines[i], 120, yPos
					+ (FONT.getHeight() + lineSpacing) * (i - pageOffset), 0,
					0xffffff, Graphics.HCENTER | Graphics.TOP);
		}

		ImageUtil.drawSoftkeys(g, 0, 0, 1);
	}

	public static final String[] wrapText(final String value, final Font font,
			final int containerWidth) {
		int containWidth = containerWidth - 32;
		if (value == null) {
			return null;
		}
		if (containWidth < font.charWidth('哈')) {
			containWidth = font.charWidth('哈');
		}

		int ch = 0, l = 0, line = 32;
		Vector lines = new Vector();
		String str = value;
		while (str.length() > ch) {
			switch (str.charAt(ch)) {
			case '\n':
				lines.addElement(str.substring(0, ch));
				str = str.substring(ch + 1);
				ch = l = 0;
				break;
			case '\t':
				StringBuffer sb = new StringBuffer(str);
				sb.deleteCharAt(ch);
				// The tab becomes two ideographic spaces; ch is not advanced, so the first space
				// is measured next.
				sb.insert(ch, "\u3000\u3000");
				str = sb.toString();
				break;
			default:
				// On overflow the line ends before this character, which then starts the next
				// line.
				if (l + font.charWidth(str.charAt(ch)) > containWidth) {
					lines.addElement(str.substring(0, ch));
					str = str.substring(ch);
					ch = l = 0;
				} else {
					l += font.charWidth(str.charAt(ch));
					ch++;
				}
				break;
			}
		}
		// The remainder becomes the last line, which is empty when the text ends with a newline.
		lines.addElement(str);

		final String[] ret = new String[lines.size()];
		lines.copyInto(ret);
		return ret;
	}

}
