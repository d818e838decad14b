/*
 * Checks the game's start and the canvas's page switching. The title comes up and repaints when a
 * key is pressed. A page asked for while another loads waits as pending until a PageSwitchTask
 * runs. Hiding puts the canvas in state 3 until a key returns it to 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Game.start();
    }

    @Test
    public void midletBringsUpTheTitleAndKeysReachIt() throws Exception {
        assertTrue(Game.show(0) instanceof NewsScreen);
        Image title = Game.shot();
        // The corner colour marks the title, and key 6 changes what is drawn in the title's image
        // area.
        assertEquals(0x281E3C, Game.pixel(title, 5, 5));
        Game.press(6);
        assertNotEquals(Game.pixel(title, GameUtil.IMAGE_X + 2, GameUtil.IMAGE_Y + 2),
            Game.pixel(Game.shot(), GameUtil.IMAGE_X + 2, GameUtil.IMAGE_Y + 2));
    }

    @Test
    public void pageRequestedWhileAnotherLoadsIsServedAfterIt() throws Exception {
        Game.show(0);
        // With loading set by hand, requestPage only records page 5; running the switch task by
        // hand serves it.
        GameCanvas.setLoading(canvas, true);
        GameCanvas.requestPage(canvas, (byte) 5);
        assertEquals(5, GameCanvas.getPendingPage(canvas));
        assertTrue(Game.page() instanceof NewsScreen);
        new PageSwitchTask(canvas).run();
        Game.idle();
        assertTrue(Game.page() instanceof JobSelectScreen);
    }

    @Test
    public void hidingPausesAndAnyKeyResumes() throws Exception {
        Game.show(0);
        canvas.hideNotify();
        assertEquals(3, GameCanvas.getState(canvas));
        // While hidden, the painted corner is black; after showNotify, a key press restores state
        // 0 and the title.
        assertEquals(0, Game.pixel(Game.shot(), 5, 5));
        canvas.showNotify();
        Game.press(6);
        assertEquals(0, GameCanvas.getState(canvas));
        assertEquals(0x281E3C, Game.pixel(Game.shot(), 5, 5));
    }
}
