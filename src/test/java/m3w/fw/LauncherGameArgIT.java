/*
 * Starts Framework in this JVM with --game and --test and no upload. It checks the language
 * property and the arguments the launcher builds for the game. It then exits the game, finishes
 * the rating and waits for the launcher window to return. Finally it checks that the guest's data
 * file for the game holds the rating and seed 2.
 */
package m3w.fw;

import static m3w.fw.Launch.MAIN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

/**
 * The launcher started with --game, in test mode: the game starts at once for the guest, and its
 * rating lands in the game's data file.
 */
class LauncherGameArgIT {

    @Test
    void theGameNamedStartsAtOnceAndItsRatingIsKept() throws Exception {
        Launch.prepare();
        Framework.main(new String[] { "--noupload", "--test", "--language", "en", "--game", "games/" + Launch.GAME });
        Framework fw = Framework.getFW();
        assertEquals("en", fw.getProperty("lang"));
        Field gameArgs = Framework.class.getDeclaredField("gameArgs");
        gameArgs.setAccessible(true);
        // One or more spaces may come before --language.
        assertTrue(((String) gameArgs.get(fw)).matches(" --m3wfw --testcase 1 +--language en"), (String) gameArgs.get(fw));

        Frame game = Launch.game();
        JMenuBar menu = Launch.find(game, JMenuBar.class, m -> true);
        assertFalse(menu.getMenu(0).getItem(0).isEnabled(), "New Game in test mode");
        // The exit button and the rating button are found by action command, not by text.
        Launch.onEdt(Launch.find(game, AbstractButton.class, b -> "exit".equals(b.getActionCommand()))::doClick);
        Window rating = Launch.window("hu.sytalia.logging.FrameRating");
        Launch.onEdt(Launch.find(rating, AbstractButton.class, b -> "rating finished".equals(b.getActionCommand()))::doClick);
        // Polls until the launcher window is visible again.
        Launch.waitFor(() -> fw.getGUIManager().isVisible());

        // Data files are named with the user id first, here the guest's 00000, then the game
        // version.
        File[] data = new File(MAIN, "data").listFiles((dir, name) -> name.startsWith("00000.FreeCell-7-1-100."));
        assertEquals(1, data.length);
        String text = Launch.read(data[0]);
        assertTrue(text.contains("<userid>0</userid>") && text.contains("<rating>") && text.contains("<seed>2</seed>"), text);
        assertTrue(text.endsWith("</m3wgame>\n"), text);
    }
}
