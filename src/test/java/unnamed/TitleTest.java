/*
 * Drives the title page, shown as page 0, through Game's helpers, which show a page, send key
 * codes, wait frames and read private fields by name. It then checks three things: that a saved
 * slot loads, that the mute setting outlives a new MusicPlayer, and that news entries open with
 * and without a link. The canvas is built once in start and shared by every test, so each test
 * shows page 0 again before pressing keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The title page, with its items counted from 0. */
public class TitleTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Game.start();
    }

    @Test
    public void loadListShowsTheDatesAndLoadsTheChosenSlot() throws Exception {
        // Saves gold 777 into slot 1 and then resets the player data, so the 777 seen after
        // loading can only have come from that slot.
        canvas.playerData = new GameData();
        canvas.playerData.gold = 777;
        assertTrue(canvas.session.save(1));
        canvas.playerData = new GameData();
        NewsScreen title = (NewsScreen) Game.show(0);
        Game.press(6);
        Game.press(8);
        assertEquals(1, Game.field(title, "state"));
        // saveTimes[0] holds the time written by save(1), while index 2 still reads as the 无
        // placeholder.
        assertFalse("无".equals(canvas.gameScreen.saveTimes[0]));
        assertEquals("无", canvas.gameScreen.saveTimes[2]);
        Game.press(8);
        // The world page appears only after some frames, so ten are run before checking it.
        Game.frames(10);
        assertTrue(Game.page() instanceof WorldScreen);
        assertEquals(777, canvas.playerData.gold);
    }

    @Test
    public void soundSettingSurvivesARestart() throws Exception {
        Game.show(0);
        Game.press(6, 4);
        Game.press(8);
        Game.press(5);
        Game.press(8);
        assertTrue(canvas.music.isMuted());
        // With the player replaced, a mute seen after page 0 is shown again must come from the
        // title page applying the stored setting, not from the old player.
        canvas.music = new MusicPlayer();
        Game.show(0);
        assertTrue(canvas.music.isMuted());

        // Same menu path as above, but 2 is chosen where 5 was, and after a restart the sound is
        // no longer muted.
        Game.press(6, 4);
        Game.press(8);
        Game.press(2);
        Game.press(8);
        canvas.music = new MusicPlayer();
        Game.show(0);
        assertFalse(canvas.music.isMuted());
    }

    @Test
    public void newsShowsAnEntryScrollsAndFollowsItsLink() throws Exception {
        boolean linked = false;
        boolean unlinked = false;
        // Shows the page again on each pass until both an entry with a link and one without have
        // turned up.
        while (!linked || !unlinked) {
            NewsScreen title = (NewsScreen) Game.show(0);
            Game.press(1);
            Game.press(8);
            assertEquals(7, Game.field(title, "state"));
            assertTrue(canvas.dialog.lines.size() > 4);
            Game.press(6);
            // A single press moves the dialog down by one line; the check above leaves room to
            // scroll.
            assertEquals(1, canvas.dialog.top);
            String url = (String) Game.field(title, "url");
            Game.press(8);
            Game.idle();
            // Confirming an entry with an empty url keeps state 7, while one with a link returns
            // to state 0.
            if (url.length() == 0) {
                unlinked = true;
                assertEquals(7, Game.field(title, "state"));
            } else {
                linked = true;
                assertEquals(0, Game.field(title, "state"));
            }
        }
    }

    @Test
    public void newsWithNoEntryGoesBack() throws Exception {
        NewsScreen title = (NewsScreen) Game.show(0);
        ((Vector) Game.field(title, "newsEntries")).removeAllElements();
        Game.press(1);
        Game.press(8);
        Game.idle();
        assertEquals(0, Game.field(title, "state"));
        assertNull(canvas.dialog.current);
    }
}
