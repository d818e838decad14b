package unnamed;

/**
 * Loads the page that showPage made current, then frees the canvas and serves a page request
 * that came while it was loading.
 */
final class PageSwitchTask extends Thread {
    private final GameCanvas canvas;

    PageSwitchTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        // The flag stays set for the whole load and is cleared only after the canvas is freed.
        GameCanvas.setLoading(canvas, true);
        GameCanvas.getCurrentPage(canvas).load();
        // A key held across the switch does not act on the new page.
        KeyState.release();
        GameCanvas.setLoadingPage(canvas, null);
        GameCanvas.clearBusy(canvas);
        GameCanvas.setLoading(canvas, false);
        // A page asked for during the load is switched to only after this one has fully loaded.
        byte pending = GameCanvas.getPendingPage(canvas);
        if (pending != -1) {
            GameCanvas.clearPendingPage(canvas);
            GameCanvas.requestPage(canvas, pending);
        }
    }
}
