/*
 * Shared helpers for the launcher integration tests. prepare resets the test folders under target
 * and installs the built game jar under the versioned name GAME. waitFor, window and game poll
 * until a window shows up, and find searches component trees for a matching component.
 */
package m3w.fw;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

/**
 * The launcher's folder for the tests (target/, where m3w-launcher.jar lies) and ways to wait for
 * and find what it shows.
 */
class Launch {

    /**
     * Relative to the working directory the tests run in.
     */
    static final File MAIN = new File("target");
    static final String GAME = "FreeCell-7-1-100.jar";

    /** Empties games/, data/ and lost+found/ and installs the FreeCell jar as GAME. */
    static void prepare() throws Exception {
        // Only plain files are deleted; subfolders are left, and listFiles gives null for a
        // missing folder, which the loop guard covers.
        for (String dir : new String[] { "games", "data", "data/uploaded", "data/guest", "lost+found" }) {
            File[] files = new File(MAIN, dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isFile()) {
                    files[i].delete();
                }
            }
        }
        // games may not exist yet, and the copy needs its parent folder.
        new File(MAIN, "games").mkdirs();
        Files.copy(new File(MAIN, "m3w-FreeCell.jar").toPath(), new File(MAIN, "games/" + GAME).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    static <T> T waitFor(Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            T t = found.get();
            // Both null and Boolean.FALSE count as not yet found, so boolean conditions can be
            // polled as well as lookups.
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            Thread.sleep(100);
        }
        // After about 30 seconds (300 tries of 100 ms) it fails instead of returning null.
        throw new AssertionError("not found in time");
    }

    static void onEdt(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    /** A visible window of the class named, whichever class loader loaded it. */
    static Window window(String className) throws InterruptedException {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Classes are matched by name, because a class literal from this class loader
                // would not match a window class loaded by another.
                if (w.isVisible() && w.getClass().getName().equals(className)) {
                    return w;
                }
            }
            return null;
        });
    }

    static Frame game() throws InterruptedException {
        return (Frame) window("hu.sytalia.FreeCell.FreeCell");
    }

    /**
     * Depth first; returns the first component of the type that passes the predicate, at any
     * nesting depth, or null.
     */
    static <T extends Component> T find(Container container, Class<T> type, Predicate<T> which) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && which.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, which);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
