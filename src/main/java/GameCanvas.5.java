import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	public MainMIDlet midlet;
	public Thread gameThread;
	public static Graphics graphics;
	/**
	 * Proportional face (64), plain style (0), small size (8).
	 */
	public static Font font = Font.getFont(64, 0, 8);
	public final byte fontHeight = (byte) font.getHeight();

	public final byte cellSize;
	public static boolean inputEnabled = true;

	public final byte bottomLimit;
	public Image[] flagImages;

	public Image courtImage;
	public Image clockIcon;
	public boolean messageActive;
	public int frameCounter;
	public byte loadProgress;
	public static byte gameMode = 0;
	public static byte level = 1;
	public int countdown;
	public static int scrollX;
	public static byte playerIndex = 0;
	public static byte ballIndex;
	public static byte awayIndex;
	public static byte ballHolder;
	public static byte possession;
	public static byte lockedIndex = 0;
	public static byte foulIndex;

	public static Sprite[] sprites = null;
	public static byte phase = -1;
	public Image backgroundImage;
	public Image[] extraImages;

	public void updateGame() {
		// Action 47 is set after a score. Once its status reaches 1, the sprite is placed at the
		// centre of the ballIndex hit box: left edge plus half the width.
		if (sprites[ballHolder].action == 47) {
			if (sprites[ballHolder].getStatus() == 1) {
				sprites[ballHolder].setAction((byte) 0);
				int frameIndex = sprites[ballIndex].frameIndex();
				sprites[ballHolder].x = (sprites[ballIndex].x + sprites[ballIndex].hitBoxes[frameIndex][0]) + sprites[ballIndex].hitBoxes[frameIndex][2] / 2;
			}
		} else if (lockedIndex == playerIndex) {
			sprites[awayIndex].moving = false;
		} else if (lockedIndex == awayIndex) {
			sprites[playerIndex].moving = false;
		} else if (lockedIndex == -1) {
			sprites[playerIndex].moving = false;
			sprites[awayIndex].moving = false;
			final int MACHINE_HOOP_SNAP_DISTANCE = 20;
			// The player can catch only outside phase 1, outside actions 29–32, and within 20
			// pixels of the ball's groundY. This check runs before the away check, so the player
			// wins a same-frame contact.
			if (phase != 1 && sprites[playerIndex].action != 30
					&& sprites[playerIndex].action != 31
					&& sprites[playerIndex].action != 32
					&& Math.abs(sprites[ballHolder].groundY - sprites[playerIndex].y) < MACHINE_HOOP_SNAP_DISTANCE
					&& sprites[playerIndex].action != 29) {
				int holderFrame = sprites[ballHolder].frameIndex();
				int playerFrame = sprites[playerIndex].frameIndex();
				if (rectCollide(sprites[ballHolder].x + sprites[ballHolder].hitBoxes[holderFrame][0], sprites[ballHolder].y + sprites[ballHolder].hitBoxes[holderFrame][1],
						sprites[ballHolder].hitBoxes[holderFrame][2], sprites[ballHolder].hitBoxes[holderFrame][3],
						sprites[playerIndex].x + sprites[playerIndex].hitBoxes[playerFrame][0], sprites[playerIndex].y + sprites[playerIndex].hitBoxes[playerFrame][1],
						sprites[playerIndex].hitBoxes[playerFrame][2], sprites[playerIndex].hitBoxes[playerFrame][3])) {
					sprites[ballHolder].moving = false;
					// The player is marked ready only when possession is 1; the away side is
					// marked on every catch.
					if (possession == 1) {
						markReady(playerIndex);
					}
					sprites[playerIndex].setDelay(5);
					lockedIndex = playerIndex;
					switch (sprites[playerIndex].kind) {
					case 0:
						sprites[playerIndex].setAction((byte) 36);
						break;
					case 1:
						sprites[playerIndex].setAction((byte) 37);
						break;
					case 2:
					case 3:
						sprites[playerIndex].setAction((byte) 38);
						break;
					}
					return;
				}
			}

			// In gameMode 2 and in phase 0, the away sprite never catches.
			if (gameMode != 2 && phase != 0 && sprites[awayIndex].action != 30
					&& sprites[awayIndex].action != 31
					&& sprites[awayIndex].action != 32
					&& Math.abs(sprites[ballHolder].groundY - sprites[awayIndex].y) < MACHINE_HOOP_SNAP_DISTANCE
					&& sprites[awayIndex].action != 29) {
				int holderFrame = sprites[ballHolder].frameIndex();
				int machineFrame = sprites[awayIndex].frameIndex();
				if (rectCollide(sprites[ballHolder].x + sprites[ballHolder].hitBoxes[holderFrame][0], sprites[ballHolder].y + sprites[ballHolder].hitBoxes[holderFrame][1],
						sprites[ballHolder].hitBoxes[holderFrame][2], sprites[ballHolder].hitBoxes[holderFrame][3],
						sprites[awayIndex].x + sprites[awayIndex].hitBoxes[machineFrame][0], sprites[awayIndex].y + sprites[awayIndex].hitBoxes[machineFrame][1],
						sprites[awayIndex].hitBoxes[machineFrame][2], sprites[awayIndex].hitBoxes[machineFrame][3])) {
					sprites[ballHolder].moving = false;
					sprites[playerIndex].setDelay(5);
					lockedIndex = awayIndex;
					switch (sprites[awayIndex].kind) {
					case 0:
						sprites[awayIndex].setAction((byte) 36);
						break;
					case 1:
						sprites[awayIndex].setAction((byte) 37);
						break;
					case 2:
					case 3:
						sprites[awayIndex].setAction((byte) 38);
						break;
					}
					markReady(awayIndex);
					switch (sprites[awayIndex].kind) {
					case 0:
						sprites[awayIndex].setAction((byte) 36);
						break;
					case 1:
						sprites[awayIndex].setAction((byte) 37);
						break;
					default:
						sprites[awayIndex].setAction((byte) 38);
						break;
					}
					return;
				}
			}
			// Positive vy moves down; the ball is on the ground once y reaches groundY.
			sprites[ballHolder].vy += 4;
			// move one pixel per step so contacts are checked along the whole path
			int steps = Math.abs(sprites[ballHolder].vy) > Math.abs(sprites[ballHolder].vx) ? Math.abs(sprites[ballHolder].vy) : Math.abs(sprites[ballHolder].vx);
			for (int step = 0; step < steps; step++) {
				// Dividing by |vy| cannot hit zero here, because this branch runs only while |vy|
				// > step >= 0.
				if (Math.abs(sprites[ballHolder].vy) > step) {
					sprites[ballHolder].y += sprites[ballHolder].vy / Math.abs(sprites[ballHolder].vy);
				}

				// x is kept within 0..210. At a wall, vx flips sign, so later steps in this frame
				// already move back.
				if ((sprites[ballHolder].vx < 0 && sprites[ballHolder].x > 0) || (sprites[ballHolder].vx > 0 && sprites[ballHolder].x < 210)) {
					if (Math.abs(sprites[ballHolder].vx) > step) {
						sprites[ballHolder].x += sprites[ballHolder].vx / Math.abs(sprites[ballHolder].vx);
					}
				} else if (sprites[ballHolder].vx != 0) { // 碰撞左右边墙
					sprites[ballHolder].moving = false;
					sprites[ballHolder].vx *= -1;
					sprites[ballHolder].vy /= 2;
				}
				// groundY is kept within 236..320. Drift moves y and groundY together, so the
				// height above the ground is unchanged.
				if ((sprites[ballHolder].drift > 0 && sprites[ballHolder].groundY < 320) || (sprites[ballHolder].drift < 0 && sprites[ballHolder].groundY > 236)) {
					if (Math.abs(sprites[ballHolder].drift) > step) {
						sprites[ballHolder].y += sprites[ballHolder].drift / Math.abs(sprites[ballHolder].drift);
						sprites[ballHolder].groundY += sprites[ballHolder].drift / Math.abs(sprites[ballHolder].drift);
					}
				} else if (sprites[ballHolder].drift != 0) { // 碰撞上下边墙
					sprites[ballHolder].moving = false;
					sprites[ballHolder].drift *= -1;
					// Reversal then halving truncates toward zero, so drift 5 becomes -5, then -2,
					// and drift 1 becomes 0.
					sprites[ballHolder].drift /= 2;
					sprites[ballHolder].vy /= 2;
				}
				if (updateBallContact()) {
					return;
				}
			}

			// bounce on the ground and lose some speed
			if (sprites[ballHolder].y >= sprites[ballHolder].groundY) {
				// Each bounce removes up to 4 from |vx| and up to 3 from |vy| and |drift|. The
				// loops never cross zero; for example, vy 9 lands as -9 and leaves as -6.
				sprites[ballHolder].moving = false;
				sprites[ballHolder].y = sprites[ballHolder].groundY;
				sprites[ballHolder].vy *= -1;
				for (int i = 0; i < 4; i++) {
					if (sprites[ballHolder].vx > 0) {
						sprites[ballHolder].vx--;
					} else if (sprites[ballHolder].vx < 0) {
						sprites[ballHolder].vx++;
					}
				}
				for (int i = 0; i < 3; i++) {
					if (sprites[ballHolder].vy > 0) {
						sprites[ballHolder].vy--;
					} else if (sprites[ballHolder].vy < 0) {
						sprites[ballHolder].vy++;
					}
				}
				for (int i = 0; i < 3; i++) {
					if (sprites[ballHolder].drift > 0) {
						sprites[ballHolder].drift--;
					} else if (sprites[ballHolder].drift < 0) {
						sprites[ballHolder].drift++;
					}
				}
			}
		}
	}

	public boolean updateBallContact() {
		int frameIndex = sprites[ballHolder].frameIndex();
		int ballFrame = sprites[ballIndex].frameIndex();
		// Contact is tested only when groundY is within 42 pixels of the ballIndex sprite's y.
		if (Math.abs(sprites[ballHolder].groundY - sprites[ballIndex].y) < 42) {
			if (rectCollide(sprites[ballHolder].x + sprites[ballHolder].hitBoxes[frameIndex][0], sprites[ballHolder].y + sprites[ballHolder].hitBoxes[frameIndex][1],
					sprites[ballHolder].hitBoxes[frameIndex][2], sprites[ballHolder].hitBoxes[frameIndex][3],
					sprites[ballIndex].x + sprites[ballIndex].hitBoxes[ballFrame][0], sprites[ballIndex].y + sprites[ballIndex].hitBoxes[ballFrame][1],
					sprites[ballIndex].hitBoxes[ballFrame][2], sprites[ballIndex].hitBoxes[ballFrame][3])) {
				sprites[ballHolder].moving = false;
				// Only a descending ball (vy > 0) can score; a rising ball passes through without
				// effect.
				if (sprites[ballHolder].vy > 0) {
					byte shooter = possession == 0 ? playerIndex : awayIndex;
					byte shooterSkillLevel = sprites[shooter].skill;
					// A shot scores when the roll is within the shooter's skill value. The
					// threshold is divided by 3 when foulIndex is 3; for example, 60 becomes 20.
					if (GameUtil.randomInt(0, 100) <= GameUtil.skillTable[shooterSkillLevel][0] / (foulIndex == 3 ? 3 : 1)) {
						shooter = possession == 0 ? playerIndex : awayIndex;
						sprites[shooter].touches++;
						sprites[shooter].score += foulIndex;
						sprites[shooter].setDelay(20);
						// Phase changes after a score only while countdown is nonzero.
						if (countdown != 0) {
							if (possession == 0) {
								phase = 1;
							} else {
								phase = 0;
							}
						}
						sprites[ballHolder].setAction((byte) 47);
						sprites[ballHolder].x = sprites[ballIndex].x;
						sprites[ballHolder].y = sprites[ballIndex].y;
						sprites[ballHolder].groundY = sprites[ballHolder].y;
						sprites[ballHolder].vy = 12;
						sprites[ballHolder].vx = 0;
						sprites[ballHolder].drift = 0;
						return true;
					}
					// On a miss, vx alternates between -2 and 2 by frame parity and drift is
					// random in -6..6. In 20% of misses vx is reversed and quartered: 2 becomes
					// -2, then 0 after integer division, so the ball drops straight.
					sprites[ballHolder].vx = (byte) (frameCounter % 2 == 0 ? -2 : 2);
					sprites[ballHolder].drift = (byte) GameUtil.randomInt(-6, 6);
					if (GameUtil.randomInt(0, 100) < 80) {
						sprites[ballHolder].vy *= -1;
					} else {
						sprites[ballHolder].vx *= -1;
						sprites[ballHolder].vx /= 4;
					}
				}
			} else if (rectCollide(sprites[ballHolder].x + sprites[ballHolder].hitBoxes[sprites[ballHolder].frameIndex()][0],
					sprites[ballHolder].y + sprites[ballHolder].hitBoxes[sprites[ballHolder].frameIndex()][1], sprites[ballHolder].hitBoxes[sprites[ballHolder].frameIndex()][2],
					sprites[ballHolder].hitBoxes[sprites[ballHolder].frameIndex()][3], sprites[ballIndex].x + sprites[ballIndex].altHitBoxes[ballFrame][0],
					sprites[ballIndex].y + sprites[ballIndex].altHitBoxes[ballFrame][1], sprites[ballIndex].altHitBoxes[ballFrame][2], sprites[ballIndex].altHitBoxes[ballFrame][3])) {
				sprites[ballHolder].moving = false;
				// The alternate box only turns rightward motion back; leftward motion passes
				// through.
				if (sprites[ballHolder].vx > 0) {
					sprites[ballHolder].vx *= -1;
				}
			}
		}
		return false;
	}

	/**
	 * Moves scrollX by at most 10 per call, keeping it within 0..31. It stops once targetX is
	 * within 8 pixels of scrollX plus 48, or plus 192 when the player's kind is 2.
	 */
	public void scrollTo(int targetX) {
		int offset = 48;
		int target = offset;
		if (sprites[playerIndex].kind == 2) {
			target = 240 - offset;
		}
		for (int iter = 0; iter < 10; iter++) {
			if (Math.abs(targetX - (scrollX + target)) <= 8) {
				return;
			}
			if (targetX - scrollX > target && scrollX < 31) {
				scrollX++;
			} else {
				if (targetX - scrollX < target && scrollX > 0) {
					scrollX--;
				}
			}
		}
	}

	public void drawHud() {
		int pad = 30;
		int[][] barRects = new int[2][4];
		barRects[0] = new int[]{9 + pad, 23, 51, 5};
		barRects[1] = new int[]{181 - pad, 23, 51, 5};
		int[][] flagRects = new int[2][2];
		flagRects[0] = new int[]{9 + pad, 6};
		flagRects[1] = new int[]{215 - pad, 6};
		int[][] scorePos = new int[2][2];
		scorePos[0] = new int[]{40 + pad, 7};
		scorePos[1] = new int[]{185 - pad, 7};
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(courtImage, 0 + pad, 3, 20);
		// At full energy the bar flashes. The away bar uses the opposite parity, so the two
		// alternate.
		graphics.setColor(sprites[playerIndex].maxEnergy == sprites[playerIndex].energy ? (frameCounter % 2 == 0 ? 0xFFFFFF : 0xFE2626) : 0xFE2626);
		// The width is 51 * energy / maxEnergy, for example 30 of 60 gives 25; maxEnergy must be
		// nonzero.
		graphics.fillRect(barRects[0][0], barRects[0][1], (barRects[0][2] * sprites[playerIndex].energy) / sprites[playerIndex].maxEnergy, barRects[0][3]);
		graphics.drawImage(flagImages[0], flagRects[0][0], flagRects[0][1], 20);
		drawOutlinedText(sprites[playerIndex].score + "", scorePos[0][0], scorePos[0][1], 0xFFFFFF, 0x000000, 20);
		// In gameMode 2 only the player's half of the HUD is drawn.
		if (gameMode == 2) {
			return;
		}
		ImageUtil.drawTransformed(graphics, courtImage, 0, 0, courtImage.getWidth(), courtImage.getHeight(), 2, 240 - courtImage.getWidth() - pad, 3, 20);
		graphics.setColor(sprites[awayIndex].maxEnergy == sprites[awayIndex].energy ? (frameCounter % 2 == 1 ? 0xFFFFFF : 0xFE2626) : 0xFE2626);
		graphics.fillRect(barRects[1][0], barRects[1][1], (barRects[1][2] * sprites[awayIndex].energy) / sprites[awayIndex].maxEnergy, barRects[1][3]);
		graphics.drawImage(flagImages[1], flagRects[1][0], flagRects[1][1], 20);
		drawOutlinedText(sprites[awayIndex].score + "", scorePos[1][0], scorePos[1][1], 0xFFFFFF, 0x000000, 20);
		graphics.drawImage(clockIcon, 120, 3, 17);
		graphics.setColor(0x00FF00);
		// Minutes and seconds are each zero-padded, so 75 shows as 01:15.
		drawOutlinedText((countdown / 60 < 10 ? "0" + countdown / 60 : countdown / 60 + "") + ":" + (countdown % 60 < 10 ? "0" + countdown % 60 : countdown % 60 + ""), 120, 2, 0xFFFFFF, 0x000000, 17);
		// While this message shows, both sprites are held still every frame.
		if (GameUtil.messageCode <= 100 && phase > 2) {
			sprites[playerIndex].moving = false;
			sprites[awayIndex].moving = false;
			String msg = "交换球权";
			drawOutlinedText(msg, (240 - font.stringWidth(msg)) / 2, (320 - fontHeight) / 2, 0x000000, 0xFFFFFF, 20);
		}
	}

	public boolean drawMessage() {
		String[] messages = new String[]{"", "提示:必须出三分线", "!!!比赛开始!!!", "平局,加时一分", "恭喜您赢得比赛", "挑战失败", "犯规:控球超过24秒", "压哨球!", "恭喜通关！"};
		// hundreds select the message, the rest is its remaining time and vertical offset
		drawOutlinedText(messages[GameUtil.messageCode / 100], (240 - font.stringWidth(messages[GameUtil.messageCode / 100])) / 2, 160 + GameUtil.messageCode % 100, 0x000000, 0xFFFFFF, 20);
		// Decrement first, then test: the message ends when the low two digits reach zero. For
		// example, 240 shows message 2 for 40 frames and ends at 200. A low part of 0 would borrow
		// into the previous message instead, so codes should use 1..99.
		if (--GameUtil.messageCode % 100 == 0) {
			switch (GameUtil.messageCode / 100) {
			case 2:
				messageActive = false;
				break;
			case 4:
			case 5:
				changeState((byte) 23);
				break;
			case 8:
				changeState((byte) 3);
				GameUtil.messageCode = 0;
				return true;
			}
			GameUtil.messageCode = 0;
		}
		return false;
	}

	public void showMessage(int type, int code) {
		// type * 100 + code must fit in a short; type must stay within 0..8 to index the message
		// table in drawMessage.
		GameUtil.messageCode = (short) (type * 100 + code);
	}

	public void drawBackground() {
		graphics.setClip(0, 0, 400, 400);
		fillColorRect(0, 0, 240, 320, 0x2888D8);
		GameMap.updateView(scrollX, 0);
		graphics.setClip(0, 0, 400, 400);
		graphics.drawImage(backgroundImage, -scrollX, 104, 20);
		// The second copy, one image width to the right, fills the gap left as scrollX grows.
		graphics.drawImage(backgroundImage, -scrollX + backgroundImage.getWidth(), 104, 20);
		fillColorRect(0, 0, 240, 104, 0x2888D8);
		graphics.setClip(0, 0, 400, 400);
		if (DebugConfig.showGuides) {
			graphics.setColor(0xFF0000);
			graphics.drawLine(0, 272, 999999, 272);
			graphics.drawRect(115 - scrollX, 256, 66, 32);
			graphics.drawLine(76 - scrollX, 0, 76 - scrollX, 320);
			graphics.setColor(0x00FF00);
			graphics.drawLine(0, 248, 999, 248);
			graphics.drawLine(0, 308, 999, 308);
		}
		// Image 2 is reused as the last tile. Tiles are 30 pixels apart from x=10, bottom-left
		// anchored (36) at y 232.
		byte[] tileOrder = new byte[]{0, 1, 2, 3, 4, 5, 2};
		int rowY = 232;
		for (int i = 0; i < tileOrder.length; i++) {
			graphics.drawImage(extraImages[tileOrder[i]], 10 + 30 * i - scrollX, rowY, 36);
		}
	}

}
