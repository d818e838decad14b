/*
 * Runs the game's screen: it keeps up to ten pages in slots, shows one at a time, and routes key
 * events to that page or to an open help overlay. When the page cannot be drawn, it draws a pause
 * or loading screen instead. Page switches go through showPage, which sets busy and starts a
 * PageSwitchTask. While busy is set, a page request is pending or suppressPaint is set, paint, the
 * key handlers and tick leave the page alone. startTimers starts a timer task and a separate
 * thread, and the package-level static helpers let other classes read and write the private state.
 */
package unnamed;

import Engine.Midlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends GameApp {
    /**
     * Key code of the key currently down, or 0; while it is nonzero further presses are dropped,
     * so only one key is handled until its release.
     */
    private int lastKey = 0;
    /**
     * Page status recorded by showPage while loading is set; -1 means no request is waiting, and
     * any other value blocks paint and key handling.
     */
    private byte pendingPage = -1;
    private long frameCounter = 0L;
    /**
     * Ten fixed page slots; a null entry is a free slot, and a page added through addPage carries
     * its slot index as its status.
     */
    private Page[] pages = new Page[10];
    private Page currentPage = null;
    private Page loadingPage = null;
    /**
     * Lets hideNotify and showNotify run their bodies only on a real change of visibility; destroy
     * clears it, so a later hide does nothing.
     */
    private boolean visible = true;
    private boolean loading = false;
    private boolean busy = false;
    /**
     * Re-entry guard for paint, cleared in its finally block.
     */
    private boolean painting = false;
    private boolean locked = false;
    private Timer timer;
    /**
     * Value 3 means paused (music paused, pause message drawn, page not updated); the key press
     * that ends the pause sets 4.
     */
    private byte state = 0;
    private boolean suppressPaint = false;
    private HelpScreen overlay;
    private boolean running = true;
    private boolean needsRedraw;
    private Thread loopThread;
    private TimerTask frameTask;
    /** Set on every paint. */
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public MusicPlayer music;

    /**
     * Creates the render thread and frame task without starting them; startTimers must be called
     * once afterwards.
     */
    public GameCanvas(Midlet midlet) {
        super();
        this.needsRedraw = false;
        this.loopThread = new RenderThread(this);
        this.frameTask = new FrameTask(this);
        this.overlay = null;

        for(byte index = 0; index < 10; ++index) {
            this.pages[index] = null;
        }

        this.state = 0;
        this.painting = false;
        this.music = new MusicPlayer();
    }

    /**
     * Stores the page in the first free slot and stamps it with that slot index as status and with
     * this canvas as game; for example, the third page added gets status 2. When all ten slots are
     * full, the page is not stored and no error is raised.
     */
    public final void addPage(Page page) {
        try {
            for(byte slot = 0; slot < 10; ++slot) {
                if (this.pages[slot] == null) {
                    this.pages[slot] = page;
                    this.pages[slot].status = slot;
                    this.pages[slot].game = this;
                    return;
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Sets loading and busy while wiping the slots, so a showPage running meanwhile returns at
     * once, then clears both. The current page is dropped without its unload being called.
     */
    public final void clearPages() {
        try {
            this.loading = true;
            this.busy = true;
            this.currentPage = null;
            this.pendingPage = -1;
            this.loadingPage = null;

            for(int index = 0; index < 10; ++index) {
                this.pages[index] = null;
            }

            this.loading = false;
            this.busy = false;
        } catch (Exception e) {
        }

    }

    /**
     * Requests a switch to the page whose status equals this page's status, which addPage set to
     * its slot index.
     */
    public final void removePage(Page page) {
        this.showPage(page.status);
    }

    /**
     * A request made while busy is dropped, and one made while loading is only recorded in
     * pendingPage. Otherwise busy is set and stays set after return; in this class only clearBusy
     * and clearPages clear it. The match becomes loadingPage before the old page is unloaded, so
     * paint can draw its overlay meanwhile. If no slot matches, found stays 0 and slot 0 becomes
     * current when it is filled.
     */
    private void showPage(byte pageStatus) {
        try {
            if (this.busy) {
                return;
            }

            if (this.loading) {
                this.pendingPage = pageStatus;
                return;
            }

            this.busy = true;
            int found = 0;

            for(int index = 0; index < 10; ++index) {
                if (this.pages[index] != null && this.pages[index].status == pageStatus) {
                    found = index;
                    this.loadingPage = this.pages[index];
                    this.needsRedraw = true;
                    // Sleeps 30 ms after flagging the redraw, letting other threads run before the
                    // old page is unloaded.
                    Thread.sleep(30L);
                    break;
                }
            }

            if (this.currentPage != null) {
                this.currentPage.unload();
                this.currentPage = null;
                System.gc();
            }

            if (this.pages[found] != null) {
                this.currentPage = this.pages[found];
            }

            (new PageSwitchTask(this)).start();
            // Clears the held key, so a key still down from the old page does not block the first
            // press on the new one.
            this.lastKey = 0;
        } catch (Exception e) {
        }

        System.gc();
    }

    /**
     * Passing true flags a redraw and sets suppressPaint, which sends paint to its fallback branch
     * and blocks both key handlers, then requests a repaint and yields. Passing false clears both
     * flags.
     */
    public final void setRedraw(boolean enabled) {
        if (enabled) {
            this.needsRedraw = true;
            this.suppressPaint = true;
            this.repaint();
            Thread.yield();
        } else {
            this.needsRedraw = false;
            this.suppressPaint = false;
        }

    }

    /**
     * Schedules frameTask after 1 ms and then every 33 ms, about 30 times a second, and starts the
     * loop thread. Call it only once: a TimerTask cannot be scheduled twice, a Thread cannot be
     * started twice, and after destroy both fields are null.
     */
    public final void startTimers() {
        this.timer = new Timer();
        this.timer.schedule(this.frameTask, 1L, 33L);
        this.loopThread.start();
    }

    /**
     * Stops the timer and task, clears running and releases the music player. Clearing visible
     * first makes a later hideNotify skip its pause logic.
     */
    public final void destroy() {
        this.visible = false;
        if (this.timer != null) {
            this.timer.cancel();
        }

        this.timer = null;
        if (this.frameTask != null) {
            this.frameTask.cancel();
        }

        this.frameTask = null;
        this.running = false;
        this.loopThread = null;
        if (this.music != null) {
            this.music.release();
        }

        this.music = null;
    }

    /**
     * Draws on the 176 by 208 screen. When no switch runs, no request is pending, a page is
     * current and suppressPaint is clear, it draws the pause message in state 3, the help overlay
     * if one is open, or else the page. Otherwise the current page (only while suppressPaint is
     * set) and then the loading page may draw through paintOverlay. If neither returns true, it
     * draws a black screen with a centered loading message.
     */
    public final void paint(Graphics graphics) {
        if (!this.painting) {
            this.painting = true;

            try {
                graphics.setFont(font);
                if (this.pendingPage == -1 && !this.busy && this.currentPage != null && !this.suppressPaint) {
                    if (this.state == 3) {
                        graphics.setClip(0, 0, 176, 208);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 208);
                        graphics.setColor(255, 255, 255);
                        // Anchor 17 is HCENTER|TOP, so the text is centered on x = 88.
                        graphics.drawString("按任意键继续", 88, 98, 17);
                    } else if (this.overlay != null) {
                        HelpScreen help = this.overlay;
                        // Both help variants draw the same header, body and footer panels and
                        // differ only in the layout drawn over them; the dialog is then drawn on
                        // top and the clip is reset.
                        if (help.primary) {
                            GameUtil.drawPanel(graphics, 0, 0, 176, 17, GameUtil.headerImage, (byte)1);
                            GameUtil.drawPanel(graphics, 0, 17, 176, 174, GameUtil.bodyImage, (byte)2);
                            GameUtil.drawPanel(graphics, 0, 191, 176, 17, GameUtil.headerImage, (byte)1);
                            GameUtil.drawLayout(graphics, help.primaryLayout);
                        } else {
                            GameUtil.drawPanel(graphics, 0, 0, 176, 17, GameUtil.headerImage, (byte)1);
                            GameUtil.drawPanel(graphics, 0, 17, 176, 174, GameUtil.bodyImage, (byte)2);
                            GameUtil.drawPanel(graphics, 0, 191, 176, 17, GameUtil.headerImage, (byte)1);
                            GameUtil.drawLayout(graphics, help.secondaryLayout);
                        }
                        help.owner.dialog.paint(graphics);
                        graphics.setClip(0, 0, 176, 208);
                    } else {
                        this.currentPage.paint(graphics);
                    }
                } else if (!this.suppressPaint || this.currentPage == null || !this.currentPage.paintOverlay(graphics)) {
                    if (this.loadingPage == null || !this.loadingPage.paintOverlay(graphics)) {
                        graphics.setClip(0, 0, 176, 208);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 208);
                        graphics.setColor(255, 255, 255);
                        graphics.drawString("读取中...", 88, 98, 17);
                    }
                }
            } catch (Exception e) {
            } finally {
                this.painting = false;
            }

        }
    }

    /**
     * Codes 1, 6, 2, 5 and 8 equal the MIDP game actions UP, DOWN, LEFT, RIGHT and FIRE, so such a
     * code comes back as that action; all other codes except -6 and -7 are mapped by the
     * superclass.
     */
    public final int getGameAction(int keyCode) {
        int action = keyCode;
        // soft keys and the listed codes are passed through unchanged
        if (keyCode != -6 && keyCode != -7) {
            if (keyCode != 1 && keyCode != 6 && keyCode != 2 && keyCode != 5 && keyCode != 8) {
                action = super.getGameAction(keyCode);
            } else {
                action = keyCode;
            }
        }

        return action;
    }

    /**
     * lastKey is recorded before the busy and pending checks, so a key pressed during a page
     * switch still blocks later presses until it is released. In an overlay, action -7 marks it
     * closed and clears the dialog's current entry, and tick then removes the overlay. Other keys
     * go into KeyState, which pages such as IntroScreen poll in update, and then to the page.
     */
    public final void keyPressed(int keyCode) {
        try {
            if (this.lastKey != 0) {
                return;
            }

            this.lastKey = keyCode;
            if (this.currentPage == null || this.busy || this.pendingPage != -1 || this.suppressPaint) {
                return;
            }

            // Any key while paused resumes the music and moves to state 4, which leaves pause
            // without calling the page.
            if (this.state == 3) {
                this.music.resume();
                this.state = 4;
                return;
            }

            if (this.overlay != null) {
                HelpScreen help = this.overlay;
                int action = this.getGameAction(keyCode);
                if (action == -7) {
                    help.closed = true;
                    help.owner.dialog.current = null;
                    return;
                }
                help.owner.dialog.handleKey(action);
            } else {
                KeyState.press(keyCode, this.getGameAction(keyCode));
                this.currentPage.keyPressed(keyCode);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns null instead of throwing when the image cannot be created, so callers must check the
     * result.
     */
    public static final Image loadImage(String path) {
        Image image = null;

        try {
            image = Image.createImage(path);
        } catch (Exception e) {
        }

        return image;
    }

    /**
     * Resets lastKey and calls KeyState.release before any check, so input is not left stuck after
     * a switch. The release of the key that ended the pause reaches the page, because state is 4
     * by then, although its press did not.
     */
    public final void keyReleased(int keyCode) {
        try {
            this.lastKey = 0;
            KeyState.release();
            if (this.currentPage == null || this.busy || this.pendingPage != -1 || this.suppressPaint) {
                return;
            }

            if (this.state != 3) {
                this.currentPage.keyReleased(keyCode);
            }
        } catch (Exception e) {
        }

    }

    public final void openOverlay(boolean primary) {
        this.overlay = new HelpScreen(this, primary);
    }

    /**
     * Runs once per hide. Releases a held key, calls the page's onPause hook and, unless locked,
     * pauses into state 3.
     */
    public final void hideNotify() {
        if (this.visible) {
            this.visible = false;
            if (!this.busy) {
                // Calling keyReleased resets lastKey, so a key held when the canvas was hidden is
                // not left counted as down.
                if (this.lastKey != 0) {
                    this.keyReleased(this.lastKey);
                }

                if (this.currentPage != null) {
                    this.currentPage.onPause();
                }

                if (!this.locked) {
                    this.state = 3;
                    if (this.music != null) {
                        this.music.pause();
                    }
                }

            }
        }
    }

    /**
     * Resets lastKey, so a key that was down at hide time does not block input. State 3 is kept,
     * so the pause message stays until a key is pressed.
     */
    public final void showNotify() {
        if (!this.visible) {
            this.visible = true;
            this.lastKey = 0;
            if (!this.busy) {
                if (this.currentPage != null) {
                    this.currentPage.onResume();
                }

            }
        }
    }

    /**
     * While locked, hideNotify still calls onPause but neither enters state 3 nor pauses the
     * music.
     */
    public final void setLocked(boolean locked) {
        if (this.locked != locked) {
            this.locked = locked;
        }
    }

    /**
     * These package-level helpers read or write private fields for other classes in the package;
     * each setter returns the value it stored.
     */
    static Page setLoadingPage(GameCanvas canvas, Page page) {
        canvas.loadingPage = page;
        return page;
    }

    static Page getCurrentPage(GameCanvas canvas) {
        return canvas.currentPage;
    }

    static boolean clearBusy(GameCanvas canvas) {
        canvas.busy = false;
        return false;
    }

    static byte clearPendingPage(GameCanvas canvas) {
        canvas.pendingPage = -1;
        return -1;
    }

    static boolean clearNeedsRedraw(GameCanvas canvas) {
        canvas.needsRedraw = false;
        return false;
    }

    static boolean isRunning(GameCanvas canvas) {
        return canvas.running;
    }

    static boolean isRedrawNeeded(GameCanvas canvas) {
        return canvas.needsRedraw;
    }

    static byte getState(GameCanvas canvas) {
        return canvas.state;
    }

    static byte setState(GameCanvas canvas, byte state) {
        canvas.state = state;
        return state;
    }

    static boolean isVisible(GameCanvas canvas) {
        return canvas.visible;
    }

    static boolean isPainting(GameCanvas canvas) {
        return canvas.painting;
    }

    static boolean isBusy(GameCanvas canvas) {
        return canvas.busy;
    }

    static byte getPendingPage(GameCanvas canvas) {
        return canvas.pendingPage;
    }

    /**
     * Passes through the same busy and loading checks as any other page switch.
     */
    static void requestPage(GameCanvas canvas, byte pageStatus) {
        canvas.showPage(pageStatus);
    }

    static boolean setLoading(GameCanvas canvas, boolean loading) {
        canvas.loading = loading;
        return loading;
    }

    // per-frame step: closes a finished overlay or updates the current page
    static void tick(GameCanvas canvas) {
        try {
            if (canvas.currentPage == null) {
                return;
            }
            if (canvas.state == 3) {
                return;
            }
            if (canvas.busy) {
                return;
            }
            if (canvas.overlay != null) {
                // An overlay closed by the -7 key is dropped here on the next tick; while any
                // overlay is open the page is not updated.
                if (canvas.overlay.closed) {
                    canvas.overlay = null;
                    return;
                }
            } else {
                canvas.currentPage.update();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the count before incrementing, so the first call returns 0.
     */
    static long nextFrame(GameCanvas canvas) {
        return canvas.frameCounter++;
    }
}
