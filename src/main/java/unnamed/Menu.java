package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music player: plays track cursorX (/music/N.mid) with loop count cursorY unless the sound
 * is turned off. Where the machine has no sound, failing to play is swallowed.
 */
public final class Menu {
    public int cursorX = 0;
    public int cursorY = -1;
    private boolean off = false;
    private Player player = null;

    /** Chooses the track and its loop count (-1: for ever); refresh plays it. */
    public final void setCursor(int track, int loops) {
        cursorX = track;
        cursorY = loops;
    }

    /** Chooses the track and plays it at once. */
    public final void setMode(int track, int loops) {
        setCursor(track, loops);
        refresh();
    }

    public final void refresh() {
        release();
        if (off) {
            return;
        }
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/music/" + cursorX + ".mid"), "audio/midi");
            player.setLoopCount(cursorY);
            player.start();
        } catch (Exception e) {
            GameUtil.logError("music:" + e);
        }
    }

    /** true turns the music off, false on. */
    public final void setActive(boolean off) {
        this.off = off;
        if (off) {
            release();
        }
    }

    /** What setActive set: true while the music is off. */
    public final boolean isEnabled() {
        return off;
    }

    public final void pause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            GameUtil.logError("music:" + e);
        }
    }

    public final void resume() {
        try {
            if (player != null && !off) {
                player.start();
            }
        } catch (Exception e) {
            GameUtil.logError("music:" + e);
        }
    }

    public final void release() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
