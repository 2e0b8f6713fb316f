import javax.microedition.lcdui.Canvas;

/**
 * Game-screen canvas. Key input is read from the static keyStates table and acted on according to
 * state, gameMode and the sprites' current actions.
 */
public final class GameCanvas extends Canvas implements Runnable {

	public MainMIDlet midlet;

	public boolean quitting = false;

	public BackgroundMusic scene = null;

	public final byte cellSize;

	public boolean dirty;

	public final byte bottomLimit;

	/**
	 * One slot per key, indexes 0 to 13. Values 1 and 2 count as down, -1 triggers the release
	 * actions, and the cheat keys fire on any value of 1 or more.
	 */
	public static byte[] keyStates = new byte[14];

	public byte state;

	/**
	 * Cycled through 0, 1 and 2 by cycleMode.
	 */
	public static byte gameMode = 0;

	/**
	 * Starts at 1. handleMoveInput picks team moveCount - 1, so team 0 comes first.
	 */
	public static byte moveCount = 1;

	public int countdown;

	public byte cursor;

	public short menuState;

	public static int scrollX;

	public static byte playerIndex = 0;

	public static byte awayIndex;

	public static byte lockedIndex = 0;

	public static Sprite[] sprites = null;

	public boolean hasLevel;

	public boolean isHomeTeam;

	public byte attackCount;

	/**
	 * -1 means no phase is running, which canAct requires.
	 */
	public static byte phase = -1;

	public final byte initialSelection;

	public byte attackerType;

	public byte chosenTeam;

	// True when no phase is running and the player's current action does not lock input
	public boolean canAct() {
		return phase == -1 && !(sprites[playerIndex].action == 29  || sprites[playerIndex].action == 33
				|| sprites[playerIndex].action == 34 || sprites[playerIndex].action == 35
				|| sprites[playerIndex].action == 39 || sprites[playerIndex].action == 40
				|| sprites[playerIndex].action == 41 || sprites[playerIndex].action == 23
				|| sprites[playerIndex].action == 24 || sprites[playerIndex].action == 25
				|| sprites[playerIndex].action == 18 || sprites[playerIndex].action == 20
				|| sprites[playerIndex].action == 22 || sprites[playerIndex].action == 17
				|| sprites[playerIndex].action == 19 || sprites[playerIndex].action == 21
				|| sprites[playerIndex].action == 10 || sprites[playerIndex].action == 11
				|| sprites[playerIndex].action == 12  || sprites[playerIndex].action == 47
				|| sprites[playerIndex].action == 44 || sprites[playerIndex].action == 45
				|| sprites[playerIndex].action == 46 || sprites[playerIndex].action == 13
				|| sprites[playerIndex].action == 14 || sprites[playerIndex].action == 15
				|| sprites[playerIndex].action == 16 || sprites[playerIndex].action == 30
				|| sprites[playerIndex].action == 31 || sprites[playerIndex].action == 32);
	}

	/**
	 * Any direction key flips cursor between 0 and 1.
	 */
	public void updateCursor() {
		if (keyStates[0] == 1 || keyStates[2] == 1 || keyStates[1] == 1 || keyStates[3] == 1) {
			cursor = (byte) ((cursor + 1) % 2);
		}

		if (keyStates[4] == 1 || keyStates[6] == 1 || keyStates[5] == 1) {
			changeState((byte) 23);
		}

	}

	public void handleMoveInput() {

		if (keyStates[0] == 1 || keyStates[2] == 1) {
			// Adding 3 mod 4 steps back one entry with wrap, so 0 becomes 3.
			cursor = (byte) ((cursor + 3) % 4);
		}

		if (keyStates[1] == 1 || keyStates[3] == 1) {
			cursor = (byte) ((cursor + 1) % 4);
		}

		if (keyStates[4] == 1 || keyStates[6] == 1) {
			switch (gameMode) {
			case 0:
				switch (cursor) {
				case 0:
					if (sprites[playerIndex].strength < sprites[awayIndex].strength) {
						attackerType = sprites[playerIndex].unitType;
						chosenTeam = sprites[awayIndex].unitType;
						refreshView();
					} else {
						// Skips the player's own unit type. With unitType 1 and moveCount 1, it
						// goes to 2, matches (2 - 1 == 1) and goes on to 3, so chosenTeam becomes
						// 2.
						++moveCount;
						if (sprites[playerIndex].unitType == moveCount - 1) {
							++moveCount;
						}

						// Once every team up to index 3 has been passed, play starts instead of
						// another refresh.
						if (moveCount >= 5) {
							sprites[playerIndex].setAction((byte) 29);
							if (lockedIndex == awayIndex) {
								sprites[awayIndex].setAction((byte) 38);
							} else {
								sprites[awayIndex].setAction((byte) 50);
							}

							sprites[awayIndex].setTarget(playerIndex);
							scrollX = sprites[playerIndex].posX - 120;
							// Keeps the view from scrolling left of 0. With posX 100, 100 - 120 =
							// -20, which becomes 0.
							if (scrollX < 1) {
								scrollX = 0;
							}

							GameUtil.paused = false;
							showMessage(8, 40);
							state = 1;
						} else {
							chosenTeam = (byte) (moveCount - 1);
							refreshView();
						}
					}
					break;
				case 1:
					GameUtil.paused = true;
					cursor = 0;
					state = 1;
					break;
				case 2:
					changeState((byte) 22);
					break;
				case 3:
					changeState((byte) 3);
				}
				break;
			case 1:
				switch (cursor) {
				case 0:
					attackerType = sprites[playerIndex].unitType;
					chosenTeam = sprites[awayIndex].unitType;
					refreshView();
					break;
				case 1:
					GameUtil.paused = true;
					cursor = 0;
					state = 1;
					break;
				case 2:
					changeState((byte) 22);
					break;
				case 3:
					changeState((byte) 3);
				}
			}
		}

	}

	public void issueUnitOrders() {
		if (!this.canAct()) {
			return;
		}

		// Keys 0, 1, 2, 3 are checked in that order, so a lower index wins when several are down.
		if (keyStates[0] != 1 && keyStates[0] != 2) {
			if (keyStates[1] != 1 && keyStates[1] != 2) {
				if (keyStates[2] != 1 && keyStates[2] != 2) {
					if (keyStates[3] != 1 && keyStates[3] != 2) {
						if (keyStates[0] == -1) {
							sprites[playerIndex].setAction(lockedIndex == playerIndex ? (byte) 36 : (byte) 48);
						} else if (keyStates[1] == -1) {
							sprites[playerIndex].setAction(lockedIndex == playerIndex ? (byte) 37 : (byte) 49);
						} else if (keyStates[2] == -1 || keyStates[3] == -1) {
							sprites[playerIndex].setAction(lockedIndex == playerIndex ? (byte) 38 : (byte) 50);
						}
					} else {
						// If setAction returns false and the sprite already faces this way, only
						// the mode changes. Otherwise the facing turns to this direction.
						if (!sprites[playerIndex].setAction(lockedIndex == playerIndex ? (byte) 6 : (byte) 9)
								&& sprites[playerIndex].direction == 3) {
							sprites[playerIndex].setMode((byte) 3);
						} else {
							sprites[playerIndex].direction = 3;
						}
					}
				} else {
					if (!sprites[playerIndex].setAction(lockedIndex == playerIndex ? (byte) 6 : (byte) 9)
							&& sprites[playerIndex].direction == 2) {
						sprites[playerIndex].setMode((byte) 2);
					} else {
						sprites[playerIndex].direction = 2;
					}
				}
			} else {
				if (!sprites[playerIndex].setAction(lockedIndex == playerIndex ? (byte) 5 : (byte) 8)
						&& sprites[playerIndex].direction == 1) {
					sprites[playerIndex].setMode((byte) 1);
				} else {
					sprites[playerIndex].direction = 1;
				}
			}
		} else {
			if (!sprites[playerIndex].setAction(lockedIndex == playerIndex ? (byte) 4 : (byte) 7)
					&& sprites[playerIndex].direction == 0) {
				sprites[playerIndex].setMode((byte) 0);
			} else {
				sprites[playerIndex].direction = 0;
			}
		}

		if (keyStates[4] == 1 || keyStates[6] == 1) {
			// A lockedIndex of -1, or the away sprite in one of these actions, opens the attack
			// path.
			if (gameMode != 2 && (lockedIndex == -1 || sprites[awayIndex].action == 39
					|| sprites[awayIndex].action == 40 || sprites[awayIndex].action == 41
					|| sprites[awayIndex].action == 33  || sprites[awayIndex].action == 34
					|| sprites[awayIndex].action == 35 || sprites[awayIndex].action == 44
					|| sprites[awayIndex].action == 45 || sprites[awayIndex].action == 46)) {
				// Only directions 2 and 3 aim at the away sprite.
				if (sprites[playerIndex].direction == 2 || sprites[playerIndex].direction == 3) {
					sprites[playerIndex].setTarget(awayIndex);
				}

				if (lockedIndex != playerIndex) {
					// Column 2 of chanceTable decides canAttack, column 3 canSpecial, column 1
					// canSkill.
					if (GameUtil.randomInt(0, 100) < GameUtil.chanceTable[sprites[playerIndex].unitType][2]) {
						sprites[playerIndex].canAttack = true;
					} else {
						sprites[playerIndex].canAttack = false;
					}

					switch (sprites[playerIndex].direction) {
					case 0:
						sprites[playerIndex].setAction((byte) 17);
						sprites[playerIndex].nextAnim = 18;
						break;
					case 1:
						sprites[playerIndex].setAction((byte) 19);
						sprites[playerIndex].nextAnim = 20;
						break;
					case 2:
					case 3:
						sprites[playerIndex].setAction((byte) 21);
						sprites[playerIndex].nextAnim = 22;
					}
				}
			} else if (gameMode != 2 && lockedIndex == awayIndex) {
				if (GameUtil.randomInt(0, 100) < GameUtil.chanceTable[sprites[playerIndex].unitType][3]) {
					sprites[playerIndex].canSpecial = true;
				} else {
					sprites[playerIndex].canSpecial = false;
				}

				switch (sprites[playerIndex].direction) {
				case 0:
					sprites[playerIndex].setAction((byte) 30);
					break;
				case 1:
					sprites[playerIndex].setAction((byte) 31);
					break;
				case 2:
				case 3:
					sprites[playerIndex].setAction((byte) 32);
				}
			} else if (lockedIndex == playerIndex) {
				if (sprites[playerIndex].blocked) {
					showMessage(1, 20);
					// Returning here also skips the key 9, key 8 and cheat handling for this
					// frame.
					return;
				}

				// Nothing happens far right on the 272 line
				if (sprites[playerIndex].posX <= 181 || Math.abs(sprites[playerIndex].posY - 272) >= 16) {
					if (sprites[playerIndex].posX > 115 && Math.abs(sprites[playerIndex].posY - 272) < 16) {
						this.handleZoneIdle(playerIndex);
					} else {
						this.handleIdle(playerIndex);
					}
				}
			}
		}

		if ((keyStates[9] == 1 || keyStates[9] == 2) && lockedIndex != playerIndex) {
			if (GameUtil.randomInt(0, 100) < GameUtil.chanceTable[sprites[playerIndex].unitType][1]) {
				sprites[playerIndex].canSkill = true;
			} else {
				sprites[playerIndex].canSkill = false;
			}

			switch (sprites[playerIndex].direction) {
			case 0:
				sprites[playerIndex].setAction((byte) 10);
				break;
			case 1:
				sprites[playerIndex].setAction((byte) 11);
				break;
			case 2:
			case 3:
				sprites[playerIndex].setAction((byte) 12);
			}
		}

		// Runs after the key 9 block, so if both keys are down this setAction call is the last one
		// made.
		if ((keyStates[8] == 1 || keyStates[8] == 2) && lockedIndex != playerIndex) {
			if (sprites[playerIndex].direction == 2 || sprites[playerIndex].direction == 3) {
				sprites[playerIndex].setTarget(awayIndex);
			}

			if (GameUtil.randomInt(0, 100) < GameUtil.chanceTable[sprites[playerIndex].unitType][2]) {
				sprites[playerIndex].canAttack = true;
			} else {
				sprites[playerIndex].canAttack = false;
			}

			switch (sprites[playerIndex].direction) {
			case 0:
				sprites[playerIndex].setAction((byte) 17);
				sprites[playerIndex].nextAnim = 18;
				break;
			case 1:
				sprites[playerIndex].setAction((byte) 19);
				sprites[playerIndex].nextAnim = 20;
				break;
			case 2:
			case 3:
				sprites[playerIndex].setAction((byte) 21);
				sprites[playerIndex].nextAnim = 22;
			}
		}

		if (DebugConfig.cheatEnabled) {
			if (keyStates[7] == 1 || keyStates[7] == 2) {
				sprites[playerIndex].energy = 100;
				lockedIndex = playerIndex;
				sprites[playerIndex].setAction((byte) 38);
			}

			if (keyStates[11] >= 1) {
				sprites[playerIndex].strength += 10;
			}

			if (keyStates[10] >= 1) {
				countdown = 5;
			}

			if (keyStates[13] >= 1 || keyStates[12] >= 1) {
				this.changeState((byte) 4);
			}
		}

	}

	// Handle menu input
	public void handleMenuInput() {
		if (menuState == 0) {
			// Cursor moves only in menu state 0. Confirm still acts in any state.
			if (keyStates[0] == 1 || keyStates[2] == 1) {
				cursor = (byte) ((cursor + 4) % 5);
			}

			if (keyStates[1] == 1 || keyStates[3] == 1) {
				cursor = (byte) ((cursor + 1) % 5);
			}
		}

		if (keyStates[4] == 1 || keyStates[6] == 1) {
			switch (cursor) {
			case 0:
				changeState((byte) 22);
				break;
			case 1:
				isHomeTeam = !isHomeTeam;
				break;
			// Position of default in the switch has no effect, since cases 2 to 4 still match.
			default:
				break;
			case 2:
				menuState = 0;
				changeState((byte) 53);
				break;
			case 3:
				menuState = 0;
				changeState((byte) 54);
				break;
			case 4:
				// Music is stopped and released before the quit flag is set.
				if (this.scene != null) {
					this.scene.stopAndRelease();
					this.scene = null;
					this.hasLevel = false;
					System.gc();
				}

				this.quitting = true;
			}
		}

	}

	// Mode selection input
	public void cycleMode() {
		if (keyStates[0] == 1 || keyStates[2] == 1) {
			// Adding 2 mod 3 steps back with wrap, so 0 becomes 2.
			gameMode = (byte) ((gameMode + 2) % 3);
		}

		if (keyStates[1] == 1 || keyStates[3] == 1) {
			gameMode = (byte) ((gameMode + 1) % 3);
		}

		if (keyStates[4] == 1 || keyStates[6] == 1) {
			changeState((byte) 35);
		}

	}

	// Refresh view
	public void refreshView() {
		// Resources are released before startGame reloads them.
		this.releaseResources();
		this.startGame();
	}
}
