package unnamed;

import Engine.Midlet;

import java.lang.reflect.Field;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game once per test run in MicroEmulator's headless runner, with the suite's
 * properties, and then steps its frames by hand so the tests do not race the clock.
 */
final class Game {
    static GameCanvas canvas;

    static synchronized GameCanvas start() throws Exception {
        if (canvas == null) {
            // Runs the MIDlet headless with the suite's properties as its JAD.
            Headless.main(new String[]{"--appclassloader", "system", "Engine.Midlet", "--propertiesjad", "src/main/jad/game.mf"});
            Field midletCanvas = Midlet.class.getDeclaredField("canvas");
            midletCanvas.setAccessible(true);
            // Waits up to 500 x 10 ms for the title page.
            for (int wait = 0; canvas == null || !(GameCanvas.getCurrentPage(canvas) instanceof NewsScreen); wait++) {
                if (wait > 500) {
                    throw new AssertionError("the title did not come up");
                }
                Thread.sleep(10);
                canvas = Midlet.midlet == null ? null : (GameCanvas) midletCanvas.get(Midlet.midlet);
            }
            idle();
            Field timer = GameCanvas.class.getDeclaredField("timer");
            timer.setAccessible(true);
            ((Timer) timer.get(canvas)).cancel();
        }
        return canvas;
    }

    /** Runs n frame steps, each once the canvas is free. */
    static void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            idle();
            // The frame runs on the test thread, so its effects are done when this returns.
            new FrameTask(canvas).run();
        }
        idle();
    }

    /** A key press that the page sees on the next frame, then its release. */
    static void press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        // The release comes after the frame because a release clears the page's keys before update
        // reads them.
        frames(1);
        canvas.keyReleased(keyCode);
    }

    /** A key press that the page's update reads here, so a fault in it reaches the test. */
    static void pressInUpdate(int keyCode) {
        canvas.keyPressed(keyCode);
        page().update();
        canvas.keyReleased(keyCode);
    }

    static void press(int keyCode, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /** Waits while a page switch is under way. */
    static void idle() throws InterruptedException {
        // A pending page of -1 means no switch is waiting.
        for (int wait = 0; GameCanvas.isBusy(canvas) || GameCanvas.getPendingPage(canvas) != -1; wait++) {
            if (wait > 500) {
                throw new AssertionError("the canvas stayed busy");
            }
            Thread.sleep(5);
        }
    }

    /** Shows page status and waits for it to load. */
    static Page show(int status) throws InterruptedException {
        idle();
        canvas.session.goTo(status);
        idle();
        return page();
    }

    static Page page() {
        return GameCanvas.getCurrentPage(canvas);
    }

    /**
     * The screen as the canvas paints it. The canvas drops a paint while the emulator's own is
     * under way, so this paints again until the marked corner is drawn over.
     */
    static Image shot() throws InterruptedException {
        Image image = Image.createImage(176, 208);
        for (int attempt = 0; attempt < 100; attempt++) {
            Graphics graphics = image.getGraphics();
            // A marker pixel. It stays 0x123456 only while the canvas skipped the paint, so the
            // loop retries up to 100 times.
            graphics.setColor(0x123456);
            graphics.fillRect(0, 0, 1, 1);
            canvas.paint(graphics);
            if (pixel(image, 0, 0) != 0x123456) {
                break;
            }
            Thread.sleep(5);
        }
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    /** A screen's private field, read as the screen holds it. */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
