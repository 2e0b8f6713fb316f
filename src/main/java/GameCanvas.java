/*
 * Runs the game on one full-screen MIDP canvas. A thread in run() ticks about every 60 ms: it
 * calls updateFrame to read input and step the match, then forces a repaint, and paint() draws
 * whatever screen the state byte selects. Key events only record edges into keyStates and
 * keyPending. dispatchState lets the current screen's handler read them, and then advanceKeys ages
 * them once per frame. In a match, four sprites share one array; the static role indices
 * (playerIndex, hoopIndex, awayIndex, ballIndex, holderIndex) are rewritten by sortByDepth
 * whenever it reorders that array, so sprites are reached through the indices rather than fixed
 * slots. changeState clears keys, frees and loads each screen's images, and loading steps call
 * tick() to draw the progress bar synchronously.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main gameplay canvas class.
 * Handles game rendering, input processing, and game loop.
 */
public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Owner of the app; run() calls its exitApp once the loop ends, and dispatchState calls it in
	 * state 8.
	 */
	public MainMIDlet midlet;
	/**
	 * Reference to the loop thread made by startThread; the loop stops when quitting is set, not
	 * when this field is cleared.
	 */
	public Thread gameThread;
	/**
	 * Loop condition for run(); set by state 10 in paint and dispatchState, and by the fifth title
	 * menu item.
	 */
	public boolean quitting = false;
	/**
	 * Graphics of the paint in progress, stored by paint() so every draw helper can reach it;
	 * those helpers run from paint, directly or through the forced repaint in tick().
	 */
	public static Graphics graphics;
	/**
	 * Level music, built on one match frame and started on a later one by run(); releaseMusic
	 * drops it only once it has started playing.
	 */
	public BackgroundMusic music = null;
	
	/**
	 * It is reset on every paint.
	 */
	public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Measured once from the font built at class load; the cast to byte keeps only the low 8 bits,
	 * so widths above 127 wrap.
	 */
	public final byte charWidth = (byte) font.stringWidth("字");
	public final byte charHeight = (byte) font.getHeight();
	/**
	 * Same value as charHeight; drawHud and drawLoadingScreen use it to centre text vertically.
	 */
	public final byte fontHeight = (byte) font.getHeight();
	public final byte textGap;
	
	/**
	 * While dirty is set, keyPressed compares the clock against this value and zeroes it when the
	 * gate opens; nothing here sets it to any other value.
	 */
	public static long lastKeyTime = 0L;
	/**
	 * When false, keyPressed and keyReleased return at once and record no edge.
	 */
	public static boolean inputEnabled = true;
	/**
	 * Starts true. While it is set, keyPressed drops presses unless more than 300 ms have passed
	 * since lastKeyTime, and the first press that passes clears it.
	 */
	public boolean dirty;
	
	/**
	 * Frames since the last new key press: advanceKeys adds one per frame, and keyPressed and
	 * clearKeys reset it.
	 */
	public static int idleFrames;
	/**
	 * Slot (0 to 13) of the latest accepted press, or -1 after clearKeys; previousKey keeps the
	 * slot before it.
	 */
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
	/**
	 * The digit, star and pound slots are read only by the steal and block keys (3 and 1) and by
	 * the cheat keys in handleMatchInput.
	 */
	public final byte keyNum0;
	public final byte keyNum1;
	public final byte keyNum3;
	public final byte keyNum7;
	public final byte keyNum9;
	public final byte keyStar;
	public final byte keyPound;
	
	/**
	 * Per-slot key state read by the screen handlers: 1 on the frame of a press, 2 while held, -1
	 * on the frame of a release, 0 when up. Handlers test for 1 to act once and for 1 or 2 to act
	 * while a key is held.
	 */
	public static byte[] keyStates = new byte[14];
	/**
	 * Holds an edge that arrived while the opposite edge was still unread, so both are seen on
	 * consecutive frames; advanceKeys moves it into keyStates and zeroes it.
	 */
	public static byte[] keyPending = new byte[14];
	
	/**
	 * Backdrop images of the current screen: two logos on the splash, the title logo, or the
	 * single back image of the menus and text pages. releaseResources and drawSplash null them.
	 */
	public Image[] backImages;
	public Image panelImage;
	public Image[][] frameSets;
	public Image[] iconImages;
	/**
	 * Menu button images whose layout depends on the screen: 6 on the title screen, 12 on the
	 * pause menu and 6 on the mode screen, as loaded by changeState.
	 */
	public Image[] buttonImages;
	public Image bgImage;
	/**
	 * Also serves as drawSplash's loaded flag: while it is null, the splash loads its images and
	 * draws nothing.
	 */
	public static Image menuKeyImage = null;
	public static Image yesImage = null;
	public static Image cursorImage = null;
	public Image titleImage;
	/**
	 * Two sprite sheets: [0] for playerCharacter, also given to the hoop and ball sprites, and [1]
	 * for awayCharacter.
	 */
	public static Image[] playerImages = null;
	public static Image chooseImage = null;
	public Image powerImage;
	public Image[] numberImages;
	public Image loadingImage;
	public Image frameImage;
	public Image scoreImage;
	public Image[] flagImages;
	public Image clockIcon;
	/**
	 * For each character, a portrait [0] and a head icon [1], loaded when the pick screen (state
	 * 35) opens.
	 */
	public Image[][] heroImages;
	public Image barImage;
	public Image ballShadowImage;
	public static Image noImage = null;
	public static Image cellImage = null;
	public Image[] overlayImages;
	
	/**
	 * Screen code: 0 splash, 1 match, 3 title, 4 pause, 7 loading, 8 error, 9 sound loading, 10
	 * quit, 22 mode, 23 result menu, 35 and 36 character pick, and 53 and 54 for pages drawn by
	 * Controller.
	 */
	public byte state;
	public static byte previousState = 0;
	/**
	 * While true, updateFrame freezes the players and the ball and dispatchState skips match
	 * input; drawMessage clears it when a type 2 message runs out.
	 */
	public boolean messageActive;
	/**
	 * Frame count that wraps at 1999999. It drives blinking, the countdown (every 10th frame) and
	 * pick-screen timing, and changeState or loadGame reset it.
	 */
	public int frameCounter;
	public byte loadProgress;
	/**
	 * Progress of the loading screen, raised by tick(); the bar is 118 * loadStage / 10 px wide,
	 * so ten ticks fill it.
	 */
	public byte loadStage;
	/**
	 * True only while loadGame runs, so drawLoadingScreen shows the match title instead of the
	 * generic text.
	 */
	public boolean loadingMatch;
	public byte selection;
	public boolean menuOpen;
	/**
	 * Mode 0 advances leagueRound after a win, and mode 1 lets state 36 pick the opponent. Mode 2
	 * plays alone: there is no countdown, no opponent play and no away catches, and the away
	 * sprite is parked at 9999,9999.
	 */
	public static byte gameMode = 0;
	/**
	 * In mode 0 the opponent is character leagueRound - 1; handleResultInput raises it after a win
	 * and skips the player's own character.
	 */
	public static byte leagueRound = 1;
	public static byte level = 1;
	public static byte lastAction = 0;
	/**
	 * Remaining match time, shown as minutes and seconds by dividing by 60. It drops by one every
	 * 10 frames, so at 60 ms a frame one unit lasts about 0.6 s.
	 */
	public int countdown;
	public final int matchTime;
	/**
	 * Shared cursor: the menu row, the result menu item, the character index on the pick screens,
	 * or 0 and 1 for whose statistics are shown.
	 */
	public byte cursor;
	/**
	 * 0 when a text page was opened from the title screen and 1 when it was opened from the pause
	 * menu; the pages' right soft key returns there.
	 */
	public short menuState;
	public static int bonusPoints;
	public static int elapsedTicks = 0;
	public static byte[][] levelData;
	
	public static byte playerIndex = 0;
	public static byte hoopIndex;
	public static byte awayIndex;
	public static byte ballIndex;
	public static byte partnerIndex;
	/**
	 * Index of the sprite holding the ball, or -1 when the ball is loose. sortByDepth keeps it
	 * pointing at the same sprite, and dropBall sets it to -1.
	 */
	public static byte holderIndex = 0;
	public static byte targetIndex;
	/**
	 * In updateBallContact, 0 makes the player the shooter and any other value the away sprite;
	 * updateBall also sends a catching player through requireArcExit when it is 1.
	 */
	public static byte possession;
	/**
	 * Points added for a made shot; when it is 3, the shooter's chance is divided by 3.
	 */
	public static byte shotPoints;
	public static byte auxIndex;
	public static byte extraIndex;
	
	/**
	 * Holds four sprites after loadSprites; sortByDepth reorders the array on every frame that
	 * drawAll runs.
	 */
	public static Sprite[] sprites = null;
	
	public boolean musicPlaying;
	/**
	 * Toggled from the title and pause menus. run() drops playing music when it is off and, in a
	 * match, loads or starts music when it is on.
	 */
	public boolean soundOn;
	/**
	 * Characters the current player sheets were loaded for, so reloadPlayerImages can build the
	 * same file names after a pause.
	 */
	public byte playerSkin;
	public byte awaySkin;
	public static boolean resourcesLoaded = false;
	public int scrollOffset;
	/**
	 * Horizontal camera offset, kept within 0..31 by scrollTo and subtracted from world x when the
	 * background and the ball shadow are drawn.
	 */
	public static int scrollX;
	/**
	 * Target y from the previous moveTo call; the away sprite is snapped onto a target y only when
	 * the same target was used on two calls in a row.
	 */
	public int lastY;
	
	/**
	 * -1 during normal play. 0 or 1 while the sprites walk back to their start points after a
	 * score or after action 29 ends (0 gives the player the ball, 1 the away sprite). 24 down to 3
	 * while a short pause plays.
	 */
	public static byte phase = -1;
	
	public final byte gridRows;
	public Image backgroundImage;
	public Image[] effectImages;
	public Image[] extraImages;
	public byte extraState;
	public byte shotCount;
	/**
	 * Character index 0 to 3 chosen on the pick screens; it names the sheet and flag files and
	 * sets each sprite's character.
	 */
	public byte playerCharacter;
	public byte awayCharacter;

	/**
	 * Pixels above and between the rows of drawOptionList.
	 */
	public int listMargin;
	public int listWidth;
	public byte optionIndex;
	public byte subOptionIndex;
	
	/**
	 * Sets the fixed key slot numbers, the 119-unit match time and the list layout, then takes the
	 * whole display.
	 */
	public GameCanvas(MainMIDlet midlet) {
		this.textGap = 2;
		this.dirty = true;
		// Slot numbers 0 to 13 index keyStates and keyPending, which are both 14 long; advanceKeys
		// treats slots 0 to 4 as holdable and slots 5 to 13 as one-shot.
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
		this.powerImage = null;
		this.numberImages = null;
		this.loadingImage = null;
		this.frameImage = null;
		this.scoreImage = null;
		this.state = 0;
		this.frameCounter = 0;
		this.selection = 0;
		this.menuOpen = false;
		this.matchTime = 119;
		this.musicPlaying = false;
		this.soundOn = true;
		this.scrollOffset = 0;
		this.gridRows = 10;
		this.backgroundImage = null;
		this.effectImages = null;
		this.listMargin = 6;
		this.listWidth = 120;
		this.optionIndex = 0;
		this.subOptionIndex = 0;
		this.midlet = midlet;
		// Full-screen mode gives the canvas the whole display; the drawing assumes a 240 by 320
		// area, and drawDebugInfo paints anything beyond it.
		setFullScreenMode(true);
	}
	
	/**
	 * Starts run() on a new thread; each call creates another thread.
	 */
	public final void startThread() {
		gameThread = new Thread(this);
		gameThread.start();
	}
	
	/**
	 * Drops the thread reference and asks for garbage collection; the loop itself ends only when
	 * quitting is set.
	 */
	public final void stopThread() {
		gameThread = null;
		System.gc();
	}
	
	/**
	 * Called when the canvas is hidden; while the pause menu is already up (state 4), neither the
	 * state nor the music changes.
	 */
	public void hideNotify() {
		// Being hidden releases the music. A running match opens the pause menu, state 4.
		if (this.state != 4) {
			if (this.state == 1) {
				this.changeState((byte) 4);
			}
			this.releaseMusic();
		}
	}
	
	/**
	 * Returning to view changes nothing here; in a match with soundOn, run() builds or restarts
	 * the music on the next frames.
	 */
	public void showNotify() {
	}
	
	/**
	 * Draws the screen chosen by state. State 36 also advances its pick here, and the result
	 * menu's first label depends on the final score.
	 */
	public final void paint(Graphics g) {
        // Stored statically so the helpers, and the methods they call, draw on this frame's
        // Graphics.
        graphics = g;
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
        
        switch (this.state) {
            case 10:
                // State 10 draws nothing; it only stops run()'s loop, which then calls exitApp.
                quitting = true;
                break;
            
            case 0:
                // Splash screen
                this.drawSplash();
                break;
            
            case 1:
            case 23:
                // The oversized fill covers any display size before the court is drawn.
                this.fillColorRect(0, 0, 999999, 999999, 0x00FF00);
                
                // Shake effect
                if (this.state == 1 && sprites[playerIndex].active && 
                    sprites[playerIndex].animIndex == 46) {
                    // Offsets the court and sprites by -2 or +2 on alternating frames while the
                    // player plays action 46. The matching translate after drawAll uses the
                    // opposite sign on the same frame, so the HUD is drawn unshaken. Example:
                    // frame 10 shifts up 2 and then back down 2.
                    int shakeOffset = this.frameCounter % 2 == 0 ? -2 : 2;
                    graphics.translate(0, shakeOffset);
                }
                
                this.drawBackground();
                this.drawAll();
                
                if (this.state == 1 && sprites[playerIndex].active && 
                    sprites[playerIndex].animIndex == 46) {
                    int shakeOffset = this.frameCounter % 2 == 0 ? 2 : -2;
                    graphics.translate(0, shakeOffset);
                }
                
                this.drawHud();
                // A timer above 100 means a message of type 1 or more is running. drawMessage
                // returns true only when the type 8 message ends, after it has switched to the
                // title screen, so the rest of the match frame is not drawn.
                if (GameUtil.timer > 100 && this.drawMessage()) {
                    return;
                }
                
                switch (this.state) {
                    case 23:
                        // Result menu items; in mode 0 the first item's label depends on whether
                        // the player won and on leagueRound being 4.
                        String[] menuItems = new String[4];
                        switch (gameMode) {
                            case 0:
                                menuItems[0] = sprites[playerIndex].score > sprites[awayIndex].score ? 
                                    (leagueRound == 4 ? "恭喜通关" : "进入下关") : "重新比赛";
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
                                // Modes other than 0 and 1 show placeholder text;
                                // handleResultInput acts only for modes 0 and 1.
                                menuItems[0] = "1";
                                menuItems[1] = "1";
                                menuItems[2] = "1";
                                menuItems[3] = "1";
                        }
                        
                        this.drawOptionList(menuItems, true);
                        ImageUtil.drawSoftkeys(graphics, 0, 1, 0);
                        break;
                    default:
                        // The statistics table is drawn over the finished match scene, which stays
                        // in state 1.
                        if (GameUtil.statsShown) {
                            this.drawMatchStats();
                            ImageUtil.drawSoftkeys(graphics, 1, 0, 1);
                        } else {
                            ImageUtil.drawSoftkeys(graphics, 1, 0, 0);
                        }
                }
                break;
            
            case 3:
                this.drawTitleMenu();
                break;
            
            case 4:
                // The pause menu first blanks the 240 by 320 area to black.
                this.fillColorRect(0, 0, 240, 320, 0);
                this.drawPauseMenu();
                ImageUtil.drawSoftkeys(graphics, 0, 1, 1);
                break;
            
            case 22:
                this.drawModeSelect();
                break;
            
            case 35:
                this.drawCharacterSelect();
                break;
            
            case 36:
                // Unlike other screens, state 36 is advanced from paint: updateComputerPick moves
                // the cursor and, when done, loads the match.
                this.updateComputerPick();
                break;
            
            case 8:
                this.drawCrashInfo();
                break;
            
            case 53:
                // States 53 and 54 share one page renderer, told apart by the state passed in.
                Controller.paint(graphics, backImages[0], (byte) 53);
                break;
            
            case 54:
                Controller.paint(graphics, backImages[0], (byte) 54);
                break;
            
            case 9:
                this.drawSoundLoading();
                break;
            
            case 7:
                this.drawLoadingScreen();
                break;
        }
        
        // Drawn last, so the debug panel sits on top of every screen.
        if (DebugConfig.enabled) {
            this.drawDebugInfo();
        }
    }
	
	public void releaseMusic() {
		// Music that was created but not yet played (musicPlaying false) is kept.
		if (music != null && musicPlaying) {
			// Stops playback, drops the reference and clears musicPlaying, so a later match frame
			// builds new music.
			music.stopAndRelease();
			music = null;
			musicPlaying = false;
			System.gc();
		}
	}
	
	/**
	 * Game loop. Each pass handles music for state 1, then runs input and simulation through
	 * updateFrame with a synchronous repaint, then sleeps to fill 60 ms. Any Exception shows the
	 * error screen once, and the app then exits.
	 */
	public final void run() {
		// Step marker printed and drawn on the error screen.
		GameUtil.debugStep = 1;
		
		try {
			while (!quitting) {
				long startTime = System.currentTimeMillis();
				
				// Handle game state transitions
				switch (this.state) {
					case 1:
						// Game running, start/stop music
						if (phase == -1) {
							// In a match, frameCounter stops while a phase runs, so the 10-frame
							// countdown check and other frame-based timers pause with it; in other
							// states every pass counts.
							this.frameCounter = (this.frameCounter + 1) % 1999999;
						}
						
						// Music follows soundOn: with sound off, playing music is released; with
						// sound on and nothing playing, one frame builds the music and a later
						// frame starts it.
						if (!soundOn || musicPlaying) {
							if (!soundOn && musicPlaying) {
								this.releaseMusic();
							}
						} else {
							// Load level music
							if (music == null) {
								// Switches briefly to state 9 and paints synchronously, so the
								// sound-loading text is on screen while the music is built; state
								// 1 is then restored.
								this.state = 9;
								this.repaint();
								this.serviceRepaints();
								// The first frame only creates the music. Playback and musicPlaying
								// follow on a later frame through the else branch.
								music = new BackgroundMusic(0);
								this.state = 1;
							} else {
								// The same state 9 paint is made before play() starts the music.
								this.state = 9;
								this.repaint();
								this.serviceRepaints();
								music.play();
								musicPlaying = true;
								this.state = 1;
							}
						}
						break;
					default:
						// Outside a match, every pass counts a frame and any playing music is
						// released.
						this.frameCounter = (this.frameCounter + 1) % 1999999;
						this.releaseMusic();
				}
				
				// A hidden canvas gets no updates or repaints, but the loop keeps sleeping, so the
				// game stays frozen until it is shown.
				if (this.isShown()) {
					this.updateFrame();
					
					this.repaint();
					this.serviceRepaints();
				}
				
				// Frame pacing: after 25 ms of work the thread sleeps 35 ms. A frame that took 60
				// ms or more is not followed by a sleep, and sleepTime stays 9999 as a marker.
				long elapsedTime = System.currentTimeMillis() - startTime;
				DebugConfig.sleepTime = 9999L;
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
			GameUtil.message = "" + e;
			// Any exception ends the loop. This records the state and message, paints them once,
			// then the app exits below.
			this.state = 8;
			this.repaint();
			this.serviceRepaints();
		}
		
		// Reached after quitting is set or after the error screen, so both paths end the app.
		midlet.exitApp();
	}
	
	/**
	 * Turns a device key code into a slot and records a press edge for advanceKeys to age.
	 */
	public void keyPressed(int keyCode) {
		if (!inputEnabled) {
			return;
		}
		
		// The dirty gate applies only to presses; keyReleased has no such check.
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
		// Keypad digits arrive as their KEY_NUM codes. Each direction and fire digit is paired
		// with a negative device code, and both map to the keyUp to keyPound slot numbers.
		switch (keyCode) {
			case KEY_NUM2:
			case -1:
				keySlot = keyUp;
				break;
			case KEY_NUM8:
			case -2:
				keySlot = keyDown;
				break;
			case KEY_NUM4:
			case -3:
				keySlot = keyLeft;
				break;
			case KEY_NUM6:
			case -4:
				keySlot = keyRight;
				break;
			case KEY_NUM5:
			case -5:
				keySlot = keyFire;
				break;
			case -7:
				keySlot = keyRightSoft;
				break;
			case -6:
				keySlot = keyLeftSoft;
				break;
			case KEY_NUM0:
				keySlot = keyNum0;
				break;
			case KEY_NUM1:
				keySlot = keyNum1;
				break;
			case KEY_NUM3:
				keySlot = keyNum3;
				break;
			case KEY_NUM7:
				keySlot = keyNum7;
				break;
			case KEY_NUM9:
				keySlot = keyNum9;
				break;
			case KEY_STAR:
				keySlot = keyStar;
				break;
			case KEY_POUND:
				keySlot = keyPound;
				break;
		}
		
		// Codes not listed leave keySlot at -1 and are ignored.
		if (keySlot > -1) {
			if (this.state == 1 && currentKey == keySlot && 
				(currentKey == -6 || currentKey == -7) && idleFrames <= 4) {
				keyStates[keySlot] = 3;
			} else {
				// A new press resets idleFrames and shifts currentKey into previousKey.
				idleFrames = 0;
				previousKey = currentKey;
				currentKey = keySlot;
				
				// If the slot's release (-1) has not been read yet, the press waits in keyPending
				// so the release is still seen for one frame; otherwise the press shows at once
				// and any queued release is dropped.
				if (keyStates[keySlot] == -1) {
					keyPending[keySlot] = 1;
				} else {
					keyStates[keySlot] = 1;
					keyPending[keySlot] = 0;
				}
			}
		}
	}
	
	/**
	 * Mirror of keyPressed for releases, with the same code-to-slot table.
	 */
	public void keyReleased(int keyCode) {
		if (!inputEnabled) {
			return;
		}
		
		int keySlot = -1;
		switch (keyCode) {
			case KEY_NUM2:
			case -1:
				keySlot = keyUp;
				break;
			case KEY_NUM8:
			case -2:
				keySlot = keyDown;
				break;
			case KEY_NUM4:
			case -3:
				keySlot = keyLeft;
				break;
			case KEY_NUM6:
			case -4:
				keySlot = keyRight;
				break;
			case KEY_NUM5:
			case -5:
				keySlot = keyFire;
				break;
			case -7:
				keySlot = keyRightSoft;
				break;
			case -6:
				keySlot = keyLeftSoft;
				break;
			case KEY_NUM0:
				keySlot = keyNum0;
				break;
			case KEY_NUM1:
				keySlot = keyNum1;
				break;
			case KEY_NUM3:
				keySlot = keyNum3;
				break;
			case KEY_NUM7:
				keySlot = keyNum7;
				break;
			case KEY_NUM9:
				keySlot = keyNum9;
				break;
			case KEY_STAR:
				keySlot = keyStar;
				break;
			case KEY_POUND:
				keySlot = keyPound;
				break;
		}
		
		if (keySlot > -1) {
			// A press that has not been read yet keeps its 1 for this frame, and the release is
			// queued. Example: a press and release within one frame show 1 for one frame, then
			// advanceKeys turns the queued -1 into the next frame's state.
			if (keyStates[keySlot] == 1) {
				keyPending[keySlot] = -1;
			} else {
				keyStates[keySlot] = -1;
				keyPending[keySlot] = 0;
			}
		}
	}
	
	/**
	 * Called once per frame after dispatchState, so each 1 or -1 edge is seen by exactly one
	 * handler call before it becomes 2 or 0.
	 */
	public static void advanceKeys() {
		idleFrames++;
		
		int i;
		// Slots 0 to 4 (directions and fire) keep a held state: 1 becomes 2, and -1 becomes 0.
		for (i = 0; i <= 4; i++) {
			if (keyPending[i] == 0) {
				if (keyStates[i] == 1) {
					keyStates[i] = 2;
				} else if (keyStates[i] == -1) {
					keyStates[i] = 0;
				}
			} else {
				// A queued edge replaces the state for the next frame; for example, a press queued
				// behind a release shows as 1.
				keyStates[i] = keyPending[i];
				keyPending[i] = 0;
			}
		}
		
		// Soft keys, digits, star and pound have no held state and are cleared every frame, so
		// each press acts once; a queued press still comes a frame later.
		for (i = 5; i <= 13; i++) {
			// Nothing here ever stores 2 in these slots, so they hold only one-frame values.
			keyStates[i] = keyPending[i];
			keyPending[i] = 0;
		}
	}
	
	/**
	 * Called by changeState, so the key that opened a screen is not read again by the new screen's
	 * handler.
	 */
	public static void clearKeys() {
		idleFrames = 0;
		currentKey = -1;
		
		for (int i = 0; i < keyStates.length; i++) {
			keyStates[i] = 0;
			keyPending[i] = 0;
		}
	}
	
	/**
	 * Takes the pause menu back to a match: frees the menu images, shows the loading screen and
	 * loads both player sheets again from playerSkin and awaySkin. The caller then switches to
	 * state 1.
	 */
	public void reloadPlayerImages() {
		// Expects backImages to be set, as it is on the pause menu.
		backImages[0] = null;
		backImages = null;
		// Switches to the loading screen; each tick below draws one more tenth of the bar, and the
		// ten ticks in this method fill it.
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
			playerImages[0] = Image.createImage("/player" + playerSkin + ".png");
			tick();
			playerImages[1] = Image.createImage("/player" + awaySkin + ".png");
			tick();
		} catch (Exception ex) {
		}
		
		// If a sheet failed to load, its slot stays null and the exception is not reported.
		tick();
		sprites[playerIndex].image = playerImages[0];
		sprites[awayIndex].image = playerImages[1];
		tick();
		// The hoop and ball sprites share the first player image.
		sprites[hoopIndex].image = playerImages[0];
		sprites[ballIndex].image = playerImages[0];
	}
	
	/**
	 * Frees both sheets and every sprite's image while the pause menu is up; reloadPlayerImages
	 * restores the player, away, hoop and ball images.
	 */
	public void unloadPlayerImages() {
		if (playerImages != null) {
			playerImages[0] = null;
			playerImages[1] = null;
		}
		
		playerImages = null;
		
		for (int i = 0; i < sprites.length; ++i) {
			sprites[i].image = null;
		}
		
		System.gc();
	}
	
	/**
	 * Routes this frame's key states to the current screen's handler; it runs before advanceKeys
	 * ages them.
	 */
	public final void dispatchState() {
		switch (this.state) {
			case 1:
				// The statistics take their own keys, the soft keys included.
				if (GameUtil.statsShown) {
					this.handleStatsInput();
					break;
				}
				
				// The left soft key leaves the match for the pause menu and frees the player
				// images.
				if (keyStates[keyLeftSoft] == 1) {
					unloadPlayerImages();
					this.changeState((byte) 4);
					break;
				}
				
				// During a message the player cannot act, but the soft key check above still
				// pauses.
				if (!messageActive) {
					this.handleMatchInput();
				}
				break;
			
			case 3:
				this.handleTitleInput();
				break;
			
			case 4:
				this.handlePauseInput();
				break;
			
			case 22:
				this.cycleMode();
				break;
			
			case 23:
				this.handleResultInput();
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
				this.handleHelpInput();
				break;
			
			case 54:
				this.handleAboutInput();
				break;
		}
	}
	
	/**
	 * Splash sequence driven by frameCounter: the first paint only loads, then two logos show for
	 * 30 frames each, then the images are dropped and the title screen opens.
	 */
	public void drawSplash() {
		// Null only before the first load; the images are loaded here, inside paint, and nothing
		// is drawn on this call.
		if (menuKeyImage == null) {
			try {
				menuKeyImage = Image.createImage("/icon_sub.png");
				backImages = new Image[2];
				backImages[0] = Image.createImage("/logoA.png");
				backImages[1] = Image.createImage("/logoB.png");
			} catch (Exception ex) {
				System.out.println("err-11" + ex);
			}
		} else if (this.frameCounter < 60) {
			// White background for the logos.
			this.fillColorRect(0, 0, 240, 320, 16777215);
			// frameCounter / 30 shows logoA for frames 0-29 and logoB for 30-59. A 200 px wide
			// logo is placed at x = (240 - 200) / 2 = 20.
			graphics.drawImage(backImages[this.frameCounter / 30], 
				(240 - backImages[this.frameCounter / 30].getWidth()) / 2, 
				(320 - backImages[this.frameCounter / 30].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		} else {
			// From frame 60 on, the logos are freed before the title screen loads its own images.
			if (backImages != null) {
				for (int i = 0; i < backImages.length; ++i) {
					if (backImages[i] != null) {
						backImages[i] = null;
					}
				}
				backImages = null;
			}
			
			System.gc();
			this.changeState((byte) 3);
		}
	}
	
	/**
	 * Error screen showing the step marker, the state and the exception text recorded by run().
	 */
	public void drawCrashInfo() {
		this.fillColorRect(0, 0, 240, 320, 16777215);
		graphics.setColor(0);
		graphics.drawString("err1:" + GameUtil.debugStep, 0, 20, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("game_state:" + GameUtil.errorState, 0, 60, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("err2:" + GameUtil.message, 0, 80, Graphics.TOP | Graphics.LEFT);
		
		for (int i = 0; i < 9999999; ++i) {
		}
	}
	
	/**
	 * Fills the display outside 240 by 320 with yellow and, in a match, prints the player
	 * position; it resets translation and clip first so the shake offset does not move it.
	 */
	public void drawDebugInfo() {
		this.resetCanvasOffset();
		graphics.setClip(0, 0, 999999, 999999);
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		// On a display of exactly 240 by 320 these widths are 0, so nothing shows.
		this.fillColorRect(240, 0, screenWidth - 240, 320, 16776960);
		this.fillColorRect(0, 320, screenWidth, screenHeight - 320, 16776960);
		
		if (this.state == 1) {
			graphics.setColor(0);
			graphics.drawString("x:" + sprites[playerIndex].posX, 4, 140, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("y:" + sprites[playerIndex].posY, 4, 160, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Translating by the negated current offsets returns the origin to 0,0; for example, an offset
	 * of (0, -2) is undone by translate(0, 2).
	 */
	public void resetCanvasOffset() {
		if (graphics.getTranslateX() != 0 || graphics.getTranslateY() != 0) {
			graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		}
	}
	
	/**
	 * One simulation step: input first, then key aging, then, in a match, the clock, messages,
	 * reset walks and sprite updates.
	 */
	public void updateFrame() {
		this.dispatchState();
		advanceKeys();
		
		int followIndex;
		boolean holderReady;
		boolean defenderReady;
		
		switch (this.state) {
			case 1:
				// Mode 2 has no reset walks: any phase set by a score is cleared at once.
				if (gameMode == 2) {
					phase = -1;
				}
				
				// Timer checks run only on every 10th frame.
				if (this.frameCounter % 10 == 0) {
					// The countdown stops in mode 2 and while a phase runs.
					if (gameMode != 2 && phase == -1 && countdown > 0) {
						--countdown;
					}
					
					if (countdown == 0) {
						// If time runs out while the ball is loose and active, message 7 shows for
						// 8 frames; the check repeats every 10th frame until that changes.
						if (sprites[ballIndex].active && holderIndex == -1) {
							this.showMessage(7, 8);
						} else if (!GameUtil.statsShown) {
							// A tie shows message 3 and adds 59 units of extra time, about 35 s at
							// the full 60 ms frame rate.
							if (sprites[playerIndex].score == sprites[awayIndex].score) {
								this.showMessage(3, 20);
								countdown = 59;
							} else if (sprites[playerIndex].score > sprites[awayIndex].score) {
								// This check repeats on every 10th frame while countdown is 0, so
								// it is skipped while message 4 or 8 is already showing to keep
								// the timer from restarting. messageActive freezes play until
								// drawMessage ends the message and opens the result menu.
								if (GameUtil.timer / 100 != 4 && GameUtil.timer / 100 != 8) {
									this.showMessage(4, 20);
								}
								messageActive = true;
							} else {
								// A loss shows message 5 unless it is already running.
								if (GameUtil.timer / 100 != 5) {
									this.showMessage(5, 20);
								}
								messageActive = true;
							}
						}
					}
				}
				
				if (messageActive) {
					// While play is frozen, only the player's action 29 is stepped.
					if (sprites[playerIndex].animIndex == 29) {
						sprites[playerIndex].stepForward();
					}
				} else {
					// The view follows the ball holder, or the ball when holderIndex is -1.
					followIndex = holderIndex == -1 ? ballIndex : holderIndex;
					// The camera follows followIndex, chosen on the line above.
					this.scrollTo(sprites[followIndex].posX);
					// Phase 0: the player collects the ball and walks to 11,272 while the away
					// sprite walks to 61,272.
					if (phase == 0) {
						holderReady = false;
						defenderReady = false;
						if (holderIndex == awayIndex) {
							// If the away sprite still has the ball, it is dropped first so the
							// player can walk to it.
							this.dropBall();
						} else if (holderIndex == -1) {
							// The target is 4 px below the ball; the catch test in updateBall then
							// hands the ball over.
							this.moveSprite(playerIndex, sprites[ballIndex].posX, sprites[ballIndex].posY + 4);
						} else if (holderIndex == playerIndex) {
							// holderReady is true only on a call where moveSprite reports arrival;
							// the exact start point is then set.
							holderReady = this.moveSprite(playerIndex, 11, 272);
							if (holderReady) {
								sprites[playerIndex].direction = 3;
								sprites[playerIndex].setAction((byte) 38);
								sprites[playerIndex].posX = 11;
								sprites[playerIndex].posY = 272;
							}
						}
						
						// The defender is moved on every phase-0 frame, even after arrival, and
						// each arrival sets its action to 50 again.
						defenderReady = this.moveSprite(awayIndex, 61, 272);
						if (defenderReady) {
							sprites[awayIndex].direction = 2;
							sprites[awayIndex].setAction((byte) 50);
							sprites[awayIndex].posX = 61;
							sprites[awayIndex].posY = 272;
						}
						
						// Both flags are true only when holderIndex is playerIndex in phase 0, or
						// awayIndex in phase 1. Otherwise the phase never reaches 24.
						if (holderReady && defenderReady) {
							phase = 24;
						}
					} else if (phase == 1) {
						// Phase 1 mirrors phase 0: the away sprite takes the ball to 11,272 and
						// the player waits at 81,272.
						holderReady = false;
						defenderReady = false;
						
						if (holderIndex == playerIndex) {
							this.dropBall();
						} else if (holderIndex == -1) {
							this.moveSprite(awayIndex, sprites[ballIndex].posX, sprites[ballIndex].posY + 4);
						} else if (holderIndex == awayIndex) {
							holderReady = this.moveSprite(awayIndex, 11, 272);
							if (holderReady) {
								sprites[awayIndex].direction = 3;
								sprites[awayIndex].setAction((byte) 38);
								sprites[awayIndex].advanceFrame();
								sprites[awayIndex].posX = 11;
								sprites[awayIndex].posY = 272;
							}
						}
						
						defenderReady = this.moveSprite(playerIndex, 81, 272);
						if (defenderReady) {
							sprites[playerIndex].direction = 2;
							sprites[playerIndex].setAction((byte) 50);
							sprites[playerIndex].posX = 81;
							sprites[playerIndex].posY = 272;
						}
						
						if (defenderReady && holderReady) {
							phase = 24;
						}
					} else if (phase > 2) {
						// From 24 down to 3, both sprites animate in place for 22 frames before
						// play resumes at -1.
						sprites[playerIndex].advanceFrame();
						sprites[awayIndex].advanceFrame();
						--phase;
						if (phase == 2) {
							phase = -1;
						}
					} else {
						// Normal play: the player is updated before the CPU, so the player's hits
						// are tested first in a frame.
						this.updatePlayer();
						this.updateComputer();
					}
					
					// The ball is stepped on every unfrozen frame, phases included.
					this.updateBall();
				}
		}
	}

    /**
     * Runs one update for the sprite at playerIndex, chosen by its action code. It can change the
     * opponent (awayIndex), the shared holderIndex and phase.
     */
    public void updatePlayer() {
        // While the opponent plays action 29, the player only faces it and stands.
        if (sprites[awayIndex].animIndex == 29) {
            sprites[playerIndex].faceTarget(awayIndex);
            sprites[playerIndex].setAction((byte) 50);
            return;
        }

        // stop whenever he reaches the target point
        if (sprites[playerIndex].active && GameUtil.isPositionAllowed(sprites[playerIndex].posX, sprites[playerIndex].posY)) {
            // active marks a holder that must leave an area before shooting (see requireArcExit);
            // it is cleared once GameUtil.isPositionAllowed accepts the position.
            sprites[playerIndex].active = false;
        }

        switch (sprites[playerIndex].animIndex) {
            // Ball-holding stand poses only advance their frame.
            case 36:
            case 37:
            case 38:
                sprites[playerIndex].advanceFrame();
                break;
            // These timed actions are played by update() with no checks here.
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
                sprites[playerIndex].update();
                break;
            case 29:
                // Moves to phase 1 only once the animation has played through, and only while
                // countdown is not zero.
                if (sprites[playerIndex].stepForward() == 1 && countdown != 0) {
                    phase = 1;
                }
                break;
            // Dunk flight: each step moves right until x reaches the hoop's x.
            case 45:
                if (sprites[playerIndex].posX >= sprites[hoopIndex].posX) {
                    // reached the ball's position
                    sprites[playerIndex].score += 2;
                    // A dunk always scores 2 with no chance roll, unlike shots in
                    // updateBallContact.
                    sprites[playerIndex].addEnergy(20);
                    sprites[playerIndex].posX = sprites[hoopIndex].posX;
                    sprites[playerIndex].posY = sprites[hoopIndex].posY;
                    // Action 46 hides the hoop in drawAll and shakes the screen in paint while it
                    // plays.
                    sprites[playerIndex].setAction((byte) 46);
                } else {
                    // verticalSpeed grows by 4 on every step, so the path is an arc. Starting at
                    // -12, posY moves by -12, -8, -4, 0, then +4, so the top is reached after
                    // four steps.
                    sprites[playerIndex].posX += sprites[playerIndex].rageDunk ? 4 : 6;
                    // Together with the x step above: a rage dunk moves 4 px per step instead of
                    // 6, so 24 px takes 6 steps instead of 4 and leaves more trail positions.
                    sprites[playerIndex].posY += sprites[playerIndex].verticalSpeed;
                    sprites[playerIndex].verticalSpeed += 4;
                    if (sprites[playerIndex].rageDunk) {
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
                // Actions 13 and 15 are hit reactions: the sprite is pushed 8 px per frame by
                // walkForward or walkBack.
                sprites[playerIndex].update();
                // For action 13, direction 2 walks forward; for action 15 below it is direction
                // 3.
                if (sprites[playerIndex].direction == 2) {
                    sprites[playerIndex].walkForward((byte) 8, playerIndex, awayIndex);
                } else {
                    sprites[playerIndex].walkBack((byte) 8, playerIndex, awayIndex);
                }
                break;
            case 15:
                sprites[playerIndex].update();
                if (sprites[playerIndex].direction == 3) {
                    sprites[playerIndex].walkForward((byte) 8, playerIndex, awayIndex);
                } else {
                    sprites[playerIndex].walkBack((byte) 8, playerIndex, awayIndex);
                }
                break;
            case 17:
            case 19:
            case 21: {
                // Block swings (17, 19, 21): the animation advances first, so the tests below use
                // the new frame.
                sprites[playerIndex].update();
                // Mode 2 only animates; it skips all collision, scoring and holder changes.
                if (gameMode == 2)
                    return;

                int awayFrame = sprites[awayIndex].getFrame();
                int playerFrame = sprites[playerIndex].getFrame();
                int ballFrame = sprites[ballIndex].getFrame();

                // A block needs canBlock, rolled from chances column 2 when the swing started, and
                // an opponent that is not in a rage dunk.
                if (!sprites[awayIndex].rageDunk && sprites[playerIndex].canBlock) {
                    // Against a dunking opponent, only the block test runs.
                    if (sprites[awayIndex].animIndex == 45) {
                        // The block needs a random value below 60 and this sprite ahead of the
                        // opponent on x. Facing left the attack box is mirrored about posX: with
                        // x=5 and w=10 it spans posX-15 to posX-5.
                        if (GameUtil.randomInt(0, 100) < 60
                                && sprites[playerIndex].posX > sprites[awayIndex].posX
                                && intersects(
                                        sprites[playerIndex].posX + (sprites[playerIndex].direction == 2 ? -sprites[playerIndex].attackBox[sprites[playerIndex].getFrame()][0] - sprites[playerIndex].attackBox[sprites[playerIndex].getFrame()][2] : sprites[playerIndex].attackBox[sprites[playerIndex].getFrame()][0]),
                                        sprites[playerIndex].posY + sprites[playerIndex].attackBox[playerFrame][1],
                                        sprites[playerIndex].attackBox[playerFrame][2],
                                        sprites[playerIndex].attackBox[playerFrame][3],
                                        sprites[awayIndex].posX + sprites[awayIndex].hitBox[awayFrame][0],
                                        sprites[awayIndex].posY + sprites[awayIndex].hitBox[awayFrame][1],
                                        sprites[awayIndex].hitBox[awayFrame][2],
                                        sprites[awayIndex].hitBox[awayFrame][3])) {
                            // requireArcExit marks a blocker right of x 76 as active, so it must
                            // walk back before a shot is accepted.
                            requireArcExit(playerIndex);
                            sprites[playerIndex].blockCount++;
                            sprites[playerIndex].addEnergy(20);
                            // dropBall pops the ball above the dunker and leaves it loose.
                            dropBall();
                            // The opponent is put back at targetY before reaction 13 starts, so the
                            // reaction does not begin in mid-air.
                            sprites[awayIndex].posY = sprites[awayIndex].targetY;

                            sprites[awayIndex].setAction((byte) 13);
                            sprites[awayIndex].nextAction = 14;
                        }
                        // Returns whether or not the block worked, so while the opponent is in
                        // action 45 the ball check below is never reached.
                        return;
                    }

                    // The ball is taken only when no sprite holds it (-1), so a second sprite
                    // cannot take the ball away from the first this way; holderIndex starts at 0,
                    // so something else has to set it to -1 before this check can pass.
                    if (holderIndex == -1
                            && intersects(
                                    sprites[playerIndex].posX + (sprites[playerIndex].direction == 2 ? -sprites[playerIndex].attackBox[sprites[playerIndex].getFrame()][0] - sprites[playerIndex].attackBox[sprites[playerIndex].getFrame()][2]
                                            : sprites[playerIndex].attackBox[sprites[playerIndex].getFrame()][0]),
                                    sprites[playerIndex].posY + sprites[playerIndex].attackBox[playerFrame][1],
                                    sprites[playerIndex].attackBox[playerFrame][2],
                                    sprites[playerIndex].attackBox[playerFrame][3],
                                    sprites[ballIndex].posX + sprites[ballIndex].hitBox[ballFrame][0],
                                    sprites[ballIndex].posY + sprites[ballIndex].hitBox[ballFrame][1],
                                    sprites[ballIndex].hitBox[ballFrame][2],
                                    sprites[ballIndex].hitBox[ballFrame][3])) {
                        // Catching the loose ball with a swing also counts as a block and gives 10
                        // energy.
                        requireArcExit(playerIndex);
                        sprites[playerIndex].blockCount++;
                        sprites[playerIndex].addEnergy(10);
                        dropBall();
                        // Set after dropBall, which does nothing while the ball is already loose.
                        holderIndex = playerIndex;
                        // Each direction has its own move (23 to 25) followed by 36 to 38, the
                        // actions this method steps with advanceFrame(); directions 2 and 3 share
                        // one pair.
                        switch (sprites[playerIndex].direction) {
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
                // Charge (30 to 32): canCharge was rolled from chances column 3 when the charge
                // started.
                sprites[playerIndex].update();
                // Mode 2 only animates; it skips all collision, scoring and holder changes.
                if (gameMode == 2)
                    return;

                int awayFrame = sprites[awayIndex].getFrame();
                int playerFrame = sprites[playerIndex].getFrame();

                // Opponents already reacting (13, 15) or dunking (44 to 46) cannot be charged.
                // Unlike the block and steal tests, the attack box offset is added as it is,
                // whatever the direction.
                if (sprites[awayIndex].animIndex != 13
                        && sprites[awayIndex].animIndex != 15
                        && sprites[awayIndex].animIndex != 44
                        && sprites[awayIndex].animIndex != 45
                        && sprites[awayIndex].animIndex != 46
                        && sprites[playerIndex].canCharge
                        && intersects(
                                sprites[playerIndex].posX + sprites[playerIndex].attackBox[playerFrame][0],
                                sprites[playerIndex].posY + sprites[playerIndex].attackBox[playerFrame][1],
                                sprites[playerIndex].attackBox[playerFrame][2],
                                sprites[playerIndex].attackBox[playerFrame][3],
                                sprites[awayIndex].posX + sprites[awayIndex].hitBox[awayFrame][0],
                                sprites[awayIndex].posY + sprites[awayIndex].hitBox[awayFrame][1],
                                sprites[awayIndex].hitBox[awayFrame][2],
                                sprites[awayIndex].hitBox[awayFrame][3])) {
                    // The charge count and 20 energy go to the charger.
                    sprites[playerIndex].chargeCount++;
                    sprites[playerIndex].addEnergy(20);
                    // During action 45 the opponent drops to targetY; otherwise it is lined up with
                    // this sprite's height.
                    sprites[awayIndex].posY = sprites[awayIndex].animIndex == 45 ? sprites[awayIndex].targetY : sprites[playerIndex].posY;
                    // action 32 picks the opponent's reaction by directions, the others by position
                    if (sprites[playerIndex].animIndex == 32) {
                        // Action 32 gives reaction 15 when both sprites face direction 2 or neither
                        // does, and 13 otherwise. The other two actions choose by side: with the
                        // opponent to the left, an opponent facing 2 gets 15 and others get 13,
                        // and the other side swaps them.
                        if (sprites[playerIndex].direction == 2) {
                            if (sprites[awayIndex].direction == 2) {
                                sprites[awayIndex].setAction((byte) 15);
                                sprites[awayIndex].nextAction = 16;
                            } else {
                                sprites[awayIndex].setAction((byte) 13);
                                sprites[awayIndex].nextAction = 14;
                            }
                        } else {
                            if (sprites[awayIndex].direction == 2) {
                                sprites[awayIndex].setAction((byte) 13);
                                sprites[awayIndex].nextAction = 14;
                            } else {
                                sprites[awayIndex].setAction((byte) 15);
                                sprites[awayIndex].nextAction = 16;
                            }
                        }
                    } else {
                        if (sprites[awayIndex].posX < sprites[playerIndex].posX) {
                            if (sprites[awayIndex].direction == 2) {
                                sprites[awayIndex].setAction((byte) 15);
                                sprites[awayIndex].nextAction = 16;
                            } else {
                                sprites[awayIndex].setAction((byte) 13);
                                sprites[awayIndex].nextAction = 14;
                            }
                        } else {
                            if (sprites[awayIndex].direction == 2) {
                                sprites[awayIndex].setAction((byte) 13);
                                sprites[awayIndex].nextAction = 14;
                            } else {
                                sprites[awayIndex].setAction((byte) 15);
                                sprites[awayIndex].nextAction = 16;
                            }
                        }
                    }
                    // dropBall leaves the ball loose above whoever held it.
                    dropBall();
                }
                break;
            }
            case 10:
            case 11:
            case 12: {
                // Steal swing (10 to 12): canSteal was rolled from chances column 1 when the swing
                // started.
                sprites[playerIndex].update();
                // Mode 2 only animates; it skips all collision, scoring and holder changes.
                if (gameMode == 2)
                    return;

                int awayFrame = sprites[awayIndex].getFrame();
                int playerFrame = sprites[playerIndex].getFrame();

                // A steal lands only when the opponent holds the ball, and it moves the ball to
                // this sprite. The excluded opponent actions are the ones this method only ticks,
                // plus 44 to 46.
                if (sprites[awayIndex].animIndex != 39
                        && sprites[awayIndex].animIndex != 40
                        && sprites[awayIndex].animIndex != 41
                        && sprites[awayIndex].animIndex != 33
                        && sprites[awayIndex].animIndex != 34
                        && sprites[awayIndex].animIndex != 35
                        && sprites[awayIndex].animIndex != 46
                        && sprites[awayIndex].animIndex != 44
                        && sprites[awayIndex].animIndex != 45
                        && sprites[playerIndex].canSteal
                        && intersects(
                                sprites[playerIndex].posX + (sprites[playerIndex].direction == 2 ? -sprites[playerIndex].attackBox[playerFrame][0] - sprites[playerIndex].attackBox[playerFrame][2]
                                        : sprites[playerIndex].attackBox[playerFrame][0]),
                                sprites[playerIndex].posY + sprites[playerIndex].attackBox[playerFrame][1],
                                sprites[playerIndex].attackBox[playerFrame][2],
                                sprites[playerIndex].attackBox[playerFrame][3],
                                sprites[awayIndex].posX + sprites[awayIndex].hitBox[awayFrame][0],
                                sprites[awayIndex].posY + sprites[awayIndex].hitBox[awayFrame][1],
                                sprites[awayIndex].hitBox[awayFrame][2],
                                sprites[awayIndex].hitBox[awayFrame][3])
                        && holderIndex == awayIndex) {

                    requireArcExit(playerIndex);
                    sprites[playerIndex].stealCount++;
                    // The ball passes directly; there is no dropBall, so it never becomes loose.
                    holderIndex = playerIndex;
                    sprites[playerIndex].addEnergy(10);

                    // The thief takes a ball-holding stand pose for its direction, and the victim
                    // an empty-handed stand pose for its own.
                    switch (sprites[playerIndex].direction) {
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
                    switch (sprites[awayIndex].direction) {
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

    // Reads the sprites' action types and picks the next move, strike or hit reaction.
    public void updateComputer() {

        // Only the CPU slot is checked for null; the playerIndex and ballIndex slots are
        // dereferenced unchecked further down.
        if (sprites[awayIndex] == null) {
            return;
        }

        // Mode 2 has no opponent play.
        if (gameMode == 2) {
            return;
        }

        byte playerType = sprites[playerIndex].animIndex;

        // While the player plays action 29, the CPU only faces it and stands.
        if (playerType == 29) {
            sprites[awayIndex].faceTarget(playerIndex);
            sprites[awayIndex].setAction((byte) 50);
            return;
        }

        byte aiType = sprites[awayIndex].animIndex;

        // Ball-holding stand poses advance a frame; unlike the other timed actions, this does not
        // end the call.
        if (aiType == 36 || aiType == 37 || aiType == 38) {
            sprites[awayIndex].advanceFrame();
        }

        // advanceFrame() may have changed the animation
        aiType = sprites[awayIndex].animIndex;

        // The CPU's own action 29: once it completes with time left, phase 0 starts.
        if (aiType == 29) {
            if (sprites[awayIndex].stepForward() == 1 && countdown != 0) {
                phase = 0;
            }
            return;
        }

        // Jump and shot actions play out with no checks.
        if (aiType == 39 || aiType == 40 || aiType == 41
         || aiType == 33 || aiType == 34 || aiType == 35) {
            sprites[awayIndex].update();
            return;
        }

        if (aiType == 46 || aiType == 44) {
            sprites[awayIndex].update();
            return;
        }

        if (aiType == 45) {
            // Type 45 runs until the CPU's x reaches the hoop's x. It then snaps to the hoop's
            // position, gains 2 points and 20 energy, and becomes type 46.
            if (sprites[awayIndex].posX >= sprites[hoopIndex].posX) {
                // Same scoring as the player's dunk in updatePlayer.
                sprites[awayIndex].score += 2;
                sprites[awayIndex].addEnergy(20);
                sprites[awayIndex].posX = sprites[hoopIndex].posX;
                sprites[awayIndex].posY = sprites[hoopIndex].posY;
                sprites[awayIndex].setAction((byte) 46);
                return;
            }

            sprites[awayIndex].posX += sprites[awayIndex].rageDunk ? 4 : 6;
            // Vertical speed grows by 4 per call. Starting at verticalSpeed 0, posY moves by 0,
            // then 4, then 8: 12 in total after three calls.
            sprites[awayIndex].posY += sprites[awayIndex].verticalSpeed;
            sprites[awayIndex].verticalSpeed += 4;

            // Rage dunks record a trail for drawAll, newest position first.
            if (sprites[awayIndex].rageDunk) {
                for (int i = sprites[awayIndex].trail.length - 1; i > 0; i--) {
                    sprites[awayIndex].trail[i][0] = sprites[awayIndex].trail[i - 1][0];
                    sprites[awayIndex].trail[i][1] = sprites[awayIndex].trail[i - 1][1];
                }
                sprites[awayIndex].trail[0][0] = sprites[awayIndex].posX;
                sprites[awayIndex].trail[0][1] = sprites[awayIndex].posY;
            }
            return;
        }

        // Pickup and block recoveries play out with no checks.
        if (aiType == 23 || aiType == 24 || aiType == 25
         || aiType == 18 || aiType == 20 || aiType == 22) {
            sprites[awayIndex].update();
            return;
        }

        if (aiType == 17 || aiType == 19 || aiType == 21) {
            sprites[awayIndex].update();

            int cpuFrame = sprites[awayIndex].getFrame();
            int playerFrame = sprites[playerIndex].getFrame();
            int ballFrame = sprites[ballIndex].getFrame();

            // Interception requires a grounded player and the canBlock roll made when the
            // block started.
            if (!sprites[playerIndex].rageDunk && sprites[awayIndex].canBlock) {

                // While the player is in type 45 this branch always returns, so the contact check
                // against ballIndex below is skipped that frame.
                if (sprites[playerIndex].animIndex == 45) {
                    // Facing left the attack box is mirrored around posX: x = posX - box[0] -
                    // box[2]. With posX 100, box x 10 and width 20, it spans 110..130 normally and
                    // 70..90 mirrored.
                    if (GameUtil.randomInt(0, 100) < 60 && sprites[awayIndex].posX > sprites[playerIndex].posX
                            && intersects(sprites[awayIndex].posX + (sprites[awayIndex].direction == 2
                                    ? -sprites[awayIndex].attackBox[sprites[awayIndex].getFrame()][0]
                                            - sprites[awayIndex].attackBox[sprites[awayIndex].getFrame()][2]
                                    : sprites[awayIndex].attackBox[sprites[awayIndex].getFrame()][0]),
                            sprites[awayIndex].posY + sprites[awayIndex].attackBox[cpuFrame][1],
                            sprites[awayIndex].attackBox[cpuFrame][2],
                            sprites[awayIndex].attackBox[cpuFrame][3],
                            sprites[playerIndex].posX + sprites[playerIndex].hitBox[playerFrame][0],
                            sprites[playerIndex].posY + sprites[playerIndex].hitBox[playerFrame][1],
                            sprites[playerIndex].hitBox[playerFrame][2],
                            sprites[playerIndex].hitBox[playerFrame][3])) {
                        requireArcExit(awayIndex);
                        sprites[awayIndex].blockCount++;
                        sprites[awayIndex].addEnergy(20);
                        dropBall();
                        // The dunker is put back on its ground line before the knock-back reaction
                        // starts.
                        sprites[playerIndex].posY = sprites[playerIndex].targetY;
                        sprites[playerIndex].setAction((byte) 13);
                        sprites[playerIndex].nextAction = 14;
                    }
                    return;
                }

                // This is reached only when nobody holds the ball. On contact the CPU takes the
                // ball, and its direction picks the block state and the state that follows it;
                // directions 2 and 3 share one pair.
                if (holderIndex == -1 && intersects(sprites[awayIndex].posX + (sprites[awayIndex].direction == 2
                                ? -sprites[awayIndex].attackBox[sprites[awayIndex].getFrame()][0]
                                        - sprites[awayIndex].attackBox[sprites[awayIndex].getFrame()][2]
                                : sprites[awayIndex].attackBox[sprites[awayIndex].getFrame()][0]),
                        sprites[awayIndex].posY + sprites[awayIndex].attackBox[cpuFrame][1],
                        sprites[awayIndex].attackBox[cpuFrame][2],
                        sprites[awayIndex].attackBox[cpuFrame][3],
                        sprites[ballIndex].posX + sprites[ballIndex].hitBox[ballFrame][0],
                        sprites[ballIndex].posY + sprites[ballIndex].hitBox[ballFrame][1],
                        sprites[ballIndex].hitBox[ballFrame][2],
                        sprites[ballIndex].hitBox[ballFrame][3])) {
                    requireArcExit(awayIndex);
                    sprites[awayIndex].blockCount++;
                    sprites[awayIndex].addEnergy(10);
                    dropBall();
                    // dropBall has just run, so this moves the holder from -1 to the CPU.
                    holderIndex = awayIndex;

                    switch (sprites[awayIndex].direction) {
                    case 0:
                        sprites[awayIndex].setAction((byte) 23);
                        sprites[awayIndex].nextAction = 36;
                        return;
                    case 1:
                        sprites[awayIndex].setAction((byte) 24);
                        sprites[awayIndex].nextAction = 37;
                        return;
                    case 2:
                    case 3:
                        sprites[awayIndex].setAction((byte) 25);
                        sprites[awayIndex].nextAction = 38;
                        return;
                    default:
                        return;
                    }
                }
            }
            return;
        }

        if (aiType == 10 || aiType == 11 || aiType == 12) {
            sprites[awayIndex].update();

            int cpuFrame = sprites[awayIndex].getFrame();
            int playerFrame = sprites[playerIndex].getFrame();

            // This fires only during the last two frames of the player's current animation. With
            // an 8-entry frame table, frameIndex must be 6 or more.
            if (sprites[playerIndex].frameIndex
                    >= sprites[playerIndex].animFrames[sprites[playerIndex].animIndex].length - 1 - 1) {

                // A steal needs three things: the player is not in any listed type, CPU canSteal is
                // set, and the player currently holds the ball. The ball then moves to the CPU,
                // the CPU takes 36/37/38 by its own direction, and the player takes 48/49/50 by
                // the player's direction.
                if (sprites[playerIndex].animIndex != 39
                        && sprites[playerIndex].animIndex != 40
                        && sprites[playerIndex].animIndex != 41
                        && sprites[playerIndex].animIndex != 33
                        && sprites[playerIndex].animIndex != 34
                        && sprites[playerIndex].animIndex != 35
                        && sprites[playerIndex].animIndex != 46
                        && sprites[playerIndex].animIndex != 44
                        && sprites[playerIndex].animIndex != 45
                        && sprites[awayIndex].canSteal
                        && intersects(sprites[awayIndex].posX + (sprites[awayIndex].direction == 2
                                ? -sprites[awayIndex].attackBox[sprites[awayIndex].getFrame()][0]
                                        - sprites[awayIndex].attackBox[sprites[awayIndex].getFrame()][2]
                                : sprites[awayIndex].attackBox[sprites[awayIndex].getFrame()][0]),
                        sprites[awayIndex].posY + sprites[awayIndex].attackBox[cpuFrame][1],
                        sprites[awayIndex].attackBox[cpuFrame][2],
                        sprites[awayIndex].attackBox[cpuFrame][3],
                        sprites[playerIndex].posX + sprites[playerIndex].hitBox[playerFrame][0],
                        sprites[playerIndex].posY + sprites[playerIndex].hitBox[playerFrame][1],
                        sprites[playerIndex].hitBox[playerFrame][2],
                        sprites[playerIndex].hitBox[playerFrame][3])
                        && holderIndex == playerIndex) {
                    // Steals pass the ball directly, with no loose ball.
                    requireArcExit(awayIndex);
                    holderIndex = awayIndex;
                    sprites[awayIndex].stealCount++;
                    sprites[awayIndex].addEnergy(10);

                    switch (sprites[awayIndex].direction) {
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
                    default:
                        break;
                    }

                    switch (sprites[playerIndex].direction) {
                    case 0:
                        sprites[playerIndex].setAction((byte) 48);
                        return;
                    case 1:
                        sprites[playerIndex].setAction((byte) 49);
                        return;
                    case 2:
                    case 3:
                        sprites[playerIndex].setAction((byte) 50);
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
            sprites[awayIndex].update();

            int cpuFrame = sprites[awayIndex].getFrame();
            int playerFrame = sprites[playerIndex].getFrame();

            if (sprites[playerIndex].animIndex != 13
                    && sprites[playerIndex].animIndex != 15
                    && sprites[playerIndex].animIndex != 44
                    && sprites[playerIndex].animIndex != 45) {

                if (sprites[playerIndex].animIndex != 46 && sprites[awayIndex].canCharge && intersects(
                        sprites[awayIndex].posX + sprites[awayIndex].attackBox[cpuFrame][0],
                        sprites[awayIndex].posY + sprites[awayIndex].attackBox[cpuFrame][1],
                        sprites[awayIndex].attackBox[cpuFrame][2],
                        sprites[awayIndex].attackBox[cpuFrame][3],
                        sprites[playerIndex].posX + sprites[playerIndex].hitBox[playerFrame][0],
                        sprites[playerIndex].posY + sprites[playerIndex].hitBox[playerFrame][1],
                        sprites[playerIndex].hitBox[playerFrame][2],
                        sprites[playerIndex].hitBox[playerFrame][3])) {

                    // The charge count and energy go to the CPU.
                    sprites[awayIndex].chargeCount++;
                    sprites[awayIndex].addEnergy(20);
                    // A player in type 45 drops to its targetY; any other player is placed on the
                    // CPU's row.
                    sprites[playerIndex].posY = (sprites[playerIndex].animIndex == 45)
                            ? sprites[playerIndex].targetY
                            : sprites[awayIndex].posY;

                    // For type 32 the reaction depends only on the two directions: 15 when both
                    // are 2 or neither is, otherwise 13. For other types it depends on which side
                    // the player is on. State 13 is always followed by 14, and 15 by 16.
                    if (sprites[awayIndex].animIndex == 32) {
                        if (sprites[awayIndex].direction == 2) {
                            if (sprites[playerIndex].direction == 2) {
                                sprites[playerIndex].setAction((byte) 15);
                                sprites[playerIndex].nextAction = 16;
                            } else {
                                sprites[playerIndex].setAction((byte) 13);
                                sprites[playerIndex].nextAction = 14;
                            }
                        } else if (sprites[playerIndex].direction == 2) {
                            sprites[playerIndex].setAction((byte) 13);
                            sprites[playerIndex].nextAction = 14;
                        } else {
                            sprites[playerIndex].setAction((byte) 15);
                            sprites[playerIndex].nextAction = 16;
                        }
                    } else if (sprites[playerIndex].posX < sprites[awayIndex].posX) {
                        if (sprites[playerIndex].direction == 2) {
                            sprites[playerIndex].setAction((byte) 15);
                            sprites[playerIndex].nextAction = 16;
                        } else {
                            sprites[playerIndex].setAction((byte) 13);
                            sprites[playerIndex].nextAction = 14;
                        }
                    } else if (sprites[playerIndex].direction == 2) {
                        sprites[playerIndex].setAction((byte) 13);
                        sprites[playerIndex].nextAction = 14;
                    } else {
                        sprites[playerIndex].setAction((byte) 15);
                        sprites[playerIndex].nextAction = 16;
                    }

                    // Whoever held the ball loses it to the charge.
                    dropBall();
                }
                return;
            }
            return;
        }

        // Hit reactions push the CPU 8 px per frame, as they do for the player.
        if (aiType == 13) {
            sprites[awayIndex].update();
            if (sprites[awayIndex].direction == 2) {
                // The type 13 reaction is mirrored when the CPU faces direction 2; type 15 below
                // is mirrored in direction 3.
                sprites[awayIndex].walkForward((byte) 8, awayIndex, playerIndex);
                return;
            }
            sprites[awayIndex].walkBack((byte) 8, awayIndex, playerIndex);
            return;
        }

        if (aiType == 15) {
            sprites[awayIndex].update();
            if (sprites[awayIndex].direction == 3) {
                sprites[awayIndex].walkForward((byte) 8, awayIndex, playerIndex);
                return;
            }
            sprites[awayIndex].walkBack((byte) 8, awayIndex, playerIndex);
            return;
        }

        // Reaction recoveries play out with no checks.
        if (aiType == 14 || aiType == 16) {
            sprites[awayIndex].update();
            return;
        }

        // Otherwise the CPU's behaviour depends on who holds the ball: nobody, the player, or the
        // CPU.
        if (holderIndex == -1) {

            // While nobody holds the ball, the CPU heads for the ground point under the ball
            // (its targetY), not its current height.
            moveTo(sprites[ballIndex].posX, sprites[ballIndex].targetY);

            // Example: player 50 px away, ball 20 px away on x, ball ground 10 px from the CPU's
            // y, and ball 60 px above. All the distance tests pass, so the CPU turns and swings
            // unless the ball already overlaps it.
            int reach = 20;
            // The CPU commits to the ball only if all of these hold: the player is
            // more than 40 away on x, the ball is within 32 on x, its targetY is within 20 of the
            // CPU's posY, and it sits more than 40 above the CPU. The hit-box check below also
            // excludes a ball already overlapping the CPU.
            if (Math.abs(sprites[playerIndex].posX - sprites[awayIndex].posX) > reach * 2
             && Math.abs(sprites[ballIndex].posX - sprites[awayIndex].posX) < 32
             && Math.abs(sprites[ballIndex].targetY - sprites[awayIndex].posY) < reach
             && sprites[ballIndex].posY + reach * 2 < sprites[awayIndex].posY) {

                int ballFrame = sprites[ballIndex].getFrame();
                int cpuFrame = sprites[awayIndex].getFrame();

                if (!intersects(
                        sprites[ballIndex].posX + sprites[ballIndex].hitBox[ballFrame][0],
                        sprites[ballIndex].posY + sprites[ballIndex].hitBox[ballFrame][1],
                        sprites[ballIndex].hitBox[ballFrame][2],
                        sprites[ballIndex].hitBox[ballFrame][3],
                        sprites[awayIndex].posX + sprites[awayIndex].hitBox[cpuFrame][0],
                        sprites[awayIndex].posY + sprites[awayIndex].hitBox[cpuFrame][1],
                        sprites[awayIndex].hitBox[cpuFrame][2],
                        sprites[awayIndex].hitBox[cpuFrame][3])) {

                    // Turns toward the ball when at x 2 or facing direction 3.
                    if (sprites[awayIndex].posX == 2 || sprites[awayIndex].direction == 3) {
                        sprites[awayIndex].faceTarget(ballIndex);
                    }

                    // chances[character][2] is a percentage threshold deciding whether this block
                    // may land later.
                    if (GameUtil.randomInt(0, 100) < GameUtil.chances[sprites[awayIndex].character][2]) {
                        // canBlock is rolled from chances column 2 before the swing starts, then
                        // tested by the contact check during the swing.
                        sprites[awayIndex].canBlock = true;
                    } else {
                        sprites[awayIndex].canBlock = false;
                    }

                    switch (sprites[awayIndex].direction) {
                    case 0:
                        sprites[awayIndex].setAction((byte) 17);
                        sprites[awayIndex].nextAction = 18;
                        return;
                    case 1:
                        sprites[awayIndex].setAction((byte) 19);
                        sprites[awayIndex].nextAction = 20;
                        return;
                    case 2:
                    case 3:
                        sprites[awayIndex].setAction((byte) 21);
                        sprites[awayIndex].nextAction = 22;
                        return;
                    default:
                        return;
                    }
                }
            }
            return;
        }

        if (holderIndex == playerIndex) {

            // Chase target: on the 272 row, 24 px beside the player toward the middle (to the left
            // when the player's x is over 190); off the row, 18 px beside and 12 px back toward
            // the row. Example: a player at 100,300 gives a target of 118,288.
            if (Math.abs(sprites[playerIndex].posY - 272) < 16) {
                moveTo(sprites[playerIndex].posX
                        + ((sprites[playerIndex].posX > 190) ? -1 : 1) * 24,
                        sprites[playerIndex].posY);
            } else if (sprites[playerIndex].posY > 272) {
                moveTo(sprites[playerIndex].posX
                        + ((sprites[playerIndex].posX > 190) ? -1 : 1) * 18,
                        sprites[playerIndex].posY - 12);
            } else {
                moveTo(sprites[playerIndex].posX
                        + ((sprites[playerIndex].posX > 190) ? -1 : 1) * 18,
                        sprites[playerIndex].posY + 12);
            }

            // The direction is forced to 2 here, so the swing always uses the 21/22 pair.
            if (sprites[playerIndex].animIndex == 45
             && GameUtil.randomInt(0, 100) < 60) {

                // Against a player's dunk, 60% of frames start a block swing, with canBlock rolled
                // from chances column 2.
                if (GameUtil.randomInt(0, 100) < GameUtil.chances[sprites[awayIndex].character][2]) {
                    sprites[awayIndex].canBlock = true;
                } else {
                    sprites[awayIndex].canBlock = false;
                }
                sprites[awayIndex].direction = 2;
                sprites[awayIndex].setAction((byte) 21);
                sprites[awayIndex].nextAction = 22;
                return;
            }

            // Each frame has a 20% chance to try a block, but the swing starts only while the
            // player plays a shot action (33 to 35).
            if (GameUtil.randomInt(0, 100) < 20) {
                // Turns toward the player when at x 2 or facing 3.
                if (sprites[awayIndex].posX == 2 || sprites[awayIndex].direction == 3) {
                    sprites[awayIndex].faceTarget(playerIndex);
                }

                if (sprites[playerIndex].animIndex != 33
                 && sprites[playerIndex].animIndex != 34
                 && sprites[playerIndex].animIndex != 35) {
                    return;
                }

                if (GameUtil.randomInt(0, 100) < GameUtil.chances[sprites[awayIndex].character][2]) {
                    sprites[awayIndex].canBlock = true;
                } else {
                    sprites[awayIndex].canBlock = false;
                }

                switch (sprites[awayIndex].direction) {
                case 0:
                    sprites[awayIndex].setAction((byte) 17);
                    sprites[awayIndex].nextAction = 18;
                    return;
                case 1:
                    sprites[awayIndex].setAction((byte) 19);
                    sprites[awayIndex].nextAction = 20;
                    return;
                case 2:
                case 3:
                    sprites[awayIndex].setAction((byte) 21);
                    sprites[awayIndex].nextAction = 22;
                    return;
                default:
                    return;
                }
            }
            return;
        }

        // When the CPU holds the ball, control passes entirely to updateOpponent.
        if (holderIndex == awayIndex) {
            updateOpponent();
        }
    }

	/**
	 * CPU with the ball. While active, it retreats left until its position is allowed, then turns.
	 * Otherwise it picks by zone: right of x 181 on the 272 row it becomes active, from 115 to 181
	 * on the row it dunks, up to x 115 it walks right and sometimes shoots, and off the row it
	 * steps back toward the row.
	 */
	public void updateOpponent()
	{
		if (sprites[awayIndex].active)
		{
			if (GameUtil.isPositionAllowed(sprites[awayIndex].posX, sprites[awayIndex].posY))
			{
				// Allowed spot reached: inactive again, facing right with the ball.
				sprites[awayIndex].active = false;
				sprites[awayIndex].direction = 3;
				sprites[awayIndex].setAction((byte)38);
				sprites[awayIndex].walkForward((byte)8, awayIndex, playerIndex);
			}
			else
			{
				// A walkBack result of 0 leads to a walk animation facing left, and 2 to a
				// vertical sidestep; other results leave the sprite as it is.
				int result = sprites[awayIndex].walkBack((byte)8, awayIndex, playerIndex);
				if (result == 0)
				{
					sprites[awayIndex].direction = 2;
					sprites[awayIndex].setAction((byte)6);
					sprites[awayIndex].advanceFrame();
				}
				else if (result == 2)
				{
					// Down is tried before up here; the forward walk below tries up first.
					if (sprites[awayIndex].moveDown((byte)4, awayIndex, playerIndex))
					{
						sprites[awayIndex].direction = 1;
						sprites[awayIndex].setAction((byte)5);
						sprites[awayIndex].advanceFrame();
					}
					else if (sprites[awayIndex].moveUp((byte)4, awayIndex, playerIndex))
					{
						sprites[awayIndex].direction = 0;
						sprites[awayIndex].setAction((byte)4);
						sprites[awayIndex].advanceFrame();
					}
				}
			}
		}
		else
		if (sprites[awayIndex].posX > 181 && Math.abs(sprites[awayIndex].posY - 272) < 16)
			{
				// Too close to the hoop on the row: it must retreat first, as the active branch
				// does.
				sprites[awayIndex].active = true;
			}
			else
			if (sprites[awayIndex].posX > 181 && Math.abs(sprites[awayIndex].posY - 272) < 16)
			{
				startShot(awayIndex);
			}
			else
			if (sprites[awayIndex].posX > 115 && Math.abs(sprites[awayIndex].posY - 272) < 16)
			{
				// In the row between x 115 and 181, a sprite whose energy has reached maxEnergy has
				// its trail cleared and dunks in a rage. In either case the ball is placed at the
				// hoop.
				if (sprites[awayIndex].energy == sprites[awayIndex].maxEnergy)
				{
					// A rage dunk knocks the player into reaction 13 and empties the CPU's energy.
					sprites[playerIndex].setAction((byte)13);
					sprites[playerIndex].nextAction = 14;
					sprites[awayIndex].energy = 0;
					// Clears the trail, so drawAll draws no earlier positions (0,0 entries are
					// skipped).
					for (int k = 0; k < sprites[awayIndex].trail.length; k++)
					{
						sprites[awayIndex].trail[k][0] = 0;
						sprites[awayIndex].trail[k][1] = 0;
					}
					sprites[awayIndex].rageDunk = true;
					sprites[awayIndex].setAction((byte)44);
					sprites[awayIndex].nextAction = 45;
					sprites[awayIndex].direction = 3;
				}
				else
				{
					sprites[awayIndex].direction = 3;
					sprites[awayIndex].setAction((byte)44);
					sprites[awayIndex].nextAction = 45;
					sprites[awayIndex].direction = 3;
				}
				// The ball waits at the hoop while the dunk plays; the holder does not change.
				placeBallAtHoop();
			}
			else
			if (sprites[awayIndex].posX <= 115)
			{
				// A shot is forced on every 50th frame, for example frames 50 and 100.
				if (frameCounter % 50 == 0)
				{
					startShot(awayIndex);
					return;
				}
				// Otherwise it walks right 4 px.
				int moveResult = sprites[awayIndex].walkForward((byte)4, awayIndex, playerIndex);
				if (moveResult == 0)
				{
					sprites[awayIndex].direction = 3;
					sprites[awayIndex].setAction((byte)6);
					sprites[awayIndex].advanceFrame();
				}
				else if (moveResult == 2)
				{
					// blocked sideways: try to step around vertically
					if (sprites[awayIndex].moveUp((byte)4, awayIndex, playerIndex))
					{
						sprites[awayIndex].direction = 0;
						sprites[awayIndex].setAction((byte)4);
						sprites[awayIndex].advanceFrame();
					}
					else if (sprites[awayIndex].moveDown((byte)4, awayIndex, playerIndex))
					{
						sprites[awayIndex].direction = 1;
						sprites[awayIndex].setAction((byte)5);
						sprites[awayIndex].advanceFrame();
					}
					else if (GameUtil.randomInt(0, 100) < 50)
					{
						// Blocked in every direction: half the time it shoots, otherwise it stands
						// in place.
						startShot(awayIndex);
					}
					else
					{
						// Stands in the walk pose for its current facing.
						switch (sprites[awayIndex].direction)
						{
							case 2:
							case 3:
							{
								sprites[awayIndex].setAction((byte)6);
								break;
							}
							case 1:
							{
								sprites[awayIndex].setAction((byte)5);
								break;
							}
							case 0:
							{
								sprites[awayIndex].setAction((byte)4);
								break;
							}
						}
					}
				}
			}
			else
			if (sprites[awayIndex].posY - 272 >= 16)
			{
				// Below the row by 16 px or more: step up 1 px; if it cannot move, it shoots from
				// here.
				sprites[awayIndex].direction = 0;
				sprites[awayIndex].setAction((byte)4);
				sprites[awayIndex].advanceFrame();
				if (!sprites[awayIndex].moveUp((byte)1, awayIndex, playerIndex))
				{
					startShot(awayIndex);
				}
			}
			else
			if (272 - sprites[awayIndex].posY >= 16)
			{
				// Above the row by 16 px or more: step down 1 px, shooting if blocked.
				sprites[awayIndex].direction = 3;
				sprites[awayIndex].setAction((byte)5);
				sprites[awayIndex].advanceFrame();
				if (!sprites[awayIndex].moveDown((byte)1, awayIndex, playerIndex))
				{
					startShot(awayIndex);
				}
			}
	}

	/**
	 * Starts a shot or dunk from the sprite's position: nothing on the row right of x 181, a dunk
	 * on the row between 115 and 181, and otherwise a jump shot whose facing depends on the row
	 * near the hoop.
	 */
	public void startShot(byte index)
	{
		sprites[index].direction = 3;
		sprites[hoopIndex].getFrame();
		// Same zone that makes updateOpponent's holder active; no shot starts here.
		if (sprites[index].posX > 181 && Math.abs(sprites[index].posY - 272) < 16)
		{
			return;
		}
		else
		if (sprites[index].posX > 115 && Math.abs(sprites[index].posY - 272) < 16)
		{
			// The dunk zone on the 272 row.
			startDunk(awayIndex);
			return;
		}
		else
		{
			// Right of x 100, a shooter at y 256 or less turns to direction 1 and one at 288 or
			// more turns to 0; between those it keeps direction 3.
			if (sprites[index].posX > 100)
			{
				if (sprites[index].posY <= 256)
				{
					sprites[index].direction = 1;
				}
				else if (sprites[index].posY >= 288)
				{
					sprites[index].direction = 0;
				}
			}
			// direction is 3, 1 or 0 at this point, so every path starts a jump (39 to 41)
			// followed by its shot (33 to 35).
			switch (sprites[index].direction)
			{
				case 0:
				{
					sprites[index].setAction((byte)39);
					sprites[index].nextAction = 33;
					break;
				}
				case 1:
				{
					sprites[index].setAction((byte)40);
					sprites[index].nextAction = 34;
					break;
				}
				case 3:
				{
					sprites[index].setAction((byte)41);
					sprites[index].nextAction = 35;
					break;
				}
			}
			return;
		}
	}

	/**
	 * A sprite facing 2 is only turned to 3 on this call. The dunk waits for a later call.
	 */
	public void startDunk(int index)
	{
		byte other;
		// other is the sprite knocked down by a rage dunk.
		if (index == playerIndex)
		{
			other = awayIndex;
		}
		else
		{
			other = playerIndex;
		}
		if (sprites[index].direction == 2)
		{
			sprites[index].direction = 3;
		}
		else
		{
			// Full energy: a rage dunk, which knocks the other sprite into reaction 13 (except in
			// mode 2), spends all energy and clears the trail.
			if (sprites[index].energy == sprites[index].maxEnergy)
			{
				if (gameMode != 2)
				{
					sprites[other].setAction((byte)13);
					sprites[other].nextAction = 14;
				}
				sprites[index].energy = 0;
				for (int k = 0; k < sprites[index].trail.length; k++)
				{
					sprites[index].trail[k][0] = 0;
					sprites[index].trail[k][1] = 0;
				}
				sprites[index].rageDunk = true;
				sprites[index].setAction((byte)44);
				sprites[index].nextAction = 45;
				sprites[index].direction = 3;
				placeBallAtHoop();
			}
			else
			{
				// Normal dunk: jump 44 and then flight 45; in both cases the ball is parked at the
				// hoop.
				sprites[index].setAction((byte)44);
				sprites[index].nextAction = 45;
				sprites[index].direction = 3;
				placeBallAtHoop();
			}
		}
	}

	/**
	 * Steps the away sprite toward the target at its character's step sizes. Each axis stops once
	 * within 4 pixels.
	 */
	public void moveTo(int targetX, int targetY)
	{
		int rangeX = 16;
		int rangeY = 8;
		// While the player holds the ball, being within 16 px horizontally and 8 px vertically of
		// the player triggers an action instead of a move.
		if (holderIndex == playerIndex)
		{
			int posX1 = sprites[playerIndex].posX;
			int posY1 = sprites[playerIndex].posY;
			int posX2 = sprites[awayIndex].posX;
			int posY2 = sprites[awayIndex].posY;
			// close enough to the player: act instead of moving
			if (Math.abs(posX1 - posX2) < rangeX && Math.abs(posY1 - posY2) < rangeY)
			{
				chooseAction();
				return;
			}
		}
		int movingX = 1;
		int movingY = 1;
		// Horizontal: steps left or right at the character's speed (moveSteps column 0) until
		// within 4 px, then snaps to targetX.
		if (sprites[awayIndex].posX - targetX > 4)
		{
			// walkBack results 1 and 2 both end the horizontal move for this call.
			int result = sprites[awayIndex].walkBack(GameUtil.moveSteps[sprites[awayIndex].character][0], awayIndex, playerIndex);
			// Results 1 and 2 both stop horizontal motion. Only 2 also re-aims an inactive sprite
			// that holds the ball.
			if (result == 1)
			{
				movingX = 0;
			}
			else if (result == 2)
			{
				movingX = 0;
				if (holderIndex == awayIndex && !sprites[awayIndex].active)
				{
					startShot(awayIndex);
				}
			}
		}
		else if (targetX - sprites[awayIndex].posX > 4)
		{
			int moveResult = sprites[awayIndex].walkForward(GameUtil.moveSteps[sprites[awayIndex].character][0], awayIndex, playerIndex);
			if (moveResult == 1)
			{
				movingX = 0;
			}
			else if (moveResult == 2)
			{
				movingX = 0;
				if (holderIndex == awayIndex && !sprites[awayIndex].active)
				{
					startShot(awayIndex);
				}
			}
		}
		else
		{
			sprites[awayIndex].posX = targetX;
			movingX = 0;
		}
		if (sprites[awayIndex].posY - targetY > 4)
		{
			// Vertical speed comes from moveSteps column 1; a blocked move counts as done.
			if (!sprites[awayIndex].moveUp(GameUtil.moveSteps[sprites[awayIndex].character][1], awayIndex, playerIndex))
			{
				movingY = 0;
			}
		}
		else if (targetY - sprites[awayIndex].posY > 4)
		{
			if (!sprites[awayIndex].moveDown(GameUtil.moveSteps[sprites[awayIndex].character][1], awayIndex, playerIndex))
			{
				movingY = 0;
			}
		}
		else
		{
			// Within 4 px vertically, the sprite snaps only when lastY already equals targetY.
			// Example: a target y of 280 is snapped onto on the second call in a row that aims at
			// 280.
			if (lastY == targetY)
			{
				sprites[awayIndex].posY = targetY;
			}
			lastY = targetY;
			movingY = 0;
		}
		if (movingX != 0 || movingY != 0)
		{
			if (movingX != 0)
			{
				// Horizontal walking plays action 9 and faces the target, but only while the
				// player is left of x 180; otherwise the facing is kept.
				sprites[awayIndex].setAction((byte)9);
				if (sprites[playerIndex].posX < 180)
				{
					if (sprites[awayIndex].posX > targetX)
					{
						sprites[awayIndex].direction = 2;
					}
					else
					{
						sprites[awayIndex].direction = 3;
					}
				}
			}
			else
			{
				int roll = GameUtil.randomInt(0, 100);
				// A single roll splits the outcomes: under 10 attempts a steal, 10 to 19 a charge,
				// and anything else just walks. The two actions happen only while the player holds
				// the ball.
				if (holderIndex == playerIndex && roll < 10)
				{
					if (GameUtil.randomInt(0, 100) < GameUtil.chances[sprites[awayIndex].character][1])
					{
						sprites[awayIndex].canSteal = true;
					}
					else
					{
						sprites[awayIndex].canSteal = false;
					}
					switch (sprites[awayIndex].direction)
					{
						case 0:
						{
							sprites[awayIndex].setAction((byte)10);
							break;
						}
						case 1:
						{
							sprites[awayIndex].setAction((byte)11);
							break;
						}
						case 2:
						case 3:
						{
							sprites[awayIndex].setAction((byte)12);
							break;
						}
					}
				}
				else if (holderIndex == playerIndex && roll < 20)
				{
					if (GameUtil.randomInt(0, 100) < GameUtil.chances[sprites[awayIndex].character][3])
					{
						sprites[awayIndex].canCharge = true;
					}
					else
					{
						sprites[awayIndex].canCharge = false;
					}
					switch (sprites[awayIndex].direction)
					{
						case 0:
						{
							sprites[awayIndex].setAction((byte)30);
							break;
						}
						case 1:
						{
							sprites[awayIndex].setAction((byte)31);
							break;
						}
						case 2:
						case 3:
						{
							sprites[awayIndex].setAction((byte)32);
							break;
						}
					}
				}
				else if (sprites[awayIndex].posY > targetY)
				{
					// Vertical-only walking: moving up plays 7 facing 0, and moving down plays 8
					// facing 1.
					sprites[awayIndex].direction = 0;
					sprites[awayIndex].setAction((byte)7);
				}
				else
				{
					sprites[awayIndex].direction = 1;
					sprites[awayIndex].setAction((byte)8);
				}
			}
			// The animation advances once per moving call.
			sprites[awayIndex].advanceFrame();
		}
		else if (movingX == 0 && movingY == 0)
			if (holderIndex == -1)
			{
				// Arrived while the ball is loose: chooseAction may start a charge or steal swing.
				chooseAction();
			}
			else
			if (holderIndex != awayIndex && holderIndex == playerIndex)
			{
				// Arrived beside the holder: face it, and outside walk actions 7 to 9, try an
				// action on every 20th frame.
				sprites[awayIndex].faceTarget(playerIndex);
				if (sprites[awayIndex].animIndex != 7 && sprites[awayIndex].animIndex != 8 && sprites[awayIndex].animIndex != 9)
				{
					if (frameCounter % 20 == 0)
					{
						chooseAction();
					}
				}
				else if (Math.abs(sprites[playerIndex].posY - 272) < 16)
				{
					// Ends a walk with a stand pose chosen by the player's row: on the row, 50
					// facing the player; below it, 49 facing 1; above it, 48 facing 0.
					sprites[awayIndex].setAction((byte)50);
					sprites[awayIndex].faceTarget(playerIndex);
				}
				else if (sprites[playerIndex].posY > 272)
				{
					sprites[awayIndex].setAction((byte)49);
					sprites[awayIndex].direction = 1;
				}
				else
				{
					sprites[awayIndex].setAction((byte)48);
					sprites[awayIndex].direction = 0;
				}
			}
	}

	/**
	 * Rolls under 60 do nothing. Rolls from 60 to 79 try a charge, and rolls of 80 or more try a
	 * steal. Success depends on the character's chances column: 3 for a charge, 1 for a steal.
	 */
	public void chooseAction()
	{
		int roll = GameUtil.randomInt(0, 100);
		if (roll >= 60)
		{
			if (roll < 80)
			{
				// Turns to the player when at x 2 or facing 3.
				if (sprites[awayIndex].posX == 2 || sprites[awayIndex].direction == 3)
				{
					sprites[awayIndex].faceTarget(playerIndex);
				}
				// The roll uses column 3; the charge animation starts whatever the result.
				if (GameUtil.randomInt(0, 100) < GameUtil.chances[sprites[awayIndex].character][3])
				{
					sprites[awayIndex].canCharge = true;
				}
				else
				{
					sprites[awayIndex].canCharge = false;
				}
				// Only walk or stand poses map to a charge animation. Any other pose keeps its
				// animation, but canCharge is still set.
				if (sprites[awayIndex].animIndex == 48 || sprites[awayIndex].animIndex == 7)
				{
					sprites[awayIndex].setAction((byte)30);
				}
				else if (sprites[awayIndex].animIndex == 49 || sprites[awayIndex].animIndex == 8)
				{
					sprites[awayIndex].setAction((byte)31);
				}
				else if (sprites[awayIndex].animIndex == 50 || sprites[awayIndex].animIndex == 9)
				{
					sprites[awayIndex].setAction((byte)32);
				}
			}
			else
			{
				if (sprites[awayIndex].posX == 2 || sprites[awayIndex].direction == 3)
				{
					sprites[awayIndex].faceTarget(playerIndex);
				}
				// The roll uses column 1; the steal swing starts whatever the result.
				if (GameUtil.randomInt(0, 100) < GameUtil.chances[sprites[awayIndex].character][1])
				{
					sprites[awayIndex].canSteal = true;
				}
				else
				{
					sprites[awayIndex].canSteal = false;
				}
				switch (sprites[awayIndex].direction)
				{
					case 0:
					{
						sprites[awayIndex].setAction((byte)10);
						break;
					}
					case 1:
					{
						sprites[awayIndex].setAction((byte)11);
						break;
					}
					case 2:
					case 3:
					{
						sprites[awayIndex].setAction((byte)12);
						break;
					}
				}
			}
		}
	}

	/**
	 * Same as moveSprite.
	 */
	public boolean tryMove(int index, int targetX, int targetY)
	{
		return moveSprite(index, targetX, targetY);
	}

	/**
	 * Walks a sprite toward a target for the reset walks: 6 px per horizontal step and 2 px per
	 * vertical step, snapping on x only. It returns true on a call where neither axis moved.
	 * Example: from 40,280 to 11,272 it goes 34, 28, 22, 16, then snaps to 11 while y settles at
	 * 278, 6 px off; the caller then sets 272 exactly.
	 */
	public boolean moveSprite(int index, int targetX, int targetY)
	{
		int threshold = 6;
		int movingX = 1;
		int movingY = 1;
		if (sprites[index].posX - targetX > threshold)
		{
			// Any non-zero walk result stops horizontal movement for this call.
			if (sprites[index].walkBack((byte)6, index, playerIndex) != 0)
			{
				movingX = 0;
			}
		}
		else if (targetX - sprites[index].posX > threshold)
		{
			if (sprites[index].walkForward((byte)6, index, playerIndex) != 0)
			{
				movingX = 0;
			}
		}
		else
		{
			// Within 6 px the x is set exactly; y is never snapped here.
			sprites[index].posX = targetX;
			movingX = 0;
		}
		if (sprites[index].posY - targetY > threshold)
		{
			if (!sprites[index].moveUp((byte)2, index, playerIndex))
			{
				movingY = 0;
			}
		}
		else if (targetY - sprites[index].posY > threshold)
		{
			if (!sprites[index].moveDown((byte)2, index, playerIndex))
			{
				movingY = 0;
			}
		}
		else
		{
			movingY = 0;
		}
		if (movingX != 0 || movingY != 0)
		{
			// The ball holder uses animation 6 while moving, and other sprites use 9.
			sprites[index].setAction(index == holderIndex ? (byte)6 : (byte)9);
			// Faces left when right of the target, otherwise right.
			sprites[index].direction = (sprites[index].posX > targetX) ? (byte)2 : (byte)3;
			sprites[index].advanceFrame();
			return false;
		}
		if (movingX == 0 && movingY == 0)
		{
			// Arrived: the frame still advances.
			sprites[index].advanceFrame();
			return true;
		}
		return false;
	}

	/**
	 * Drops the ball above the holder and clears holderIndex. The holder's position must be read
	 * before holderIndex becomes -1. When nobody holds it, the ball is left alone.
	 */
	public void dropBall()
	{
		if (holderIndex == -1)
		{
			return;
		}
		// The ball appears 30 px above the holder's feet, moving up at 10, with no sideways or
		// depth drift.
		sprites[ballIndex].posX = sprites[holderIndex].posX;
		sprites[ballIndex].posY = sprites[holderIndex].posY - 30;
		sprites[ballIndex].verticalSpeed = -10;
		sprites[ballIndex].horizontalSpeed = 0;
		sprites[ballIndex].depthSpeed = 0;
		holderIndex = -1;
	}

	/**
	 * Centres the ball on the hoop's current frame. Example: posX 100 with offsets {4, _, 10}
	 * gives 100 + 4 + 10/2 = 109.
	 */
	public void placeBallAtHoop()
	{
		int hoopFrame = sprites[hoopIndex].getFrame();
		sprites[ballIndex].posX = sprites[hoopIndex].posX + sprites[hoopIndex].hitBox[hoopFrame][0] + sprites[hoopIndex].hitBox[hoopFrame][2] / 2;
		sprites[ballIndex].posY = sprites[hoopIndex].posY;
		sprites[ballIndex].targetY = sprites[ballIndex].posY;
		// The ball falls at speed 12 from the hoop's y; with targetY equal to posY, it starts on
		// its own ground line.
		sprites[ballIndex].verticalSpeed = 12;
		sprites[ballIndex].horizontalSpeed = 0;
		sprites[ballIndex].depthSpeed = 0;
	}

	/**
	 * Marks a sprite right of x 76 as active. An active player holder must reach a position that
	 * GameUtil.isPositionAllowed accepts before handleMatchInput lets it shoot, and an active CPU
	 * holder retreats in updateOpponent. x 76 is the vertical guide drawn by drawBackground.
	 */
	public void requireArcExit(int index)
	{
		if (sprites[index].posX > 76)
		{
			sprites[index].active = true;
		}
	}

	/**
	 * Ball step: the score animation, holder bookkeeping, or, while the ball is loose, catches,
	 * gravity, wall and hoop contacts and ground bounces.
	 */
	public void updateBall() {
		// Action 47 is set after a score. Once stepForward returns 1, the sprite is placed at the
		// centre of the hoop's hit box: left edge plus half the width.
		if (sprites[ballIndex].animIndex == 47) {
			if (sprites[ballIndex].stepForward() == 1) {
				// Back to action 0, centred over the hoop box; the ball keeps the y and speeds set
				// by updateBallContact.
				sprites[ballIndex].setAction((byte) 0);
				int hoopFrame = sprites[hoopIndex].getFrame();
				sprites[ballIndex].posX = (sprites[hoopIndex].posX + sprites[hoopIndex].hitBox[hoopFrame][0]) + sprites[hoopIndex].hitBox[hoopFrame][2] / 2;
			}
		} else if (holderIndex == playerIndex) {
			// The sprite without the ball never stays active.
			sprites[awayIndex].active = false;
		} else if (holderIndex == awayIndex) {
			sprites[playerIndex].active = false;
		} else if (holderIndex == -1) {
			// A loose ball clears both sprites' active flags.
			sprites[playerIndex].active = false;
			sprites[awayIndex].active = false;
			final int CATCH_DISTANCE = 20;
			// The player can catch only outside phase 1, outside actions 29–32, and within 20
			// pixels of the ball's targetY. This check runs before the away check, so the player
			// wins a same-frame contact.
			if (phase != 1 && sprites[playerIndex].animIndex != 30
					&& sprites[playerIndex].animIndex != 31
					&& sprites[playerIndex].animIndex != 32
					&& Math.abs(sprites[ballIndex].targetY - sprites[playerIndex].posY) < CATCH_DISTANCE
					&& sprites[playerIndex].animIndex != 29) {
				int ballFrame = sprites[ballIndex].getFrame();
				int playerFrame = sprites[playerIndex].getFrame();
				if (intersects(sprites[ballIndex].posX + sprites[ballIndex].hitBox[ballFrame][0], sprites[ballIndex].posY + sprites[ballIndex].hitBox[ballFrame][1],
						sprites[ballIndex].hitBox[ballFrame][2], sprites[ballIndex].hitBox[ballFrame][3],
						sprites[playerIndex].posX + sprites[playerIndex].hitBox[playerFrame][0], sprites[playerIndex].posY + sprites[playerIndex].hitBox[playerFrame][1],
						sprites[playerIndex].hitBox[playerFrame][2], sprites[playerIndex].hitBox[playerFrame][3])) {
					sprites[ballIndex].active = false;
					// When possession is 1, the catching player must first clear the arc.
					if (possession == 1) {
						requireArcExit(playerIndex);
					}
					// A catch gives 5 energy.
					sprites[playerIndex].addEnergy(5);
					holderIndex = playerIndex;
					switch (sprites[playerIndex].direction) {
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

			// The away sprite can catch outside mode 2 and phase 0, under the same action and 20
			// px limits as the player.
			if (gameMode != 2 && phase != 0 && sprites[awayIndex].animIndex != 30
					&& sprites[awayIndex].animIndex != 31
					&& sprites[awayIndex].animIndex != 32
					&& Math.abs(sprites[ballIndex].targetY - sprites[awayIndex].posY) < CATCH_DISTANCE
					&& sprites[awayIndex].animIndex != 29) {
				int ballFrame = sprites[ballIndex].getFrame();
				int awayFrame = sprites[awayIndex].getFrame();
				if (intersects(sprites[ballIndex].posX + sprites[ballIndex].hitBox[ballFrame][0], sprites[ballIndex].posY + sprites[ballIndex].hitBox[ballFrame][1],
						sprites[ballIndex].hitBox[ballFrame][2], sprites[ballIndex].hitBox[ballFrame][3],
						sprites[awayIndex].posX + sprites[awayIndex].hitBox[awayFrame][0], sprites[awayIndex].posY + sprites[awayIndex].hitBox[awayFrame][1],
						sprites[awayIndex].hitBox[awayFrame][2], sprites[awayIndex].hitBox[awayFrame][3])) {
					sprites[ballIndex].active = false;
					sprites[playerIndex].addEnergy(5);
					holderIndex = awayIndex;
					switch (sprites[awayIndex].direction) {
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
					// requireArcExit runs on every away catch, while the player's catch depends on
					// possession.
					requireArcExit(awayIndex);
					switch (sprites[awayIndex].direction) {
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
			// Positive vy moves down; the ball is on the ground once y reaches targetY.
			sprites[ballIndex].verticalSpeed += 4;
			// move one pixel per step so contacts are checked along the whole path
			int steps = Math.abs(sprites[ballIndex].verticalSpeed) > Math.abs(sprites[ballIndex].horizontalSpeed) ? Math.abs(sprites[ballIndex].verticalSpeed) : Math.abs(sprites[ballIndex].horizontalSpeed);
			// Example: verticalSpeed 10 and horizontalSpeed -2 give 10 steps; y moves 1 px on
			// each, and x only on the first 2.
			for (int step = 0; step < steps; step++) {
				if (Math.abs(sprites[ballIndex].verticalSpeed) > step) {
					sprites[ballIndex].posY += sprites[ballIndex].verticalSpeed / Math.abs(sprites[ballIndex].verticalSpeed);
				}

				// Sideways motion stops at x 0 and x 210; there the direction flips and vertical
				// speed halves.
				if ((sprites[ballIndex].horizontalSpeed < 0 && sprites[ballIndex].posX > 0) || (sprites[ballIndex].horizontalSpeed > 0 && sprites[ballIndex].posX < 210)) {
					if (Math.abs(sprites[ballIndex].horizontalSpeed) > step) {
						sprites[ballIndex].posX += sprites[ballIndex].horizontalSpeed / Math.abs(sprites[ballIndex].horizontalSpeed);
					}
				} else if (sprites[ballIndex].horizontalSpeed != 0) { // 碰撞左右边墙
					sprites[ballIndex].active = false;
					sprites[ballIndex].horizontalSpeed *= -1;
					sprites[ballIndex].verticalSpeed /= 2;
				}
				// targetY is kept within 236..320. Drift moves y and targetY together, so the
				// height above the ground is unchanged.
				if ((sprites[ballIndex].depthSpeed > 0 && sprites[ballIndex].targetY < 320) || (sprites[ballIndex].depthSpeed < 0 && sprites[ballIndex].targetY > 236)) {
					if (Math.abs(sprites[ballIndex].depthSpeed) > step) {
						sprites[ballIndex].posY += sprites[ballIndex].depthSpeed / Math.abs(sprites[ballIndex].depthSpeed);
						sprites[ballIndex].targetY += sprites[ballIndex].depthSpeed / Math.abs(sprites[ballIndex].depthSpeed);
					}
				} else if (sprites[ballIndex].depthSpeed != 0) { // 碰撞上下边墙
					// At a depth limit the drift reverses and halves (6 becomes -3), and vertical
					// speed halves too.
					sprites[ballIndex].active = false;
					sprites[ballIndex].depthSpeed *= -1;
					sprites[ballIndex].depthSpeed /= 2;
					sprites[ballIndex].verticalSpeed /= 2;
				}
				// Tested after every pixel step; a made shot ends the call at once.
				if (updateBallContact()) {
					return;
				}
			}

			// bounce on the ground and lose some speed
			if (sprites[ballIndex].posY >= sprites[ballIndex].targetY) {
				sprites[ballIndex].active = false;
				sprites[ballIndex].posY = sprites[ballIndex].targetY;
				// Bounce: vertical speed reverses, then each speed moves toward zero. Example:
				// landing at 14 gives -11, and a horizontal speed of 2 becomes 0.
				sprites[ballIndex].verticalSpeed *= -1;
				for (int i = 0; i < 4; i++) {
					if (sprites[ballIndex].horizontalSpeed > 0) {
						sprites[ballIndex].horizontalSpeed--;
					} else if (sprites[ballIndex].horizontalSpeed < 0) {
						sprites[ballIndex].horizontalSpeed++;
					}
				}
				for (int i = 0; i < 3; i++) {
					if (sprites[ballIndex].verticalSpeed > 0) {
						sprites[ballIndex].verticalSpeed--;
					} else if (sprites[ballIndex].verticalSpeed < 0) {
						sprites[ballIndex].verticalSpeed++;
					}
				}
				for (int i = 0; i < 3; i++) {
					if (sprites[ballIndex].depthSpeed > 0) {
						sprites[ballIndex].depthSpeed--;
					} else if (sprites[ballIndex].depthSpeed < 0) {
						sprites[ballIndex].depthSpeed++;
					}
				}
			}
		}
	}

	/**
	 * Tests the ball against the hoop once per pixel step. It returns true only for a made shot,
	 * which also sets up the score animation and the next phase.
	 */
	public boolean updateBallContact() {
		int ballFrame = sprites[ballIndex].getFrame();
		int hoopFrame = sprites[hoopIndex].getFrame();
		// Contact is tested only when targetY is within 42 pixels of the hoop's y.
		if (Math.abs(sprites[ballIndex].targetY - sprites[hoopIndex].posY) < 42) {
			// The hoop's hit box is the basket; its attack box, tested below, acts as a board.
			if (intersects(sprites[ballIndex].posX + sprites[ballIndex].hitBox[ballFrame][0], sprites[ballIndex].posY + sprites[ballIndex].hitBox[ballFrame][1],
					sprites[ballIndex].hitBox[ballFrame][2], sprites[ballIndex].hitBox[ballFrame][3],
					sprites[hoopIndex].posX + sprites[hoopIndex].hitBox[hoopFrame][0], sprites[hoopIndex].posY + sprites[hoopIndex].hitBox[hoopFrame][1],
					sprites[hoopIndex].hitBox[hoopFrame][2], sprites[hoopIndex].hitBox[hoopFrame][3])) {
				sprites[ballIndex].active = false;
				// Only a falling ball (positive vertical speed) can score or bounce off the rim.
				if (sprites[ballIndex].verticalSpeed > 0) {
					byte shooter = possession == 0 ? playerIndex : awayIndex;
					byte shooterCharacter = sprites[shooter].character;
					// A shot scores when the roll is within the shooter's shot chance. The
					// threshold is divided by 3 when shotPoints is 3; for example, 60 becomes 20.
					if (GameUtil.randomInt(0, 100) <= GameUtil.chances[shooterCharacter][0] / (shotPoints == 3 ? 3 : 1)) {
						shooter = possession == 0 ? playerIndex : awayIndex;
						sprites[shooter].hitCount++;
						sprites[shooter].score += shotPoints;
						sprites[shooter].addEnergy(20);
						// With time left, a player score starts phase 1 (the away sprite takes the
						// ball) and an away score starts phase 0.
						if (countdown != 0) {
							if (possession == 0) {
								phase = 1;
							} else {
								phase = 0;
							}
						}
						// Action 47 plays the score animation; updateBall keeps the ball at the
						// hoop until stepForward reports the end.
						sprites[ballIndex].setAction((byte) 47);
						sprites[ballIndex].posX = sprites[hoopIndex].posX;
						sprites[ballIndex].posY = sprites[hoopIndex].posY;
						sprites[ballIndex].targetY = sprites[ballIndex].posY;
						sprites[ballIndex].verticalSpeed = 12;
						sprites[ballIndex].horizontalSpeed = 0;
						sprites[ballIndex].depthSpeed = 0;
						return true;
					}
					// Missed: the ball bounces off the rim with 2 px of sideways drift, its sign
					// taken from frame parity, and a random depth drift.
					sprites[ballIndex].horizontalSpeed = (byte) (frameCounter % 2 == 0 ? -2 : 2);
					sprites[ballIndex].depthSpeed = (byte) GameUtil.randomInt(-6, 6);
					// 80% of misses bounce up. Otherwise the sideways drift flips and is divided
					// by 4, which turns ±2 into 0, and the ball keeps falling.
					if (GameUtil.randomInt(0, 100) < 80) {
						sprites[ballIndex].verticalSpeed *= -1;
					} else {
						sprites[ballIndex].horizontalSpeed *= -1;
						sprites[ballIndex].horizontalSpeed /= 4;
					}
				}
			} else if (intersects(sprites[ballIndex].posX + sprites[ballIndex].hitBox[sprites[ballIndex].getFrame()][0],
					sprites[ballIndex].posY + sprites[ballIndex].hitBox[sprites[ballIndex].getFrame()][1], sprites[ballIndex].hitBox[sprites[ballIndex].getFrame()][2],
					sprites[ballIndex].hitBox[sprites[ballIndex].getFrame()][3], sprites[hoopIndex].posX + sprites[hoopIndex].attackBox[hoopFrame][0],
					sprites[hoopIndex].posY + sprites[hoopIndex].attackBox[hoopFrame][1], sprites[hoopIndex].attackBox[hoopFrame][2], sprites[hoopIndex].attackBox[hoopFrame][3])) {
				sprites[ballIndex].active = false;
				// Only a ball moving right is turned back by the board.
				if (sprites[ballIndex].horizontalSpeed > 0) {
					sprites[ballIndex].horizontalSpeed *= -1;
				}
			}
		}
		return false;
	}

	/**
	 * Moves scrollX by at most 10 per call, keeping it within 0..31. It stops once targetX is
	 * within 8 pixels of scrollX plus 48, or plus 192 when the player faces direction 2.
	 */
	public void scrollTo(int targetX) {
		int offset = 48;
		int target = offset;
		if (sprites[playerIndex].direction == 2) {
			target = 240 - offset;
		}
		// Example: scrollX 0, facing 3, targetX 100. The gap is 100 - 48 = 52, so this call's ten
		// steps bring scrollX to 10.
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

	/**
	 * Match HUD: energy bars, flags and scores for both sides, the clock and a notice during the
	 * post-score pause; in mode 2 only the player's side is drawn.
	 */
	public void drawHud() {
		int pad = 30;
		int[][] barRects = new int[2][4];
		// Bar, flag and score rectangles for the left (player) and right (away) sides, moved 30 px
		// inward by pad.
		barRects[0] = new int[]{9 + pad, 23, 51, 5};
		barRects[1] = new int[]{181 - pad, 23, 51, 5};
		int[][] flagRects = new int[2][2];
		flagRects[0] = new int[]{9 + pad, 6};
		flagRects[1] = new int[]{215 - pad, 6};
		int[][] scorePos = new int[2][2];
		scorePos[0] = new int[]{40 + pad, 7};
		scorePos[1] = new int[]{185 - pad, 7};
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(powerImage, 0 + pad, 3, Graphics.TOP | Graphics.LEFT);
		// A full bar blinks white on alternate frames; the away bar blinks on the opposite frames.
		graphics.setColor(sprites[playerIndex].maxEnergy == sprites[playerIndex].energy ? (frameCounter % 2 == 0 ? 0xFFFFFF : 0xFE2626) : 0xFE2626);
		// Bar length scales with energy: 51 * 50 / 100 = 25 px for energy 50 of maxEnergy 100.
		graphics.fillRect(barRects[0][0], barRects[0][1], (barRects[0][2] * sprites[playerIndex].energy) / sprites[playerIndex].maxEnergy, barRects[0][3]);
		graphics.drawImage(flagImages[0], flagRects[0][0], flagRects[0][1], Graphics.TOP | Graphics.LEFT);
		drawOutlinedText(sprites[playerIndex].score + "", scorePos[0][0], scorePos[0][1], 0xFFFFFF, 0x000000, Graphics.TOP | Graphics.LEFT);
		if (gameMode == 2) {
			return;
		}
		// The power frame is mirrored for the right side.
		ImageUtil.drawImageRegion(graphics, powerImage, 0, 0, powerImage.getWidth(), powerImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, 240 - powerImage.getWidth() - pad, 3, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(sprites[awayIndex].maxEnergy == sprites[awayIndex].energy ? (frameCounter % 2 == 1 ? 0xFFFFFF : 0xFE2626) : 0xFE2626);
		graphics.fillRect(barRects[1][0], barRects[1][1], (barRects[1][2] * sprites[awayIndex].energy) / sprites[awayIndex].maxEnergy, barRects[1][3]);
		graphics.drawImage(flagImages[1], flagRects[1][0], flagRects[1][1], Graphics.TOP | Graphics.LEFT);
		drawOutlinedText(sprites[awayIndex].score + "", scorePos[1][0], scorePos[1][1], 0xFFFFFF, 0x000000, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(clockIcon, 120, 3, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(0x00FF00);
		// Builds mm:ss from countdown: 119 becomes 01:59, and 5 becomes 00:05.
		drawOutlinedText((countdown / 60 < 10 ? "0" + countdown / 60 : countdown / 60 + "") + ":" + (countdown % 60 < 10 ? "0" + countdown % 60 : countdown % 60 + ""), 120, 2, 0xFFFFFF, 0x000000, Graphics.TOP | Graphics.HCENTER);
		// During the pause after a reset walk (phase over 2), unless a message above type 1 is
		// running, both active flags are cleared and a centred notice is shown.
		if (GameUtil.timer <= 100 && phase > 2) {
			sprites[playerIndex].active = false;
			sprites[awayIndex].active = false;
			String msg = "交换球权";
			drawOutlinedText(msg, (240 - font.stringWidth(msg)) / 2, (320 - fontHeight) / 2, 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws the running message and counts its timer down once per paint. It returns true only
	 * when the end of message 8 has already moved to the title screen.
	 */
	public boolean drawMessage() {
		String[] messages = new String[]{"", "提示:必须出三分线", "!!!比赛开始!!!", "平局,加时一分", "恭喜您赢得比赛", "挑战失败", "犯规:控球超过24秒", "压哨球!", "恭喜通关！"};
		// hundreds select the message, the rest is its remaining time and vertical offset
		drawOutlinedText(messages[GameUtil.timer / 100], (240 - font.stringWidth(messages[GameUtil.timer / 100])) / 2, 160 + GameUtil.timer % 100, 0x000000, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
		// Pre-decrement: the message type is timer / 100, and timer % 100 is the frames left.
		// Example: showMessage(2, 16) sets 216; the text rises from y 176 to 161, and at 200 the
		// end of type 2 clears messageActive and resets the timer to 0.
		if (--GameUtil.timer % 100 == 0) {
			switch (GameUtil.timer / 100) {
			case 2:
				messageActive = false;
				break;
			// Types 4 and 5 (win and loss) open the result menu.
			case 4:
			case 5:
				changeState((byte) 23);
				break;
			case 8:
				changeState((byte) 3);
				GameUtil.timer = 0;
				// Returns so paint stops drawing the match frame.
				return true;
			}
			// Any other type simply ends.
			GameUtil.timer = 0;
		}
		return false;
	}

	/**
	 * Packs the type into the hundreds and the duration below them, so code must stay under 100;
	 * for example, type 3 for 20 frames is 320.
	 */
	public void showMessage(int type, int code) {
		GameUtil.timer = (short) (type * 100 + code);
	}

	/**
	 * Sky, then the court image twice side by side, scrolled by scrollX, then a row of
	 * decorations; the area above the court's top edge at y 104 is refilled with sky.
	 */
	public void drawBackground() {
		graphics.setClip(0, 0, 400, 400);
		fillColorRect(0, 0, 240, 320, 0x2888D8);
		// GameMap gets the scroll offset before the court is drawn.
		GameMap.updateView(scrollX, 0);
		graphics.setClip(0, 0, 400, 400);
		graphics.drawImage(backgroundImage, -scrollX, 104, Graphics.TOP | Graphics.LEFT);
		// The second copy starts where the first ends, so scrolling up to one image width never
		// shows a gap.
		graphics.drawImage(backgroundImage, -scrollX + backgroundImage.getWidth(), 104, Graphics.TOP | Graphics.LEFT);
		// Refills the sky over anything the court images drew above y 104.
		fillColorRect(0, 0, 240, 104, 0x2888D8);
		graphics.setClip(0, 0, 400, 400);
		if (DebugConfig.showGuides) {
			graphics.setColor(0xFF0000);
			graphics.drawLine(0, 272, 999999, 272);
			// The guides match constants used elsewhere: the 272 row, the dunk box of x 115 to 181
			// by y 256 to 288, and the x 76 line of requireArcExit.
			graphics.drawRect(115 - scrollX, 256, 66, 32);
			graphics.drawLine(76 - scrollX, 0, 76 - scrollX, 320);
			graphics.setColor(0x00FF00);
			graphics.drawLine(0, 248, 999, 248);
			graphics.drawLine(0, 308, 999, 308);
		}
		// Image 2 is reused as the last tile. Tiles are 30 pixels apart from x=10, bottom-left
		// anchored at y 232.
		byte[] tileOrder = new byte[]{0, 1, 2, 3, 4, 5, 2};
		int rowY = 232;
		for (int i = 0; i < tileOrder.length; i++) {
			graphics.drawImage(extraImages[tileOrder[i]], 10 + 30 * i - scrollX, rowY, Graphics.BOTTOM | Graphics.LEFT);
		}
	}


    /**
     * Draws sprites back to front after sortByDepth: both players with any rage-dunk trail, the
     * hoop unless a score or dunk landing is showing, and the ball with its shadow only while it
     * is loose.
     */
    public void drawAll() {

        if (sprites == null)
            return;
        // Sorting here also remaps the role indices before the loop reads them.
        sortByDepth();
        graphics.setClip(0, 0, 400, 400);

        for (int i = 0; i < sprites.length; i++) {
            // With shared indices the else-if order decides: player/away first, then hoop, then
            // ball. The away sprite is skipped in gameMode 2.
            if (playerIndex == i
                    ||
                    (awayIndex == i && gameMode != 2)
            ) {
                // draw the trail of earlier positions before the sprite itself
                if (sprites[i].rageDunk ) {
                    // Trail images are skipped during action 46, the landing.
                    if (sprites[i].animIndex != 46)
                        for (int j = sprites[i].trail.length - 1; j > 0; --j) {
                            // During flight, entry 0 holds the current position and is covered by
                            // the sprite's own draw; empty (0,0) entries are skipped.
                            if (sprites[i].trail[j][0] != 0 || sprites[i].trail[j][1] != 0) {
                                // The trail position is swapped in only for the draw call and
                                // restored right after.
                                int savedX = sprites[i].posX, savedY = sprites[i].posY;
                                sprites[i].posX = sprites[i].trail[j][0];
                                sprites[i].posY = sprites[i].trail[j][1];
                                sprites[i].draw(graphics);
                                sprites[i].posX = savedX;
                                sprites[i].posY = savedY;
                            }
                        }
                }
                sprites[i].draw(graphics);
            } else if (hoopIndex == i) {
                // The hoop is hidden while either player is in state 46 or the ball is in state
                // 47.
                if (!(sprites[playerIndex].animIndex == 46 || sprites[awayIndex].animIndex == 46
                        || sprites[ballIndex].animIndex == 47)
                )
                    sprites[i].draw(graphics);
            } else if (ballIndex == i) {
                // The ball is drawn only while holderIndex is -1.
                if (!(sprites[playerIndex].animIndex == 46 || holderIndex != -1
                )) {
                    // In this branch i equals ballIndex, so the ball's own state is the one
                    // tested.
                    if (sprites[i == ballIndex ? ballIndex : playerIndex].animIndex == 0)
                        graphics.drawImage(ballShadowImage, sprites[i].posX - scrollX, sprites[i].targetY, Graphics.HCENTER | Graphics.VCENTER);
                    sprites[i].draw(graphics);
                }
            }
        }
    }

    // sorts the sprites by their y position, keeping the role indices pointing at the same sprites
    public void sortByDepth() {
        for (int i = 0; i < sprites.length; i++) {
            for (int j = i + 1; j < sprites.length; j++) {

                // Exchange sort over every pair of the four sprites.
                if (sprites[i] == null || sprites[j] == null) continue;
                int depthI = sprites[i].posY, depthJ = sprites[j].posY, div = 1 << 5;

                // The ball sorts by targetY. Against the hoop it gets 32 added, so it stays after
                // the hoop unless the hoop is more than 32 further down.
                if (i == ballIndex) {
                    depthI = sprites[i].targetY;
                    if (j == hoopIndex) {
                        depthI += div;
                    }
                } else if (j == ballIndex) {
                    depthJ = sprites[j].targetY;
                    if (i == hoopIndex) {
                        depthJ += div;
                    }
                }
                // On a swap, each role index that pointed at i now points at j and the reverse, so
                // code that uses the indices still reaches the same sprites; a holderIndex of -1
                // is left alone. Example: a player in slot 0 at y 280 and the hoop in slot 1 at y
                // 272 swap, giving playerIndex 1 and hoopIndex 0.
                if (depthI > depthJ) {
                    playerIndex = (byte) (playerIndex == i ? j : (playerIndex == j ? i : playerIndex));
                    hoopIndex = (byte) (hoopIndex == i ? j : (hoopIndex == j ? i : hoopIndex));
                    awayIndex = (byte) (awayIndex == i ? j : (awayIndex == j ? i : awayIndex));
                    holderIndex = (byte) (holderIndex == i ? j : (holderIndex == j ? i : holderIndex));
                    ballIndex = (byte) (ballIndex == i ? j : (ballIndex == j ? i : ballIndex));
                    Sprite swapped = sprites[i];
                    sprites[i] = sprites[j];
                    sprites[j] = swapped;
                }
            }
        }
    }

    public void drawSoundLoading() {
        String tips = "正在载入声音";
        drawOutlinedText(tips,
                (240 - font.stringWidth(tips)) / 2, (320 - font.getHeight()) / 2,
                0, 0xffffff, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Title screen: only the selected button is drawn, at Layout's origin, between two arrows made
     * by rotating chooseImage.
     */
    public void drawTitleMenu() {
        graphics.drawImage(backImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        byte button = cursor;
        // Image 5 replaces button 1 while the sound is off.
        if (cursor == 1 && !soundOn) {
            button = 5;
        }
        graphics.setClip(0, 0, 400, 400);
        // The arrows shift 0..3 px with frameCounter, in opposite directions.
        ImageUtil.drawImageRegion(graphics, chooseImage, 0, 0, chooseImage.getWidth(), chooseImage.getHeight(),
                javax.microedition.lcdui.game.Sprite.TRANS_ROT270, Layout.originX - 8 - chooseImage.getWidth() + frameCounter % 4, Layout.originY + buttonImages[button].getHeight() / 2 - chooseImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        // The right arrow is placed using the width of buttonImages[cursor].
        ImageUtil.drawImageRegion(graphics, chooseImage, 0, 0, chooseImage.getWidth(), chooseImage.getHeight(),
                javax.microedition.lcdui.game.Sprite.TRANS_ROT90, Layout.originX + buttonImages[cursor].getWidth() + 8 - frameCounter % 4, Layout.originY + buttonImages[button].getHeight() / 2 - chooseImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(buttonImages[button], Layout.originX, Layout.originY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Five rows 6 px apart from y 100; the cursor row gets barImage behind it and its highlighted
     * image at index i + 5. Row 1 (sound) uses images 10 and 11 while sound is off. Example: with
     * 20 px buttons, row 2 sits at 100 + 26 * 2 = 152.
     */
    public void drawPauseMenu() {
        final int y_main_menu = 100;
        final int menuDiv = 6;
        graphics.drawImage(backImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);

        for (int i = 0; i < 5; i++) {
            if (cursor == i)
                graphics.drawImage(barImage, 120, y_main_menu + ((buttonImages[i].getHeight() + menuDiv) * i), Graphics.TOP | Graphics.HCENTER);
            if (i == 1) {
                if (soundOn)
                    graphics.drawImage(buttonImages[(cursor == i ? (5 + i) : i)], 120, y_main_menu + ((buttonImages[i].getHeight() + menuDiv) * i), Graphics.TOP | Graphics.HCENTER);
                else
                    graphics.drawImage(buttonImages[(cursor == i ? 11 : 10)], 120, y_main_menu + ((buttonImages[i].getHeight() + menuDiv) * i), Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.drawImage(buttonImages[(cursor == i ? (5 + i) : i)], 120, y_main_menu + ((buttonImages[i].getHeight() + menuDiv) * i), Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Centred box with one text row per item, with the cursor row highlighted. Example: a 16 px
     * font, margin 6 and four items give a height of 22 * 4 + 6 = 94 and a top edge at (320 - 94)
     * / 2 = 113.
     */
    public void drawOptionList(String[] items, boolean focussed) {
        int frame_h = (font.getHeight() + listMargin) * items.length + listMargin;
        int frame_y = (320 - frame_h) / 2;

        if (focussed) {
            final int period = 80;
            graphics.setColor(0xebf903);
            graphics.fillRect((240 - listWidth) / 2, frame_y, listWidth, frame_h);
            graphics.setColor(0x000000);
            // The corner size follows a triangle wave: it falls from 40 to 1 over frames 0 to 39
            // of each 80, then rises from 0 to 39.
            graphics.fillRoundRect(((240 - listWidth) / 2) + 1, frame_y + 1, listWidth - 2, frame_h - 2,
                    frameCounter % period >= period>>1 ? frameCounter % (period >> 1) : (period >> 1) - frameCounter % (period >> 1),
                    frameCounter % period >= period>>1 ? frameCounter % (period >> 1) : (period >> 1) - frameCounter % (period >> 1));
        } else {
            graphics.setColor(0xebf903);
            graphics.drawRoundRect(((240 - listWidth) / 2), frame_y, listWidth, frame_h,
                    frameCounter % 64 >= 32 ? frameCounter % 32 : 32 - frameCounter % 32,
                    frameCounter % 64 >= 32 ? frameCounter % 32 : 32 - frameCounter % 32);
        }

        for (int i = 0; i < items.length; i++) {
            // The selected row uses a yellow outline and magenta text; the others use a black
            // outline and blue text.
            drawOutlinedText(items[i], 120, frame_y + listMargin + i * (font.getHeight() + listMargin), cursor == i ? 0xebf903 : 0, cursor == i ? 0xff00ff : 0x0000ff, Graphics.TOP | Graphics.HCENTER);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    public void fillColorRect(int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    /**
     * Three mode buttons from y 120, 10 px apart; cursor mirrors gameMode, so changes made by
     * cycleMode appear directly.
     */
    public void drawModeSelect() {
        graphics.drawImage(backImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        final int y_side_menu = 120;
        final int menuDiv = 10;
        cursor = gameMode;
        for (int i = 0; i < 3; i++) {
            if (cursor == i)
                graphics.drawImage(barImage, 120, y_side_menu + ((buttonImages[i].getHeight() + menuDiv) * i), Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(buttonImages[(cursor == i ? (3 + i) : i)], 120, y_side_menu + ((buttonImages[i].getHeight() + menuDiv) * i), Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Pick screen: background, the cursor character's portrait and marker, four stat bars and a
     * two-line blurb. In state 36 the marker is replaced by a label that blinks while the
     * computer's pick settles.
     */
    public void drawCharacterSelect() {
        int base_y = 0;
        int base_x = (240 - bgImage.getWidth()) / 2;
        graphics.drawImage(bgImage, base_x, base_y, Graphics.TOP | Graphics.LEFT);
        // For each character: portrait position [0] and marker position [1].
        final int[][][] portraitPos = {
                {{32, 63}, {40, 20}},
                {{67, 81}, {86, 42}},
                {{123, 93}, {138, 42}},
                {{171, 76}, {183, 42}}
        };

        graphics.drawImage(heroImages[cursor][0], portraitPos[cursor][0][0], portraitPos[cursor][0][1], Graphics.TOP | Graphics.LEFT);

        switch (state) {
            case 35:
                // The marker bobs up 0 to 5 px with frameCounter.
                graphics.drawImage(chooseImage, base_x + portraitPos[cursor][1][0],
                        base_y + portraitPos[cursor][1][1] - (frameCounter % 6), Graphics.TOP | Graphics.LEFT);
                break;
            case 36:
                // The banner shows for the first 16 ticks. After that the label blinks, hidden on
                // odd ticks from 48 to 68, which is the pause after the cycling in
                // updateComputerPick stops.
                if (frameCounter < 16) {
                    drawOutlinedText("电脑选人",
                            120, base_y + 4,
                            GameUtil.randomInt(0, 0xffffff), 0xffffff, Graphics.TOP | Graphics.HCENTER);
                } else if (frameCounter < 48 || frameCounter > 68 || frameCounter % 2 == 0)
                    drawOutlinedText("电脑",
                            base_x + portraitPos[cursor][1][0], base_y + portraitPos[cursor][1][1],
                            0xff0000, 0xffffff, Graphics.BOTTOM | Graphics.HCENTER);
                break;
        }


        base_x += 2;
        base_y += bgImage.getHeight() + 1;
        base_x -= 12;
        base_y -= 4;
        final int div = 8;
        final int w = 40;
        final int offsetX = 7;

        base_x += offsetX;
        final int interval = font.getHeight() + 1;
        graphics.setColor(0xffffff);
        final int[][] statBarPos = {
                {65, 188}, {65, 213}, {161, 188}, {161, 213}
        };
        // One bar per chances column 0 to 3 (used elsewhere as shot, steal, block and charge); the
        // fill is 38 * chance / 100, so 50 gives 19 px.
        for (int i = 0; i < statBarPos.length; i++) {
            fillColorRect(statBarPos[i][0], statBarPos[i][1] + interval * 0, w, div, 0xffffff);
            fillColorRect(statBarPos[i][0] + 1, statBarPos[i][1] + 1 + interval * 0, w - 2, div - 2, 0x000000);
            fillColorRect(statBarPos[i][0] + 1, statBarPos[i][1] + 1 + interval * 0, (w - 2) * GameUtil.chances[cursor][i] / 100, div - 2, 0x00d2ff);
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
        // The blurb is split at half the first entry's length; all four entries are 14 characters
        // long, so each line gets 7.
        graphics.drawString(introduction[cursor].substring(0, introduction[0].length() / 2), word_pos[0] + heroImages[cursor][1].getHeight() + 1, word_pos[1], Graphics.TOP | Graphics.LEFT);
        graphics.drawString(introduction[cursor].substring(introduction[0].length() / 2, introduction[0].length()), word_pos[0] + heroImages[cursor][1].getHeight() + 1, word_pos[1] + 1 + font.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Called from paint in state 36, after changeState(36) has zeroed frameCounter; once the pick
     * is fixed, it loads the match directly from this paint.
     */
    public void updateComputerPick() {
        final int SEL_CHAR_LEN = 16;
        final int SEL_CHAR_DUR = SEL_CHAR_LEN << 1;
        final int SEL_CHAR_FRAME = 20;
        // The cursor cycles on ticks 17..47, stepping past playerCharacter, so it never stops on it.
        // The pick is fixed from tick 68.
        if (frameCounter > SEL_CHAR_LEN && frameCounter < SEL_CHAR_LEN + SEL_CHAR_DUR) {
            cursor = (byte) ((cursor + 1) % 4);
            if (cursor == playerCharacter)
                cursor = (byte) ((cursor + 1) % 4);
        }
        drawCharacterSelect();
        // The threshold is 16 + 32 + 20; loadGame ends in state 1, so later paints no longer come
        // here.
        if (frameCounter >= SEL_CHAR_LEN + SEL_CHAR_DUR + SEL_CHAR_FRAME) {
            awayCharacter = cursor;
            reloadMatch();
        }
    }

    /**
     * Statistics table for the side chosen by cursor (0 player, 1 away): a result label, the flag,
     * and six counters in two columns of three.
     */
    public void drawMatchStats() {
        final String[] statLabels = {"投篮", "命中", "扣篮", "盖帽", "抢断", "撞人"};
        final String[] resultLabels = {"胜者", "败者"};
        int width = 216;
        int height = (font.getHeight() * 3 + 12);
        int x = (240 - width) / 2, y = (320 - height) / 2;
        byte shownIndex = playerIndex, otherIndex = awayIndex;
        if ((cursor != 0)) {
            shownIndex = awayIndex;
            otherIndex = playerIndex;
        }
        graphics.drawImage(flagImages[shownIndex == playerIndex ? 0 : 1], x + (width / 2), y, Graphics.BOTTOM | Graphics.LEFT);
        // A tie gets the second label.
        int winner = sprites[shownIndex].score > sprites[otherIndex].score ? 0 : 1;
        drawOutlinedText(resultLabels[winner],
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
                // Label index j * 3 + i covers 0 to 2 in the first column and 3 to 5 in the
                // second.
                graphics.drawString(statLabels[j * 3 + i] + ":", x + 2 + j * width / 2, y + 2 + i * height / 3, Graphics.TOP | Graphics.LEFT);
                String str = "";
                switch (j * 3 + i) {
                    case 0:
                        str += sprites[shownIndex].shotCount;
                        break;
                    case 1:
                        str += sprites[shownIndex].hitCount;
                        break;
                    case 2:
                        str += sprites[shownIndex].dunkCount;
                        break;
                    case 3:
                        str += sprites[shownIndex].blockCount;
                        break;
                    case 4:
                        str += sprites[shownIndex].stealCount;
                        break;
                    case 5:
                        str += sprites[shownIndex].chargeCount;
                        break;
                }
                graphics.drawString(str, x + 2 + j * width / 2 + font.stringWidth(statLabels[j * 3 + i] + ":"), y + 2 + i * height / 3, Graphics.TOP | Graphics.LEFT);
            }
        graphics.setColor(0x0000ff);
        // The arrows shift 0 to 3 px with frameCounter.
        graphics.drawString("<-", 0 + frameCounter % 4, 152, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("->", 240 - font.stringWidth("->") + 2 - frameCounter % 4, 152, Graphics.TOP | Graphics.LEFT);
    }

	// True when no phase is running and the player's current action does not lock input
	public boolean canAct() {
		return phase == -1 && !(sprites[playerIndex].animIndex == 29  || sprites[playerIndex].animIndex == 33
				|| sprites[playerIndex].animIndex == 34 || sprites[playerIndex].animIndex == 35
				|| sprites[playerIndex].animIndex == 39 || sprites[playerIndex].animIndex == 40
				|| sprites[playerIndex].animIndex == 41 || sprites[playerIndex].animIndex == 23
				|| sprites[playerIndex].animIndex == 24 || sprites[playerIndex].animIndex == 25
				|| sprites[playerIndex].animIndex == 18 || sprites[playerIndex].animIndex == 20
				|| sprites[playerIndex].animIndex == 22 || sprites[playerIndex].animIndex == 17
				|| sprites[playerIndex].animIndex == 19 || sprites[playerIndex].animIndex == 21
				|| sprites[playerIndex].animIndex == 10 || sprites[playerIndex].animIndex == 11
				|| sprites[playerIndex].animIndex == 12  || sprites[playerIndex].animIndex == 47
				|| sprites[playerIndex].animIndex == 44 || sprites[playerIndex].animIndex == 45
				|| sprites[playerIndex].animIndex == 46 || sprites[playerIndex].animIndex == 13
				|| sprites[playerIndex].animIndex == 14 || sprites[playerIndex].animIndex == 15
				|| sprites[playerIndex].animIndex == 16 || sprites[playerIndex].animIndex == 30
				|| sprites[playerIndex].animIndex == 31 || sprites[playerIndex].animIndex == 32);
	}

	/**
	 * Any direction press toggles cursor between the two sides; fire or a soft key closes the
	 * table by opening the result menu.
	 */
	public void handleStatsInput() {
		if (keyStates[keyUp] == 1 || keyStates[keyLeft] == 1 || keyStates[keyDown] == 1 || keyStates[keyRight] == 1) {
			cursor = (byte) ((cursor + 1) % 2);
		}

		if (keyStates[keyFire] == 1 || keyStates[keyLeftSoft] == 1 || keyStates[keyRightSoft] == 1) {
			// changeState(23) sets cursor to 1 and leaves statsShown as it is.
			changeState((byte) 23);
		}

	}

	/**
	 * Result menu: cursor 0 to 3 wraps both ways, and fire or the left soft key acts for the mode.
	 * Item 0 replays or advances, 1 shows statistics, 2 opens mode select and 3 the title.
	 */
	public void handleResultInput() {

		if (keyStates[keyUp] == 1 || keyStates[keyLeft] == 1) {
			cursor = (byte) ((cursor + 3) % 4);
		}

		if (keyStates[keyDown] == 1 || keyStates[keyRight] == 1) {
			cursor = (byte) ((cursor + 1) % 4);
		}

		if (keyStates[keyFire] == 1 || keyStates[keyLeftSoft] == 1) {
			switch (gameMode) {
			case 0:
				switch (cursor) {
				case 0:
					// Only a lower score replays the same pairing; otherwise the league advances.
					if (sprites[playerIndex].score < sprites[awayIndex].score) {
						playerCharacter = sprites[playerIndex].character;
						awayCharacter = sprites[awayIndex].character;
						reloadMatch();
					} else {
						// Skips the player's own character. With character 1 and leagueRound 1, it
						// goes to 2, matches (2 - 1 == 1) and goes on to 3, so awayCharacter becomes
						// 2.
						++leagueRound;
						if (sprites[playerIndex].character == leagueRound - 1) {
							++leagueRound;
						}

						// Once every opponent up to index 3 has been passed, play starts instead of
						// another reload.
						if (leagueRound >= 5) {
							sprites[playerIndex].setAction((byte) 29);
							if (holderIndex == awayIndex) {
								sprites[awayIndex].setAction((byte) 38);
							} else {
								sprites[awayIndex].setAction((byte) 50);
							}

							sprites[awayIndex].faceTarget(playerIndex);
							scrollX = sprites[playerIndex].posX - 120;
							if (scrollX < 1) {
								scrollX = 0;
							}

							GameUtil.statsShown = false;
							showMessage(8, 40);
							// state is set directly, without changeState, so keys and cursor are
							// kept; message 8 then runs, and drawMessage opens the title screen
							// when it ends.
							state = 1;
						} else {
							awayCharacter = (byte) (leagueRound - 1);
							reloadMatch();
						}
					}
					break;
				case 1:
					GameUtil.statsShown = true;
					cursor = 0;
					// Back to state 1 without reloading: the finished match is redrawn under the
					// table, and handleStatsInput takes the keys.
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
					playerCharacter = sprites[playerIndex].character;
					awayCharacter = sprites[awayIndex].character;
					reloadMatch();
					break;
				case 1:
					GameUtil.statsShown = true;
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

	/**
	 * Player controls: directions move or turn, fire acts according to who holds the ball, keys 3
	 * and 1 start steal and block swings, and cheat keys follow.
	 */
	public void handleMatchInput() {
		if (!this.canAct()) {
			return;
		}

		// Up, down, left and right are checked in that order, so the first wins when several are down.
		if (keyStates[keyUp] != 1 && keyStates[keyUp] != 2) {
			if (keyStates[keyDown] != 1 && keyStates[keyDown] != 2) {
				if (keyStates[keyLeft] != 1 && keyStates[keyLeft] != 2) {
					if (keyStates[keyRight] != 1 && keyStates[keyRight] != 2) {
						// With no direction down, a release edge picks a stand pose for the
						// released key: 36 to 38 with the ball, 48 to 50 without it.
						if (keyStates[keyUp] == -1) {
							sprites[playerIndex].setAction(holderIndex == playerIndex ? (byte) 36 : (byte) 48);
						} else if (keyStates[keyDown] == -1) {
							sprites[playerIndex].setAction(holderIndex == playerIndex ? (byte) 37 : (byte) 49);
						} else if (keyStates[keyLeft] == -1 || keyStates[keyRight] == -1) {
							sprites[playerIndex].setAction(holderIndex == playerIndex ? (byte) 38 : (byte) 50);
						}
					} else {
						// For each direction: if setAction reports false while the sprite already
						// faces that way, dispatchMove is called; any other outcome only sets the
						// facing.
						if (!sprites[playerIndex].setAction(holderIndex == playerIndex ? (byte) 6 : (byte) 9)
								&& sprites[playerIndex].direction == 3) {
							sprites[playerIndex].dispatchMove((byte) 3);
						} else {
							sprites[playerIndex].direction = 3;
						}
					}
				} else {
					if (!sprites[playerIndex].setAction(holderIndex == playerIndex ? (byte) 6 : (byte) 9)
							&& sprites[playerIndex].direction == 2) {
						sprites[playerIndex].dispatchMove((byte) 2);
					} else {
						sprites[playerIndex].direction = 2;
					}
				}
			} else {
				if (!sprites[playerIndex].setAction(holderIndex == playerIndex ? (byte) 5 : (byte) 8)
						&& sprites[playerIndex].direction == 1) {
					sprites[playerIndex].dispatchMove((byte) 1);
				} else {
					sprites[playerIndex].direction = 1;
				}
			}
		} else {
			if (!sprites[playerIndex].setAction(holderIndex == playerIndex ? (byte) 4 : (byte) 7)
					&& sprites[playerIndex].direction == 0) {
				sprites[playerIndex].dispatchMove((byte) 0);
			} else {
				sprites[playerIndex].direction = 0;
			}
		}

		if (keyStates[keyFire] == 1 || keyStates[keyLeftSoft] == 1) {
			// A holderIndex of -1, or the away sprite in one of these actions, opens the attack
			// path.
			if (gameMode != 2 && (holderIndex == -1 || sprites[awayIndex].animIndex == 39
					|| sprites[awayIndex].animIndex == 40 || sprites[awayIndex].animIndex == 41
					|| sprites[awayIndex].animIndex == 33  || sprites[awayIndex].animIndex == 34
					|| sprites[awayIndex].animIndex == 35 || sprites[awayIndex].animIndex == 44
					|| sprites[awayIndex].animIndex == 45 || sprites[awayIndex].animIndex == 46)) {
				if (sprites[playerIndex].direction == 2 || sprites[playerIndex].direction == 3) {
					sprites[playerIndex].faceTarget(awayIndex);
				}

				// A sprite holding the ball gets no block swing here, even when this path is open.
				if (holderIndex != playerIndex) {
					// Column 2 of chances decides canBlock, column 3 canCharge, column 1
					// canSteal.
					if (GameUtil.randomInt(0, 100) < GameUtil.chances[sprites[playerIndex].character][2]) {
						sprites[playerIndex].canBlock = true;
					} else {
						sprites[playerIndex].canBlock = false;
					}

					switch (sprites[playerIndex].direction) {
					case 0:
						sprites[playerIndex].setAction((byte) 17);
						sprites[playerIndex].nextAction = 18;
						break;
					case 1:
						sprites[playerIndex].setAction((byte) 19);
						sprites[playerIndex].nextAction = 20;
						break;
					case 2:
					case 3:
						sprites[playerIndex].setAction((byte) 21);
						sprites[playerIndex].nextAction = 22;
					}
				}
			} else if (gameMode != 2 && holderIndex == awayIndex) {
				// The away sprite holds the ball: a charge, with canCharge rolled from column 3.
				if (GameUtil.randomInt(0, 100) < GameUtil.chances[sprites[playerIndex].character][3]) {
					sprites[playerIndex].canCharge = true;
				} else {
					sprites[playerIndex].canCharge = false;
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
			} else if (holderIndex == playerIndex) {
				// An active holder has not yet cleared the arc (see requireArcExit) and cannot
				// shoot.
				if (sprites[playerIndex].active) {
					showMessage(1, 20);
					// Returning here also skips the 3, 1 and cheat key handling for this
					// frame.
					return;
				}

				// Nothing happens far right on the 272 line
				if (sprites[playerIndex].posX <= 181 || Math.abs(sprites[playerIndex].posY - 272) >= 16) {
					// Between x 115 and 181 on the row a dunk starts; elsewhere a jump shot
					// starts.
					if (sprites[playerIndex].posX > 115 && Math.abs(sprites[playerIndex].posY - 272) < 16) {
						this.startDunk(playerIndex);
					} else {
						this.startShot(playerIndex);
					}
				}
			}
		}

		// Key 3, pressed or held, starts a steal swing when the player lacks the ball; canSteal is
		// rolled again from column 1 on each frame the key is down.
		if ((keyStates[keyNum3] == 1 || keyStates[keyNum3] == 2) && holderIndex != playerIndex) {
			if (GameUtil.randomInt(0, 100) < GameUtil.chances[sprites[playerIndex].character][1]) {
				sprites[playerIndex].canSteal = true;
			} else {
				sprites[playerIndex].canSteal = false;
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

		// Runs after the key 3 block, so if both keys are down this setAction call is the last one
		// made.
		if ((keyStates[keyNum1] == 1 || keyStates[keyNum1] == 2) && holderIndex != playerIndex) {
			// Facing sideways, the player first turns toward the away sprite.
			if (sprites[playerIndex].direction == 2 || sprites[playerIndex].direction == 3) {
				sprites[playerIndex].faceTarget(awayIndex);
			}

			if (GameUtil.randomInt(0, 100) < GameUtil.chances[sprites[playerIndex].character][2]) {
				sprites[playerIndex].canBlock = true;
			} else {
				sprites[playerIndex].canBlock = false;
			}

			switch (sprites[playerIndex].direction) {
			case 0:
				sprites[playerIndex].setAction((byte) 17);
				sprites[playerIndex].nextAction = 18;
				break;
			case 1:
				sprites[playerIndex].setAction((byte) 19);
				sprites[playerIndex].nextAction = 20;
				break;
			case 2:
			case 3:
				sprites[playerIndex].setAction((byte) 21);
				sprites[playerIndex].nextAction = 22;
			}
		}

		// Cheats: 0 grabs the ball with full energy, 9 adds 10 points, 7 sets the clock to 5, and
		// star or pound pauses.
		if (DebugConfig.cheatEnabled) {
			if (keyStates[keyNum0] == 1 || keyStates[keyNum0] == 2) {
				sprites[playerIndex].energy = sprites[playerIndex].maxEnergy;
				holderIndex = playerIndex;
				sprites[playerIndex].setAction((byte) 38);
			}

			if (keyStates[keyNum9] >= 1) {
				sprites[playerIndex].score += 10;
			}

			if (keyStates[keyNum7] >= 1) {
				countdown = 5;
			}

			if (keyStates[keyPound] >= 1 || keyStates[keyStar] >= 1) {
				this.changeState((byte) 4);
			}
		}

	}

	// Handle menu input
	public void handleTitleInput() {
		// Title menu: five items wrap. Fire or the left soft key gives 0 mode select, 1 sound
		// toggle, 2 and 3 text pages that return here, and 4 exit.
		if (menuState == 0) {
			// Moving is allowed only with menuState 0, which changeState(3) sets.
			if (keyStates[keyUp] == 1 || keyStates[keyLeft] == 1) {
				cursor = (byte) ((cursor + 4) % 5);
			}

			if (keyStates[keyDown] == 1 || keyStates[keyRight] == 1) {
				cursor = (byte) ((cursor + 1) % 5);
			}
		}

		if (keyStates[keyFire] == 1 || keyStates[keyLeftSoft] == 1) {
			switch (cursor) {
			case 0:
				changeState((byte) 22);
				break;
			case 1:
				soundOn = !soundOn;
				break;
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
				if (this.music != null) {
					this.music.stopAndRelease();
					this.music = null;
					this.musicPlaying = false;
					System.gc();
				}

				// run() leaves its loop and calls exitApp.
				this.quitting = true;
			}
		}

	}

	// Mode selection input
	public void cycleMode() {
		// gameMode wraps over 0 to 2, so moving up from 0 gives 2; fire goes to the pick screen.
		if (keyStates[keyUp] == 1 || keyStates[keyLeft] == 1) {
			gameMode = (byte) ((gameMode + 2) % 3);
		}

		if (keyStates[keyDown] == 1 || keyStates[keyRight] == 1) {
			gameMode = (byte) ((gameMode + 1) % 3);
		}

		if (keyStates[keyFire] == 1 || keyStates[keyLeftSoft] == 1) {
			changeState((byte) 35);
		}

	}

	public void reloadMatch() {
		// Resources are released before loadGame reloads them.
		this.releaseResources();
		this.loadGame();
	}

	public void updateHeroPick() {
		// The four characters wrap both ways.
		if (keyStates[keyUp] == 1 || keyStates[keyLeft] == 1) {
			cursor = (byte) ((cursor + 3) % 4);
		}

		if (keyStates[keyDown] == 1 || keyStates[keyRight] == 1) {
			cursor = (byte) ((cursor + 1) % 4);
		}

		if (keyStates[keyFire] == 1 || keyStates[keyLeftSoft] == 1) {
			playerCharacter = cursor;

			switch (gameMode) {
			case 0:
				// playerCharacter 0 gets leagueRound 2 and anything else gets 1, and
				// awayCharacter is leagueRound - 1, so it is 1 or 0.
				if (playerCharacter == 0) {
					leagueRound = 2;
				} else {
					leagueRound = 1;
				}

				awayCharacter = (byte) (leagueRound - 1);
				break;
			// This mode picks the opponent in state 36 and does not reload the match here.
			case 1:
				changeState((byte) 36);
				return;
			case 2:
				break;
			// Any other mode leaves without reloading the match.
			default:
				return;
			}

			reloadMatch();
		}

	}

	/**
	 * Pause menu: five items. 0 resumes, 1 toggles sound, 2 and 3 open text pages that return
	 * here, and 4 goes to the title.
	 */
	public void handlePauseInput() {
		if ((keyStates[keyUp] == 1 || keyStates[keyLeft] == 1)) {
			cursor = (byte) ((cursor + 4) % 5);
		}
		if ((keyStates[keyDown] == 1 || keyStates[keyRight] == 1)) {
			cursor = (byte) ((cursor + 1) % 5);
		}
		// The right soft key does the same as choosing item 0: reload player images and go to
		// state 1.
		if (keyStates[keyRightSoft] == 1) {
			reloadPlayerImages();
			changeState((byte) 1);
		}
		if ((keyStates[keyFire] == 1 || keyStates[keyLeftSoft] == 1)) {
			switch (cursor) {
			case 0:
				reloadPlayerImages();
				changeState((byte) 1);
				return;
			case 1:
				// Takes effect in the match: run() builds or drops music only from state 1.
				soundOn = !soundOn;
				return;
			case 2:
				menuState = 1;
				changeState((byte) 53);
				break;
			case 3:
				menuState = 1;
				changeState((byte) 54);
				break;
			case 4:
				changeState((byte) 3);
				break;
			}

		}
	}

	/**
	 * Pages through Controller on direction presses; the right soft key returns to the title
	 * (menuState 0) or the pause menu (1).
	 */
	public void handleAboutInput() {
		if (keyStates[keyUp] == 1 || keyStates[keyLeft] == 1) {
			Controller.pageUp();
			return;
		}

		if (keyStates[keyDown] == 1 || keyStates[keyRight] == 1) {
			Controller.pageDown();
			return;
		}

		if (keyStates[keyRightSoft] == 1) {
			switch (menuState) {
			case 0:
				changeState((byte) 3);
				return;
			case 1:
				changeState((byte) 4);
				return;
			}
		}
	}

	/**
	 * Same keys as handleAboutInput, for state 53.
	 */
	public void handleHelpInput() {
		if (keyStates[keyUp] == 1 || keyStates[keyLeft] == 1) {
			Controller.pageUp();
			return;
		}

		if (keyStates[keyDown] == 1 || keyStates[keyRight] == 1) {
			Controller.pageDown();
			return;
		}

		if (keyStates[keyRightSoft] == 1) {
			switch (menuState) {
			case 0:
				changeState((byte) 3);
				return;
			case 1:
				changeState((byte) 4);
				return;
			}
		}
	}

	/**
	 * Drops references to all screen and match images, the sprites and GameMap's images, then asks
	 * for garbage collection; callers must reload whatever the next screen draws.
	 */
	public void releaseResources() {
		if (extraImages != null) {
			for (int i = 0; i < extraImages.length; ++i) {
				if (extraImages[i] != null) {
					extraImages[i] = null;
				}
			}
			extraImages = null;
		}

		backgroundImage = null;
		GameMap.mapImage = null;
		GameMap.bufferImage = null;
		// The sprites go too, so sprites stays null until loadSprites runs.
		if (sprites != null) {
			for (int i = 0; i < sprites.length; ++i) {
				if (sprites[i] != null) {
					sprites[i].image = null;
					sprites[i] = null;
				}
			}

			sprites = null;
		}

		if (backImages != null) {
			for (int i = 0; i < backImages.length; ++i) {
				if (backImages[i] != null) {
					backImages[i] = null;
				}
			}
			backImages = null;
		}

		bgImage = null;

		if (flagImages != null) {
			for (int i = 0; i < flagImages.length; ++i) {
				if (flagImages[i] != null) {
					flagImages[i] = null;
				}
			}
			flagImages = null;
		}

		if (buttonImages != null) {
			for (int i = 0; i < buttonImages.length; ++i) {
				if (buttonImages[i] != null) {
					buttonImages[i] = null;
				}
			}
			buttonImages = null;
		}

		if (playerImages != null) {
			for (int i = 0; i < playerImages.length; ++i) {
				if (playerImages[i] != null) {
					playerImages[i] = null;
				}
			}
			playerImages = null;
		}

		if (overlayImages != null) {
			for (int i = 0; i < overlayImages.length; ++i) {
				if (overlayImages[i] != null) {
					overlayImages[i] = null;
				}
			}
			overlayImages = null;
		}

		if (heroImages != null) {
			for (int i = 0; i < heroImages.length; ++i) {
				for (int j = 0; j < heroImages[i].length; ++j) {
					if (heroImages[i][j] != null) {
						heroImages[i][j] = null;
					}
				}
			}
			heroImages = null;
		}

		cellImage = null;
		menuKeyImage = null;
		ballShadowImage = null;
		chooseImage = null;
		noImage = null;
		powerImage = null;
		clockIcon = null;
		barImage = null;

		System.gc();
	}

	/**
	 * Loads the match images; a failure prints a message and skips the rest, leaving the later
	 * images null.
	 */
	public void loadImages() {
		try {
			clockIcon = Image.createImage("/time.png");
			powerImage = Image.createImage("/power.png");
			ballShadowImage = Image.createImage("/ballBoot.png");
			tick();
			cellImage = Image.createImage("/mapCell.png");
			playerImages = new Image[2];
			tick();
			// Records the skins these images were built for; file names use the same two values,
			// so playerCharacter 2 gives "/player2.png".
			playerSkin = playerCharacter;
			awaySkin = awayCharacter;
			playerImages[0] = Image.createImage(new StringBuffer()
					.append("/player").append(playerCharacter).append(".png")
					.toString());
			playerImages[1] = Image.createImage(new StringBuffer()
					.append("/player").append(awayCharacter).append(".png")
					.toString());
			tick();
			flagImages = new Image[2];
			flagImages[0] = Image.createImage(new StringBuffer()
					.append("/falg_").append(playerCharacter).append(".png")

					.toString());
			flagImages[1] = Image.createImage(new StringBuffer()
					.append("/falg_").append(awayCharacter).append(".png")

					.toString());
			backgroundImage = Image.createImage("/bigMap.png");
			tick();
			extraImages = new Image[6];
			extraImages[0] = Image.createImage("/look1.png");
			extraImages[1] = Image.createImage("/look2.png");
			extraImages[2] = Image.createImage("/look3.png");
			extraImages[3] = Image.createImage("/look4.png");
			extraImages[4] = Image.createImage("/look5.png");
			extraImages[5] = Image.createImage("/look6.png");
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("L Img-err2")
					.append(e).toString());
		}

		System.gc();
	}

	/**
	 * Builds the four match sprites from one data file; only the away sprite gets 1 as the
	 * constructor's second argument.
	 */
	public void loadSprites() {

		String[] spriteNames = { "player", "1" };
		if (sprites != null) {
			for (int i = 0; i < sprites.length; ++i) {
				if (sprites[i] != null) {
					sprites[i] = null;
				}
			}

			sprites = null;
		}

		System.gc();
		// A fresh array, so any earlier sort order is gone and the fixed slots below hold.
		sprites = new Sprite[4];

		// Slot order is fixed as 0 player, 1 hoop, 2 away, 3 ball, and the static index
		// fields hold the same numbers.
		for (int i = 0; i < sprites.length; i++) {
			if (i == 0) {
				playerIndex = 0;
				sprites[i] = new Sprite(new StringBuffer().append("/")
						.append(spriteNames[0]).append(".bin").toString(), 0);
				sprites[i].character = playerCharacter;
				sprites[i].posX = 11;
				sprites[i].posY = 272;
				sprites[i].setAction((byte) 38);
			} else if (i == 1) {
				hoopIndex = 1;
				sprites[i] = new Sprite(new StringBuffer().append("/")
						.append(spriteNames[0]).append(".bin").toString(), 0);
				sprites[i].animIndex = 1;
				sprites[i].frameIndex = 0;
				sprites[i].direction = 3;
				sprites[i].posX = 166;
				sprites[i].posY = 272;
			} else if (i == 2) {
				awayIndex = 2;
				sprites[i] = new Sprite(new StringBuffer().append("/")
						.append(spriteNames[0]).append(".bin").toString(), 1);
				sprites[i].character = awayCharacter;
				sprites[i].posX = 71;
				sprites[i].posY = 272;
				sprites[i].direction = 2;
				sprites[i].setAction((byte) 50);

				// practice mode keeps the opponent off the field
				if (gameMode == 2) {
					sprites[i].posX = 9999;
					sprites[i].posY = 9999;
				}
			} else {
				if (i == 3) {
					ballIndex = 3;
					sprites[i] = new Sprite(new StringBuffer().append("/")
							.append(spriteNames[0]).append(".bin").toString(), 0);
					sprites[i].animIndex = 0;
					sprites[i].frameIndex = 0;
					sprites[i].posX = 166;
					sprites[i].posY = 272;
					// targetY keeps the starting y of 272.
					sprites[i].targetY = sprites[i].posY;
				}
			}
		}


		// The player in slot 0 starts with the ball.
		holderIndex = playerIndex;
		System.out.println("L S-over");
	}


	/**
	 * Resets the camera and builds GameMap's 240 by 224 buffers from /map0.Bin, marking the map
	 * for redraw.
	 */
	public void initMap() {
		scrollX = 0;


		GameMap.createBuffers(240, 224);

		GameMap.loadMap("/map0.Bin");

		GameMap.needsRedraw = true;
		System.out.println("L Map-over");
	}

	/**
	 * Loads a match behind the loading screen and starts it: clock, images, map, sprites, opening
	 * message, then state 1. When loadImages runs without error, its ten ticks take loadStage from
	 * 0 to 10 and fill the bar.
	 */
	public void loadGame() {
		// Set directly so the ticks below paint the loading screen; loadStage is zeroed by hand
		// because changeState is not used here.
		state = 7;
		loadStage = 0;
		tick();
		phase = -1;
		countdown = matchTime;
		GameUtil.statsShown = false;
		loadingMatch = true;

		tick();
		this.loadImages();
		tick();
		this.initMap();
		tick();
		this.loadSprites();


		loadingMatch = false;
		frameCounter = 0;
		tick();
		// Outside mode 2, the opening message (type 2, 16 frames) freezes play until it ends.
		if (gameMode != 2) {
			messageActive = true;
			showMessage(2, 16);
		} else {
			messageActive = false;
		}

		tick();
		// changeState(1) clears the keys and zeroes cursor and frameCounter.
		changeState((byte) 1);


	}

	/**
	 * Loading screen: flickering title text, the loading image and a bar of 118 * loadStage / 10
	 * px, which is 59 px at stage 5.
	 */
	public void drawLoadingScreen() {
		int textBaseY = 160;
		fillColorRect(0, 0, 240, 320, 0x25253F);

		String loadingText = "资源载入中...";
		if (loadingMatch && gameMode == 2) {
			loadingText = "练习模式";
		} else if (loadingMatch && gameMode == 1) {
			loadingText = "自由模式";
		} else if (loadingMatch) {
			// An awayCharacter outside 0 to 3 keeps the generic loading text.
			switch (awayCharacter) {
			case 0:
				loadingText = "对战红衣主教";
				break;
			case 1:
				loadingText = "决战“灰熊”";
				break;
			case 2:
				loadingText = "挑战“孤狼”";
				break;
			case 3:
				loadingText = "对阵“大奥”";
				break;
			default:
				break;
			}
		}

		drawShadowText(loadingText, (240 - font.stringWidth(loadingText)) / 2,
				textBaseY - fontHeight - 8);

		// changeState clears loadingImage, so it is loaded again for each loading screen.
		if (loadingImage == null) {
			try {
				loadingImage = Image.createImage("/loading.png");
			} catch (Exception exception) {
			}
		}
		graphics.drawImage(loadingImage, (240 - loadingImage.getWidth()) / 2,
				(320 - loadingImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

		// progress bar grows with loadStage, full at 10
		int barW = 118;
		int barH = 11;
		graphics.setColor(0xEF3DF6);
		graphics.fillRect((240 - barW) / 2 - 1, (320 - barH) / 2 + 1, barW
				* loadStage / 10, barH);
	}

	/**
	 * Picks new random outline and text colours on every call, so the text flickers on each
	 * repaint.
	 */
	public void drawShadowText(String text, int x, int y) {
		int shadowColor = GameUtil.randomInt(0, 0xffffff);
		graphics.setColor(shadowColor);
		graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);

		int textColor = GameUtil.randomInt(0, 0xffffff);
		graphics.setColor(textColor);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the text four times offset by 1 px in outlineColor, then once on top in textColor; the
	 * anchor applies to all five.
	 */
	public void drawOutlinedText(String text, int x, int y, int outlineColor,
			int textColor, int anchor) {
		graphics.setColor(outlineColor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.setColor(textColor);
		graphics.drawString(text, x, y, anchor);
	}

	/**
	 * One loading step: raises loadStage and paints at once through serviceRepaints, so the bar
	 * moves while this thread keeps loading. Each loading sequence in this class makes ten calls
	 * after loadStage is zeroed, filling the bar when no load fails.
	 */
	public void tick() {
		++loadStage;
		repaint();
		serviceRepaints();
	}

	// true when the two rectangles touch or overlap
	public static boolean intersects(int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {
		return y2 + h2 >= y1 && y2 <= y1 + h1
				&& x2 + w2 >= x1 && x2 <= x1 + w1;
	}

	/**
	 * Shared entry to every screen: resets Controller, the loading image and the keys, then
	 * prepares the new state. state is written last, so nested changeState(7) calls show the
	 * loading screen during the preparation.
	 */
	public void changeState(byte newState) {
		Controller.reset();
		loadingImage = null;
		clearKeys();

		if (newState == 10) {
			frameCounter = 0;
		} else if (newState == 1) {
			// A match starts with cursor 0 and frameCounter 0.
			cursor = 0;
			frameCounter = 0;
		} else if (newState == 7) {
			loadStage = 0;
		} else if (newState == 36) {
			frameCounter = 0;
			// If the random pick equals playerCharacter it moves to the next of the four, so the
			// opponent never matches the player's pick.
			cursor = (byte) GameUtil.randomInt(0, 3);
			if (cursor == playerCharacter) {
				cursor = (byte) ((cursor + 1) % 4);
			}
		} else if (newState == 23) {
			// The result menu opens on item 1.
			cursor = 1;
		} else if (newState == 53) {
			try {
				// Text pages get the back image; a failed load is ignored.
				backImages = new Image[1];
				backImages[0] = Image.createImage("/back.png");
			} catch (Exception e) {
			}

			cursor = 0;
		} else if (newState == 54) {
			try {
				backImages = new Image[1];
				backImages[0] = Image.createImage("/back.png");
			} catch (Exception e) {
			}

			cursor = 0;
		} else if (newState == 35) {
			cursor = 0;
			// The pick screen frees everything else first, then loads the background, the eight
			// hero images and the arrow.
			releaseResources();
			GameUtil.slideX = 240;
			GameUtil.slideY = 0;

			try {
				bgImage = Image.createImage("/chooseHero.png");
				heroImages = new Image[4][2];

				for (int i = 0; i < 4; ++i) {
					heroImages[i][0] = Image.createImage(new StringBuffer()
							.append("/p").append(i).append(".png").toString());
					heroImages[i][1] = Image.createImage(new StringBuffer()
							.append("/p").append(i).append("_head.png")
							.toString());
				}

				chooseImage = Image.createImage("/choose.png");
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("go-13")
						.append(e).toString());
			}
		} else if (newState == 3) {
			// The loading screen comes first; state 7 is replaced by 3 at the end of this call.
			changeState((byte) 7);
			tick();
			releaseResources();
			cursor = 0;
			menuState = 0;
			tick();

			try {
				backImages = new Image[1];
				backImages[0] = Image.createImage("/logo.png");
				tick();
				tick();
				tick();
				tick();
				chooseImage = Image.createImage("/choose.png");
				buttonImages = new Image[6];
				tick();
				buttonImages[0] = Image.createImage("/button-1.png");
				buttonImages[1] = Image.createImage("/button-2.png");
				buttonImages[2] = Image.createImage("/button-3.png");
				tick();
				buttonImages[3] = Image.createImage("/button-4.png");
				buttonImages[4] = Image.createImage("/button-5.png");
				buttonImages[5] = Image.createImage("/button-close.png");
				tick();
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("go-1")
						.append(e).toString());
			}

			tick();
		} else if (newState == 4) {
			cursor = 0;
			// The pause backdrop is loaded through ImageUtil before the loading screen appears.
			backImages = new Image[1];
			backImages[0] = ImageUtil.loadImage("back");
			changeState((byte) 7);

			try {
				tick();
				tick();
				buttonImages = new Image[12];
				buttonImages[0] = Image.createImage("/sub1.png");
				buttonImages[1] = Image.createImage("/sub2.png");
				tick();
				buttonImages[2] = Image.createImage("/sub3.png");
				buttonImages[3] = Image.createImage("/sub4.png");
				tick();
				buttonImages[4] = Image.createImage("/sub5.png");
				buttonImages[5] = Image.createImage("/sub11.png");
				tick();
				buttonImages[6] = Image.createImage("/sub22.png");
				buttonImages[7] = Image.createImage("/sub33.png");
				tick();
				buttonImages[8] = Image.createImage("/sub44.png");
				buttonImages[9] = Image.createImage("/sub55.png");
				tick();
				buttonImages[10] = Image.createImage("/sub_close1.png");
				buttonImages[11] = Image.createImage("/sub_close2.png");
				tick();
				tick();
				tick();
				barImage = Image.createImage("/tiao.png");
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("go-1")
						.append(e).toString());
			}
		} else if (newState == 22) {
			// Mode select also shows the loading screen and frees the previous screen's images
			// before loading its own.
			changeState((byte) 7);

			for (int i = 0; i < 2; ++i) {
				tick();
			}
			releaseResources();
			for (int i = 0; i < 2; ++i) {
				tick();
			}
			try {
				for (int i = 0; i < 2; ++i) {
					tick();
				}
				backImages = new Image[1];
				backImages[0] = Image.createImage("/back.png");
				tick();
				buttonImages = new Image[6];
				buttonImages[0] = Image.createImage("/m1.png");
				buttonImages[1] = Image.createImage("/m2.png");
				tick();
				buttonImages[2] = Image.createImage("/m3.png");
				buttonImages[3] = Image.createImage("/m11.png");
				tick();
				buttonImages[4] = Image.createImage("/m22.png");
				buttonImages[5] = Image.createImage("/m33.png");
				tick();
				barImage = Image.createImage("/tiao.png");
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("go-2")
						.append(e).toString());
			}

			cursor = 0;
			// Entering mode select always restarts at mode 0.
			gameMode = 0;
		}

		System.gc();
		// Written after the preparation, so paints triggered by tick during it still show the
		// loading screen.
		state = newState;
		System.out.println("gone");
	}
}
