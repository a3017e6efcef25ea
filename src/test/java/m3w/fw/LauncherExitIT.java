/*
 * Runs the launcher in a child JVM and checks that its exit uploads the framework log and ends the
 * program. The child's main starts Framework, polls the framework log until the update has
 * finished, then sends close window to the GUI manager. The test side prepares the folders, serves
 * an M3WServer from a temporary folder and waits for the child to exit with status 0. It then
 * checks that one log was uploaded, that it ends with the session footer, and that a copy is kept
 * under log/uploaded.
 */
package m3w.fw;

import static m3w.fw.Launch.MAIN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import m3wstub.M3WServer;

/**
 * The launcher run as a program against the stand-in: it updates, and its exit button uploads the
 * framework log and ends the program.
 */
class LauncherExitIT {

    /** Starts the launcher, waits for its update to end, then presses its exit button. */
    public static void main(String[] args) throws Exception {
        File log = new File(MAIN, "log/m3w-fw.log");
        // Only text written after this length counts, so lines from earlier runs in the same log
        // cannot satisfy the wait.
        int before = log.exists() ? Launch.read(log).length() : 0;
        Framework.main(new String[0]);
        Launch.waitFor(() -> {
            try {
                return Launch.read(log).substring(before).contains("Update finished.");
            } catch (Exception e) {
                // A missing or unreadable log counts as not yet finished, so polling continues.
                return false;
            }
        });
        GUIManager gui = Framework.getFW().getGUIManager();
        // The close action is queued on the event thread; the test expects the child to end after
        // it, with exit status 0.
        SwingUtilities.invokeLater(() -> gui.actionPerformed(new ActionEvent(gui, 0, "close window")));
    }

    @Test
    void exitUploadsTheFrameworkLogAndEndsTheProgram(@TempDir Path root) throws Exception {
        Launch.prepare();
        M3WServer server = StandInIT.serve(root);
        try {
            // The child uses the same Java, class path and hosts-file setting as the test JVM, and
            // inheritIO sends its output to the test's console.
            Process launcher = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                    "-cp", System.getProperty("java.class.path"), LauncherExitIT.class.getName())
                    .inheritIO().start();
            assertTrue(launcher.waitFor(120, TimeUnit.SECONDS));
            assertEquals(0, launcher.exitValue());
        } finally {
            // The server is stopped even if the child fails or times out.
            server.stop();
        }
        // Uploads land under sftp/fwlogs in the temporary root.
        File[] uploaded = root.resolve("sftp/fwlogs").toFile().listFiles();
        assertEquals(1, uploaded.length);
        String log = Launch.read(uploaded[0]);
        assertTrue(log.contains("Update finished.") && log.trim().endsWith("[ End session ]----------------------------------------------------------------"), log);
        assertTrue(new File(MAIN, "log/uploaded/" + uploaded[0].getName()).isFile());
    }
}
