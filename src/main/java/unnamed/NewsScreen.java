/*
 * Runs a menu page as a state machine held in state. State 0 is a seven-entry menu scrolled
 * through a strip image, 1 picks one of three save slots, 4 turns music on or off, 5 opens an
 * application-property link, and 7 shows a random entry from the news resource. keyPressed only
 * turns mapped key codes into boolean flags for the current state. update reads those flags,
 * changes state or calls into the game, then clears them; paint draws whatever the current state
 * shows. load must run before painting, because paint and drawCursor use the images it creates
 * without checking them.
 */
package unnamed;

import Engine.Midlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class NewsScreen extends Page {

  private static final int imageX = GameUtil.IMAGE_X;
  private static final int imageY = GameUtil.IMAGE_Y;

  private static final int clipX = imageX;
  private static final int clipY = imageY;
  /**
   * Static, so it outlives the page object; load resets it to 0. It ranges from 0 to 6 and wraps
   * in both directions.
   */
  private static int selectedIndex = 0;

  private Image backgroundImage = null;

  private Image menuImage = null;

  private Image cursorImage = null;

  private Image newsImage = null;

  private int itemY = 0;

  private int itemHeight = 0;

  private int itemX = 0;

  private int itemWidth = 0;

  /**
   * Counts drawCursor calls and is reset on every third one.
   */
  private short animTick;

  /**
   * Row of the cursor in whichever position table the current state uses; update wraps it to that
   * table's length.
   */
  private byte cursorIndex;

  /**
   * Either 0 or 1: which half of the cursor image is shown.
   */
  private byte cursorFrame;

  /**
   * Cursor positions for the two music choices in state 4. Row 0 turns music on and row 1 mutes
   * it.
   */
  private short[][] buttonPositions = new short[][] {
      new short[] { (short) 26, (short) 79 }, new short[] { (short) 93, (short) 79 } };

  /**
   * paint draws nothing for states 2, 3, 5 and 6.
   */
  private int state = 0;

  /**
   * Vertical shift of the menu strip image, always minus selectedIndex strips. For example, a
   * 140-pixel-high image has 20-pixel strips, so entry 3 gives -60.
   */
  private int scrollOffset = 0;

  /**
   * Link of the news entry on show. An empty string hides the left label and makes the select key
   * do nothing.
   */
  private String url = null;

  private short[][] menuLayout = null;

  /**
   * Flat list of strings, three per news entry in text, link and image-name order, so entry i
   * begins at element i*3.
   */
  private Vector newsEntries;

  /**
   * Key flags are set by keyPressed, then read and cleared by update; each state reads only some
   * of them.
   */
  private boolean selectPressed = false;

  private boolean upPressed = false;

  private boolean downPressed = false;

  private boolean upHeld = false;

  private boolean downHeld = false;

  private boolean backPressed = false;

  /**
   * Cursor positions for the three save slots in state 1, lined up with the save-time rows drawn
   * at y 49, 96 and 144.
   */
  private short[][] menuButtons = new short[][] {
      new short[] { (short) 6, (short) 49 }, new short[] { (short) 6, (short) 96 },
      new short[] { (short) 6, (short) 143 } };

  private short[][] panelLayout = new short[][] {
      new short[] { (short) 1, (short) 2, (short) 19, (short) 2 }, 
      new short[] { (short) 1, (short) 3, (short) 32, (short) 2 },
      new short[] { (short) 0, (short) 12, (short) 12, (short) 193 },
      new short[] { (short) 0, (short) 13, (short) 25, (short) 193 },
      new short[] { (short) 0, (short) 14, (short) 141, (short) 193 },
      new short[] { (short) 0, (short) 15, (short) 154, (short) 193 } };

  public final void load() {
    try {
      menuLayout = new short[][] { new short[] { (short) 1, (short) 4, (short) 19, (short) 2 },
          new short[] { (short) 1, (short) 5, (short) 32, (short) 2 }, 
          new short[] { (short) 0, (short) 12, (short) 12, (short) 193 },
          new short[] { (short) 0, (short) 13, (short) 25, (short) 193 },
          new short[] { (short) 0, (short) 14, (short) 141, (short) 193 },
          new short[] { (short) 0, (short) 15, (short) 154, (short) 193 },
          new short[] { (short) 3, (short) 2, (short) 64, (short) 53 },
          new short[] { (short) 3, (short) 3, (short) 77, (short) 53 },
          new short[] { (short) 3, (short) 4, (short) 90, (short) 53 },
          new short[] { (short) 3, (short) 5, (short) 103, (short) 53 },
          new short[] { (short) 3, (short) 4, (short) 49, (short) 80 },
          new short[] { (short) 3, (short) 5, (short) 118, (short) 80 },
      };

      cursorImage = Image.createImage("/system/5.png");
      backgroundImage = Image.createImage("/logoback.png");
      menuImage = Image.createImage("/menu.png");
      // Resetting state, selection and scroll together keeps the menu image aligned with entry 0
      // on each load.
      state = 0;
      selectedIndex = 0;
      scrollOffset = 0;
      ((GameApp) this.game).gameScreen.loadDateRecord();
      GameUtil.soundSetting(false, this.game, -1);
      this.game.music.setTrack(0, -1);
      this.game.music.refresh();
      ((GameApp) this.game).dialog.show(null, 4, 200, 40, 0, GameUtil.textColor, 20);
      // Created before the file is read, so if an exception occurs before the loop adds anything
      // the list stays empty, and menu entry 6 then goes back.
      newsEntries = new Vector();
      GameUtil.openNewsFile("/news");
      // Each news entry is stored as three strings: text, link and image name
      for (byte b = GameUtil.dataStream.readByte(); b > 0; b--) {
        newsEntries.addElement(GameUtil.dataStream.readUTF());
        newsEntries.addElement(GameUtil.dataStream.readUTF());
        newsEntries.addElement(GameUtil.dataStream.readUTF());
      }
    } catch (Exception e) {
    }
  }

  /**
   * Drops the images, layouts and news list so they can be collected, and puts the state back at
   * 0. load has to run again before the next paint.
   */
  public final void unload() {
    ((GameApp) this.game).dialog.handleKey(-1);
    this.newsEntries = null;
    this.backgroundImage = null;
    this.menuImage = null;
    this.cursorImage = null;
    this.state = 0;
    this.menuLayout = null;
    System.gc();
  }

  public final void paint(Graphics g) {
    switch (state) {
    case 0: // '\0'
      g.setClip(0, 0, 176, 208);
      // Anchor 20 is TOP|LEFT, used for every image drawn in this class.
      g.drawImage(backgroundImage, 0, 0, 20);
      // Clipping to one seventh of the menu image's height shows a single strip. The image is
      // drawn shifted by scrollOffset so the selected entry's strip lands inside the clip.
      g.setClip(clipX, clipY, menuImage.getWidth(), menuImage.getHeight() / 7);
      g.drawImage(menuImage, imageX, imageY + scrollOffset, 20);
      ((GameApp) this.game).dialog.paint(g);
      return;
      
    case 1: // '\001'
      GameUtil.drawPanel(g, 0, 0, 176, 17, GameUtil.headerImage, (byte) 1);
      GameUtil.drawPanel(g, 0, 17, 176, 174, GameUtil.bodyImage, (byte) 2);
      GameUtil.drawPanel(g, 0, 191, 176, 17, GameUtil.headerImage, (byte) 1);
      GameUtil.drawPanel(g, 2, 35, 172, 43, GameUtil.frameImage, (byte) 3);
      GameUtil.drawPanel(g, 2, 82, 172, 43, GameUtil.frameImage, (byte) 3);
      GameUtil.drawPanel(g, 2, 130, 172, 43, GameUtil.frameImage, (byte) 3);
      GameUtil.drawLayout(g, panelLayout);
      g.setColor(16777215);
      // Anchor 17 is TOP|HCENTER, so each slot's save time is centred on x 88, the middle of the
      // 176-pixel width.
      g.drawString(((GameApp) this.game).gameScreen.saveTimes[0], 88, 49, 17);
      g.drawString(((GameApp) this.game).gameScreen.saveTimes[1], 88, 96, 17);
      g.drawString(((GameApp) this.game).gameScreen.saveTimes[2], 88, 144, 17);
      drawCursor(g, menuButtons);
      return;

    case 2: // '\002'
    case 3: // '\003'
    case 5: // '\005'
    case 6: // '\006'
    default:
      return;

    case 4: // '\004'
      GameUtil.drawBackdrop(g);
      GameUtil.drawLayout(g, menuLayout);
      drawCursor(g, buttonPositions);
      return;

    case 7: // '\007'
      g.setClip(0, 0, 176, 208);
      GameUtil.drawPanel(g, 0, 0, 176, 208, GameUtil.bodyImage, (byte) 2);

      if (newsImage != null) {
        // The y expression reduces to (itemY - height) / 2, centring the image in the space above
        // the text box. With itemY 127 and a 60-pixel image, the image is drawn at y 33.
        g.drawImage(newsImage, 
            (176 - newsImage.getWidth()) / 2,
            (208 - (208 - itemY) - newsImage.getHeight()) / 2, 
            20);
      } else {
        g.setColor(16777215);
        // With no image, a white box covers the text area plus a 2-pixel margin above it: y 125 to
        // 183 for itemY 127.
        g.fillRect(0, itemY - 2, 175, itemHeight + 2);
        g.setColor(16777215); 
        g.drawRect(0, itemY - 2, 175, itemHeight + 2);
      }
      
      ((GameApp) this.game).dialog.paint(g);
      g.setColor(GameUtil.textColor);
      // Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) put the labels in the lower corners. The
      // left one appears only when the entry has a link, matching the select key that opens it.
      if (url.length() != 0)
        g.drawString("下载", 5, 203, 36);
      g.drawString("退出", 171, 203, 40);
      return;
    }
  }

  public final void update() {
    // Works in two passes. The labelled block acts on the key flags for the current state; then
    // the flags are cleared and a second switch does per-state work. Because state 5 is set in the
    // first pass, its link request happens in the same call.
    keys: {
      switch (state) {
      case 0: // '\0'
        menuKeys: {
          if (selectPressed) {
            switch (selectedIndex) {
            case 0: // '\0'
              ((GameApp) this.game).session.run(new String[] { "trigger", "0" }, true);
              break;
            case 1: // '\001'
              state = 1;
              cursorIndex = 0;
              break;
            case 2: // '\002'
              this.game.openOverlay(true);
              break;
            case 3: // '\003'
              this.game.openOverlay(false);
              break;
            case 4: // '\004'
              state = 4;
              // The cursor starts on the option matching the music's current state.
              if (this.game.music.isMuted())
                cursorIndex = 1;
              else
                cursorIndex = 0;
              break;
            case 5: // '\005'
              state = 5;
              break;
            case 6: // '\006'
              // With no news loaded there is nothing to show, so the page goes back instead of
              // entering state 7.
              if (newsEntries.size() == 0) {
                ((GameApp) this.game).back();
                break menuKeys;
              }
              int color = 0;
              itemWidth = 166;
              itemHeight = 56;
              itemX = 5;
              // Places the 56-pixel text box above the bottom labels: 208 - 56 - 2 - 13 - 10 =
              // 127.
              itemY = 208 - itemHeight - 2 - 13 - 10;
              // Picks an entry number from the count of triples. Element index*3 is its text, +1
              // its link and +2 its image name.
              int index = GameUtil.randomIndex(newsEntries.size() / 3);
              try {
                String imageName;
                // A non-empty name loads that resource and sets the dialog colour to 0xffffff;
                // otherwise the colour is 0. If createImage throws, color is still 0 because it is
                // only set after the call returns.
                if ((imageName = (String) newsEntries.elementAt(index * 3 + 2)).length() > 0) {
                  newsImage = Image.createImage("/" + imageName);
                  color = 0xffffff;
                } else {
                  newsImage = null;
                  color = 0;
                }
              } catch (Exception e) {
                newsImage = null;
              }
              url = (String) newsEntries.elementAt(index * 3 + 1);
              String text = (String) newsEntries.elementAt(index * 3);
              ((GameApp) this.game).dialog.show(text, itemX, itemY, itemWidth, itemHeight, color,
                  20);
              state = 7;
              break;
            }

            break menuKeys;
          }

          // In state 0 one key press sets both up flags (or both down flags), and each branch
          // breaks, so the selection steps only once per update.
          if (upPressed) {
            if (selectedIndex <= 0)
              selectedIndex = 6;
            else
              selectedIndex--;
            // The product is negated before dividing. For example, entry 6 with a 140-pixel image
            // gives -840 / 7 = -120.
            scrollOffset = -selectedIndex * menuImage.getHeight() / 7;
            break;
          }

          if (upHeld) {
            if (selectedIndex <= 0)
              selectedIndex = 6;
            else
              selectedIndex--;
            scrollOffset = -selectedIndex * menuImage.getHeight() / 7;
            break;
          }

          if (downHeld) {
            if (selectedIndex >= 6)
              selectedIndex = 0;
            else
              selectedIndex++;
            scrollOffset = -selectedIndex * menuImage.getHeight() / 7;
            break;
          }

          if (downPressed) {
            if (selectedIndex >= 6)
              selectedIndex = 0;
            else
              selectedIndex++;
            scrollOffset = -selectedIndex * menuImage.getHeight() / 7;
          }
        }

        break keys;

      case 1: // '\001'
        if (upPressed) {
          cursorIndex--;
          if (cursorIndex < 0)
            cursorIndex = (byte) (menuButtons.length - 1);
          break keys;
        }

        if (downPressed) {
          cursorIndex++;
          if (cursorIndex > menuButtons.length - 1)
            cursorIndex = 0;
          break keys;
        }

        if (selectPressed) {
          // Cursor rows 0, 1 and 2 map to session load commands for slots "1", "2" and "3".
          switch (cursorIndex) {
          case 0: // '\0'
            ((GameApp) this.game).session.run(new String[] { "load", "1" }, false);
            break;

          case 1: // '\001'
            ((GameApp) this.game).session.run(new String[] { "load", "2" }, false);
            break;

          case 2: // '\002'
            ((GameApp) this.game).session.run(new String[] { "load", "3" }, false);
            break;

          default:
            break;
          }
          break keys;
        }

        // Back returns to the main menu with selectedIndex and scrollOffset unchanged, so the menu
        // shows the same entry.
        if (backPressed)
          state = 0;
        break keys;

      case 4: // '\004'
        // State 4 moves on the held flags, the only up/down flags keyPressed sets in this state.
        if (upHeld) {
          cursorIndex--;
          if (cursorIndex < 0)
            cursorIndex = (byte) (buttonPositions.length - 1);
          break keys;
        }

        if (downHeld) {
          cursorIndex++;
          if (cursorIndex > buttonPositions.length - 1)
            cursorIndex = 0;
          break keys;
        }

        if (selectPressed) {
          switch (cursorIndex) {
          case 0: // '\0'
            // Turning music on restarts track 0 and then passes 1 to GameUtil.soundSetting; muting
            // passes 0.
            this.game.music.setMuted(false);
            this.game.music.setTrack(0, -1);
            this.game.music.refresh();
            GameUtil.soundSetting(true, this.game, 1);
            break;

          case 1: // '\001'
            this.game.music.setMuted(true);
            GameUtil.soundSetting(true, this.game, 0);
            break;

          default:
            break;
          }
          break keys;
        }

        if (backPressed)
          state = 0;
        break keys;

      default:
        break;
      }
    }
    // Clearing here makes each key press act in at most one update.
    clearKeys();
    switch (state) {
    case 0: // '\0'
      ((GameApp) this.game).dialog.update();
      return;

    case 5: // '\005'
      {
        // Opens the link from the WAPURL application property. Any failure is ignored, and state
        // returns to 0 either way, so this runs once.
        String wapUrl = Midlet.midlet.getAppProperty("WAPURL");
        try {
          ((MIDlet) Midlet.midlet).platformRequest(wapUrl);
        } catch (Exception e) {
        }
        state = 0;
        break;
      }

    default:
      break;
    }
  }

  /**
   * Maps the key with mapKey and sets flags for the current state. Which codes count as up, down,
   * select or back differs by state: for example, code 2 is up in states 0 and 4 but ignored in
   * state 1.
   */
  public final void keyPressed(int keyCode) {
    switch (state) {
    case 0:// '\0'
      switch (mapKey(keyCode)) {
      case 5: // '\005'
      case 6: // '\006'
        downHeld = true;
        downPressed = true;
        return;

      case 1: // '\001'
      case 2: // '\002'
        upPressed = true;
        upHeld = true;
        return;

      case 8: // '\b'
        selectPressed = true;
        break;
      }
      return;

    case 1: // '\001'
      switch (mapKey(keyCode)) {
      default:
        break;

      // In state 1, code -7 sets backPressed, and update then returns to state 0.
      case -7: 
        backPressed = true;
        break;

      case -6: 
      case 8: // '\b'
        selectPressed = true;
        return;

      case 1: // '\001'
        upPressed = true;
        return;

      case 6: // '\006'
        downPressed = true;
        return;
      }
      return;

    case 3: // '\003'
    default:
      return;

    case 4: // '\004'
      switch (mapKey(keyCode)) {
      default:
        break;

      case -7: 
        backPressed = true;
        return;

      case -6: 
      case 8: // '\b'
        selectPressed = true;
        break;

      case 2: // '\002'
        upHeld = true;
        break;

      case 5: // '\005'
        downHeld = true;
        break;
      }
      return;

    case 7: // '\007'
      switch (mapKey(keyCode)) {
      default:
        break;

      // In the news view, code -7 leaves the page at once rather than through a flag.
      case -7:
        ((GameApp) this.game).back();
        return;
        
      case -6:
      case 8: // '\b'
        // Select opens the entry's link and leaves the page only if url is non-empty. If the
        // request throws, back is skipped and the page stays.
        try {
          if (url.length() != 0) {
            ((MIDlet) Midlet.midlet).platformRequest(url);
            ((GameApp) this.game).back();
          }
        } catch (Exception e) {
        }
        return;

      // Codes 1 and 6 are passed on to the dialog that holds the entry text.
      case 1:
      case 6:
        ((GameApp) this.game).dialog.handleKey(mapKey(keyCode));
      }
      return;

    case 5:
      return;
    }
  }

  /**
   * The cursor image holds two frames side by side. The clip is half the image's width at the
   * position for cursorIndex, and the image is shifted left by cursorFrame half-widths so only the
   * current frame shows. For example, a 30-pixel-wide image at x 26 with frame 1 is drawn at x 11,
   * exposing its right half.
   */
  private void drawCursor(Graphics g, short[][] position) {
    animTick++;
    g.setClip(0 + position[cursorIndex][0], 0 + position[cursorIndex][1],
        cursorImage.getWidth() / 2, cursorImage.getHeight());
    g.drawImage(cursorImage, 
        0 + position[cursorIndex][0] - (cursorFrame * (cursorImage.getWidth() / 2)), 
        0 + position[cursorIndex][1], 20);
    // Switch the cursor animation frame every third paint
    if (animTick % 3 == 0) {
      animTick = 0;
      if (cursorFrame == 1)
        cursorFrame = 0;
      else
        cursorFrame = 1;
    }
    // Restores the full 176x208 clip so later drawing is not cut to the cursor box.
    g.setClip(0, 0, 176, 208);
  }

  /**
   * Also called from keyReleased, so releasing any key before update runs drops the pending press.
   */
  private void clearKeys() {
    selectPressed = upPressed = downPressed = upHeld = downHeld = backPressed = false;
  }

  public final void keyReleased(int keyCode) {
    clearKeys();
  }
}
