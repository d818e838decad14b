package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music player: plays track N (/music/N.mid) with its loop count unless the sound is
 * turned off. Where the machine has no sound, failing to play is swallowed.
 */
public final class MusicPlayer {
    public int track = 0;
    public int loops = -1;
    private boolean muted = false;
    private Player player = null;

    /** Chooses the track and its loop count (-1: for ever); refresh plays it. */
    public final void setTrack(int track, int loops) {
        this.track = track;
        this.loops = loops;
    }

    /** Chooses the track and plays it at once. */
    public final void playTrack(int track, int loops) {
        setTrack(track, loops);
        refresh();
    }

    public final void refresh() {
        // The old player is closed first, so no more than one plays at a time.
        release();
        if (muted) {
            return;
        }
        try {
            // A fresh player each time, so the track always starts from the beginning.
            player = Manager.createPlayer(getClass().getResourceAsStream("/music/" + track + ".mid"), "audio/midi");
            player.setLoopCount(loops);
            player.start();
        } catch (Exception e) {
            GameUtil.logError("music:" + e);
        }
    }

    /** true turns the music off, false on. */
    public final void setMuted(boolean muted) {
        this.muted = muted;
        if (muted) {
            // Turning the sound back on plays nothing until the next refresh.
            release();
        }
    }

    /** What setMuted set: true while the music is off. */
    public final boolean isMuted() {
        return muted;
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
            if (player != null && !muted) {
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
