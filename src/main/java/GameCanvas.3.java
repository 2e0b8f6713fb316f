import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {
    public MainMIDlet midlet;
    public final byte courtStart;
    public final byte courtEnd;
    public final byte courtMid;
    public final byte courtBottom;
    public byte state;
    public static byte gameMode = 0;
    public int countdown;
    public static byte PLAYER_OWNER = 0;
    public static byte TARGET_OWNER;
    public static byte CPU_OWNER;
    public static byte BALL_OWNER;
    public static byte lockedIndex = 0;
    public static Sprite[] sprites = null;
    public static byte phase = -1;

    // Reads the sprites' action types and picks the next move, strike or hit reaction.
    public void updateSprites() {

        // Only the CPU slot is checked for null; the PLAYER_OWNER and BALL_OWNER slots are
        // dereferenced unchecked further down.
        if (sprites[CPU_OWNER] == null) {
            return;
        }

        if (gameMode == 2) {
            return;
        }

        byte playerType = sprites[PLAYER_OWNER].type;

        // A player in type 29 overrides whatever the CPU is doing: it turns on the player and
        // enters state 50.
        if (playerType == 29) {
            sprites[CPU_OWNER].attackTarget((int) PLAYER_OWNER);
            sprites[CPU_OWNER].setState((byte) 50);
            return;
        }

        byte aiType = sprites[CPU_OWNER].type;

        if (aiType == 36 || aiType == 37 || aiType == 38) {
            sprites[CPU_OWNER].tick();
        }

        // tick() may have changed the state
        aiType = sprites[CPU_OWNER].type;

        if (aiType == 29) {
            // The phase reset happens once, on the first step of type 29, and only while countdown
            // is nonzero.
            if (sprites[CPU_OWNER].stepCount() == 1 && countdown != 0) {
                phase = 0;
            }
            return;
        }

        if (aiType == 39 || aiType == 40 || aiType == 41
         || aiType == 33 || aiType == 34 || aiType == 35) {
            sprites[CPU_OWNER].resetAnim();
            return;
        }

        if (aiType == 46 || aiType == 44) {
            sprites[CPU_OWNER].resetAnim();
            return;
        }

        if (aiType == 45) {
            // Type 45 runs until the CPU's x reaches the target's x. It then snaps to the target's
            // position, gains 2 speed and 20 cooldown, and becomes type 46.
            if (sprites[CPU_OWNER].posX >= sprites[TARGET_OWNER].posX) {
                sprites[CPU_OWNER].speed += 2;
                sprites[CPU_OWNER].addCooldown(20);
                sprites[CPU_OWNER].posX = sprites[TARGET_OWNER].posX;
                sprites[CPU_OWNER].posY = sprites[TARGET_OWNER].posY;
                sprites[CPU_OWNER].setState((byte) 46);
                return;
            }

            sprites[CPU_OWNER].posX += sprites[CPU_OWNER].airborne ? 4 : 6;
            // Vertical speed grows by 4 per call. Starting at gravity 0, posY moves by 0, then 4,
            // then 8: 12 in total after three calls.
            sprites[CPU_OWNER].posY += sprites[CPU_OWNER].gravity;
            sprites[CPU_OWNER].gravity += 4;

            if (sprites[CPU_OWNER].airborne) {
                // Shift from the tail toward the head so each slot copies its predecessor before
                // that slot is overwritten; a forward loop would copy trail[0] into every slot.
                // The trail only records positions while airborne.
                for (int i = sprites[CPU_OWNER].trail.length - 1; i > 0; i--) {
                    sprites[CPU_OWNER].trail[i][0] = sprites[CPU_OWNER].trail[i - 1][0];
                    sprites[CPU_OWNER].trail[i][1] = sprites[CPU_OWNER].trail[i - 1][1];
                }
                sprites[CPU_OWNER].trail[0][0] = sprites[CPU_OWNER].posX;
                sprites[CPU_OWNER].trail[0][1] = sprites[CPU_OWNER].posY;
            }
            return;
        }

        if (aiType == 23 || aiType == 24 || aiType == 25
         || aiType == 18 || aiType == 20 || aiType == 22) {
            sprites[CPU_OWNER].resetAnim();
            return;
        }

        if (aiType == 17 || aiType == 19 || aiType == 21) {
            sprites[CPU_OWNER].resetAnim();

            int cpuFrame = sprites[CPU_OWNER].frameIndex();
            int playerFrame = sprites[PLAYER_OWNER].frameIndex();
            int ballFrame = sprites[BALL_OWNER].frameIndex();

            // Interception requires a grounded player and the aggressive flag rolled when the
            // swing started.
            if (!sprites[PLAYER_OWNER].airborne && sprites[CPU_OWNER].aggressive) {

                // While the player is in type 45 this branch always returns, so the contact check
                // against BALL_OWNER below is skipped that frame.
                if (sprites[PLAYER_OWNER].type == 45) {
                    // In mode 2 the strike box is mirrored around posX: x = posX - box[0] -
                    // box[2]. With posX 100, box x 10 and width 20, it spans 110..130 normally and
                    // 70..90 mirrored.
                    if (GameUtil.random(0, 100) < 60 && sprites[CPU_OWNER].posX > sprites[PLAYER_OWNER].posX
                            && rectCollide(sprites[CPU_OWNER].posX + (sprites[CPU_OWNER].mode == 2
                                    ? -sprites[CPU_OWNER].strikeBoxes[sprites[CPU_OWNER].frameIndex()][0]
                                            - sprites[CPU_OWNER].strikeBoxes[sprites[CPU_OWNER].frameIndex()][2]
                                    : (int) sprites[CPU_OWNER].strikeBoxes[sprites[CPU_OWNER].frameIndex()][0]),
                            sprites[CPU_OWNER].posY + sprites[CPU_OWNER].strikeBoxes[cpuFrame][1],
                            sprites[CPU_OWNER].strikeBoxes[cpuFrame][2],
                            sprites[CPU_OWNER].strikeBoxes[cpuFrame][3],
                            sprites[PLAYER_OWNER].posX + sprites[PLAYER_OWNER].hitBoxes[playerFrame][0],
                            sprites[PLAYER_OWNER].posY + sprites[PLAYER_OWNER].hitBoxes[playerFrame][1],
                            sprites[PLAYER_OWNER].hitBoxes[playerFrame][2],
                            sprites[PLAYER_OWNER].hitBoxes[playerFrame][3])) {
                        markReady((int) CPU_OWNER);
                        sprites[CPU_OWNER].interceptCount++;
                        sprites[CPU_OWNER].addCooldown(20);
                        onHit();
                        sprites[PLAYER_OWNER].posY = sprites[PLAYER_OWNER].baseY;
                        sprites[PLAYER_OWNER].setState((byte) 13);
                        sprites[PLAYER_OWNER].nextState = 14;
                    }
                    return;
                }

                // This is reached only when nobody holds the lock. On contact the CPU takes the
                // lock, and its mode picks the strike state and the state that follows it; modes 2
                // and 3 share one pair.
                if (lockedIndex == -1 && rectCollide(sprites[CPU_OWNER].posX + (sprites[CPU_OWNER].mode == 2
                                ? -sprites[CPU_OWNER].strikeBoxes[sprites[CPU_OWNER].frameIndex()][0]
                                        - sprites[CPU_OWNER].strikeBoxes[sprites[CPU_OWNER].frameIndex()][2]
                                : (int) sprites[CPU_OWNER].strikeBoxes[sprites[CPU_OWNER].frameIndex()][0]),
                        sprites[CPU_OWNER].posY + sprites[CPU_OWNER].strikeBoxes[cpuFrame][1],
                        sprites[CPU_OWNER].strikeBoxes[cpuFrame][2],
                        sprites[CPU_OWNER].strikeBoxes[cpuFrame][3],
                        sprites[BALL_OWNER].posX + sprites[BALL_OWNER].hitBoxes[ballFrame][0],
                        sprites[BALL_OWNER].posY + sprites[BALL_OWNER].hitBoxes[ballFrame][1],
                        sprites[BALL_OWNER].hitBoxes[ballFrame][2],
                        sprites[BALL_OWNER].hitBoxes[ballFrame][3])) {
                    markReady((int) CPU_OWNER);
                    sprites[CPU_OWNER].interceptCount++;
                    sprites[CPU_OWNER].addCooldown(10);
                    onHit();
                    lockedIndex = CPU_OWNER;

                    switch (sprites[CPU_OWNER].mode) {
                    case 0:
                        sprites[CPU_OWNER].setState((byte) 23);
                        sprites[CPU_OWNER].nextState = 36;
                        return;
                    case 1:
                        sprites[CPU_OWNER].setState((byte) 24);
                        sprites[CPU_OWNER].nextState = 37;
                        return;
                    case 2:
                    case 3:
                        sprites[CPU_OWNER].setState((byte) 25);
                        sprites[CPU_OWNER].nextState = 38;
                        return;
                    default:
                        return;
                    }
                }
            }
            return;
        }

        if (aiType == 10 || aiType == 11 || aiType == 12) {
            sprites[CPU_OWNER].resetAnim();

            int cpuFrame = sprites[CPU_OWNER].frameIndex();
            int playerFrame = sprites[PLAYER_OWNER].frameIndex();

            // This fires only during the last two frames of the player's current animation. With
            // an 8-entry frame table, frameCounter must be 6 or more.
            if (sprites[PLAYER_OWNER].frameCounter
                    >= sprites[PLAYER_OWNER].frameTable[sprites[PLAYER_OWNER].type].length - 1 - 1) {

                // A hit needs three things: the player is not in any listed type, CPU canStrike is
                // set, and the player currently holds the lock. Ownership then moves to the CPU,
                // the CPU takes 36/37/38 by its own mode, and the player takes 48/49/50 by the
                // player's mode.
                if (sprites[PLAYER_OWNER].type != 39
                        && sprites[PLAYER_OWNER].type != 40
                        && sprites[PLAYER_OWNER].type != 41
                        && sprites[PLAYER_OWNER].type != 33
                        && sprites[PLAYER_OWNER].type != 34
                        && sprites[PLAYER_OWNER].type != 35
                        && sprites[PLAYER_OWNER].type != 46
                        && sprites[PLAYER_OWNER].type != 44
                        && sprites[PLAYER_OWNER].type != 45
                        && sprites[CPU_OWNER].canStrike
                        && rectCollide(sprites[CPU_OWNER].posX + (sprites[CPU_OWNER].mode == 2
                                ? -sprites[CPU_OWNER].strikeBoxes[sprites[CPU_OWNER].frameIndex()][0]
                                        - sprites[CPU_OWNER].strikeBoxes[sprites[CPU_OWNER].frameIndex()][2]
                                : (int) sprites[CPU_OWNER].strikeBoxes[sprites[CPU_OWNER].frameIndex()][0]),
                        sprites[CPU_OWNER].posY + sprites[CPU_OWNER].strikeBoxes[cpuFrame][1],
                        sprites[CPU_OWNER].strikeBoxes[cpuFrame][2],
                        sprites[CPU_OWNER].strikeBoxes[cpuFrame][3],
                        sprites[PLAYER_OWNER].posX + sprites[PLAYER_OWNER].hitBoxes[playerFrame][0],
                        sprites[PLAYER_OWNER].posY + sprites[PLAYER_OWNER].hitBoxes[playerFrame][1],
                        sprites[PLAYER_OWNER].hitBoxes[playerFrame][2],
                        sprites[PLAYER_OWNER].hitBoxes[playerFrame][3])
                        && lockedIndex == PLAYER_OWNER) {
                    markReady((int) CPU_OWNER);
                    lockedIndex = CPU_OWNER;
                    sprites[CPU_OWNER].hitCount++;
                    sprites[CPU_OWNER].addCooldown(10);

                    switch (sprites[CPU_OWNER].mode) {
                    case 0:
                        sprites[CPU_OWNER].setState((byte) 36);
                        break;
                    case 1:
                        sprites[CPU_OWNER].setState((byte) 37);
                        break;
                    case 2:
                    case 3:
                        sprites[CPU_OWNER].setState((byte) 38);
                        break;
                    default:
                        break;
                    }

                    switch (sprites[PLAYER_OWNER].mode) {
                    case 0:
                        sprites[PLAYER_OWNER].setState((byte) 48);
                        return;
                    case 1:
                        sprites[PLAYER_OWNER].setState((byte) 49);
                        return;
                    case 2:
                    case 3:
                        sprites[PLAYER_OWNER].setState((byte) 50);
                        return;
                    default:
                        return;
                    }
                }
                return;
            }
            return;
        }

        if (aiType == 30 || aiType == 31 || aiType == 32) {
            sprites[CPU_OWNER].resetAnim();

            int cpuFrame = sprites[CPU_OWNER].frameIndex();
            int playerFrame = sprites[PLAYER_OWNER].frameIndex();

            // A player already reacting in 13 or 15, or in 44 or 45, cannot be hit again. Type 46
            // is excluded only from the hit itself.
            if (sprites[PLAYER_OWNER].type != 13
                    && sprites[PLAYER_OWNER].type != 15
                    && sprites[PLAYER_OWNER].type != 44
                    && sprites[PLAYER_OWNER].type != 45) {

                if (sprites[PLAYER_OWNER].type != 46 && sprites[CPU_OWNER].canHit && rectCollide(
                        sprites[CPU_OWNER].posX + sprites[CPU_OWNER].strikeBoxes[cpuFrame][0],
                        sprites[CPU_OWNER].posY + sprites[CPU_OWNER].strikeBoxes[cpuFrame][1],
                        sprites[CPU_OWNER].strikeBoxes[cpuFrame][2],
                        sprites[CPU_OWNER].strikeBoxes[cpuFrame][3],
                        sprites[PLAYER_OWNER].posX + sprites[PLAYER_OWNER].hitBoxes[playerFrame][0],
                        sprites[PLAYER_OWNER].posY + sprites[PLAYER_OWNER].hitBoxes[playerFrame][1],
                        sprites[PLAYER_OWNER].hitBoxes[playerFrame][2],
                        sprites[PLAYER_OWNER].hitBoxes[playerFrame][3])) {

                    sprites[CPU_OWNER].strikeCount++;
                    sprites[CPU_OWNER].addCooldown(20);
                    // A player in type 45 drops to its baseY; any other player is placed on the
                    // CPU's row.
                    sprites[PLAYER_OWNER].posY = (sprites[PLAYER_OWNER].type == 45)
                            ? sprites[PLAYER_OWNER].baseY
                            : sprites[CPU_OWNER].posY;

                    // For type 32 the reaction depends only on the two modes: 15 when both are
                    // mode 2 or neither is, otherwise 13. For other types it depends on which side
                    // the player is on. State 13 is always followed by 14, and 15 by 16.
                    if (sprites[CPU_OWNER].type == 32) {
                        if (sprites[CPU_OWNER].mode == 2) {
                            if (sprites[PLAYER_OWNER].mode == 2) {
                                sprites[PLAYER_OWNER].setState((byte) 15);
                                sprites[PLAYER_OWNER].nextState = 16;
                            } else {
                                sprites[PLAYER_OWNER].setState((byte) 13);
                                sprites[PLAYER_OWNER].nextState = 14;
                            }
                        } else if (sprites[PLAYER_OWNER].mode == 2) {
                            sprites[PLAYER_OWNER].setState((byte) 13);
                            sprites[PLAYER_OWNER].nextState = 14;
                        } else {
                            sprites[PLAYER_OWNER].setState((byte) 15);
                            sprites[PLAYER_OWNER].nextState = 16;
                        }
                    } else if (sprites[PLAYER_OWNER].posX < sprites[CPU_OWNER].posX) {
                        if (sprites[PLAYER_OWNER].mode == 2) {
                            sprites[PLAYER_OWNER].setState((byte) 15);
                            sprites[PLAYER_OWNER].nextState = 16;
                        } else {
                            sprites[PLAYER_OWNER].setState((byte) 13);
                            sprites[PLAYER_OWNER].nextState = 14;
                        }
                    } else if (sprites[PLAYER_OWNER].mode == 2) {
                        sprites[PLAYER_OWNER].setState((byte) 13);
                        sprites[PLAYER_OWNER].nextState = 14;
                    } else {
                        sprites[PLAYER_OWNER].setState((byte) 15);
                        sprites[PLAYER_OWNER].nextState = 16;
                    }

                    onHit();
                }
                return;
            }
            return;
        }

        if (aiType == 13) {
            sprites[CPU_OWNER].resetAnim();
            if (sprites[CPU_OWNER].mode == 2) {
                // The type 13 reaction is mirrored when the CPU is in mode 2; type 15 below is
                // mirrored in mode 3.
                sprites[CPU_OWNER].playFacingReaction((byte) 8, CPU_OWNER, PLAYER_OWNER);
                return;
            }
            sprites[CPU_OWNER].playReaction((byte) 8, CPU_OWNER, PLAYER_OWNER);
            return;
        }

        if (aiType == 15) {
            sprites[CPU_OWNER].resetAnim();
            if (sprites[CPU_OWNER].mode == 3) {
                sprites[CPU_OWNER].playFacingReaction((byte) 8, CPU_OWNER, PLAYER_OWNER);
                return;
            }
            sprites[CPU_OWNER].playReaction((byte) 8, CPU_OWNER, PLAYER_OWNER);
            return;
        }

        if (aiType == 14 || aiType == 16) {
            sprites[CPU_OWNER].resetAnim();
            return;
        }

        if (lockedIndex == -1) {

            // While nobody holds the lock, the CPU heads for the ground point under BALL_OWNER
            // (its baseY), not its current height.
            moveTo(sprites[BALL_OWNER].posX, sprites[BALL_OWNER].baseY);

            int reach = 20;
            // The CPU commits to the BALL_OWNER sprite only if all of these hold: the player is
            // more than 40 away on x, the sprite is within 32 on x, its baseY is within 20 of the
            // CPU's posY, and it sits more than 40 above the CPU. The hit-box check below also
            // excludes a sprite already overlapping the CPU.
            if (Math.abs(sprites[PLAYER_OWNER].posX - sprites[CPU_OWNER].posX) > reach * 2
             && Math.abs(sprites[BALL_OWNER].posX - sprites[CPU_OWNER].posX) < 32
             && Math.abs(sprites[BALL_OWNER].baseY - sprites[CPU_OWNER].posY) < reach
             && sprites[BALL_OWNER].posY + reach * 2 < sprites[CPU_OWNER].posY) {

                int ballFrame = sprites[BALL_OWNER].frameIndex();
                int cpuFrame = sprites[CPU_OWNER].frameIndex();

                if (!rectCollide(
                        sprites[BALL_OWNER].posX + sprites[BALL_OWNER].hitBoxes[ballFrame][0],
                        sprites[BALL_OWNER].posY + sprites[BALL_OWNER].hitBoxes[ballFrame][1],
                        sprites[BALL_OWNER].hitBoxes[ballFrame][2],
                        sprites[BALL_OWNER].hitBoxes[ballFrame][3],
                        sprites[CPU_OWNER].posX + sprites[CPU_OWNER].hitBoxes[cpuFrame][0],
                        sprites[CPU_OWNER].posY + sprites[CPU_OWNER].hitBoxes[cpuFrame][1],
                        sprites[CPU_OWNER].hitBoxes[cpuFrame][2],
                        sprites[CPU_OWNER].hitBoxes[cpuFrame][3])) {

                    if (sprites[CPU_OWNER].posX == 2 || sprites[CPU_OWNER].mode == 3) {
                        sprites[CPU_OWNER].attackTarget((int) BALL_OWNER);
                    }

                    // hitChances[kind][2] is a percentage threshold deciding whether this swing
                    // may intercept later.
                    if (GameUtil.random(0, 100) < GameUtil.hitChances[sprites[CPU_OWNER].kind][2]) {
                        sprites[CPU_OWNER].aggressive = true;
                    } else {
                        sprites[CPU_OWNER].aggressive = false;
                    }

                    switch (sprites[CPU_OWNER].mode) {
                    case 0:
                        sprites[CPU_OWNER].setState((byte) 17);
                        sprites[CPU_OWNER].nextState = 18;
                        return;
                    case 1:
                        sprites[CPU_OWNER].setState((byte) 19);
                        sprites[CPU_OWNER].nextState = 20;
                        return;
                    case 2:
                    case 3:
                        sprites[CPU_OWNER].setState((byte) 21);
                        sprites[CPU_OWNER].nextState = 22;
                        return;
                    default:
                        return;
                    }
                }
            }
            return;
        }

        if (lockedIndex == PLAYER_OWNER) {

            // The CPU stands beside the player on the side facing x 190. With the player at x 200
            // it aims for x 176, and at x 100 it aims for x 124. Away from y 272, it uses a
            // smaller 18 offset and steps 12 toward 272.
            if (Math.abs(sprites[PLAYER_OWNER].posY - 272) < 16) {
                moveTo(sprites[PLAYER_OWNER].posX
                        + ((sprites[PLAYER_OWNER].posX > 190) ? -1 : 1) * 24,
                        sprites[PLAYER_OWNER].posY);
            } else if (sprites[PLAYER_OWNER].posY > 272) {
                moveTo(sprites[PLAYER_OWNER].posX
                        + ((sprites[PLAYER_OWNER].posX > 190) ? -1 : 1) * 18,
                        sprites[PLAYER_OWNER].posY - 12);
            } else {
                moveTo(sprites[PLAYER_OWNER].posX
                        + ((sprites[PLAYER_OWNER].posX > 190) ? -1 : 1) * 18,
                        sprites[PLAYER_OWNER].posY + 12);
            }

            // The mode is forced to 2 here, so the swing always uses the 21/22 pair.
            if (sprites[PLAYER_OWNER].type == 45
             && GameUtil.random(0, 100) < 60) {

                if (GameUtil.random(0, 100) < GameUtil.hitChances[sprites[CPU_OWNER].kind][2]) {
                    sprites[CPU_OWNER].aggressive = true;
                } else {
                    sprites[CPU_OWNER].aggressive = false;
                }
                sprites[CPU_OWNER].mode = 2;
                sprites[CPU_OWNER].setState((byte) 21);
                sprites[CPU_OWNER].nextState = 22;
                return;
            }

            // After the 20% roll the CPU may turn toward the player, but it swings only when the
            // player is in type 33, 34 or 35.
            if (GameUtil.random(0, 100) < 20) {
                if (sprites[CPU_OWNER].posX == 2 || sprites[CPU_OWNER].mode == 3) {
                    sprites[CPU_OWNER].attackTarget((int) PLAYER_OWNER);
                }

                if (sprites[PLAYER_OWNER].type != 33
                 && sprites[PLAYER_OWNER].type != 34
                 && sprites[PLAYER_OWNER].type != 35) {
                    return;
                }

                if (GameUtil.random(0, 100) < GameUtil.hitChances[sprites[CPU_OWNER].kind][2]) {
                    sprites[CPU_OWNER].aggressive = true;
                } else {
                    sprites[CPU_OWNER].aggressive = false;
                }

                switch (sprites[CPU_OWNER].mode) {
                case 0:
                    sprites[CPU_OWNER].setState((byte) 17);
                    sprites[CPU_OWNER].nextState = 18;
                    return;
                case 1:
                    sprites[CPU_OWNER].setState((byte) 19);
                    sprites[CPU_OWNER].nextState = 20;
                    return;
                case 2:
                case 3:
                    sprites[CPU_OWNER].setState((byte) 21);
                    sprites[CPU_OWNER].nextState = 22;
                    return;
                default:
                    return;
                }
            }
            return;
        }

        // When the CPU holds the lock, control passes entirely to updateOpponent.
        if (lockedIndex == CPU_OWNER) {
            updateOpponent();
        }
    }
}
