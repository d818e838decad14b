package unnamed;

import Engine.Midlet;

import javax.microedition.lcdui.Canvas;

/** The full-screen canvas's base: the game's shared parts. */
public abstract class GameApp extends Canvas {
    public GameData playerData = new GameData();
    public final Dialog dialog = new Dialog();
    /**
     * This object is cast to GameCanvas, so any other subclass fails as it is built.
     */
    public final Session session = new Session((GameCanvas) this);
    public GameScreen gameScreen;
    public WorldScreen map;
    public CraftScreen craftScreen;

    /** Leaves the MIDlet. */
    public final void setQuit(boolean quit) {
        if (quit) {
            // notifyDestroyed does not call destroyApp, so it is called first by hand.
            Midlet.midlet.destroyApp(true);
            Midlet.midlet.notifyDestroyed();
        }
    }

    /** Back to the title page. */
    public final void back() {
        session.goTo(0);
    }
}
