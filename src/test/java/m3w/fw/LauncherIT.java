/*
 * Runs one Framework in target for all tests, which share its fw and gui fields. Setup adds to the
 * prepared games folder a stray text file and a jar whose icon entry is not an image, and writes
 * fw.cfg, users.csv and an empty user cache. The tests cover settings order and the log format,
 * validating and caching users, and the games list dropping those two entries. They also start
 * FreeCell twice, writing two data files, and check the help panel and the logout on idle time.
 * fw.cfg is removed after all tests.
 */
package m3w.fw;

import static m3w.fw.Launch.MAIN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m3w.lib.DataSaver;
import m3w.logging.LogFormatter;

/**
 * The launcher in its folder without the M3W servers: settings, log, users, the games list, a
 * game started and closed twice, help and the automatic logout.
 */
class LauncherIT {

    static Framework fw;
    static GUIManager gui;

    @BeforeAll
    static void start() throws Exception {
        // MouseEvent's class is set up before any window: set up later on the event thread, it can
        // deadlock with the X toolkit thread that waits for it
        Class.forName(MouseEvent.class.getName());
        Launch.prepare();
        // Not a jar, so the games list should remove it.
        new File(MAIN, "games/readme.txt").createNewFile();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(MAIN, "games/Puzzle-8-1-1.jar")))) {
            // The icon entry holds text instead of image data.
            jar.putNextEntry(new JarEntry("M3W/icon.png"));
            jar.write("not an image".getBytes("UTF-8"));
        }
        try (FileWriter w = new FileWriter(new File(MAIN, "fw.cfg"))) {
            // The m3wURL here must override the packaged setting.
            w.write("m3wURL=https://launcher.example/m3w/\nlogDir=C:\\users\\m3w\n");
        }
        try (FileWriter w = new FileWriter(new File(MAIN, "users.csv"))) {
            w.write("12345\n23456\n");
        }
        // Removing the cache lets the caching test count only the users it caches.
        new File(MAIN, "cachedUsers.csv").delete();
        fw = Framework.getFW();
        // The GUI manager is first fetched on the event thread, since fetching it may build Swing
        // components.
        Launch.onEdt(() -> gui = fw.getGUIManager());
    }

    @AfterAll
    static void cleanUp() {
        new File(MAIN, "fw.cfg").delete();
    }

    static Object field(Object of, String name) throws Exception {
        // Looks only at fields declared by the object's own runtime class, not inherited ones.
        Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    @Test
    void settingsComeFromThePackageThenFwCfgAndTheLogIsInLogFormattersForm() throws Exception {
        assertEquals("UTF-8", fw.getProperty("charset"));
        assertEquals("false", fw.getProperty("groupMode"));
        assertEquals("https://launcher.example/m3w/", fw.getProperty("m3wURL"));
        String log = Launch.read(new File(MAIN, "log/m3w-fw.log"));
        // (?s) lets .* span lines; the line must carry a [yyyy/MM/dd HH:mm:ss.SSS] timestamp and
        // the [CONFIG] level.
        assertTrue(log.matches("(?s).*\\[\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\] \\[CONFIG\\] Started with parameters: .*"), log);

        LogRecord record = new LogRecord(Level.WARNING, "Upload failed: {0}");
        record.setParameters(new Object[] { "a.m3w" });
        record.setThrown(new Exception("outer", new Exception("inner")));
        String line = new LogFormatter().format(record);
        String nl = System.lineSeparator();
        // The {0} is filled from the parameter, and the exception and its cause each follow on
        // their own line prefixed with "| ", each ending with the system line separator.
        assertTrue(line.matches("\\[[0-9/]+ [0-9:.]+\\] \\[WARNING\\] Upload failed: a\\.m3w" + nl + "\\| outer" + nl + "\\| inner" + nl), line);
    }

    @Test
    void usersAreValidatedCachedOnceAndTheGuestHasIdZero() throws Exception {
        UserManager users = fw.getUserManager();
        // Validation is checked with an empty password.
        assertTrue(users.validateUser("12345", new char[0]));
        assertFalse(users.validateUser("99999", new char[0]));
        users.setGuestUser();
        assertEquals("0", users.currentUserId);
        assertEquals("Guest", users.currentUserName);
        users.cacheUser("23456");
        // Caching the same id twice must store it once, as a fresh UserManager loading from disk
        // shows.
        users.cacheUser("23456");
        UserManager again = new UserManager();
        again.loadUsers();
        assertEquals(Arrays.asList("23456"), Arrays.asList(again.getCachedUsers()));

        Launch.onEdt(gui::showLogin);
        // Each cached user gets a login button named by its id.
        assertNotNull(Launch.find(gui.getContentPane(), JButton.class, b -> "23456".equals(b.getName())), "the cached-user button");
    }

    @Test
    void theGamesListShowsFreeCellAndStartsItTwiceKeepingItsData() throws Exception {
        GameManager.GameData game = fw.getGameManager().getGameData(Launch.GAME);
        assertFalse(new File(MAIN, "games/readme.txt").exists());
        assertFalse(new File(MAIN, "games/Puzzle-8-1-1.jar").exists());
        assertEquals("FreeCell", game.displayName);
        assertNotNull(game.icon);

        fw.getUserManager().setCurrentUser("12345");
        Launch.onEdt(gui::showGames);
        JButton button = Launch.find(gui.getContentPane(), JButton.class, b -> Launch.GAME.equals(b.getName()));
        assertEquals("FreeCell", button.getText());
        // Hovering over the game's button shows its long description in the details pane.
        Launch.onEdt(() -> gui.mouseEntered(new MouseEvent(button, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false)));
        assertEquals(game.longDescription, ((JTextPane) field(gui, "tpGameDetailsText")).getText());

        // Files present before the two starts are set aside, so only the two new data files are
        // counted.
        List<File> before = new ArrayList<File>(Arrays.asList(new File(MAIN, "data").listFiles()));
        // Each round: the launcher hides while the game runs, and it comes back after the game's
        // exit button.
        for (int start = 0; start < 2; start++) {
            Launch.onEdt(button::doClick);
            java.awt.Frame game1 = Launch.game();
            assertFalse(gui.isVisible());
            AbstractButton exit = Launch.find(game1, AbstractButton.class, b -> "exit".equals(b.getActionCommand()));
            Launch.onEdt(exit::doClick);
            Launch.waitFor(() -> gui.isVisible());
        }
        List<File> files = new ArrayList<File>(Arrays.asList(new File(MAIN, "data").listFiles()));
        files.removeAll(before);
        assertEquals(2, files.size());
        for (File file : files) {
            assertTrue(file.getName().startsWith("12345.FreeCell-7-1-100."), file.getName());
            String data = Launch.read(file);
            assertTrue(data.startsWith("<?xml version='1.0' encoding='UTF-8'?>\n<m3wgame>\n<userid>12345</userid>\n"
                    + "<version>FreeCell-7-1-100</version>\n<game>\n<seed>"), data);
            assertTrue(data.contains("id=\"305\"") && data.endsWith("</game>\n</m3wgame>\n"), data);
        }

        // A DataSaver finished for another game name writes its own file for the current user.
        Launch.onEdt(() -> new DataSaver("Puzzle").finish());
        assertEquals(1, new File(MAIN, "data").listFiles((dir, name) -> name.startsWith("12345.Puzzle.")).length);
    }

    @Test
    void theHelpPanelShowsItsText() throws Exception {
        Launch.onEdt(gui::showHelp);
        assertEquals("S\u00fag\u00f3", ((JLabel) field(gui, "lblMenuTitle")).getText());
        assertTrue(((JTextPane) field(gui, "tpHelpText")).isShowing());
    }

    @Test
    void idleTimeOnTheListLogsThePlayerOut() throws Exception {
        fw.getUserManager().setCurrentUser("12345");
        Launch.onEdt(gui::showGames);
        // TimeoutTimer runs on its own thread; its away dialog is awaited like any window.
        new Thread(new TimeoutTimer(fw)).start();
        JDialog away = (JDialog) Launch.window(JDialog.class.getName());
        assertNotNull(Launch.find(away, JLabel.class, l -> fw.getLanguageManager().texts.get("awayText").equals(l.getText())));
        // After the timeout the current user is the guest and the menu title is back at the login
        // text.
        assertEquals("0", fw.getUserManager().currentUserId);
        assertEquals(fw.getLanguageManager().texts.get("loginText"), ((JLabel) field(gui, "lblMenuTitle")).getText());
        Launch.onEdt(away::dispose);
    }
}
