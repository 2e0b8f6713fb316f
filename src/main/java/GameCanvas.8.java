import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	public MainMIDlet midlet;
	public static Graphics graphics;
	/**
	 * 64, 0 and 8 are the MIDP constants for proportional face, plain style and small size.
	 */
	public static Font font = Font.getFont(64, 0, 8);
	public final byte fontHeight = (byte) font.getHeight();
	public final byte spacingX;
	public final byte spacingY;
	public static byte[] keyStates = new byte[14];
	public Image[] backImages;
	public Image bgImage;
	public Image[][] heroImages;
	public Image[] flagImages;
	public Image[] buttonImages;
	public Image barImage;
	public static Image backdropImage = null;
	public static Image headerImage = null;
	public Image ballImage;
	public static Image[] playerImages = null;
	public static Image cellImage = null;
	public Image ballImage2;
	public Image[] overlayImages;
	public Image arrowImage;
	public Image powerImage;
	public Image clockIcon;
	public byte state;
	public boolean messageActive;
	public int frameCounter;
	public byte loadStage;
	public boolean loaded;
	public static byte gameMode = 0;
	public static byte teamOptions = 1;
	public int chooseTime;
	public byte cursor;
	public short menuState;
	public static int scrollX;
	public static byte playerIndex = 0;
	public static byte ballIndex;
	public static byte awayIndex;
	public static byte goalkeeperIndex;
	public static byte lockedIndex = 0;
	public static Sprite[] sprites = null;
	public boolean isHomeTeam;
	public byte lastSelected;
	public byte playerSkinB;
	public static byte phase = -1;
	public Image bgimgage;
	public Image[] extraImages;
	public byte attackerType;
	public byte chosenTeam;

	public void updateHeroPick() {
		if (keyStates[0] == 1 || keyStates[2] == 1) {
			// Adding 3 mod 4 steps back one without going negative, so 0 wraps to 3.
			cursor = (byte) ((cursor + 3) % 4);
		}

		if (keyStates[1] == 1 || keyStates[3] == 1) {
			cursor = (byte) ((cursor + 1) % 4);
		}

		if (keyStates[4] == 1 || keyStates[6] == 1) {
			attackerType = cursor;

			switch (gameMode) {
			case 0:
				// attackerType 0 gets teamOptions 2 and anything else gets 1, and chosenTeam is
				// teamOptions - 1, so it is 1 or 0.
				if (attackerType == 0) {
					teamOptions = 2;
				} else {
					teamOptions = 1;
				}

				chosenTeam = (byte) (teamOptions - 1);
				break;
			// This mode picks the opponent in state 36 and does not refresh the view here.
			case 1:
				changeState((byte) 36);
				return;
			case 2:
				break;
			// Any other mode leaves without refreshing the view.
			default:
				return;
			}

			refreshView();
		}

	}

	public void updateMainMenu() {
		if ((keyStates[0] == 1 || keyStates[2] == 1)) {
			// Adding 4 mod 5 steps back one, so item 0 wraps to item 4.
			cursor = (byte) ((cursor + 4) % 5);
		}
		if ((keyStates[1] == 1 || keyStates[3] == 1)) {
			cursor = (byte) ((cursor + 1) % 5);
		}
		// The key at index 5 does the same as choosing item 0: reload player images and go to
		// state 1.
		if (keyStates[5] == 1) {
			reloadPlayerImages();
			changeState((byte) 1);
		}
		if ((keyStates[4] == 1 || keyStates[6] == 1)) {
			switch (cursor) {
			case 0:
				reloadPlayerImages();
				changeState((byte) 1);
				return;
			case 1:
				isHomeTeam = !isHomeTeam;
				// Toggling returns at once, so the state does not change.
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

	public void handleKeyAction() {
		if (keyStates[0] == 1 || keyStates[2] == 1) {
			Controller.scrollUp();
			return;
		}

		if (keyStates[1] == 1 || keyStates[3] == 1) {
			Controller.scrollDown();
			return;
		}

		if (keyStates[5] == 1) {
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

	public void handleKeyActionAlt() {
		if (keyStates[0] == 1 || keyStates[2] == 1) {
			Controller.scrollUp();
			return;
		}

		if (keyStates[1] == 1 || keyStates[3] == 1) {
			Controller.scrollDown();
			return;
		}

		if (keyStates[5] == 1) {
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
	 * References are dropped so System.gc() can reclaim them before the next screen loads; any
	 * field nulled here must be loaded again before it is drawn.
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

		bgimgage = null;
		GameMap.mapImage = null;
		GameMap.bufferImage = null;
		if (sprites != null) {
			for (int i = 0; i < sprites.length; ++i) {
				if (sprites[i] != null) {
					sprites[i].imageData = null;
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
				// Each row exists because state 35 allocates the array as new Image[4][2].
				for (int i1 = 0; i1 < heroImages[i].length; ++i1) {
					if (heroImages[i][i1] != null) {
						heroImages[i][i1] = null;
					}
				}
			}
			heroImages = null;
		}

		cellImage = null;
		backdropImage = null;
		ballImage2 = null;
		ballImage = null;
		headerImage = null;
		powerImage = null;
		clockIcon = null;
		barImage = null;

		System.gc();
	}

	public void loadImages() {
		// One try covers every load, so a failing file leaves all later images in this method
		// unloaded and only logs the error.
		try {
			clockIcon = Image.createImage("/time.png");
			powerImage = Image.createImage("/power.png");
			ballImage2 = Image.createImage("/ballBoot.png");
			tick();
			cellImage = Image.createImage("/mapCell.png");
			playerImages = new Image[2];
			tick();
			// Records the skins these images were built for; file names use the same two values,
			// so attackerType 2 gives "/player2.png".
			lastSelected = attackerType;
			playerSkinB = chosenTeam;
			playerImages[0] = Image.createImage(new StringBuffer()
					.append("/player").append(attackerType).append(".png")
					.toString());
			playerImages[1] = Image.createImage(new StringBuffer()
					.append("/player").append(chosenTeam).append(".png")
					.toString());
			tick();
			flagImages = new Image[2];
			flagImages[0] = Image.createImage(new StringBuffer()
					.append("/falg_").append(attackerType).append(".png")

					.toString());
			flagImages[1] = Image.createImage(new StringBuffer()
					.append("/falg_").append(chosenTeam).append(".png")

					.toString());
			bgimgage = Image.createImage("/bigMap.png");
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

	public void loadSprites() {

		String[] spiteMode = { "player", "1" };
		if (sprites != null) {
			for (int i = 0; i < sprites.length; ++i) {
				if (sprites[i] != null) {
					sprites[i] = null;
				}
			}

			sprites = null;
		}

		System.gc();
		sprites = new Sprite[4];

		// Slot order is fixed as 0 player, 1 ball, 2 away, 3 goalkeeper, and the static index
		// fields hold the same numbers.
		for (int i = 0; i < sprites.length; i++) {
			if (i == 0) {
				playerIndex = 0;
				sprites[i] = new Sprite(new StringBuffer().append("/")
						.append(spiteMode[0]).append(".bin").toString(), 0);
				sprites[i].skin = attackerType;
				sprites[i].x = 11;
				sprites[i].y = 272;
				sprites[i].setAction((byte) 38);
			} else if (i == 1) {
				ballIndex = 1;
				sprites[i] = new Sprite(new StringBuffer().append("/")
						.append(spiteMode[0]).append(".bin").toString(), 0);
				sprites[i].kind = 1;
				sprites[i].frame = 0;
				sprites[i].role = 3;
				sprites[i].x = 166;
				sprites[i].y = 272;
			} else if (i == 2) {
				awayIndex = 2;
				// The away sprite is the only one built with second argument 1.
				sprites[i] = new Sprite(new StringBuffer().append("/")
						.append(spiteMode[0]).append(".bin").toString(), 1);
				sprites[i].skin = chosenTeam;
				sprites[i].x = 71;
				sprites[i].y = 272;
				sprites[i].role = 2;
				sprites[i].setAction((byte) 50);

				// practice mode keeps the opponent off the field
				if (gameMode == 2) {
					sprites[i].x = 9999;
					sprites[i].y = 9999;
				}
			} else {
				if (i == 3) {
					goalkeeperIndex = 3;
					sprites[i] = new Sprite(new StringBuffer().append("/")
							.append(spiteMode[0]).append(".bin").toString(), 0);
					sprites[i].kind = 0;
					sprites[i].frame = 0;
					sprites[i].x = 166;
					sprites[i].y = 272;
					// groundY keeps the starting y of 272.
					sprites[i].groundY = sprites[i].y;
				}
			}
		}


		// Control starts locked on the player sprite in slot 0.
		lockedIndex = playerIndex;
		System.out.println("L S-over");
	}


	public void initMap() {
		scrollX = 0;


		GameMap.createBuffers(240, 224);

		GameMap.loadMap("/map0.Bin");

		GameMap.needsRedraw = true;
		System.out.println("L Map-over");
	}

	/**
	 * loadStage starts at 0, and the six ticks here plus four inside loadImages make ten, filling
	 * the bar.
	 */
	public void loadGame() {
		state = 7;
		loadStage = 0;
		tick();
		phase = -1;
		// 12 * 10 - 1 gives 119.
		chooseTime = 12 * 10 - 1;
		GameUtil.enabled = false;
		// While set, the loading screen shows the mode or opponent caption instead of the generic
		// text.
		loaded = true;

		tick();
		this.loadImages();
		tick();
		this.initMap();
		tick();
		this.loadSprites();


		loaded = false;
		frameCounter = 0;
		tick();
		if (gameMode != 2) {
			messageActive = true;
			showMessage(2, 16);
		} else {
			messageActive = false;
		}

		tick();
		changeState((byte) 1);


	}

	public void drawLoadingScreen() {
		int barWidth = 160;
		int barHeight = 30;
		int barX = (240 - barWidth) / 2;
		int textBaseY = 160;
		fillColorRect(0, 0, 240, 320, 0x25253F);

		String loadingText = "资源载入中...";
		if (loaded && gameMode == 2) {
			loadingText = "练习模式";
		} else if (loaded && gameMode == 1) {
			loadingText = "自由模式";
		} else if (loaded) {
			// A chosenTeam outside 0 to 3 keeps the generic loading text.
			switch (chosenTeam) {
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

		// changeState clears arrowImage, so it is loaded again for each loading screen.
		if (arrowImage == null) {
			try {
				arrowImage = Image.createImage("/loading.png");
			} catch (Exception exception) {
			}
		}
		graphics.drawImage(arrowImage, (240 - arrowImage.getWidth()) / 2,
				(320 - arrowImage.getHeight()) / 2, 20);

		// progress bar grows with loadStage, full at 10
		int barW = 118;
		int barH = 11;
		graphics.setColor(0xEF3DF6);
		graphics.fillRect((240 - barW) / 2 - 1, (320 - barH) / 2 + 1, barW
				* loadStage / 10, barH);
	}

	public void drawShadowText(String text, int x, int y) {
		// Both colours are picked at random on every paint, so the caption changes colour each
		// frame.
		int shadowColor = GameUtil.random(0, 0xffffff);
		graphics.setColor(shadowColor);
		// Anchor 20 is TOP | LEFT.
		graphics.drawString(text, x - 1, y, 20);
		graphics.drawString(text, x + 1, y, 20);
		graphics.drawString(text, x, y - 1, 20);
		graphics.drawString(text, x, y + 1, 20);

		int textColor = GameUtil.random(0, 0xffffff);
		graphics.setColor(textColor);
		graphics.drawString(text, x, y, 20);
	}

	public void drawOutlinedText(String text, int x, int y, int outlineColor,
			int textColor, int anchor) {
		// Drawing at four one-pixel offsets first leaves a one-pixel outline around the text.
		graphics.setColor(outlineColor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.setColor(textColor);
		graphics.drawString(text, x, y, anchor);
	}

	/**
	 * Each call advances the loading bar by one tenth and paints at once, because loading blocks
	 * the thread that would otherwise repaint.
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
	 * State is assigned only at the end, so a nested changeState((byte) 7) shows the loading
	 * screen while the outer call loads assets, and the outer value then replaces 7. Controller
	 * and key state are reset on every switch so a held key does not act on the new screen.
	 */
	public void changeState(byte newState) {
		Controller.reset();
		arrowImage = null;
		clearKeys();

		if (newState == 10) {
			frameCounter = 0;
		} else if (newState == 1) {
			cursor = 0;
			frameCounter = 0;
		} else if (newState == 7) {
			loadStage = 0;
		} else if (newState == 36) {
			frameCounter = 0;
			// If the random pick equals attackerType it moves to the next of the four, so the
			// opponent never matches the player's pick.
			cursor = (byte) GameUtil.random(0, 3);
			if (cursor == attackerType) {
				cursor = (byte) ((cursor + 1) % 4);
			}
		} else if (newState == 23) {
			cursor = 1;
		} else if (newState == 53) {
			try {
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

				ballImage = Image.createImage("/choose.png");
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("go-13")
						.append(e).toString());
			}
		} else if (newState == 3) {
			// Entering 7 first resets loadStage to 0 and makes the following ticks paint the
			// loading screen, before the old images are released.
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
				ballImage = Image.createImage("/choose.png");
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
			backImages = new Image[1];
			backImages[0] = ImageLoader.load("back");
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
			// Entering this state always resets the game mode to 0.
			gameMode = 0;
		}

		System.gc();
		state = newState;
		System.out.println("gone");
	}
}
