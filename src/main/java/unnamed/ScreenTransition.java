/*
 * Holds the state of one screen transition at a time. start records a kind and sets the target and
 * offset fields that kind uses. It marks the transition busy and raises the session's transition
 * and busy counters, and calls made while busy is set are ignored.
 */
package unnamed;

public final class ScreenTransition {
    public GameCanvas owner;
    public boolean busy;
    public int[] counters = new int[11];
    public int kind;
    public int timer;
    /**
     * Track and loop count saved by a kind 4 start before it plays track 2 once; both stay -1
     * until then.
     */
    public int savedTrack = -1;
    public int savedLoops = -1;
    public int[] delays = new int[]{10, 10, 9, 9, 60, 1, 1, 0};
    public int targetX;
    public int targetY;
    public int offsetY;
    public int phase;
    public int direction;

    public ScreenTransition(GameCanvas owner) {
        this.owner = owner;
        timer = 0;
        offsetY = 0;
        // A kind of -1 means no transition has been started.
        kind = -1;
    }

    public final void start(int newKind, int first, int second) {
        if (!busy) {
            busy = true;
            owner.session.transitionCount++;
            owner.session.busyCount++;
            timer = 0;
            kind = newKind;
            switch(newKind) {
            case 0:
                targetX = first;
                targetY = second;
                offsetY = 208;
                break;
            case 1:
                targetX = first;
                targetY = second;
                offsetY = 0;
                break;
            case 2:
                targetX = 0;
                targetY = 0;
                break;
            case 3:
                targetX = 0;
                targetY = 208;
                break;
            case 4:
                // Kind 4 keeps the track and its loop count, then plays track 2 once.
                savedTrack = owner.music.track;
                savedLoops = owner.music.loops;
                owner.music.playTrack(2, 1);
                break;
            case 5:
                targetX = first;
                // Integer arithmetic: with a row height of 16, 208 / 16 / 2 - 1 = 5, halved to 2,
                // gives a targetY of 32. A result of 1 or less is raised to 2 first, so targetY is
                // at least one row height.
                targetY = 208 / GameUtil.rowHeight / 2 - 1;
                if (targetY <= 1) {
                    targetY = 2;
                }
                targetY /= 2;
                targetY *= GameUtil.rowHeight;
                if (targetX == 1) {
                    offsetY = 0;
                    break;
                }
                offsetY = targetY;
                owner.craftScreen.expanded = false;
                break;
            // Putting default before case 6 does not change which case matches; an unlisted kind
            // only resets timer and records the kind.
            default:
                break;
            case 6:
                targetX = first;
                targetY = 0;
                offsetY = 0;
                if (targetX == 1) {
                    // A first value of 1 starts all eleven counters at 0; any other value starts
                    // them at 16.
                    for(int index = 0; index < this.counters.length; ++index) {
                        this.counters[index] = 0;
                    }
                } else {
                    for(int index = 0; index < this.counters.length; ++index) {
                        this.counters[index] = 16;
                    }
                }
                break;
            case 7:
                // Skipped when the craft screen's left-press flag is set and first equals
                // leftLimit. Otherwise it heads for rightLimit (direction 0) when first is below
                // it, or for leftLimit (direction 1), with rightLimit moved to first.
                if (!owner.craftScreen.pressedLeft || GameUtil.leftLimit != first) {
                    offsetY = second;
                    phase = 0;
                    if (first < GameUtil.rightLimit) {
                        targetX = GameUtil.rightLimit;
                        targetY = first;
                        direction = 0;
                    } else {
                        targetX = GameUtil.leftLimit;
                        targetY = first;
                        direction = 1;
                        GameUtil.rightLimit = first;
                    }

                    owner.craftScreen.pressedLeft = false;
                }
            }

        }
    }
}
