/*
 * Starts the game by building one GameCanvas, adding its pages in a fixed order, showing it full
 * screen, starting its timers and opening page 0, the first page added. pauseApp passes the pause
 * on to the canvas, and destroyApp tears the canvas down. The static midlet field lets other code
 * reach the running instance, for example to quit or to read application properties.
 */
package Engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.CraftScreen;
import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.IntroScreen;
import unnamed.InventoryScreen;
import unnamed.JobSelectScreen;
import unnamed.NewsScreen;
import unnamed.WorldScreen;

/** The MIDlet and the program's start. */
public class Midlet extends MIDlet {
    /** The running instance. */
    public static Midlet midlet;
    private GameCanvas canvas;

    public Midlet() {
        midlet = this;
    }

    /** Brings up the canvas with its pages in slot order and shows the title, page 0. */
    protected void startApp() {
        // startApp can run again after a pause, so an existing canvas is kept rather than rebuilt.
        if (canvas != null) {
            return;
        }
        canvas = new GameCanvas(this);
        InventoryScreen shop = new InventoryScreen();
        JobSelectScreen jobChange = new JobSelectScreen();
        canvas.gameScreen = new GameScreen();
        // The world page gets the same shop and job-change instances that are added as pages
        // below, so both paths share their state.
        canvas.map = new WorldScreen(shop, jobChange);
        canvas.craftScreen = new CraftScreen();
        canvas.addPage(new NewsScreen());
        canvas.addPage(canvas.gameScreen);
        canvas.addPage(shop);
        canvas.addPage(canvas.map);
        canvas.addPage(canvas.craftScreen);
        canvas.addPage(jobChange);
        canvas.addPage(new IntroScreen());
        canvas.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(canvas);
        canvas.startTimers();
        canvas.session.goTo(0);
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    /** Leaving destroys the canvas. */
    public void destroyApp(boolean unconditional) {
        // Guards a destroy that comes before startApp has built the canvas.
        if (canvas != null) {
            canvas.destroy();
        }
    }
}
