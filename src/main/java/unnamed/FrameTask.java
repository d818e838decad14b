package unnamed;

import java.util.TimerTask;

/** The 33-ms frame step: the current page's update, the session's transition, and a repaint. */
final class FrameTask extends TimerTask {
    private final GameCanvas canvas;

    FrameTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        GameCanvas.tick(canvas);
        // State 4 is the frame after the key that left the pause.
        if (GameCanvas.getState(canvas) == 4) {
            GameCanvas.setState(canvas, (byte) 0);
        } else if (GameCanvas.getState(canvas) != 3) {
            canvas.session.update();
        }
        // Latched presses are cleared only after this frame's update has seen them.
        KeyState.endFrame();
        GameCanvas.nextFrame(canvas);
        canvas.repaint();
    }
}
