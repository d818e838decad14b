package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Which keys the canvas's key events hold, as bits. A press also stays latched to the end of the
 * frame, so a key that comes and goes between two frames is not lost.
 */
public final class KeyState {
    public static final int UP = 1;
    public static final int UP_ALT = 2;
    public static final int DOWN = 4;
    public static final int DOWN_ALT = 8;
    public static final int OK = 16;
    public static final int FIRE = 32;
    public static final int SOFT_KEY = 64;
    public static final int BACK = 128;
    private static int held;
    private static int latched;

    /** Keys 2, 8 and 5 and the soft keys by their codes, the rest by game action. */
    static void press(int keyCode, int action) {
        int bit = 0;
        switch (keyCode) {
        case Canvas.KEY_NUM2: bit = UP_ALT; break;
        case Canvas.KEY_NUM8: bit = DOWN_ALT; break;
        case Canvas.KEY_NUM5: bit = OK; break;
        // The soft keys have no game action, so they are matched by these raw codes.
        case -6: bit = SOFT_KEY; break;
        case -7: bit = BACK; break;
        default:
            // Any other key gives bit 0 and changes nothing.
            switch (action) {
            case Canvas.UP: bit = UP; break;
            case Canvas.DOWN: bit = DOWN; break;
            case Canvas.FIRE: bit = FIRE; break;
            }
        }
        held |= bit;
        latched |= bit;
    }

    /** The canvas tracks one key at a time, so a release lets go of it. */
    static void release() {
        // Every held bit is cleared, even for a key still down; latched presses last until
        // endFrame.
        held = 0;
    }

    static void endFrame() {
        latched = 0;
    }

    public static boolean isHeld(int mask) {
        // True when a key in mask is down now or was pressed during this frame.
        return ((held | latched) & mask) != 0;
    }
}
