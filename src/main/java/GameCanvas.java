import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main gameplay canvas class.
 * Handles game rendering, input processing, and game loop.
 */
public final class GameCanvas extends Canvas implements Runnable {
	public MainMIDlet midlet;
	public Thread gameThread;
	public boolean quitting = false;
	public static Graphics graphics;
	public BackgroundMusic scene = null;
	
	/**
	 * Proportional face, plain style, small size. It is reset on every paint.
	 */
	public static Font font = Font.getFont(64, 0, 8);
	/**
	 * Width is measured on a CJK glyph. Both metrics must fit in a byte.
	 */
	public final byte charWidth = (byte) font.stringWidth("字");
	public final byte charHeight = (byte) font.getHeight();
	public final byte textGap;
	
	public static long lastKeyTime = 0L;
	public static boolean inputEnabled = true;
	public boolean dirty;
	
	public static int idleFrames;
	public static int currentKey = -1;
	public static int previousKey = -1;
	
	// Key slot indices
	public final byte keyUp;
	public final byte keyDown;
	public final byte keyLeft;
	public final byte keyRight;
	public final byte keyFire;
	public final byte keyRightSoft;
	public final byte keyLeftSoft;
	public final byte keyNum0;
	public final byte keyNum1;
	public final byte keyNum3;
	public final byte keyNum7;
	public final byte keyNum9;
	public final byte keyStar;
	public final byte keyPound;
	
	/**
	 * One entry per key slot 0-13. The values are 1 pressed, 2 held, -1 released, 0 idle.
	 * keyPending holds the next value to apply.
	 */
	public static byte[] keyStates = new byte[14];
	public static byte[] keyPending = new byte[14];
	
	public Image[] backImages;
	public Image panelImage;
	public Image[][] frameSets;
	public Image[] iconImages;
	public Image[] buttonImages;
	public Image bgImage;
	public static Image backdropImage = null;
	public static Image overlayImage = null;
	public static Image cursorImage = null;
	public Image titleImage;
	public static Image[] playerImages = null;
	public static Image ballImage = null;
	public Image courtImage;
	public Image[] numberImages;
	public Image arrowImage;
	public Image frameImage;
	public Image scoreImage;
	
	public byte state;
	public static byte previousState = 0;
	public boolean messageActive;
	public int frameCounter;
	public byte selection;
	public boolean menuOpen;
	public static byte gameMode = 0;
	public static byte matchType = 1;
	public int countdown;
	public final int frameLimit;
	public byte cursor;
	public short menuState;
	public static int bonusPoints;
	public static int elapsedTicks = 0;
	public static byte[][] levelData;
	
	public static byte playerIndex = 0;
	public static byte ballIndex;
	public static byte awayIndex;
	public static byte ballHolder;
	public static byte partnerIndex;
	public static byte lockedIndex = 0;
	public static byte targetIndex;
	
	public static Sprite[] sprites = null;
	
	public boolean hasLevel;
	public boolean isHomeTeam;
	public byte lastSelected;
	public byte playerSkinB;
	public static boolean resourcesLoaded = false;
	public int scrollOffset;
	
	public static byte phase = -1;
	
	public final byte gridRows;
	public Image backgroundImage;
	public Image[] effectImages;

	public Sprite focusedRacer;
	public int hudX;
	public int hudY;
	public byte optionIndex;
	public byte subOptionIndex;
	
	public GameCanvas(MainMIDlet midlet) {
		this.textGap = 2;
		this.dirty = true;
		this.keyUp = 0;
		this.keyDown = 1;
		this.keyLeft = 2;
		this.keyRight = 3;
		this.keyFire = 4;
		this.keyRightSoft = 5;
		this.keyLeftSoft = 6;
		this.keyNum0 = 7;
		this.keyNum1 = 8;
		this.keyNum3 = 9;
		this.keyNum7 = 10;
		this.keyNum9 = 11;
		this.keyStar = 12;
		this.keyPound = 13;
		this.backImages = null;
		this.panelImage = null;
		this.frameSets = null;
		this.iconImages = null;
		this.buttonImages = null;
		this.bgImage = null;
		this.titleImage = null;
		this.courtImage = null;
		this.numberImages = null;
		this.arrowImage = null;
		this.frameImage = null;
		this.scoreImage = null;
		this.state = 0;
		this.frameCounter = 0;
		this.selection = 0;
		this.menuOpen = false;
		this.frameLimit = 119;
		this.hasLevel = false;
		this.isHomeTeam = true;
		this.scrollOffset = 0;
		this.gridRows = 10;
		this.backgroundImage = null;
		this.effectImages = null;
		this.focusedRacer = null;
		this.hudX = 6;
		this.hudY = 120;
		this.optionIndex = 0;
		this.subOptionIndex = 0;
		this.midlet = midlet;
		setFullScreenMode(true);
	}
	
	public final void startThread() {
		gameThread = new Thread(this);
		gameThread.start();
	}
	
	public final void stopThread() {
		// Clearing the reference does not end run(). Only quitting stops the loop.
		gameThread = null;
		System.gc();
	}
	
	public void hideNotify() {
		// Being hidden releases the music. A running match drops to the main menu, state 4.
		if (this.state != 4) {
			this.semanticNuclear();
			if (this.state == 1) {
				this.changeState((byte) 4);
			}
		}
	}
	
	public void showNotify() {
	}
	
	public final void paint(Graphics g) {
        graphics = g;
        font = Font.getFont(64, 0, 8);
        graphics.setFont(font);
        
        switch (this.state) {
            case 10:
                quitting = true;
                break;
            
            case 0:
                // Splash screen
                this.drawSplash();
                break;
            
            case 1:
            case 23:
                // The oversized rectangle covers the whole canvas whatever the screen size.
                this.fillColorRect(0, 0, 999999, 999999, 0x00FF00);
                
                // Shake effect
                if (this.state == 1 && sprites[playerIndex].active && 
                    sprites[playerIndex].action == 46) {
                    int shakeOffset = this.frameCounter % 2 == 0 ? -2 : 2;
                    graphics.translate(0, shakeOffset);
                }
                
                this.drawBackground();
                this.drawAll();
                
                if (this.state == 1 && sprites[playerIndex].active && 
                    sprites[playerIndex].action == 46) {
                    int shakeOffset = this.frameCounter % 2 == 0 ? 2 : -2;
                    graphics.translate(0, shakeOffset);
                }
                
                this.drawHud();
                // A shown message replaces the menus, stats and debug overlay for this frame.
                if (GameUtil.messageCode > 100 && this.drawMessage()) {
                    return;
                }
                
                switch (this.state) {
                    case 23:
                        String[] menuItems = new String[4];
                        switch (gameMode) {
                            case 0:
                                menuItems[0] = sprites[playerIndex].score > sprites[awayIndex].score ? 
                                    (matchType == 4 ? "恭喜通关" : "进入下关") : "重新比赛";
                                menuItems[1] = "数据统计";
                                menuItems[2] = "模式选择";
                                menuItems[3] = "回主菜单";
                                break;
                            case 1:
                                menuItems[0] = "重新比赛";
                                menuItems[1] = "数据统计";
                                menuItems[2] = "模式选择";
                                menuItems[3] = "回主菜单";
                                break;
                            default:
                                menuItems[0] = "1";
                                menuItems[1] = "1";
                                menuItems[2] = "1";
                                menuItems[3] = "1";
                        }
                        
                        this.drawOptionList(menuItems, true);
                        ImageUtil.drawSoftKeys(graphics, 0, 1, 0);
                        break;
                    default:
                        if (GameUtil.statsVisible) {
                            this.drawMatchStats();
                            ImageUtil.drawSoftKeys(graphics, 1, 0, 1);
                        } else {
                            ImageUtil.drawSoftKeys(graphics, 1, 0, 0);
                        }
                }
                break;
            
            case 3:
                this.drawSelectedPortrait();
                break;
            
            case 4:
                this.fillColorRect(0, 0, 240, 320, 0);
                this.drawMainMenu();
                ImageUtil.drawSoftKeys(graphics, 0, 1, 1);
                break;
            
            case 22:
                this.drawSideMenu();
                break;
            
            case 35:
                this.drawCharacterInfo();
                break;
            
            case 36:
                this.updateCharacterSelect();
                break;
            
            case 8:
                this.drawCrashInfo();
                break;
            
            case 53:
                Controller.drawScreen(graphics, backImages[0], (byte) 53);
                break;
            
            case 54:
                Controller.drawScreen(graphics, backImages[0], (byte) 54);
                break;
            
            case 9:
                this.drawLoading();
                break;
            
            case 7:
                this.drawLoadingScreen();
                break;
        }
        
        if (DebugConfig.enabled) {
            this.drawDebugInfo();
        }
    }
	
	public void semanticNuclear() {
		// A scene that was created but not yet played (hasLevel false) is kept.
		if (scene != null && hasLevel) {
			scene.stopAndRelease();
			scene = null;
			hasLevel = false;
			System.gc();
		}
	}
	
	public final void run() {
		GameUtil.debugStep = 1;
		
		long lastTimeBase = 0L;
		long lastTimeBaseB = 0L;
		
		try {
			while (!quitting) {
				long startTime = System.currentTimeMillis();
				
				// Handle game state transitions
				switch (this.state) {
					case 1:
						// Game running, start/stop music
						if (phase == -1) {
							// The counter freezes during phase transitions. The wrap keeps it
							// positive for the modulo tests in paint.
							this.frameCounter = (this.frameCounter + 1) % 1999999;
						}
						
						if (!isHomeTeam || hasLevel) {
							if (!isHomeTeam && hasLevel) {
								this.semanticNuclear();
							}
						} else {
							// Load level music
							if (scene == null) {
								// The loading screen is painted synchronously before the blocking
								// music call. state returns to 1 in the same frame.
								this.state = 9;
								this.repaint();
								this.serviceRepaints();
								// The first frame only creates the music. Playback and hasLevel
								// follow on a later frame through the else branch.
								scene = new BackgroundMusic(0);
								this.state = 1;
							} else {
								this.state = 9;
								this.repaint();
								this.serviceRepaints();
								scene.play();
								hasLevel = true;
								this.state = 1;
							}
						}
						break;
					default:
						this.frameCounter = (this.frameCounter + 1) % 1999999;
						this.semanticNuclear();
				}
				
				if (this.isShown()) {
					this.updateRace();
					
					this.repaint();
					this.serviceRepaints();
				}
				
				long elapsedTime = System.currentTimeMillis() - startTime;
				DebugConfig.sleepTime = 9999L;
				// The target is 60 ms per frame: 25 ms of work gives a 35 ms sleep. Slower frames
				// run back to back, and sleepTime keeps 9999.
				if (elapsedTime < 60L) {
					DebugConfig.sleepTime = 60L - elapsedTime;
					Thread.sleep(60L - elapsedTime);
				}
			}
		} catch (Exception e) {
			System.out.println("e1:" + e.toString());
			System.out.println("e2:" + GameUtil.debugStep);
			System.out.println("state:" + this.state);
			GameUtil.errorState = "" + this.state;
			GameUtil.errorMessage = "" + e;
			// Any exception ends the loop. This records the state and message, then the app exits
			// below.
			this.state = 8;
		}
		
		midlet.exitApp();
	}
	
	public void keyPressed(int keyCode) {
		if (!inputEnabled) {
			return;
		}
		
		// While dirty, presses within 300 ms of lastKeyTime are dropped. The first later press
		// clears the flag and is handled normally.
		if (dirty) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastKeyTime > 300L) {
				dirty = false;
				lastKeyTime = 0L;
			} else {
				return;
			}
		}
		
		int keySlot = -1;
		// Keypad digits arrive as their character codes (50 is '2', 53 is '5'). Each is paired
		// with a negative device code, and both map to the keyUp to keyPound slot numbers.
		switch (keyCode) {
			case 50:
			case -1:
				keySlot = 0;
				break;
			case 56:
			case -2:
				keySlot = 1;
				break;
			case 52:
			case -3:
				keySlot = 2;
				break;
			case 54:
			case -4:
				keySlot = 3;
				break;
			case 53:
			case -5:
				keySlot = 4;
				break;
			case -7:
				keySlot = 5;
				break;
			case -6:
				keySlot = 6;
				break;
			case 48:
				keySlot = 7;
				break;
			case 49:
				keySlot = 8;
				break;
			case 51:
				keySlot = 9;
				break;
			case 55:
				keySlot = 10;
				break;
			case 57:
				keySlot = 11;
				break;
			case 42:
				keySlot = 12;
				break;
			case 35:
				keySlot = 13;
				break;
		}
		
		if (keySlot > -1) {
			// Slot numbers run 0 to 13, so currentKey equal to keySlot can never be -6 or -7 here,
			// and control always reaches the else branch.
			if (this.state == 1 && currentKey == keySlot && 
				(currentKey == -6 || currentKey == -7) && idleFrames <= 4) {
				keyStates[keySlot] = 3;
			} else {
				idleFrames = 0;
				previousKey = currentKey;
				currentKey = keySlot;
				
				// A press that arrives before the previous release was seen by a frame is queued
				// rather than overwriting the -1.
				if (keyStates[keySlot] == -1) {
					keyPending[keySlot] = 1;
				} else {
					keyStates[keySlot] = 1;
					keyPending[keySlot] = 0;
				}
			}
		}
	}
	
	public void keyReleased(int keyCode) {
		if (!inputEnabled) {
			return;
		}
		
		int keySlot = -1;
		switch (keyCode) {
			case 50:
			case -1:
				keySlot = 0;
				break;
			case 56:
			case -2:
				keySlot = 1;
				break;
			case 52:
			case -3:
				keySlot = 2;
				break;
			case 54:
			case -4:
				keySlot = 3;
				break;
			case 53:
			case -5:
				keySlot = 4;
				break;
			case -7:
				keySlot = 5;
				break;
			case -6:
				keySlot = 6;
				break;
			case 48:
				keySlot = 7;
				break;
			case 49:
				keySlot = 8;
				break;
			case 51:
				keySlot = 9;
				break;
			case 55:
				keySlot = 10;
				break;
			case 57:
				keySlot = 11;
				break;
			case 42:
				keySlot = 12;
				break;
			case 35:
				keySlot = 13;
				break;
		}
		
		if (keySlot > -1) {
			// A release that arrives before the press was seen by a frame is queued, so the press
			// is still read once.
			if (keyStates[keySlot] == 1) {
				keyPending[keySlot] = -1;
			} else {
				keyStates[keySlot] = -1;
				keyPending[keySlot] = 0;
			}
		}
	}
	
	/**
	 * Called once per frame, after dispatchState, so handlers see a fresh press as 1 for exactly
	 * one frame. Slots 0-4 then go from 1 (pressed) to 2 (held) and from -1 (released) to 0
	 * (idle). A queued keyPending value replaces the state a frame later, so a tap shorter than
	 * one frame still shows as a press and then a release.
	 */
	public static void advanceKeys() {
		idleFrames++;
		
		int i;
		for (i = 0; i <= 4; i++) {
			if (keyPending[i] == 0) {
				if (keyStates[i] == 1) {
					keyStates[i] = 2;
				} else if (keyStates[i] == -1) {
					keyStates[i] = 0;
				}
			} else {
				keyStates[i] = keyPending[i];
				keyPending[i] = 0;
			}
		}
		
		// Soft keys, digits, star and pound have no held state and are cleared every frame, so
		// each press acts once.
		for (i = 5; i <= 13; i++) {
			keyStates[i] = 0;
		}
	}
	
	public static void clearKeys() {
		idleFrames = 0;
		currentKey = -1;
		
		for (int i = 0; i < keyStates.length; i++) {
			keyStates[i] = 0;
			keyPending[i] = 0;
		}
	}
	
	/**
	 * Needs backImages and buttonImages to be non-null. Old images are freed and collected before
	 * the loads to make room on the heap. A failed load is ignored and leaves a null image on the
	 * sprites.
	 */
	public void reloadPlayerImages() {
		backImages[0] = null;
		backImages = null;
		this.changeState((byte) 7);
		tick();
		bgImage = null;
		tick();
		
		for (int i = 0; i < buttonImages.length; ++i) {
			buttonImages[i] = null;
		}
		
		buttonImages = null;
		tick();
		System.gc();
		tick();
		
		try {
			tick();
			playerImages = new Image[2];
			tick();
			playerImages[0] = Image.createImage("/player" + lastSelected + ".png");
			tick();
			playerImages[1] = Image.createImage("/player" + playerSkinB + ".png");
			tick();
		} catch (Exception ex) {
		}
		
		tick();
		sprites[playerIndex].image = playerImages[0];
		sprites[awayIndex].image = playerImages[1];
		tick();
		// The ball and ball-holder sprites share the first player image.
		sprites[ballIndex].image = playerImages[0];
		sprites[ballHolder].image = playerImages[0];
	}
	
	public void unloadPlayerImages() {
		if (playerImages != null) {
			playerImages[0] = null;
			playerImages[1] = null;
		}
		
		playerImages = null;
		
		// Needs sprites to be non-null, with every entry filled.
		for (int i = 0; i < sprites.length; ++i) {
			sprites[i].image = null;
		}
		
		System.gc();
	}
	
	public final void dispatchState() {
		switch (this.state) {
			case 1:
				// The left soft key leaves the match for the main menu and frees the player
				// images.
				if (keyStates[6] == 1) {
					unloadPlayerImages();
					this.changeState((byte) 4);
					break;
				}
				
				if (GameUtil.statsVisible) {
					this.updateCursor();
					break;
				}
				
				// Movement input is ignored while a result message is active.
				if (!messageActive) {
					this.handleMoveInput();
				}
				break;
			
			case 3:
				this.handleMenuInput();
				break;
			
			case 4:
				this.updateMainMenu();
				break;
			
			case 22:
				this.cycleMode();
				break;
			
			case 23:
				this.handleResultMenu();
				break;
			
			case 35:
				this.updateHeroPick();
				break;
			
			case 8:
				midlet.exitApp();
				break;
			
			case 10:
				quitting = true;
				break;
			
			case 53:
				this.handleKeyActionAlt();
				break;
			
			case 54:
				this.handleKeyAction();
				break;
		}
	}
	
	public void drawSplash() {
		// The first call only loads the images. Nothing is drawn until the next frame.
		if (backdropImage == null) {
			try {
				backdropImage = Image.createImage("/icon_sub.png");
				backImages = new Image[2];
				backImages[0] = Image.createImage("/logoA.png");
				backImages[1] = Image.createImage("/logoB.png");
			} catch (Exception ex) {
				System.out.println("err-11" + ex);
			}
		} else if (this.frameCounter < 60) {
			this.fillColorRect(0, 0, 240, 320, 16777215);
			// frameCounter / 30 shows logoA for frames 0-29 and logoB for 30-59. A 200 px wide
			// logo is placed at x = (240 - 200) / 2 = 20. Anchor 20 is TOP|LEFT.
			graphics.drawImage(backImages[this.frameCounter / 30], 
				(240 - backImages[this.frameCounter / 30].getWidth()) / 2, 
				(320 - backImages[this.frameCounter / 30].getHeight()) / 2, 20);
		} else {
			if (backImages != null) {
				for (int i = 0; i < backImages.length; ++i) {
					if (backImages[i] != null) {
						backImages[i] = null;
					}
				}
				backImages = null;
			}
			
			System.gc();
			// This relies on the default branch of run advancing frameCounter.
			this.changeState((byte) 3);
		}
	}
	
	public void drawCrashInfo() {
		this.fillColorRect(0, 0, 240, 320, 16777215);
		graphics.setColor(0);
		graphics.drawString("err1:" + GameUtil.debugStep, 0, 20, 20);
		graphics.drawString("game_state:" + GameUtil.errorState, 0, 60, 20);
		graphics.drawString("err2:" + GameUtil.errorMessage, 0, 80, 20);
		
		for (int i = 0; i < 9999999; ++i) {
		}
	}
	
	public void drawDebugInfo() {
		// Translation and clip are reset so the fills can reach the area outside the 240x320 play
		// field.
		this.resetCanvasOffset();
		graphics.setClip(0, 0, 999999, 999999);
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		this.fillColorRect(240, 0, screenWidth - 240, 320, 16776960);
		this.fillColorRect(0, 320, screenWidth, screenHeight - 320, 16776960);
		
		if (this.state == 1) {
			graphics.setColor(0);
			graphics.drawString("x:" + sprites[playerIndex].x, 4, 140, 20);
			graphics.drawString("y:" + sprites[playerIndex].y, 4, 160, 20);
		}
	}

	public void resetCanvasOffset() {
		if (graphics.getTranslateX() != 0 || graphics.getTranslateY() != 0) {
			// translate is cumulative, so subtracting the current offset returns to the origin.
			graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		}
	}
	
	public void updateRace() {
		// Input is handled before advanceKeys ages the key states. Reversing these two calls would
		// turn every 1 into 2 before any handler reads it.
		this.dispatchState();
		advanceKeys();
		
		int phasePlayerIdx;
		boolean playerReady;
		boolean compReady;
		
		switch (this.state) {
			case 1:
				if (gameMode == 2) {
					phase = -1;
				}
				
				// Runs every 10 frames. At the 60 ms pacing in run, one count takes about 600 ms.
				// In gameMode 2 the countdown never falls.
				if (this.frameCounter % 10 == 0) {
					if (gameMode != 2 && phase == -1 && countdown > 0) {
						--countdown;
					}
					
					if (countdown == 0) {
						if (sprites[ballHolder].shooting && lockedIndex == -1) {
							this.showMessage(7, 8);
						} else if (!GameUtil.statsVisible) {
							// A tie adds 59 more counts instead of ending the match.
							if (sprites[playerIndex].score == sprites[awayIndex].score) {
								this.showMessage(3, 20);
								countdown = 59;
							} else if (sprites[playerIndex].score > sprites[awayIndex].score) {
								// The hundreds-digit check stops the same result message being
								// shown again every 10 frames while the countdown stays at 0.
								if (GameUtil.messageCode / 100 != 4 && GameUtil.messageCode / 100 != 8) {
									this.showMessage(4, 20);
								}
								messageActive = true;
							} else {
								if (GameUtil.messageCode / 100 != 5) {
									this.showMessage(5, 20);
								}
								messageActive = true;
							}
						}
					}
				}
				
				if (messageActive) {
					if (sprites[playerIndex].action == 29) {
						sprites[playerIndex].finishAction();
					}
				} else {
					// The view follows the locked sprite, or the ball holder when lockedIndex is
					// -1.
					phasePlayerIdx = lockedIndex == -1 ? ballHolder : lockedIndex;
					this.scrollTo(sprites[phasePlayerIdx].x);
					if (phase == 0) {
						playerReady = false;
						compReady = false;
						if (lockedIndex == awayIndex) {
							this.clearTarget();
						} else if (lockedIndex == -1) {
							this.moveTo(playerIndex, sprites[ballHolder].x, sprites[ballHolder].y + 4);
						} else if (lockedIndex == playerIndex) {
							playerReady = this.moveTo(playerIndex, 11, 272);
							if (playerReady) {
								sprites[playerIndex].direction = 3;
								sprites[playerIndex].setAction((byte) 38);
								sprites[playerIndex].x = 11;
								sprites[playerIndex].y = 272;
							}
						}
						
						compReady = this.moveTo(awayIndex, 61, 272);
						if (compReady) {
							sprites[awayIndex].direction = 2;
							sprites[awayIndex].setAction((byte) 50);
							sprites[awayIndex].x = 61;
							sprites[awayIndex].y = 272;
						}
						
						// Both flags are true only when lockedIndex is playerIndex in phase 0, or
						// awayIndex in phase 1. Otherwise the phase never reaches 24.
						if (playerReady && compReady) {
							phase = 24;
						}
					} else if (phase == 1) {
						playerReady = false;
						compReady = false;
						
						if (lockedIndex == playerIndex) {
							this.clearTarget();
						} else if (lockedIndex == -1) {
							this.moveTo(awayIndex, sprites[ballHolder].x, sprites[ballHolder].y + 4);
						} else if (lockedIndex == awayIndex) {
							playerReady = this.moveTo(awayIndex, 11, 272);
							if (playerReady) {
								sprites[awayIndex].direction = 3;
								sprites[awayIndex].setAction((byte) 38);
								sprites[awayIndex].resetMotion();
								sprites[awayIndex].x = 11;
								sprites[awayIndex].y = 272;
							}
						}
						
						compReady = this.moveTo(playerIndex, 81, 272);
						if (compReady) {
							sprites[playerIndex].direction = 2;
							sprites[playerIndex].setAction((byte) 50);
							sprites[playerIndex].x = 81;
							sprites[playerIndex].y = 272;
						}
						
						if (compReady && playerReady) {
							phase = 24;
						}
					} else if (phase > 2) {
						sprites[playerIndex].resetMotion();
						sprites[awayIndex].resetMotion();
						--phase;
						if (phase == 2) {
							phase = -1;
						}
					} else {
						this.updateState();
						this.updateSprites();
					}
					
					this.updateGame();
				}
		}
	}

}
