import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {
    // ── Fields ──
    public MainMIDlet midlet;
    public final byte cellSize;
    public final byte bottomLimit;
    public final byte gridRows;
    public byte state = 0;
    public static byte gameMode = 0;
    /**
     * lockedIndex is compared with sprite indices and with -1, which means no sprite holds the
     * lock. These fields are static and shared by all canvases.
     */
    public int countdown;
    public static byte playerIndex = 0,
            ballIndex,
            awayIndex,
            ballHolder,
            lockedIndex = 0;

    public static Sprite[] sprites = null;
    public static byte phase = -1;

    /**
     * Runs one update for the sprite at playerIndex, chosen by its action code. It can change the
     * opponent (awayIndex), the shared lockedIndex and phase.
     */
    public void updateState() {
        // When the opponent is in action 29, this sprite faces it and switches to action 50, and
        // the rest of the update is skipped.
        if (sprites[awayIndex].action == 29) {
            sprites[playerIndex].faceTarget(awayIndex);
            sprites[playerIndex].setAction((byte) 50);
            return;
        }

        // stop whenever he reaches the target point
        if (sprites[playerIndex].pending && GameUtil.isAtTarget(sprites[playerIndex].posX, sprites[playerIndex].posY)) {
            sprites[playerIndex].pending = false;
        }

        switch (sprites[playerIndex].action) {
            case 36:
            case 37:
            case 38:
                sprites[playerIndex].reset();
                break;
            case 39:
            case 40:
            case 41:
            case 33:
            case 34:
            case 35:
            case 46:
            case 44:
            case 14:
            case 16:
            case 23:
            case 24:
            case 25:
            case 18:
            case 20:
            case 22:
                sprites[playerIndex].tick();
                break;
            case 29:
                // Moves to phase 1 only at stage 1 of the animation and only while countdown is
                // not zero.
                if (sprites[playerIndex].stage() == 1 && countdown != 0) {
                    phase = 1;
                }
                break;
            case 45:
                if (sprites[playerIndex].posX >= sprites[ballIndex].posX) {
                    // reached the ball's position
                    sprites[playerIndex].speed += 2;
                    sprites[playerIndex].setDelay(20);
                    // Snaps onto the ball, because the 4 or 6 pixel step can go past it on the
                    // last frame.
                    sprites[playerIndex].posX = sprites[ballIndex].posX;
                    sprites[playerIndex].posY = sprites[ballIndex].posY;
                    sprites[playerIndex].setAction((byte) 46);
                } else {
                    // velocityY grows by 4 on every step, so the path is an arc. Starting at -12,
                    // posY moves by -12, -8, -4, 0, then +4, so the top is reached after four
                    // steps.
                    sprites[playerIndex].posX += sprites[playerIndex].mirrored ? 4 : 6;
                    sprites[playerIndex].posY += sprites[playerIndex].velocityY;
                    sprites[playerIndex].velocityY += 4;
                    if (sprites[playerIndex].mirrored) {
                        // shift the trail and record the newest position at its head
                        for (int i = sprites[playerIndex].trail.length - 1; i > 0; i--) {
                            sprites[playerIndex].trail[i][0] = sprites[playerIndex].trail[i - 1][0];
                            sprites[playerIndex].trail[i][1] = sprites[playerIndex].trail[i - 1][1];
                        }
                        sprites[playerIndex].trail[0][0] = sprites[playerIndex].posX;
                        sprites[playerIndex].trail[0][1] = sprites[playerIndex].posY;
                    }
                }
                break;
            case 13:
                sprites[playerIndex].tick();
                // For action 13, kind 2 uses the reversed launch; for action 15 below it is kind
                // 3.
                if (sprites[playerIndex].kind == 2) {
                    sprites[playerIndex].launchReversed((byte) 8, playerIndex, awayIndex);
                } else {
                    sprites[playerIndex].launch((byte) 8, playerIndex, awayIndex);
                }
                break;
            case 15:
                sprites[playerIndex].tick();
                if (sprites[playerIndex].kind == 3) {
                    sprites[playerIndex].launchReversed((byte) 8, playerIndex, awayIndex);
                } else {
                    sprites[playerIndex].launch((byte) 8, playerIndex, awayIndex);
                }
                break;
            case 17:
            case 19:
            case 21: {
                sprites[playerIndex].tick();
                // Mode 2 only animates; it skips all collision, scoring and lock changes.
                if (gameMode == 2)
                    return;

                int defATK = sprites[awayIndex].currentBox();
                int atkDEF = sprites[playerIndex].currentBox();
                int handATK = sprites[ballHolder].currentBox();

                if (!sprites[awayIndex].mirrored && sprites[playerIndex].active) {
                    if (sprites[awayIndex].action == 45) {
                        // The catch needs a random value below 60 and this sprite ahead of the
                        // opponent on x. For kind 2 the defense box is mirrored about posX: with
                        // x=5 and w=10 it spans posX-15 to posX-5.
                        if (GameUtil.randomInt(0, 100) < 60
                                && sprites[playerIndex].posX > sprites[awayIndex].posX
                                && rectCollide(
                                        sprites[playerIndex].posX + (sprites[playerIndex].kind == 2 ? -sprites[playerIndex].defenseBoxes[sprites[playerIndex].currentBox()][0] - sprites[playerIndex].defenseBoxes[sprites[playerIndex].currentBox()][2] : sprites[playerIndex].defenseBoxes[sprites[playerIndex].currentBox()][0]),
                                        sprites[playerIndex].posY + sprites[playerIndex].defenseBoxes[atkDEF][1],
                                        sprites[playerIndex].defenseBoxes[atkDEF][2],
                                        sprites[playerIndex].defenseBoxes[atkDEF][3],
                                        sprites[awayIndex].posX + sprites[awayIndex].attackBoxes[defATK][0],
                                        sprites[awayIndex].posY + sprites[awayIndex].attackBoxes[defATK][1],
                                        sprites[awayIndex].attackBoxes[defATK][2],
                                        sprites[awayIndex].attackBoxes[defATK][3])) {
                            markReady(playerIndex);
                            sprites[playerIndex].hits++;
                            sprites[playerIndex].setDelay(20);
                            clearTarget();
                            // The opponent is put back at restY before reaction 13 starts, so the
                            // reaction does not begin in mid-air.
                            sprites[awayIndex].posY = sprites[awayIndex].restY;

                            sprites[awayIndex].setAction((byte) 13);
                            sprites[awayIndex].nextAction = 14;
                        }
                        // Returns whether or not the catch worked, so while the opponent is in
                        // action 45 the ball-holder check below is never reached.
                        return;
                    }

                    // The lock is taken only when no sprite holds it (-1), so a second sprite
                    // cannot take the ball away from the first this way; lockedIndex starts at 0,
                    // so something else has to set it to -1 before this check can pass.
                    if (lockedIndex == -1
                            && rectCollide(
                                    sprites[playerIndex].posX + (sprites[playerIndex].kind == 2 ? -sprites[playerIndex].defenseBoxes[sprites[playerIndex].currentBox()][0] - sprites[playerIndex].defenseBoxes[sprites[playerIndex].currentBox()][2]
                                            : sprites[playerIndex].defenseBoxes[sprites[playerIndex].currentBox()][0]),
                                    sprites[playerIndex].posY + sprites[playerIndex].defenseBoxes[atkDEF][1],
                                    sprites[playerIndex].defenseBoxes[atkDEF][2],
                                    sprites[playerIndex].defenseBoxes[atkDEF][3],
                                    sprites[ballHolder].posX + sprites[ballHolder].attackBoxes[handATK][0],
                                    sprites[ballHolder].posY + sprites[ballHolder].attackBoxes[handATK][1],
                                    sprites[ballHolder].attackBoxes[handATK][2],
                                    sprites[ballHolder].attackBoxes[handATK][3])) {
                        markReady(playerIndex);
                        sprites[playerIndex].hits++;
                        sprites[playerIndex].setDelay(10);
                        clearTarget();
                        lockedIndex = playerIndex;
                        // Each kind has its own move (23 to 25) followed by 36 to 38, the actions
                        // this method ends with reset(); kinds 2 and 3 share one pair.
                        switch (sprites[playerIndex].kind) {
                            case 0:
                                sprites[playerIndex].setAction((byte) 23);
                                sprites[playerIndex].nextAction = 36;
                                break;
                            case 1:
                                sprites[playerIndex].setAction((byte) 24);
                                sprites[playerIndex].nextAction = 37;
                                break;
                            case 2:
                            case 3:
                                sprites[playerIndex].setAction((byte) 25);
                                sprites[playerIndex].nextAction = 38;
                                break;
                        }
                    }
                }
                break;
            }
            case 30:
            case 31:
            case 32: {
                sprites[playerIndex].tick();
                // Mode 2 only animates; it skips all collision, scoring and lock changes.
                if (gameMode == 2)
                    return;

                int defATK = sprites[awayIndex].currentBox();
                int atkDEF = sprites[playerIndex].currentBox();

                // Opponents already in reaction 13 or 15, which this branch sets itself, or in 44
                // to 46 cannot be hit again. This stops a hit from firing on every frame while the
                // boxes still overlap.
                if (sprites[awayIndex].action != 13
                        && sprites[awayIndex].action != 15
                        && sprites[awayIndex].action != 44
                        && sprites[awayIndex].action != 45
                        && sprites[awayIndex].action != 46
                        && sprites[playerIndex].canHit
                        && rectCollide(
                                sprites[playerIndex].posX + sprites[playerIndex].defenseBoxes[atkDEF][0],
                                sprites[playerIndex].posY + sprites[playerIndex].defenseBoxes[atkDEF][1],
                                sprites[playerIndex].defenseBoxes[atkDEF][2],
                                sprites[playerIndex].defenseBoxes[atkDEF][3],
                                sprites[awayIndex].posX + sprites[awayIndex].attackBoxes[defATK][0],
                                sprites[awayIndex].posY + sprites[awayIndex].attackBoxes[defATK][1],
                                sprites[awayIndex].attackBoxes[defATK][2],
                                sprites[awayIndex].attackBoxes[defATK][3])) {
                    sprites[playerIndex].passCount++;
                    sprites[playerIndex].setDelay(20);
                    // During action 45 the opponent drops to restY; otherwise it is lined up with
                    // this sprite's height.
                    sprites[awayIndex].posY = sprites[awayIndex].action == 45 ? sprites[awayIndex].restY : sprites[playerIndex].posY;
                    // action 32 picks the opponent's reaction by kinds, the others by relative position
                    if (sprites[playerIndex].action == 32) {
                        // Action 32 gives reaction 15 when both sprites are kind 2 or neither is,
                        // and 13 otherwise. The other two actions choose by side: with the
                        // opponent to the left, a kind-2 opponent gets 15 and others get 13, and
                        // the other side swaps them.
                        if (sprites[playerIndex].kind == 2) {
                            if (sprites[awayIndex].kind == 2) {
                                sprites[awayIndex].setAction((byte) 15);
                                sprites[awayIndex].nextAction = 16;
                            } else {
                                sprites[awayIndex].setAction((byte) 13);
                                sprites[awayIndex].nextAction = 14;
                            }
                        } else {
                            if (sprites[awayIndex].kind == 2) {
                                sprites[awayIndex].setAction((byte) 13);
                                sprites[awayIndex].nextAction = 14;
                            } else {
                                sprites[awayIndex].setAction((byte) 15);
                                sprites[awayIndex].nextAction = 16;
                            }
                        }
                    } else {
                        if (sprites[awayIndex].posX < sprites[playerIndex].posX) {
                            if (sprites[awayIndex].kind == 2) {
                                sprites[awayIndex].setAction((byte) 15);
                                sprites[awayIndex].nextAction = 16;
                            } else {
                                sprites[awayIndex].setAction((byte) 13);
                                sprites[awayIndex].nextAction = 14;
                            }
                        } else {
                            if (sprites[awayIndex].kind == 2) {
                                sprites[awayIndex].setAction((byte) 13);
                                sprites[awayIndex].nextAction = 14;
                            } else {
                                sprites[awayIndex].setAction((byte) 15);
                                sprites[awayIndex].nextAction = 16;
                            }
                        }
                    }
                    clearTarget();
                }
                break;
            }
            case 10:
            case 11:
            case 12: {
                sprites[playerIndex].tick();
                // Mode 2 only animates; it skips all collision, scoring and lock changes.
                if (gameMode == 2)
                    return;

                int defATK = sprites[awayIndex].currentBox();
                int atkDEF = sprites[playerIndex].currentBox();

                // A counter lands only when the opponent holds the lock, and it moves the lock to
                // this sprite. The excluded opponent actions are the ones this method only ticks,
                // plus 44 to 46.
                if (sprites[awayIndex].action != 39
                        && sprites[awayIndex].action != 40
                        && sprites[awayIndex].action != 41
                        && sprites[awayIndex].action != 33
                        && sprites[awayIndex].action != 34
                        && sprites[awayIndex].action != 35
                        && sprites[awayIndex].action != 46
                        && sprites[awayIndex].action != 44
                        && sprites[awayIndex].action != 45
                        && sprites[playerIndex].canCounter
                        && rectCollide(
                                sprites[playerIndex].posX + (sprites[playerIndex].kind == 2 ? -sprites[playerIndex].defenseBoxes[atkDEF][0] - sprites[playerIndex].defenseBoxes[atkDEF][2]
                                        : sprites[playerIndex].defenseBoxes[atkDEF][0]),
                                sprites[playerIndex].posY + sprites[playerIndex].defenseBoxes[atkDEF][1],
                                sprites[playerIndex].defenseBoxes[atkDEF][2],
                                sprites[playerIndex].defenseBoxes[atkDEF][3],
                                sprites[awayIndex].posX + sprites[awayIndex].attackBoxes[defATK][0],
                                sprites[awayIndex].posY + sprites[awayIndex].attackBoxes[defATK][1],
                                sprites[awayIndex].attackBoxes[defATK][2],
                                sprites[awayIndex].attackBoxes[defATK][3])
                        && lockedIndex == awayIndex) {

                    markReady(playerIndex);
                    sprites[playerIndex].counterHits++;
                    lockedIndex = playerIndex;
                    sprites[playerIndex].setDelay(10);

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
                    switch (sprites[awayIndex].kind) {
                        case 0:
                            sprites[awayIndex].setAction((byte) 48);
                            break;
                        case 1:
                            sprites[awayIndex].setAction((byte) 49);
                            break;
                        case 2:
                        case 3:
                            sprites[awayIndex].setAction((byte) 50);
                            break;
                    }
                }
                break;
            }
        }

    }

}
