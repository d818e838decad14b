package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents an image divided into a number of equal-sized tiles.
 */
public final class TileImage {

  /** The image */
  public Image image;

  /** Whether the image is tiled (or consists of a single image) */
  private boolean tiled;

  /** Width of an individual tile */
  private short tileWidth;

  /** Height of an individual tile */
  private short tileHeight;

  /** Offset of each tile (X) */
  private short[] offsetX;

  /** Offset of each tile (Y) */
  private short[] offsetY;

  /** Image divided into this many columns */
  private int columns;

  private int rows;
  
  /**
   * Computes the offsets of each tile.
   */
  private void computeOffsets() {
    try {
      // Integer division drops any partial tile at the right or bottom edge; a zero tile size
      // throws and is only logged.
      columns = image.getWidth() / tileWidth;
      rows = image.getHeight() / tileHeight;
      
      offsetX = new short[columns * rows];
      offsetY = new short[columns * rows];
      
      // Tiles are numbered row by row, so with 3 columns tile 4 sits at column 1 of row 1.
      int n = 0;
      for (int i = 0; i < rows; i++) {
        for (int j = 0; j < columns; j++) {
          offsetX[n] = (short)(j * tileWidth);
          offsetY[n] = (short)(i * tileHeight);
          n++;
        }
      }
    } catch (Exception e) {
      GameUtil.logError("makePosition:" + e);
    }
  }

  /**
   * Creates a new TileImage from an image resource.
   * @param   name    Name of the image resource
   */
  public TileImage(String name) {
    // A null name leaves the image null, with no offsets computed.
    if (name != null) {
      image = GameCanvas.loadImage(name);
      initFromImage(image, 1);
    }
  }

  /**
   * Creates a new TileImage from an image.
   * @param   img     Image
   */
  public TileImage(Image img) {
    image = img;
    // Grid 1 marks the image as a single untiled image.
    initFromImage(image, 1);
  }

  /**
   * Creates a new TileImage from an image resource with a
   * specified tile size.
   * @param   img     Image resource name
   * @param   width   Tile width
   * @param   height  Tile height
   */
  public TileImage(String img, int width, int height) {
    tiled = true;
    tileWidth = (short) width;
    tileHeight = (short) height;
    image = GameCanvas.loadImage(img);
    computeOffsets();
  }
  
  /**
   * Creates a new TileImage from an image resource with a specified tile grid.
   * @param   img     Image resource name
   * @param   grid    Grid size
   */
  public TileImage(String img, int grid) {
    image = GameCanvas.loadImage(img);
  
    initFromImage(image, grid);
  }
  
  /**
   * Sets up the tile layout for an image.
   * @param   img     Image
   * @param   grid    Grid size (positive: columns, negative: rows)
   */
  private void initFromImage(Image img, int grid) {
    try {
      // A single untiled image is one tile, at offset 0.
      if ((grid == 1) || (grid == 0)) {
        tileWidth = (short)img.getWidth();
        tileHeight = (short)img.getHeight();
        tiled = false;
        computeOffsets();
      } else {
        tiled = true;

        // A grid of 4 on a 64-pixel-wide image gives 16-pixel tiles in one row; -4 splits the
        // height into 4 rows instead.
        if (grid > 0) {
          tileWidth = (short)(img.getWidth()/grid);
          tileHeight = (short)img.getHeight();
        } else {
          tileWidth = (short)img.getWidth();
          tileHeight = (short)(img.getHeight()/-grid);
        }
        computeOffsets();
      }
    } catch (Exception e) {
      GameUtil.logError("new BaseImage:" + e);
    }
  }

  /**
   * Gets the width of the image (or the tiles, if tiled).
   * @return  Width of the image or tiles
   */
  public final int getWidth() {
    if (tiled)
      return tileWidth;
    else
      return image.getWidth();
  }

  /**
   * Gets the height of the image (or the tiles, if tiled).
   * @return  Height of the image or tiles
   */
  public final int getHeight() {
    if (tiled)
      return tileHeight;
    else
      return image.getHeight();
  }

  /**
   * Safely draws a specific tile on the canvas, without clipping issues.
   * @param   g     Graphics to draw on
   * @param   tile  Tile index to draw
   * @param   cx    X coordinate of the tile's top-left corner
   * @param   cy    Y coordinate of the tile's top-left corner
   */
  public final void draw(Graphics g, int tile, int cx, int cy) {
    // Adjust clipping to prevent image being clipped on left side
    int clipX = cx, clipY = cy, clipW = tileWidth, clipH = tileHeight;
    
    // A negative position shrinks the clip so its width or height matches only the visible part of
    // the tile.
    if (cx < 0) {
      clipX = 0;
      clipW += cx;
    }
    if (cy < 0) {
      clipY = 0;
      clipH += cy;
    }
    g.setClip(clipX, clipY, clipW, clipH);
    if (image != null)
      g.drawImage(image, cx - offsetX[tile], cy - offsetY[tile], 20);
    // Restores the full 176x208 screen clip for later drawing.
    g.setClip(0, 0, 176, 208);
  }

}
