import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Canvas for menus, character select, the match scene and the stats table, laid out for a 240x320
 * screen; the role indices below point into sprites.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public MainMIDlet midlet;
    public static Graphics graphics;
    /**
     * Proportional face (64), plain style (0), small size (8).
     */
    public static Font font = Font.getFont(64, 0, 8);
    /**
     * Width of one CJK glyph; the byte cast wraps any width above 127.
     */
    public final byte charWidth = (byte) font.stringWidth("字");
    public final byte metricOne;
    public final byte metricTwo;
    public Image[] backImages;
    public Image bgImage;
    public Image[][] heroImages;
    public Image[] flagImages;
    public Image[] buttonImages;
    public Image barImage;
    public Image ballImage;
    public Image ballImage2;
    public byte state;
    public int timerTick;
    public static byte gameMode = 0;
    public byte cursor;
    public static int scrollX;
    public static byte playerIndex = 0;
    public static byte ballIndex;
    public static byte awayIndex;
    public static byte ballHolder;
    public static byte auxIndex;
    public static byte lockedIndex = 0;
    public static byte extraIndex;
    public static Player[] sprites = null;
    public boolean isHomeTeam;
    public byte extraState;
    public Player focusedRacer;
    public int hudMargin;
    public int boxWidth;
    public byte attackerType;
    public byte chosenTeam;

    /**
     * Draws only the role sprites, in array order, so after sortByDepth the lower posY values are
     * painted first and end up underneath.
     */
    public void drawAll() {

        sortByDepth();
        if (sprites == null)
            return;
        graphics.setClip(0, 0, 400, 400);

        for (int i = 0; i < sprites.length; i++) {
            // With shared indices the else-if order decides: player/away first, then ball, then
            // holder. The away sprite is skipped in gameMode 2.
            if (playerIndex == i
                    ||
                    (awayIndex == i && gameMode != 2)
            ) {
                // draw the trail of earlier positions before the sprite itself
                if (sprites[i].animated ) {
                    // State 46 hides the trail. Entries run from the last down to index 1, and
                    // (0,0) entries are skipped.
                    if (sprites[i].state != 46)
                        for (int j = sprites[i].frameOffsets.length - 1; j > 0; --j) {
                            if (sprites[i].frameOffsets[j][0] != 0 || sprites[i].frameOffsets[j][1] != 0) {
                                // The real position must be restored before the final draw below,
                                // or the sprite would be left at the last trail point.
                                int _x = sprites[i].posX, _y = sprites[i].posY;
                                sprites[i].posX = sprites[i].frameOffsets[j][0];
                                sprites[i].posY = sprites[i].frameOffsets[j][1];
                                sprites[i].draw(graphics);
                                sprites[i].posX = _x;
                                sprites[i].posY = _y;
                            }
                        }
                }
                sprites[i].draw(graphics);
            } else if (ballIndex == i) {
                // The ball is hidden while either player is in state 46 or the holder is in state
                // 47.
                if (!(sprites[playerIndex].state == 46 || sprites[awayIndex].state == 46
                        || sprites[ballHolder].state == 47)
                )
                    sprites[i].draw(graphics);
            } else if (ballHolder == i) {
                // The holder is drawn only while lockedIndex is -1.
                if (!(sprites[playerIndex].state == 46 || lockedIndex != -1
                )) {
                    // In this branch i equals ballHolder, so the holder's own state is the one
                    // tested.
                    if (sprites[i == ballHolder ? ballHolder : playerIndex].state == 0)
                        graphics.drawImage(ballImage2, sprites[i].posX - scrollX, sprites[i].depthY, 3);
                    sprites[i].draw(graphics);
                }
            }
        }
    }

    // sorts the sprites by their y position, keeping the role indices pointing at the same sprites
    public void sortByDepth() {
        // Pairwise swap sort on posY. Null slots are skipped and stay where they are.
        for (int i = 0; i < sprites.length; i++) {
            for (int j = i + 1; j < sprites.length; j++) {

                if (sprites[i] == null || sprites[j] == null) continue;
                int tp1 = sprites[i].posY, tp2 = sprites[j].posY, div = 1 << 5;

                // The holder sorts by depthY. Against the ball it gets 32 added, so it stays after
                // the ball unless the ball is more than 32 further down.
                if (i == ballHolder) {
                    tp1 = sprites[i].depthY;
                    if (j == ballIndex) {
                        tp1 += div;
                    }
                } else if (j == ballHolder) {
                    tp2 = sprites[j].depthY;
                    if (i == ballIndex) {
                        tp2 += div;
                    }
                }
                if (tp1 > tp2) {
                    // Each swap remaps every role index so it follows its sprite. A -1 never
                    // matches i or j, so it stays -1.
                    playerIndex = (byte) (playerIndex == i ? j : (playerIndex == j ? i : playerIndex));
                    ballIndex = (byte) (ballIndex == i ? j : (ballIndex == j ? i : ballIndex));
                    awayIndex = (byte) (awayIndex == i ? j : (awayIndex == j ? i : awayIndex));
                    lockedIndex = (byte) (lockedIndex == i ? j : (lockedIndex == j ? i : lockedIndex));
                    ballHolder = (byte) (ballHolder == i ? j : (ballHolder == j ? i : ballHolder));
                    // Used only as the swap temporary; it holds whatever sprite was swapped last.
                    focusedRacer = sprites[i];
                    sprites[i] = sprites[j];
                    sprites[j] = focusedRacer;
                }
            }
        }
    }

    public void drawLoading() {
        String tips = "正在载入声音";
        drawOutlinedText(tips,
                (240 - font.stringWidth(tips)) / 2, (320 - font.getHeight()) / 2,
                0, 0xffffff, Graphics.TOP | Graphics.LEFT);
    }

    public void drawSelectedPortrait() {
        graphics.drawImage(backImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        byte t = cursor;
        // Image 5 replaces button 1 when not playing as the home team.
        if (cursor == 1 && !isHomeTeam) {
            t = 5;
        }
        graphics.setClip(0, 0, 400, 400);
        // The arrows shift 0..3 px with timerTick, in opposite directions.
        ImageUtil.draw(graphics, ballImage, 0, 0, ballImage.getWidth(), ballImage.getHeight(),
                Sprite.TRANS_ROT270, Layout.x - 8 - ballImage.getWidth() + timerTick % 4, Layout.y + buttonImages[t].getHeight() / 2 - ballImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        ImageUtil.draw(graphics, ballImage, 0, 0, ballImage.getWidth(), ballImage.getHeight(),
                Sprite.TRANS_ROT90, Layout.x + buttonImages[cursor].getWidth() + 8 - timerTick % 4, Layout.y + buttonImages[t].getHeight() / 2 - ballImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(buttonImages[t], Layout.x, Layout.y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawMainMenu() {
        final int y_main_menu = 100;
        final int menuDiv = 6;
        graphics.drawImage(backImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);

        // Each row sits at 100 + (h + 6) * i; with 30 px buttons that gives 100, 136, 172.
        // Highlighted buttons use image 5 + i.
        for (int i = 0; i < 5; i++) {
            if (cursor == i)
                graphics.drawImage(barImage, 120, y_main_menu + ((buttonImages[i].getHeight() + menuDiv) * i), Graphics.TOP | Graphics.HCENTER);
            if (i == 1) {
                if (isHomeTeam)
                    graphics.drawImage(buttonImages[(cursor == i ? (5 + i) : i)], 120, y_main_menu + ((buttonImages[i].getHeight() + menuDiv) * i), Graphics.TOP | Graphics.HCENTER);
                else
                    graphics.drawImage(buttonImages[(cursor == i ? 11 : 10)], 120, y_main_menu + ((buttonImages[i].getHeight() + menuDiv) * i), Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.drawImage(buttonImages[(cursor == i ? (5 + i) : i)], 120, y_main_menu + ((buttonImages[i].getHeight() + menuDiv) * i), Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    public void drawOptionList(String[] items, boolean focussed) {
        // Example: font 16, margin 4, three items gives 20 * 3 + 4 = 64 high, top at (320 - 64) /
        // 2 = 128.
        int frame_h = ((int) font.getHeight() + hudMargin) * items.length + hudMargin;
        int frame_y = (320 - frame_h) / 2;

        if (focussed) {
            final int period = 80;
            graphics.setColor(0xebf903);
            graphics.fillRect((240 - boxWidth) / 2, frame_y, boxWidth, frame_h);
            graphics.setColor(0x000000);
            // The corner arc is a triangle wave with period 80, running 40 down to 1 and then 0 up
            // to 39. The unfocused frame uses period 64, range 0..32.
            graphics.fillRoundRect(((240 - boxWidth) / 2) + 1, frame_y + 1, boxWidth - 2, frame_h - 2,
                    timerTick % period >= period>>1 ? timerTick % (period >> 1) : (period >> 1) - timerTick % (period >> 1),
                    timerTick % period >= period>>1 ? timerTick % (period >> 1) : (period >> 1) - timerTick % (period >> 1));
        } else {
            graphics.setColor(0xebf903);
            graphics.drawRoundRect(((240 - boxWidth) / 2), frame_y, boxWidth, frame_h,
                    timerTick % 64 >= 32 ? timerTick % 32 : 32 - timerTick % 32,
                    timerTick % 64 >= 32 ? timerTick % 32 : 32 - timerTick % 32);
        }

        for (int i = 0; i < items.length; i++) {
            drawOutlinedText(items[i], 120, frame_y + hudMargin + i * (font.getHeight() + hudMargin), cursor == i ? 0xebf903 : 0, cursor == i ? 0xff00ff : 0x0000ff, Graphics.TOP | Graphics.HCENTER);
        }
        // Resets the clip to the full screen for later drawing.
        graphics.setClip(0, 0, 240, 320);
    }

    public void fillColorRect(int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    public void drawSideMenu() {
        graphics.drawImage(backImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        final int y_side_menu = 120;
        final int menuDiv = 10;
        // The cursor is overwritten from gameMode on every draw.
        cursor = gameMode;
        for (int i = 0; i < 3; i++) {
            if (cursor == i)
                graphics.drawImage(barImage, 120, y_side_menu + ((buttonImages[i].getHeight() + menuDiv) * i), Graphics.TOP | Graphics.HCENTER);
            // Highlighted images are 3 + i.
            graphics.drawImage(buttonImages[(cursor == i ? (3 + i) : i)], 120, y_side_menu + ((buttonImages[i].getHeight() + menuDiv) * i), Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void drawCharacterInfo() {
        int base_y = 0;
        final int _tmp = (240 - bgImage.getWidth()) / 2;
        int base_x = _tmp;
        graphics.drawImage(bgImage, base_x, base_y, Graphics.TOP | Graphics.LEFT);
        // Indexed by cursor, so cursor must be 0..3. The portrait uses absolute coordinates; the
        // markers are shifted by base_x.
        final int[][][] portraitPos = {
                {{32, 63}, {40, 20}},
                {{67, 81}, {86, 42}},
                {{123, 93}, {138, 42}},
                {{171, 76}, {183, 42}}
        };

        graphics.drawImage(heroImages[cursor][0], portraitPos[cursor][0][0], portraitPos[cursor][0][1], Graphics.TOP | Graphics.LEFT);

        switch (state) {
            case 35:
                graphics.drawImage(ballImage, base_x + portraitPos[cursor][1][0],
                        base_y + portraitPos[cursor][1][1] - (timerTick % 6), Graphics.TOP | Graphics.LEFT);
                break;
            case 36:
                // The banner shows for the first 16 ticks. After that the label blinks, hidden on
                // odd ticks from 48 to 68, which is the pause after the cycling in
                // updateCharacterSelect stops.
                if (timerTick < 16) {
                    drawOutlinedText("电脑选人",
                            120, base_y + 4,
                            GameData.colorFor(0, 0xffffff), 0xffffff, Graphics.TOP | Graphics.HCENTER);
                } else if (timerTick < 48 || timerTick > 68 || timerTick % 2 == 0)
                    drawOutlinedText("电脑",
                            base_x + portraitPos[cursor][1][0], base_y + portraitPos[cursor][1][1],
                            0xff0000, 0xffffff, Graphics.BOTTOM | Graphics.HCENTER);
                break;
        }


        base_x += 2;
        base_y += bgImage.getHeight() + 1;
        base_x -= 12;
        base_y -= 4;
        font.getHeight();
        final int div = 8;
        final int w = 40;
        final int offsetX = 7;

        base_x += offsetX;
        final int interval = font.getHeight() + 1;
        graphics.setColor(0xffffff);
        final int[][] beWroteInfoPos = {
                {65, 188}, {65, 213}, {161, 188}, {161, 213}
        };
        for (int i = 0; i < beWroteInfoPos.length; i++) {
            fillColorRect(beWroteInfoPos[i][0], beWroteInfoPos[i][1] + interval * 0, w, div, 0xffffff);
            fillColorRect(beWroteInfoPos[i][0] + 1, beWroteInfoPos[i][1] + 1 + interval * 0, w - 2, div - 2, 0x000000);
            // Bar fill is 38 * rate / 100, rounded down; a rate of 75 gives 28 px. Rates above 100
            // overrun the box.
            fillColorRect(beWroteInfoPos[i][0] + 1, beWroteInfoPos[i][1] + 1 + interval * 0, (w - 2) * GameData.winRates[cursor][i] / 100, div - 2, 0x00d2ff);
        }
        final String[] introduction = {
                "红衣主教，街球艺术的无冕之王",
                "绰号灰熊，进攻至上的神秘角色",
                "绰号孤狼，有铜墙铁壁般的防守",
                "绰号大奥，以野蛮的抗风格著称",
        };
        final int[] word_pos = {40, 265};
        graphics.drawImage(heroImages[cursor][1], word_pos[0], word_pos[1], Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xffbd1a);
        // Every line is split at half of introduction[0]'s length (7 of 14 chars), so all entries
        // must be at least that long. The text x is offset by the icon's height.
        graphics.drawString(introduction[cursor].substring(0, introduction[0].length() / 2), word_pos[0] + heroImages[cursor][1].getHeight() + 1, word_pos[1], Graphics.TOP | Graphics.LEFT);
        graphics.drawString(introduction[cursor].substring(introduction[0].length() / 2, introduction[0].length()), word_pos[0] + heroImages[cursor][1].getHeight() + 1, word_pos[1] + 1 + font.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    public void updateCharacterSelect() {
        final int SEL_CHAR_LEN = 16;
        final int SEL_CHAR_DUR = SEL_CHAR_LEN << 1;
        final int SEL_CHAR_FRAME = 20;
        // The cursor cycles on ticks 17..47, stepping past attackerType, so it never stops on it.
        // The pick is fixed from tick 68.
        if (timerTick > SEL_CHAR_LEN && timerTick < SEL_CHAR_LEN + SEL_CHAR_DUR) {
            cursor = (byte) ((cursor + 1) % 4);
            if (cursor == attackerType)
                cursor = (byte) ((cursor + 1) % 4);
        }
        drawCharacterInfo();
        if (timerTick >= SEL_CHAR_LEN + SEL_CHAR_DUR + SEL_CHAR_FRAME) {
            chosenTeam = cursor;
            refreshView();
        }
    }

    public void drawMatchStats() {
        final String[] outWords = {"投篮", "命中", "扣篮", "盖帽", "抢断", "撞人"};
        final String[] recWords = {"胜者", "败者"};
        int width = 216;
        int height = (font.getHeight() * 3 + 12);
        int x = (240 - width) / 2, y = (320 - height) / 2;
        byte wp = playerIndex, lp = awayIndex;
        // A nonzero cursor shows the away side's record.
        if ((cursor != 0)) {
            wp = awayIndex;
            lp = playerIndex;
        }
        graphics.drawImage(flagImages[wp == playerIndex ? 0 : 1], x + (width / 2), y, Graphics.BOTTOM | Graphics.LEFT);
        // Only a strict lead counts as a win; a tie shows the loser label.
        int winner = sprites[wp].points > sprites[lp].points ? 0 : 1;
        drawOutlinedText(recWords[winner],
                x, y,
                0, winner == 0 ? 0xff0000 : 0xffffff, Graphics.BOTTOM | Graphics.LEFT);

        fillColorRect(x + 1, y + 1, width - 2, height - 2, 0);


        graphics.setColor(0xffffff);
        graphics.drawRect(x, y, width, height);
        graphics.drawLine(x, y + 1 * height / 3, x + width, y + 1 * height / 3);
        graphics.drawLine(x, y + 2 * height / 3, x + width, y + 2 * height / 3);
        graphics.drawLine(x + width / 2, y, x + width / 2, y + height);
        for (int j = 0; j < 2; j++)
            for (int i = 0; i < 3; i++) {
                graphics.drawString(outWords[j * 3 + i] + ":", x + 2 + j * width / 2, y + 2 + i * height / 3, Graphics.TOP | Graphics.LEFT);
                // Appending an int to the string gives its decimal form.
                String str = "";
                switch (j * 3 + i) {
                    case 0:
                        str += sprites[wp].shots;
                        break;
                    case 1:
                        str += sprites[wp].hits;
                        break;
                    case 2:
                        str += sprites[wp].dunks;
                        break;
                    case 3:
                        str += sprites[wp].blocks;
                        break;
                    case 4:
                        str += sprites[wp].steals;
                        break;
                    case 5:
                        str += sprites[wp].fouls;
                        break;
                }
                graphics.drawString(str, x + 2 + j * width / 2 + font.stringWidth(outWords[j * 3 + i] + ":"), y + 2 + i * height / 3, Graphics.TOP | Graphics.LEFT);
            }
        graphics.setColor(0x0000ff);
        graphics.drawString("<-", 0 + timerTick % 4, 152, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("->", 240 - font.stringWidth("->") + 2 - timerTick % 4, 152, Graphics.TOP | Graphics.LEFT);
    }

}
