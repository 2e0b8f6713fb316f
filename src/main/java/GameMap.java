/*
 * Loads a tile map from a binary resource and scrolls it horizontally through an off-screen ring
 * buffer onto GameCanvas.graphics. loadMap fills the shared static tile arrays and uses
 * GameCanvas.cellImage as the tile sheet, and createBuffers sizes the buffer from the view.
 * updateView has drawTiles paint only newly exposed columns, then copies the visible window out
 * through drawRegion. loadMap and createBuffers must both run before updateView, and setting
 * needsRedraw repaints the whole visible range.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMap
{
  public static String mapName = "";

  public static String label = "";
  public static String lastLoadedPath = "";

  public static Image mapImage = null;
  public static byte tileWidth = 16; public static byte tileHeight = 16;

  /**
   * Tiles per row of the tile sheet, used to turn a tile index into sheet coordinates.
   */
  public static int tilesAcross;

  public static int mapWidth = 0; public static int mapHeight = 0;

  public static byte[] buffer = new byte[4];
  /**
   * Tile sheet indexes in row-major order, so tile (col, row) sits at col + row * mapWidth;
   * tileTypes uses the same layout and keeps rotation flags in its high nibble.
   */
  public static byte[] tileData = null;
  public static byte[] tileTypes = null;

  public static Image rotatedTile = null;
  public static Graphics rotatedTileGraphics = null;

  public static int bufferWidth = 0; public static int bufferHeight = 0;

  public static int viewWidth = 0; public static int viewHeight = 0;

  public static Image bufferImage = null;
  public static Graphics bufferGraphics = null; public static Vector[] tileLayers = null;
  public static int lastStartCol;
  public static int lastEndCol;
  public static int lastStartRow;
  public static int lastEndRow; public static boolean needsRedraw = false;
  public static boolean loadMap(String mapFilePath)
  {
    boolean loadedSuccessfully = false;
    try
    {
      // The resource is looked up through String's class, so a relative name would resolve against
      // the java.lang package.
      DataInputStream inputStream = new DataInputStream(mapFilePath.getClass().getResourceAsStream(mapFilePath));

      // The file starts with a height byte and a width byte, then holds one short per tile and
      // then one type byte per tile.
      mapHeight = inputStream.readByte();
      mapWidth = inputStream.readByte();
      int mapSize = mapHeight * mapWidth;
      if (DebugConfig.debug) {
        System.out.println(new StringBuffer().append("lenght:").append(mapSize).toString());
      }

      GameCanvas.levelData = new byte[mapWidth][mapHeight];
      byte[] bottomData = new byte[mapSize];
      byte[] bottomType = new byte[mapSize];


      tileData = new byte[mapSize + 1];
      tileTypes = new byte[mapSize + 1];
      for (int i = 0; i < mapSize; i++) {
        // Each tile index is stored as a short, but only its low byte is kept.
        bottomData[i] = (byte)inputStream.readShort();
        System.out.println(new StringBuffer().append("mapBottomData[").append(i).append("]:").append(bottomData[i]).append(",").toString());
      }

      inputStream.readFully(bottomType);
      if (DebugConfig.debug) {
        for (int i = 0; i < bottomType.length; i++) {
          System.out.println(new StringBuffer().append("mapBottomType[").append(i).append("]:").append(bottomType[i]).toString());
        }

      }

      for (int row = 0; row < mapHeight; row++) {
        for (int col = 0; col < mapWidth; col++) {
          tileData[(col + row * mapWidth)] = bottomData[(col + row * mapWidth)];

          tileTypes[(col + row * mapWidth)] = bottomType[(col + row * mapWidth)];
        }
      }

      bottomData = null;
      bottomType = null;
      mapImage = null;
      System.gc();
      mapImage = GameCanvas.cellImage;
      lastLoadedPath = mapFilePath;
      tilesAcross = mapImage.getWidth() / tileWidth;

      inputStream.close();
      inputStream = null;
      loadedSuccessfully = true;
      System.gc();
    } catch (Exception e) {
      loadedSuccessfully = false;
      e.printStackTrace();
      System.out.println("Map.loadingMapFromNewData err!");
    }
    return loadedSuccessfully;
  }

  /**
   * bufferImage is a ring that wraps at bufferWidth by bufferHeight. Only newly exposed columns are
   * drawn, and the visible window is then copied out, split where it wraps. Needs createBuffers
   * first, because a zero bufferWidth makes the modulo throw.
   */
  public static void updateView(int viewX, int viewY)
  {
    int startCol = viewX / tileWidth;
    // The extra column covers a tile that is only partly shown at the right edge when viewX is not
    // a multiple of tileWidth.
    int endCol = startCol + viewWidth / tileWidth + 1;
    int startRow = 0;
    int endRow = mapHeight;
    // A forced redraw paints the full visible range and resets the cached range, so the checks
    // below find nothing new.
    if (needsRedraw) {
      needsRedraw = false;

      drawTiles(bufferGraphics, startCol, startRow, endCol, endRow, true);

      lastStartCol = startCol;
      lastEndCol = endCol;
      lastStartRow = startRow;
      lastEndRow = endRow;
    }

    if (lastStartCol != startCol)
    {
      // With viewWidth 240 and tileWidth 16, moving from column 3 to 4 turns 3..19 into 4..20, so
      // only column 20 is drawn.
      int[] colRange = lastStartCol < startCol ? new int[] { lastEndCol + 1, endCol } : new int[] { startCol, lastStartCol - 1 };

      drawTiles(bufferGraphics, colRange[0], startRow, colRange[1], endRow, true);

      lastStartCol = startCol;
      lastEndCol = endCol;
    }

    if (lastStartRow != startRow)
    {
      int[] rowRange = lastStartRow < startRow ? new int[] { lastEndRow + 1, endRow } : new int[] { startRow, lastStartRow - 1 };

      drawTiles(bufferGraphics, startCol, rowRange[0], endCol, rowRange[1], true);

      lastStartRow = startRow;
      lastEndRow = endRow;
    }

    // With bufferWidth 272, viewX 300 gives topX 28.
    int topX = viewX % bufferWidth;
    int topY = viewY % bufferHeight;
    int bottomX = (viewX + viewWidth) % bufferWidth;
    int bottomY = (viewY + viewHeight) % bufferHeight;

    // When bottomX is above topX the window does not wrap horizontally; otherwise it is copied in
    // two pieces. With bufferWidth 272, viewWidth 240 and viewX 100, topX is 100 and bottomX is
    // 68, so 172 pixels come from x 100 and 68 from x 0, placed at screen x 172.
    if (bottomX > topX)
    {
      if (bottomY > topY)
      {
        drawRegion(true, topX, topY, viewWidth, viewHeight, 0, 0);
      }
      else
      {
        drawRegion(true, topX, topY, viewWidth, viewHeight - bottomY, 0, 0);

        drawRegion(true, topX, 0, viewWidth, bottomY, 0, viewHeight - bottomY);
      }
    }
    else
    {
      if (bottomY > topY)
      {
        drawRegion(true, topX, topY, viewWidth - bottomX, viewHeight, 0, 0);

        drawRegion(true, 0, topY, bottomX, viewHeight, viewWidth - bottomX, 0);
      }
    }
  }

  /**
   * Positions wrap inside the buffer. Drawing stops once y reaches bufferHeight.
   */
  public static void drawTiles(Graphics g, int startCol, int startRow, int endCol, int endRow, boolean clear)
  {
    int y = startRow * tileHeight % bufferHeight;

    for (int j = 0; j < mapHeight; j++) {
      int x = startCol * tileWidth % bufferWidth;

      for (int i = startCol; i <= endCol && i < mapWidth; i++)
      {
        byte tileIndex = tileData[(j * mapWidth + i)];
        // The clip limits drawing to one tile cell, so drawing the whole sheet offset by the
        // tile's sheet position shows just that tile.
        g.setClip(x, y, tileWidth, tileHeight);
        g.clipRect(x, y, tileWidth, tileHeight);
        byte tileType = tileTypes[(j * mapWidth + i)];
        // The sheet is addressed as a grid: with tilesAcross 8, tile index 10 gives sy 16 and sx
        // 32.
        int sy = tileIndex / tilesAcross * tileHeight;

        int sx = tileIndex % tilesAcross * tileWidth;
        if ((tileType & 0xF0) == 0) {
          g.drawImage(mapImage, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
          // Rotated tiles are first copied into the tile-sized scratch image at its origin, then
          // drawn through ImageUtil with a rotation code.
          rotatedTileGraphics.drawImage(mapImage, -sx, -sy, Graphics.TOP | Graphics.LEFT);


          // the high nibble of the tile type selects the rotation
          int rotationAngle = 0;

          // 0x20 gives 1, 0x40 gives 2 and 0x10 gives 3; any other nonzero nibble still goes
          // through the scratch image with code 0.
          switch (tileType & 0xF0)
          {
          case 32:
            rotationAngle = 1;
            break;
          case 64:
            rotationAngle = 2;
            break;
          case 16:
            rotationAngle = 3;
          }

          ImageUtil.drawImageRegion(g, rotatedTile, 0, 0, rotatedTile.getWidth(), rotatedTile.getHeight(), rotationAngle, x, y, Graphics.TOP | Graphics.LEFT);
        }

        x += tileWidth;
        if (x >= bufferWidth) {
          x -= bufferWidth;
        }
      }
      y += tileHeight;
      if (y >= bufferHeight)
        return;
    }
  }

  public static void drawRegion(boolean flag, int sx, int sy, int w, int h, int dx, int dy) {
    // dy is recomputed so the map's bottom lands at y 320; mapHeight 18 with 16-pixel tiles gives
    // dy 32.
    dy = 320 - mapHeight * tileHeight;
    GameCanvas.graphics.setClip(dx, dy, w, h);
    GameCanvas.graphics.clipRect(dx, dy, w, h);
    GameCanvas.graphics.drawImage(bufferImage, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
  }

  public static void createBuffers(int width, int height) {
    try {
      rotatedTile = Image.createImage(tileWidth, tileWidth);
      rotatedTileGraphics = rotatedTile.getGraphics();

      viewWidth = width;
      viewHeight = height;

      // Two spare tiles each way, so a 240x288 view gives a 272x320 buffer.
      bufferWidth = viewWidth + 2 * tileWidth;
      bufferHeight = viewHeight + 2 * tileWidth;

      bufferImage = Image.createImage(bufferWidth, bufferHeight);
      bufferGraphics = bufferImage.getGraphics();
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Map.getMapInstance err!");
    }
  }
}
