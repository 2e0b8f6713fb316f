import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable
{	public MainMIDlet midlet;
	public BackgroundMusic scene = null;
	public final byte cellSize;
	public final byte bottomLimit;
	public final byte keyRight;
	public final byte keySlot13;
	public byte state;
	public static byte lastAction = 0;
	public int frameCounter;
	public static byte gameMode = 0;
	public static byte playerIndex = 0;
	public static byte ballIndex;
	public static byte awayIndex;
	public static byte ballHolder;
	public static byte lockedIndex = 0;
	public static Sprite[] sprites = null;
	public int lastY;

	/**
	 * Drives the away sprite each frame. It is active until it enters the zone. After that it
	 * works its way back to the row at y 272 (within 16) and then eastward past x 181.
	 */
	public void updateOpponent()
	{
		if (sprites[awayIndex].active)
		{
			// On entering the zone it hands play back, turns east and takes one 8-pixel step
			// right.
			if (GameUtil.isInZone(sprites[awayIndex].posX, sprites[awayIndex].posY))
			{
				sprites[awayIndex].active = false;
				sprites[awayIndex].facing = 3;
				sprites[awayIndex].setAnim((byte)38);
				sprites[awayIndex].moveRight((byte)8, awayIndex, playerIndex);
			}
			else
			{
				int result = sprites[awayIndex].moveLeft((byte)8, awayIndex, playerIndex);
				// A move result of 0 counts as a step taken. A result of 2 makes it sidestep
				// vertically, trying down first.
				if (result == 0)
				{
					sprites[awayIndex].facing = 2;
					sprites[awayIndex].setAnim((byte)6);
					sprites[awayIndex].refresh();
				}
				else if (result == 2)
				{
					if (sprites[awayIndex].moveDown((byte)4, awayIndex, playerIndex))
					{
						sprites[awayIndex].facing = 1;
						sprites[awayIndex].setAnim((byte)5);
						sprites[awayIndex].refresh();
					}
					else if (sprites[awayIndex].moveUp((byte)4, awayIndex, playerIndex))
					{
						sprites[awayIndex].facing = 0;
						sprites[awayIndex].setAnim((byte)4);
						sprites[awayIndex].refresh();
					}
				}
			}
		}
		else
		if (sprites[awayIndex].posX > 181 && Math.abs(sprites[awayIndex].posY - 272) < 16)
			{
				sprites[awayIndex].active = true;
			}
			else
			if (sprites[awayIndex].posX > 181 && Math.abs(sprites[awayIndex].posY - 272) < 16)
			{
				animateByDirection(awayIndex);
			}
			else
			if (sprites[awayIndex].posX > 115 && Math.abs(sprites[awayIndex].posY - 272) < 16)
			{
				// In the row between x 115 and 181, a sprite whose hits have reached maxHits has
				// its counts cleared and is flagged for reset. In either case the target is
				// re-placed.
				if (sprites[awayIndex].hits == sprites[awayIndex].maxHits)
				{
					sprites[playerIndex].setAnim((byte)13);
					sprites[playerIndex].animId = 14;
					sprites[awayIndex].hits = 0;
					for (int k = 0; k < sprites[awayIndex].hitCounts.length; k++)
					{
						sprites[awayIndex].hitCounts[k][0] = 0;
						sprites[awayIndex].hitCounts[k][1] = 0;
					}
					sprites[awayIndex].reset = true;
					sprites[awayIndex].setAnim((byte)44);
					sprites[awayIndex].animId = 45;
					sprites[awayIndex].facing = 3;
				}
				else
				{
					sprites[awayIndex].facing = 3;
					sprites[awayIndex].setAnim((byte)44);
					sprites[awayIndex].animId = 45;
					sprites[awayIndex].facing = 3;
				}
				placeTarget();
			}
			else
			if (sprites[awayIndex].posX <= 115)
			{
				// Every 50th frame it pauses to face a direction instead of stepping. The return
				// skips this frame's move.
				if (frameCounter % 50 == 0)
				{
					animateByDirection(awayIndex);
					return;
				}
				int moveResult = sprites[awayIndex].moveRight((byte)4, awayIndex, playerIndex);
				if (moveResult == 0)
				{
					sprites[awayIndex].facing = 3;
					sprites[awayIndex].setAnim((byte)6);
					sprites[awayIndex].refresh();
				}
				else if (moveResult == 2)
				{
					// blocked sideways: try to step around vertically
					if (sprites[awayIndex].moveUp((byte)4, awayIndex, playerIndex))
					{
						sprites[awayIndex].facing = 0;
						sprites[awayIndex].setAnim((byte)4);
						sprites[awayIndex].refresh();
					}
					else if (sprites[awayIndex].moveDown((byte)4, awayIndex, playerIndex))
					{
						sprites[awayIndex].facing = 1;
						sprites[awayIndex].setAnim((byte)5);
						sprites[awayIndex].refresh();
					}
					else if (GameUtil.random(0, 100) < 50)
					{
						animateByDirection(awayIndex);
					}
					else
					{
						switch (sprites[awayIndex].facing)
						{
							case 2:
							case 3:
							{
								sprites[awayIndex].setAnim((byte)6);
								break;
							}
							case 1:
							{
								sprites[awayIndex].setAnim((byte)5);
								break;
							}
							case 0:
							{
								sprites[awayIndex].setAnim((byte)4);
								break;
							}
						}
					}
				}
			}
			else
			if (sprites[awayIndex].posY - 272 >= 16)
			{
				sprites[awayIndex].facing = 0;
				sprites[awayIndex].setAnim((byte)4);
				sprites[awayIndex].refresh();
				if (!sprites[awayIndex].moveUp((byte)1, awayIndex, playerIndex))
				{
					animateByDirection(awayIndex);
				}
			}
			else
			if (272 - sprites[awayIndex].posY >= 16)
			{
				sprites[awayIndex].facing = 3;
				sprites[awayIndex].setAnim((byte)5);
				sprites[awayIndex].refresh();
				if (!sprites[awayIndex].moveDown((byte)1, awayIndex, playerIndex))
				{
					animateByDirection(awayIndex);
				}
			}
	}

	/**
	 * Facing is forced to 3 first, so the switch below never sees 2. Facing is re-aimed up or down
	 * only east of x 100 and outside y 256 to 288.
	 */
	public void animateByDirection(byte index)
	{
		sprites[index].facing = 3;
		sprites[ballIndex].nearestSlot();
		if (sprites[index].posX > 181 && Math.abs(sprites[index].posY - 272) < 16)
		{
			return;
		}
		else
		if (sprites[index].posX > 115 && Math.abs(sprites[index].posY - 272) < 16)
		{
			handleIdle((int)awayIndex);
			return;
		}
		else
		{
			if (sprites[index].posX > 100)
			{
				if (sprites[index].posY <= 256)
				{
					sprites[index].facing = 1;
				}
				else if (sprites[index].posY >= 288)
				{
					sprites[index].facing = 0;
				}
			}
			switch (sprites[index].facing)
			{
				case 0:
				{
					sprites[index].setAnim((byte)39);
					sprites[index].animId = 33;
					break;
				}
				case 1:
				{
					sprites[index].setAnim((byte)40);
					sprites[index].animId = 34;
					break;
				}
				case 3:
				{
					sprites[index].setAnim((byte)41);
					sprites[index].animId = 35;
					break;
				}
			}
			return;
		}
	}

	/**
	 * A sprite facing 2 is only turned to 3 on this call. The hit check waits for a later call.
	 */
	public void handleIdle(int index)
	{
		byte other;
		if (index == playerIndex)
		{
			other = awayIndex;
		}
		else
		{
			other = playerIndex;
		}
		if (sprites[index].facing == 2)
		{
			sprites[index].facing = 3;
		}
		else
		{
			if (sprites[index].hits == sprites[index].maxHits)
			{
				// In game mode 2 the other sprite keeps its current animation.
				if (gameMode != 2)
				{
					sprites[other].setAnim((byte)13);
					sprites[other].animId = 14;
				}
				sprites[index].hits = 0;
				for (int k = 0; k < sprites[index].hitCounts.length; k++)
				{
					sprites[index].hitCounts[k][0] = 0;
					sprites[index].hitCounts[k][1] = 0;
				}
				sprites[index].reset = true;
				sprites[index].setAnim((byte)44);
				sprites[index].animId = 45;
				sprites[index].facing = 3;
				placeTarget();
			}
			else
			{
				sprites[index].setAnim((byte)44);
				sprites[index].animId = 45;
				sprites[index].facing = 3;
				placeTarget();
			}
		}
	}

	/**
	 * Steps the away sprite toward the target at its difficulty's speed. Each axis stops once
	 * within 4 pixels.
	 */
	public void moveTo(int targetX, int targetY)
	{
		int rangeX = 16;
		int rangeY = 8;
		// While the player holds the lock, being within 16 px horizontally and 8 px vertically of
		// the player triggers an action instead of a move.
		if (lockedIndex == playerIndex)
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
		if (sprites[awayIndex].posX - targetX > 4)
		{
			int result = sprites[awayIndex].moveLeft(GameUtil.moveDeltas[sprites[awayIndex].difficulty][0], awayIndex, playerIndex);
			// Results 1 and 2 both stop horizontal motion. Only 2 also re-aims an inactive sprite
			// that holds the lock.
			if (result == 1)
			{
				movingX = 0;
			}
			else if (result == 2)
			{
				movingX = 0;
				if (lockedIndex == awayIndex && !sprites[awayIndex].active)
				{
					animateByDirection(awayIndex);
				}
			}
		}
		else if (targetX - sprites[awayIndex].posX > 4)
		{
			int moveResult = sprites[awayIndex].moveRight(GameUtil.moveDeltas[sprites[awayIndex].difficulty][0], awayIndex, playerIndex);
			if (moveResult == 1)
			{
				movingX = 0;
			}
			else if (moveResult == 2)
			{
				movingX = 0;
				if (lockedIndex == awayIndex && !sprites[awayIndex].active)
				{
					animateByDirection(awayIndex);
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
			if (!sprites[awayIndex].moveUp(GameUtil.moveDeltas[sprites[awayIndex].difficulty][1], awayIndex, playerIndex))
			{
				movingY = 0;
			}
		}
		else if (targetY - sprites[awayIndex].posY > 4)
		{
			if (!sprites[awayIndex].moveDown(GameUtil.moveDeltas[sprites[awayIndex].difficulty][1], awayIndex, playerIndex))
			{
				movingY = 0;
			}
		}
		else
		{
			// Y is snapped only when the same target is reached on two consecutive settled calls.
			// lastY carries that target between calls.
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
				sprites[awayIndex].setAnim((byte)9);
				// Horizontal facing follows the target only while the player is west of x 180.
				// Otherwise the previous facing stays.
				if (sprites[playerIndex].posX < 180)
				{
					if (sprites[awayIndex].posX > targetX)
					{
						sprites[awayIndex].facing = 2;
					}
					else
					{
						sprites[awayIndex].facing = 3;
					}
				}
			}
			else
			{
				int roll = GameUtil.random(0, 100);
				// A single roll splits the outcomes: under 10 attempts a kick, 10 to 19 a pass,
				// and anything else just walks. The two actions happen only while the player holds
				// the lock.
				if (lockedIndex == playerIndex && roll < 10)
				{
					if (GameUtil.random(0, 100) < GameUtil.chances[sprites[awayIndex].difficulty][1])
					{
						sprites[awayIndex].kicking = true;
					}
					else
					{
						sprites[awayIndex].kicking = false;
					}
					switch (sprites[awayIndex].facing)
					{
						case 0:
						{
							sprites[awayIndex].setAnim((byte)10);
							break;
						}
						case 1:
						{
							sprites[awayIndex].setAnim((byte)11);
							break;
						}
						case 2:
						case 3:
						{
							sprites[awayIndex].setAnim((byte)12);
							break;
						}
					}
				}
				else if (lockedIndex == playerIndex && roll < 20)
				{
					if (GameUtil.random(0, 100) < GameUtil.chances[sprites[awayIndex].difficulty][3])
					{
						sprites[awayIndex].passing = true;
					}
					else
					{
						sprites[awayIndex].passing = false;
					}
					switch (sprites[awayIndex].facing)
					{
						case 0:
						{
							sprites[awayIndex].setAnim((byte)30);
							break;
						}
						case 1:
						{
							sprites[awayIndex].setAnim((byte)31);
							break;
						}
						case 2:
						case 3:
						{
							sprites[awayIndex].setAnim((byte)32);
							break;
						}
					}
				}
				else if (sprites[awayIndex].posY > targetY)
				{
					sprites[awayIndex].facing = 0;
					sprites[awayIndex].setAnim((byte)7);
				}
				else
				{
					sprites[awayIndex].facing = 1;
					sprites[awayIndex].setAnim((byte)8);
				}
			}
			sprites[awayIndex].refresh();
		}
		else if (movingX == 0 && movingY == 0)
			if (lockedIndex == -1)
			{
				chooseAction();
			}
			else
			if (lockedIndex != awayIndex && lockedIndex == playerIndex)
			{
				sprites[awayIndex].lookAt((int)playerIndex);
				// Animations 7, 8 and 9 are the walk poses set above. A sprite still walking is
				// switched to a standing pose chosen from the player's row. Otherwise a new action
				// is picked every 20th frame.
				if (sprites[awayIndex].animType != 7 && sprites[awayIndex].animType != 8 && sprites[awayIndex].animType != 9)
				{
					if (frameCounter % 20 == 0)
					{
						chooseAction();
					}
				}
				else if (Math.abs(sprites[playerIndex].posY - 272) < 16)
				{
					sprites[awayIndex].setAnim((byte)50);
					sprites[awayIndex].lookAt((int)playerIndex);
				}
				else if (sprites[playerIndex].posY > 272)
				{
					sprites[awayIndex].setAnim((byte)49);
					sprites[awayIndex].facing = 1;
				}
				else
				{
					sprites[awayIndex].setAnim((byte)48);
					sprites[awayIndex].facing = 0;
				}
			}
	}

	/**
	 * Rolls under 60 do nothing. Rolls from 60 to 79 try a pass, and rolls of 80 or more try a
	 * kick. Success depends on the difficulty's chance column: 3 for a pass, 1 for a kick.
	 */
	public void chooseAction()
	{
		int roll = GameUtil.random(0, 100);
		if (roll >= 60)
		{
			if (roll < 80)
			{
				if (sprites[awayIndex].posX == 2 || sprites[awayIndex].facing == 3)
				{
					sprites[awayIndex].lookAt((int)playerIndex);
				}
				if (GameUtil.random(0, 100) < GameUtil.chances[sprites[awayIndex].difficulty][3])
				{
					sprites[awayIndex].passing = true;
				}
				else
				{
					sprites[awayIndex].passing = false;
				}
				// Only walk or stand poses map to a pass animation. Any other pose keeps its
				// animation, but the passing flag is still set.
				if (sprites[awayIndex].animType == 48 || sprites[awayIndex].animType == 7)
				{
					sprites[awayIndex].setAnim((byte)30);
				}
				else if (sprites[awayIndex].animType == 49 || sprites[awayIndex].animType == 8)
				{
					sprites[awayIndex].setAnim((byte)31);
				}
				else if (sprites[awayIndex].animType == 50 || sprites[awayIndex].animType == 9)
				{
					sprites[awayIndex].setAnim((byte)32);
				}
			}
			else
			{
				if (sprites[awayIndex].posX == 2 || sprites[awayIndex].facing == 3)
				{
					sprites[awayIndex].lookAt((int)playerIndex);
				}
				if (GameUtil.random(0, 100) < GameUtil.chances[sprites[awayIndex].difficulty][1])
				{
					sprites[awayIndex].kicking = true;
				}
				else
				{
					sprites[awayIndex].kicking = false;
				}
				switch (sprites[awayIndex].facing)
				{
					case 0:
					{
						sprites[awayIndex].setAnim((byte)10);
						break;
					}
					case 1:
					{
						sprites[awayIndex].setAnim((byte)11);
						break;
					}
					case 2:
					case 3:
					{
						sprites[awayIndex].setAnim((byte)12);
						break;
					}
				}
			}
		}
	}

	public boolean tryMove(int index, int targetX, int targetY)
	{
		return moveSprite(index, targetX, targetY);
	}

	/**
	 * Returns true only when both axes have settled within 6 px. X is snapped onto the target but
	 * Y is not. X moves 6 px per call and Y moves 2 px.
	 */
	public boolean moveSprite(int index, int targetX, int targetY)
	{
		int threshold = 6;
		int movingX = 1;
		int movingY = 1;
		if (sprites[index].posX - targetX > threshold)
		{
			if (sprites[index].moveLeft((byte)6, index, playerIndex) != 0)
			{
				movingX = 0;
			}
		}
		else if (targetX - sprites[index].posX > threshold)
		{
			if (sprites[index].moveRight((byte)6, index, playerIndex) != 0)
			{
				movingX = 0;
			}
		}
		else
		{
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
			// The lock holder uses animation 6 while moving, and other sprites use 9.
			sprites[index].setAnim(index == lockedIndex ? (byte)6 : (byte)9);
			sprites[index].facing = (sprites[index].posX > targetX) ? (byte)2 : (byte)3;
			sprites[index].refresh();
			return false;
		}
		if (movingX == 0 && movingY == 0)
		{
			sprites[index].refresh();
			return true;
		}
		return false;
	}

	/**
	 * Drops the ball above the holder and clears the lock. The holder's position must be read
	 * before lockedIndex becomes -1. When nothing is locked, the ball is left alone.
	 */
	public void clearTarget()
	{
		if (lockedIndex == -1)
		{
			return;
		}
		sprites[ballHolder].posX = sprites[lockedIndex].posX;
		sprites[ballHolder].posY = sprites[lockedIndex].posY - 30;
		sprites[ballHolder].velY = -10;
		sprites[ballHolder].velX = 0;
		sprites[ballHolder].accel = 0;
		lockedIndex = -1;
	}

	/**
	 * Centres the ball on the nearest slot of ballIndex. Example: posX 100 with offsets {4, _, 10}
	 * gives 100 + 4 + 10/2 = 109.
	 */
	public void placeTarget()
	{
		int slot = sprites[ballIndex].nearestSlot();
		sprites[ballHolder].posX = sprites[ballIndex].posX + sprites[ballIndex].offsets[slot][0] + sprites[ballIndex].offsets[slot][2] / 2;
		sprites[ballHolder].posY = sprites[ballIndex].posY;
		sprites[ballHolder].targetY = sprites[ballHolder].posY;
		sprites[ballHolder].velY = 12;
		sprites[ballHolder].velX = 0;
		sprites[ballHolder].accel = 0;
	}

	public void markReady(int index)
	{
		// Only a sprite east of x 76 becomes active. Otherwise the flag is left unchanged.
		if (sprites[index].posX > 76)
		{
			sprites[index].active = true;
		}
	}
}
