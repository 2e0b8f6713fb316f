/*
 * Loads a sprite's graphics and animation data from a binary resource, then steps the sprite's
 * animation, moves it within the court limits and draws it. The data comes in three tables. Clip
 * rectangles are areas of the shared image. Frames are built from clips and carry a hit box and an
 * attack box. Animations are frame sequences with a delay for each frame. Timing is driven by
 * frameTimer: each step method decrements it, and when it reaches zero the next frame's delay is
 * loaded and any movement or throw for that frame runs. When an animation ends, resolveAction
 * picks the next one, and a queued nextAction overrides that choice; several methods read and
 * write other entries of the static GameCanvas.sprites array.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instances fill GameCanvas.sprites; launchProjectile and framesToReach read and write the ball
 * and hoop entries of that array through GameCanvas.ballIndex and GameCanvas.hoopIndex.
 */
public class Sprite {

    /**
     * Slot number from the constructor or reset; launchProjectile copies it into
     * GameCanvas.possession when this sprite throws.
     */
    public byte index;
	public int posX;
	public int posY;
	/**
	 * nextAction is -1 when nothing is queued; resolveAction applies a queued value at the end of
	 * an animation and then clears it back to -1.
	 */
	public byte energy, nextAction;
	/**
	 * For the ball, the y at which framesToReach stops counting flight ticks; animation 45 also
	 * sets it to the jump's start height.
	 */
	public int targetY;
	public boolean active;
	public byte maxEnergy=100;
	/**
	 * Six {x, y} pairs, all zero after construction.
	 */
	public int[][] trail;
    /**
     * direction uses 2 for facing toward lower x (draw mirrors the frame) and 3 for facing toward
     * higher x; 0 and 1 go with the up and down moves in dispatchMove.
     */
    public byte animIndex, frameIndex, direction;
	/**
	 * Ticks left before the current frame changes; a value of zero or below means the next step
	 * call advances at once.
	 */
	public short frameTimer;
     public short shotCount;
    public short hitCount;
    public short dunkCount;
    public short stealCount;
    public short chargeCount;
    public short blockCount;
    public short score;
     public boolean canCharge;
    public boolean canBlock;
     /**
      * launchProjectile sets verticalSpeed and depthSpeed for the ball; framesToReach simulates
      * verticalSpeed with a gravity of 4 per tick.
      */
     public byte character,verticalSpeed, depthSpeed;
    public Image image;
    /**
     * Four shorts per clip: x, y, width and height within image.
     */
    private short[] clipRects;
    /**
     * One row per frame, in groups of four shorts per clip: clip number, transform code, x offset
     * and y offset from the sprite's position.
     */
    private short[][] frameClipIndices;
    public short[][] animFrames;
    /**
     * Parallel to animFrames: entry [a][f] is how many ticks frame f of animation a stays on
     * screen.
     */
    private short[][] frameDelays;
    /**
     * Per frame: left and top offsets, then width and height. Hit boxes are read as corners and
     * turned into sizes after loading; launchProjectile adds the offsets to the owner's posX.
     */
    public byte[][] hitBox, attackBox;
    public short stateTime;
    public boolean canSteal;
    public byte horizontalSpeed;
    public boolean rageDunk;
    public final byte layer=1;
    /**
     * Decremented by update each time an animation wraps around.
     */
    public byte repeatsLeft = 1;
    /**
     * moveUp and moveDown shift x by 1 px when posX is below this value and by 2 px at or beyond
     * it.
     */
    public int midX = 194;

    
    /**
     * Takes the shared image GameCanvas.playerImages[playerIdx], parses the resource at spritePath
     * and then calls reset. Any exception during parsing is caught and printed. The object is
     * still built and reset still runs, but any table that was not reached stays null.
     */
    public Sprite(String spritePath, int playerIdx) {

        trail = new int[][] {
            {0, 0},
            {0, 0},
            {0, 0},
            {0, 0},
            {0, 0},
            {0, 0}
        };
        index = (byte) playerIdx;
        image = GameCanvas.playerImages[playerIdx];
        if (DebugConfig.enabled) {
            System.out.println("载入精灵图片");
        }
        try {
            // Any string's Class object serves as the anchor for the classpath lookup; a path
            // beginning with "/" resolves from the classpath root.
            InputStream spriteStream = "a".getClass().getResourceAsStream(spritePath);
            DataInputStream dataStream = new DataInputStream(spriteStream);
            // DataInputStream reads big-endian signed values, so the file must store counts and
            // coordinates that way.
            short clipCount = dataStream.readShort();
            if (DebugConfig.enabled) {
                System.out.println("切片数量 = " + clipCount);
            }
            // Every clip takes four shorts, so clip n starts at index 4n; draw relies on this
            // layout when it multiplies the clip number by 4.
            clipRects = new short[clipCount * 4];
            for (int i = 0; i < clipRects.length / 4; i++) {
                clipRects[i * 4 + 0] = dataStream.readShort();
                clipRects[i * 4 + 1] = dataStream.readShort();
                clipRects[i * 4 + 2] = dataStream.readShort();
                clipRects[i * 4 + 3] = dataStream.readShort();
            }
            if (DebugConfig.enabled) {
                for (int i = 0; i < clipRects.length / 4; i++) {
                    System.out.println(i + "  切片坐标 clipX = " + clipRects[4 * i + 0] + "  clipY = " + clipRects[4 * i + 1] + "  clipW = " + clipRects[4 * i + 2] + "  clipH = " + clipRects[4 * i + 3]);
                }
            }
            short frameCount = dataStream.readShort();
            if (DebugConfig.enabled) {
                System.out.println("帧数量 = " + frameCount);
            }
            // Box arrays are sized here, one row per frame, so frame numbers from animFrames can
            // index hitBox, attackBox and frameClipIndices alike.
            frameClipIndices = new short[frameCount][];
            hitBox = new byte[frameCount][4];
            attackBox = new byte[frameCount][4];
            for (int i = 0; i < frameCount; i++) {
                byte clipsInFrame = dataStream.readByte();
                if (DebugConfig.enabled) {
                    System.out.println(i + "  帧中包含的切片数量 = " + clipsInFrame);
                }
                // A clip count of zero gives an empty row, and draw then paints nothing for that
                // frame.
                frameClipIndices[i] = new short[clipsInFrame * 4];
                if (DebugConfig.enabled) {
                    System.out.println(i + "  帧中切片的信息");
                }
                for (int j = 0; j < frameClipIndices[i].length / 4; j++) {
                    frameClipIndices[i][j * 4 + 0] = dataStream.readShort();
                    frameClipIndices[i][j * 4 + 1] = dataStream.readShort();
                    frameClipIndices[i][j * 4 + 2] = dataStream.readShort();
                    frameClipIndices[i][j * 4 + 3] = dataStream.readShort();
                }
                if (DebugConfig.enabled) {
                    for (int j = 0; j < frameClipIndices[i].length / 4; j++) {
                        System.out.println("切片索引  = " + frameClipIndices[i][j * 4 + 0] + "  翻转   = " + frameClipIndices[i][j * 4 + 1] + "  x偏移量 = " + frameClipIndices[i][j * 4 + 2] + "  y偏移量 = " + frameClipIndices[i][j * 4 + 3]);
                    }
                }
                // Eight bytes follow each frame's clip list: four for the hit box, then four for
                // the attack box, each given as left, top, right and bottom.
                for (int j = 0; j < 8; j++) {
                    if (j < 4) {
                        hitBox[i][j] = dataStream.readByte();
                    } else {
                        attackBox[i][j % 4] = dataStream.readByte();
                    }
                }
                // Corners become sizes: a hit box stored as 4, 10, 20, 50 ends as 4, 10, 16, 40.
                // The subtraction is cast back to byte, so a size above 127 wraps around.
                hitBox[i][2] = (byte) (hitBox[i][2] - hitBox[i][0]);
                hitBox[i][3] = (byte) (hitBox[i][3] - hitBox[i][1]);
                attackBox[i][2] = (byte) (attackBox[i][2] - attackBox[i][0]);
                attackBox[i][3] = (byte) (attackBox[i][3] - attackBox[i][1]);
                if (DebugConfig.enabled) {
                    System.out.println("CboxHit[" + i + "]:" + hitBox[i][0] + "," + hitBox[i][1] + "," + hitBox[i][2] + "," + hitBox[i][3]);
                    System.out.println("CboxAtt[" + i + "]:" + attackBox[i][0] + "," + attackBox[i][1] + "," + attackBox[i][2] + "," + attackBox[i][3]);
                }
            }
            short animCount = dataStream.readShort();
            if (DebugConfig.enabled) {
                System.out.println("动画数量 = " + animCount);
            }
            animFrames = new short[animCount][];
            frameDelays = new short[animCount][];
            for (int i = 0; i < animCount; i++) {
                byte framesInAnim = dataStream.readByte();
                if (DebugConfig.enabled) {
                    System.out.println(i + "  动画中包含帧的数量 = " + framesInAnim);
                }
                // Each animation header holds eight bytes after its frame count that are skipped
                // and not kept.
                for (int j = 0; j < 4; j++) {
                    dataStream.skipBytes(2);
                }
                // The frame count is a signed byte, so at most 127 frames fit in one animation.
                animFrames[i] = new short[framesInAnim];
                frameDelays[i] = new short[framesInAnim];
                // Frame numbers and delays are stored as interleaved pairs: frame, delay, frame,
                // delay.
                for (int j = 0; j < framesInAnim; j++) {
                    animFrames[i][j] = dataStream.readShort();
                    frameDelays[i][j] = dataStream.readShort();
                }
                if (DebugConfig.enabled) {
                    System.out.print(i + "  动画中的帧序列：");
                    for (int j = 0; j < animFrames[i].length; j++) {
                        System.out.print(animFrames[i][j] + "  ");
                    }
                    System.out.println();
                    System.out.print(i + "  动画中的帧延时：");
                    for (int j = 0; j < frameDelays[i].length; j++) {
                        System.out.print(frameDelays[i][j] + "  ");
                    }
                    System.out.println();
                }
            }
            dataStream.close();
            if (DebugConfig.enabled) {
                System.out.println("精载入成功");
            }
        } catch (Exception error) {
            System.out.println("精载入err" + error);
        }
        // reset needs none of the loaded tables, so it also runs when loading failed.
        reset((byte) playerIdx);
    }

    /**
     * Puts the sprite back to frame 0 of animation 0, facing 3, with every counter cleared.
     * Because frameTimer becomes 0, the first step call changes frame straight away. posX, posY,
     * score, repeatsLeft and maxEnergy are left as they were.
     */
    public void reset(byte idx) {
        setAnimation(0);
        index = idx;
        nextAction = -1;
        energy = 0;
        stateTime = 0;
        direction = 3;
        frameTimer = 0;
        rageDunk = false;
        active = false;
        shotCount = 0;
        chargeCount = 0;
        dunkCount = 0;
        hitCount = 0;
        stealCount = 0;
        blockCount = 0;
    }

    /**
     * Always restarts from frame 0, even when idx is already playing; setAction, by contrast,
     * leaves a running animation alone. frameTimer is not touched.
     */
    public final void setAnimation(int idx) {
        animIndex = (byte) idx;
        frameIndex = 0;
    }

    /**
     * The returned frame number is what hitBox, attackBox and frameClipIndices are indexed by, as
     * launchProjectile does for the hoop.
     */
    public int getFrame() {
        return animFrames[animIndex][frameIndex];
    }

    /**
     * Loops the current animation forever and returns true only on the tick the frame changes.
     * With delays {3, 5} and the timer at 1, the call moves to frame 1 and loads 5. Five calls
     * later it wraps back to frame 0 and loads 3.
     */
    public final boolean advanceFrame() {
        frameTimer--;
        if (frameTimer <= 0) {
            frameIndex++;
            if (frameIndex >= animFrames[animIndex].length) {
                frameIndex = 0;
            }
            frameTimer = frameDelays[animIndex][frameIndex];
            return true;
        }
        return false;
    }

    /**
     * Plays the current animation once per pass. It returns 1 on the tick the sequence wraps,
     * after resolveAction has chosen what comes next; otherwise it returns 0. On a wrap,
     * frameTimer is not reloaded, so the next call moves on again at once.
     */
    public int update() {
        frameTimer--;
        if (frameTimer <= 0) {
            frameIndex++;
            if (frameIndex >= animFrames[animIndex].length) {
                repeatsLeft--;
                frameIndex = 0;
                resolveAction();
                return 1;
            }
            // Runs after frameIndex has moved on, so launchProjectile sees the frame now starting;
            // frame 3 of a throw fires on the tick it begins.
            launchProjectile();
            frameTimer = frameDelays[animIndex][frameIndex];
            // Frame 1 of animations 14 and 16 is held for 8 ticks, whatever delay the data gives
            // it.
            if ((animIndex == 14 || animIndex == 16) && frameIndex == 1) {
                frameTimer = 8;
            }
            applyFrameEffects();
        }
        return 0;
    }

    /**
     * Plays the animation once and holds the last frame. Once that frame's delay has run out, each
     * further call returns 1 and frameTimer keeps counting down.
     */
    public int stepForward() {
        frameTimer--;
        if (frameTimer <= 0) {
            if (frameIndex >= animFrames[animIndex].length - 1) {
                return 1;
            }
            frameIndex++;
            frameTimer = frameDelays[animIndex][frameIndex];
        }
        return 0;
    }

    /**
     * Called by update on each frame change. Animations 30 and 31 move 4 px up or down and
     * animation 32 walks 8 px in the facing direction. The 999 index makes the move methods skip
     * their blocking test; for animation 32, directions 0 and 1 do nothing.
     */
    public void applyFrameEffects() {
        switch (animIndex) {
            case 30:
                moveUp((byte)4, 999, 999);
                break;

            case 31:
                moveDown((byte)4, 999, 999);
                break;

            case 32:
                switch (direction) {
                    case 3:
                        walkForward((byte)8, 999, 999);
                        return;

                    case 2:
                        walkBack((byte)8, 999, 999);
                        return;
                }
                break;
        }
    }


    /**
     * Picks the follow-up animation when update finishes a pass. The walking and throwing group
     * maps direction 0 to 48, 1 to 49 and any other value to 50. Animations 14, 16, 18, 20 and 22
     * have fixed follow-ups, and other animations keep playing unless something is queued.
     */
    public void resolveAction() {
        switch (animIndex) {

            case 10:
            case 11:
            case 12:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
                
                    switch (direction) {
                        case 0:
                            setAction((byte)48);
                            break;
                        case 1:
                            setAction((byte)49);
                            break;
                        default:
                            setAction((byte)50);
                            break;
                    }
                
                break;

            case 14:
            case 16:
                setAction((byte)50);
                break;

            case 18:
                setAction((byte)48);
                break;

            case 20:
                setAction((byte)49);
                break;

            case 22:
                setAction((byte)50);
                break;

            case 46:
                // Ending animation 46 counts a dunk, clears the rage flag, turns this sprite
                // toward another one and clears the ball holder.
                dunkCount++;
                rageDunk = false;
                byte playerAnim = GameCanvas.sprites[GameCanvas.playerIndex].animIndex;
                
                // When the sprite at playerIndex is still in animation 46, this sprite turns
                // toward the away sprite; otherwise it turns toward the player sprite.
                if (playerAnim == 46) {
                    faceTarget(GameCanvas.awayIndex);
                } else {
                    faceTarget(GameCanvas.playerIndex);
                }

                
                if (GameCanvas.gameMode == 2) {
                    setAction((byte)50);
                } else {
                    setAction((byte)29);
                }

                GameCanvas.holderIndex = -1;
                break;
        }
        
        // A queued action replaces whatever the switch chose, because setAction runs again with a
        // different value.
        if (nextAction != -1) {
            setAction(nextAction);
            nextAction = -1;
            
            // Starting animation 45 lifts the sprite 6 px and gives it an upward speed, -24 for a
            // rage dunk and -18 otherwise. targetY keeps the start height.
            if (animIndex == 45) {
                posY -= 6;
                verticalSpeed = rageDunk ? (byte)-24 : (byte)-18;
                targetY = posY;
            }
            return;

        }

    }

    /**
     * Called from update on each frame change. Apart from frame 3 of animations 33 to 35 it does
     * nothing.
     */
    public void launchProjectile() {
 
        // The throw is released only on frame 3 of animations 33 to 35. The ball
        // starts 60 px above this sprite, 24 px ahead when facing right, and must land at the
        // player's y.
        if ((animIndex == 33 || animIndex == 34 || animIndex == 35) && frameIndex == 3) {
            // Sets the ball to action 0 and gives possession to this sprite's index; no sprite
            // holds the ball while it flies.
            shotCount++;
            GameCanvas.sprites[GameCanvas.ballIndex].setAction((byte)0);
            GameCanvas.possession = index;
            GameCanvas.holderIndex = -1;

            GameCanvas.sprites[GameCanvas.ballIndex].targetY = GameCanvas.sprites[GameCanvas.playerIndex].posY;
            GameCanvas.sprites[GameCanvas.ballIndex].active = true;

            // GameUtil.isPositionAllowed decides the value of the shot: true scores 3 and false
            // scores 2.
            if (GameUtil.isPositionAllowed(posX, posY)) {
                GameCanvas.shotPoints = 3;
            } else {
                GameCanvas.shotPoints = 2;
            }
            // With direction 2, no case matches and the ball keeps its previous position.
            switch (direction) {
                case 0:
                    GameCanvas.sprites[GameCanvas.ballIndex].posX = posX;
                    GameCanvas.sprites[GameCanvas.ballIndex].posY = posY - 60;
                    break;

                case 1:
                    GameCanvas.sprites[GameCanvas.ballIndex].posX = posX;
                    GameCanvas.sprites[GameCanvas.ballIndex].posY = posY - 60;
                    break;

                case 3: // right
                    GameCanvas.sprites[GameCanvas.ballIndex].posX = posX + 24;
                    GameCanvas.sprites[GameCanvas.ballIndex].posY = posY - 60;
                    break;
            }

            GameCanvas.sprites[GameCanvas.ballIndex].verticalSpeed = -24;
            // Spreads twice the y gap between the hoop and the landing point over the flight. If
            // the ball starts at y 230, must land at 290 and the hoop's posY is 250, framesToReach
            // gives 14. The result is then (250 - 290) * 2 / 14 = -5, since integer division
            // truncates toward zero.
            GameCanvas.sprites[GameCanvas.ballIndex].depthSpeed =
                (byte)((GameCanvas.sprites[GameCanvas.hoopIndex].posY
                        - GameCanvas.sprites[GameCanvas.ballIndex].targetY) * 2
                    / framesToReach());

            // The offset shortens the divisor used for horizontal speed; it is forced to 1 when
            // the player sprite faces direction 0.
            int offset = GameUtil.randomInt(1, 3);
            switch (GameCanvas.sprites[GameCanvas.playerIndex].direction) {
                case 0:  offset = 1; break;
            }

            // Splits the x distance to the right edge of the hoop's attack box (posX + left
            // + width) over the flight ticks minus offset. Speed -24 alone gives at least 6 ticks,
            // so the divisor is at least 3 and never zero.
            GameCanvas.sprites[GameCanvas.ballIndex].horizontalSpeed =
                    (byte) ((GameCanvas.sprites[GameCanvas.hoopIndex].posX
                            + GameCanvas.sprites[GameCanvas.hoopIndex]
                            .attackBox[GameCanvas.sprites[GameCanvas.hoopIndex].getFrame()][0]
                            + GameCanvas.sprites[GameCanvas.hoopIndex]
                            .attackBox[GameCanvas.sprites[GameCanvas.hoopIndex].getFrame()][2]
                            - GameCanvas.sprites[GameCanvas.ballIndex].posX)
                        / (framesToReach() - offset));

                // Start x values near 208, 216 or 224 get fixed offsets. A start left of 232 and
                // at least 6 short of it keeps the computed value unless this sprite is 2 px past
                // the hoop's hit box left edge. Anything else gets -4.
                int targetX = GameCanvas.sprites[GameCanvas.ballIndex].posX;

                if (Math.abs(targetX - 208) < 4) {
                    GameCanvas.sprites[GameCanvas.ballIndex].horizontalSpeed = -1;
                } else if (Math.abs(targetX - 216) < 6) {
                    GameCanvas.sprites[GameCanvas.ballIndex].horizontalSpeed = -2;
                } else if (Math.abs(targetX - 224) < 6) {
                    GameCanvas.sprites[GameCanvas.ballIndex].horizontalSpeed = -3;
                } else if (Math.abs(targetX - 232) >= 6 && targetX <= 232) {
                    int hoopFrame = GameCanvas.sprites[GameCanvas.hoopIndex].getFrame();
                    // Example: hoop posX 200 with hit box left 10 needs this sprite's posX to be
                    // at least 212 for the -1 override.
                    if (posX >= GameCanvas.sprites[GameCanvas.hoopIndex].posX
                                + GameCanvas.sprites[GameCanvas.hoopIndex].hitBox[hoopFrame][0] + 2) {
                        GameCanvas.sprites[GameCanvas.ballIndex].horizontalSpeed = -1;
                    }
                } else {
                    GameCanvas.sprites[GameCanvas.ballIndex].horizontalSpeed = -4;
                }

            }
    }

    /**
     * Simulates the ball's flight from its current y and verticalSpeed. Each tick adds 4 to the
     * speed, then adds the speed to y. Counting stops once the ball is no longer rising and has
     * reached targetY. From y 230 at -24 with a target of 290, the peak is y 170 after 5 ticks and
     * the landing is y 314 after 14 ticks. Both launchProjectile divisions depend on this result.
     */
    public int framesToReach() {
        int count = 0;
        int y = GameCanvas.sprites[GameCanvas.ballIndex].posY;
        int vy = GameCanvas.sprites[GameCanvas.ballIndex].verticalSpeed;
        while (vy < 0 || y < GameCanvas.sprites[GameCanvas.ballIndex].targetY) {
            vy += 4;
            y += vy;
            count++;
        }
        return count;
    }

    /**
     * Returns false and keeps the current frame when action is already playing; otherwise it
     * restarts at frame 0 and returns true. frameTimer is left as it is.
     */
    public boolean setAction(byte action) {
        if (animIndex == action) {
            return false;
        }
        animIndex = action;
        frameIndex = 0;
        return true;
    }

    /**
     * Equal x counts as facing 3, so a sprite exactly in line with its target turns toward higher
     * x.
     */
    public void faceTarget(int target) {
        if (posX > GameCanvas.sprites[target].posX) {
            direction = 2;
        } else {
            direction = 3;
        }
    }

    /**
     * Moves only on ticks where advanceFrame changes the frame, so steps match the animation's
     * rhythm. The move codes match the direction codes, and blocking is tested between the player
     * and away sprites; any other code only advances the animation.
     */
    public final void dispatchMove(byte move) {
        if (!advanceFrame()) {
            return;
        }
        switch (move) {
            case 3:
                walkForward((byte)8, GameCanvas.playerIndex, GameCanvas.awayIndex);
                return;

            case 2:
                walkBack((byte)8, GameCanvas.playerIndex, GameCanvas.awayIndex);
                return;

            case 0:
                moveUp((byte)4, GameCanvas.playerIndex, GameCanvas.awayIndex);
                return;

            case 1:
                moveDown((byte)4, GameCanvas.playerIndex, GameCanvas.awayIndex);
                return;
        }
    }

    
    /**
     * Returns true when it moved. The blocking test compares the blocker and target sprites, not
     * this one, and refuses to move when they overlap within 16 by 8 px and the blocker is lower
     * on screen. The upper limit is y 246. A step can pass it by up to speed - 1 px (248 becomes
     * 244); the next call snaps y back to 246 and returns false.
     */
    public boolean moveUp(byte speed, int blockerIdx, int targetIdx) {
        int xThreshold = 16, yThreshold = 8;
        boolean blocked = false;

        if (blockerIdx != 999) {
            int blockerX = GameCanvas.sprites[blockerIdx].posX;
            int blockerY = GameCanvas.sprites[blockerIdx].posY;
            int targetX = GameCanvas.sprites[targetIdx].posX;
            int targetY = GameCanvas.sprites[targetIdx].posY;

            blocked = Math.abs(blockerX - targetX) < xThreshold && Math.abs(blockerY - targetY) < yThreshold;

            if (blocked && blockerY > targetY) {
                return false;
            }
        }

        if (posY > 246) {
            posY -= speed;
            // Moving up also drifts x toward lower values, but only while posX is above 190.
            if (posX > 190) {
                posX -= posX < midX ? 1 : 2;
            }
            return true;
        }

        posY = 246;
        return false;
    }

    /**
     * Mirror of moveUp with the lower limit at y 320. It refuses to move when the blocker is
     * higher on screen than the target. Nothing snaps y back, so y can end up to speed - 1 px past
     * 320, and any call at or beyond 320 returns false without changes.
     */
    public boolean moveDown(byte speed, int blockerIdx, int targetIdx) {
        int xThreshold = 16, yThreshold = 8;
        boolean blocked = false;

        if (blockerIdx != 999) {
            int blockerX = GameCanvas.sprites[blockerIdx].posX;
            int blockerY = GameCanvas.sprites[blockerIdx].posY;
            int targetX = GameCanvas.sprites[targetIdx].posX;
            int targetY = GameCanvas.sprites[targetIdx].posY;

            blocked = Math.abs(blockerX - targetX) < xThreshold && Math.abs(blockerY - targetY) < yThreshold;

            if (blocked && blockerY < targetY) {
                return false;
            }
        }

        if (posY < 320) {
            posY += speed;
            if (posX > 190) {
                posX += posX < midX ? 1 : 2;
            }
            return true;
        }

        return false;
    }

    /**
     * Turns to face 2 unless animation 13 or 15 is playing, which keeps the current facing. The
     * left limit is only tested before moving, so from x 24 a step of 8 reaches 16 and returns 0,
     * and the next call returns 1.
     */
    public int walkBack(byte speed, int blockerIdx, int targetIdx) {
        int xThreshold = 16, yThreshold = 8;
        boolean blocked = false;

        if (animIndex != 13 && animIndex != 15 && direction != 2) {
            direction = 2;
        }

        if (blockerIdx != 999) {
            int blockerX = GameCanvas.sprites[blockerIdx].posX;
            int blockerY = GameCanvas.sprites[blockerIdx].posY;
            int targetX = GameCanvas.sprites[targetIdx].posX;
            int targetY = GameCanvas.sprites[targetIdx].posY;

            blocked = Math.abs(blockerX - targetX) < xThreshold && Math.abs(blockerY - targetY) < yThreshold;

            // Returns 0 when moved, 1 at the edge, and 2 when blocked. Blocking applies only in
            // phase -1, and not during animations 13 and 15.
            if (GameCanvas.phase == -1 && animIndex != 13 && animIndex != 15 && blocked && blockerX > targetX) {
                return 2;
            }
        }

        if (posX > 20) {
            posX -= speed;
            return 0;
        }

        return 1;
    }

     /**
      * Turns to face 3 unless animation 13 or 15 is playing. Return codes and blocking work as in
      * walkBack, with the blocker needing a lower x than the target.
      */
     public int walkForward(byte speed, int blockerIdx, int targetIdx) {
        int xThreshold = 16, yThreshold = 8;
        boolean blocked = false;

        if (animIndex != 13 && animIndex != 15 && direction != 3) {
            direction = 3;
        }

        if (blockerIdx != 999) {
            int blockerX = GameCanvas.sprites[blockerIdx].posX;
            int blockerY = GameCanvas.sprites[blockerIdx].posY;
            int targetX = GameCanvas.sprites[targetIdx].posX;
            int targetY = GameCanvas.sprites[targetIdx].posY;

            blocked = Math.abs(blockerX - targetX) < xThreshold && Math.abs(blockerY - targetY) < yThreshold;

            if (GameCanvas.phase == -1 && animIndex != 13 && animIndex != 15 && blocked && blockerX < targetX) {
                return 2;
            }
        }

        // The boundary line runs from (194, 246) to (232, 320), with a slope of 74000 / 38 = 1947
        // in the scaled units below. Left of x 194 the sprite always moves. At (210, 260) the test
        // gives 60000 / 22 = 2727, so the sprite stops. At (200, 260) it gives 60000 / 32 = 1875,
        // below 1947, so the sprite moves.
        int leftX = 194, leftY = 246;
        int rightX = 232, rightY = 320;

        // stop at the slanted right boundary between (leftX, leftY) and (rightX, rightY)
        if (posX >= leftX &&
            (posX < leftX || posX >= rightX ||
            (rightY - posY) * 1000 / (rightX - posX > 0 ? rightX - posX : 1) >= (rightY - leftY) * 1000 / (rightX - leftX))) {
            return 1;
        }

        posX += speed;
        return 0;
    }

    /**
     * Energy only changes while GameCanvas.phase is -1. Gains are capped at maxEnergy, so 95 + 10
     * gives 100. A negative amount lowers energy with no floor.
     */
    public void addEnergy(int amount) {
        if (GameCanvas.phase != -1) {
            return;
        }

        if (energy + amount > maxEnergy) {
            energy = maxEnergy;
        } else {
            energy += amount;
        }
    }

    /**
     * Any posX above 240 is pulled back to 230; values up to 240 are left alone.
     */
    public void clampPosition() {
        int rightX = 232;

        if (!(posX <= rightX + 4 + 4)) {
            posX = rightX - 2;
        }
    }


    /**
     * Calls clampPosition first, so drawing can change posX. It then paints each clip of the
     * current frame at posX minus GameCanvas.scrollX and at posY. Frames are mirrored when facing
     * 2, and each clip's transform code decides the rotation value and anchor shift passed to
     * ImageUtil.drawImageRegion.
     */
    public void draw(Graphics g) {
        clampPosition();

        int baseX = posX - GameCanvas.scrollX;
        int baseY = posY;

        short frame = animFrames[animIndex][frameIndex];
        short[] clipData = frameClipIndices[frame];

        int imgW = image.getWidth();
        int imgH = image.getHeight();

        for (int i = 0; i < clipData.length; i += 4) {
            // Masking with 0xFFFF reads the stored shorts as unsigned, so values above 32767 stay
            // positive; the clip number is multiplied by 4 to find its rectangle in clipRects.
            int clipIdx = (clipData[i] & 0xFFFF) * 4;
            int transform = clipData[i + 1] & 0xFFFF;
            int rotation = 0;

            int clipX = clipRects[clipIdx] & 0xFFFF;
            int clipY = clipRects[clipIdx + 1] & 0xFFFF;
            int clipW = clipRects[clipIdx + 2] & 0xFFFF;
            int clipH = clipRects[clipIdx + 3] & 0xFFFF;

            // Clips are trimmed to the image: with width 100, clipX 90 and clipW 20, only 10 px
            // are drawn. A clip lying wholly outside is skipped below.
            if (clipX + clipW > imgW) {
                clipW = imgW - clipX;
            }

            if (clipY + clipH > imgH) {
                clipH = imgH - clipY;
            }

            if (clipW <= 0 || clipH <= 0) {
                continue;
            }

            int drawX = baseX;
            int drawY = baseY;

            
            // Facing 2 mirrors the offset around the anchor. With offset 5 and width 12, drawX
            // becomes baseX - 17, so the clip ends 5 px left of the anchor instead of starting 5
            // px right of it. For transform codes 4 and above the height is used instead, because
            // those draw with width and height swapped.
            if (direction == 2) {
                if (transform >= 4) {
                    drawX -= clipData[i + 2] + clipH;
                } else {
                    drawX -= clipData[i + 2] + clipW;
                }
            } else {
                drawX += clipData[i + 2];
            }

            drawY += clipData[i + 3];

            // Each stored transform code, combined with the facing, yields the rotation value for
            // drawImageRegion. Some codes also move the anchor by the clip's width or height so
            // the rotated clip lands in the same spot.
            switch (transform) {
                case 0:
                    rotation = direction == 2 ? 2 : 0;
                    break;

                case 1:
                    if (direction == 2) {
                        rotation = 0;
                        drawX += clipW;
                    } else {
                        rotation = 2;
                        drawX -= clipW;
                    }
                    break;

                case 2:
                    rotation = direction == 2 ? 3 : 1;
                    drawY -= clipH;
                    break;

                case 3:
                    if (direction == 2) {
                        rotation = 1;
                        drawX += clipW;
                    } else {
                        rotation = 3;
                        drawX -= clipW;
                    }
                    drawY -= clipH;
                    break;

                case 4:
                    if (direction == 2) {
                        rotation = 4;
                        drawX += clipH;
                    } else {
                        rotation = 5;
                        drawX -= clipH;
                    }
                    break;

                case 5:
                    rotation = direction == 2 ? 7 : 6;
                    drawY -= clipW;
                    break;

                case 6:
                    if (direction == 2) {
                        rotation = 6;
                        drawX += clipH;
                    } else {
                        rotation = 7;
                        drawX -= clipH;
                    }
                    drawY -= clipW;
                    break;

                case 7:
                    rotation = direction == 2 ? 5 : 4;
                    break;
            }

            ImageUtil.drawImageRegion(g, image, clipX, clipY, clipW, clipH,
                    rotation, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }

        // Leaves the clip set to the full 400 by 400 area for whatever is drawn next.
        g.setClip(0, 0, 400, 400);
    }

}
