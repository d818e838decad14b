package unnamed;

/** The paint loop: while the canvas runs, draws at once whatever asks for a redraw, such as the loading screen. */
final class RenderThread extends Thread {
    private final GameCanvas canvas;

    RenderThread(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        while (GameCanvas.isRunning(canvas)) {
            // Skipped while a paint is under way. The flag is cleared only once serviceRepaints
            // returns, so a request arriving during the paint is lost.
            if (GameCanvas.isRedrawNeeded(canvas) && GameCanvas.isVisible(canvas) && !GameCanvas.isPainting(canvas)) {
                canvas.repaint();
                canvas.serviceRepaints();
                GameCanvas.clearNeedsRedraw(canvas);
            }
            try {
                // Polls every 10 ms; an interrupt ends the loop.
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
