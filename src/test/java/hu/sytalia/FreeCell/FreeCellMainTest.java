/*
 * Starts the game through main with a time limit, English, and background disturbance, then finds
 * its frame by polling. It checks the test-mode settings and runs one background and one sound
 * disturbance round by hand. It then follows the time-up dialog to the rating frame and exits.
 * Finally it checks that the written log holds the seed and the disturbance type, and records the
 * game once although exit is invoked twice.
 */
package hu.sytalia.FreeCell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import hu.sytalia.logging.Disturb;
import hu.sytalia.logging.FrameRating;

/**
 * FreeCell started by main() in test mode with a time limit, in English, with the background
 * disturbance.
 */
class FreeCellMainTest {

	/**
	 * Polls up to 100 times, 100 ms apart (about ten seconds), and returns the first non-null
	 * value, or null if none appears.
	 */
	static <T> T waitFor(java.util.function.Supplier<T> found) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			T t = found.get();
			if (t != null) {
				return t;
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Searches nested containers depth first and returns the first button whose text equals the
	 * given text exactly, or null.
	 */
	static AbstractButton button(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
			if (c instanceof Container && button((Container) c, text) != null) {
				return button((Container) c, text);
			}
		}
		return null;
	}

	/**
	 * Counts live threads whose names start with Timer-, the default name java.util.Timer gives
	 * its thread, so a disturbance that started a timer would raise the count.
	 */
	static long timerThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	void testModeWithTimeoutAsksAtTimeUpAndRatesOnExit() throws Exception {
		// Deletes the log from earlier runs so the single-game check at the end sees only this
		// run.
		new File("log.m3w").delete();
		FreeCell.main(new String[] { "--timeout", "2", "3", "--language", "en", "--disturbed", "2" });
		FreeCell fc = waitFor(() -> {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof FreeCell && frame.isVisible()) {
					return (FreeCell) frame;
				}
			}
			return null;
		});
		assertEquals("Game", fc.getJMenuBar().getMenu(0).getText());
		assertFalse(fc.getJMenuBar().getMenu(0).getItem(0).isEnabled(), "New Game in test mode");
		assertTrue(fc.log.firstElement().contains("Seed: 2"), fc.log.firstElement());
		// The number after the timeout value ends up as the test id.
		assertEquals(3, fc.testId);

		Color before = fc.backgroundColor;
		// The count is taken before the two disturbance rounds, so the later check shows they left
		// no new timer thread behind.
		long timers = timerThreads();
		new Disturb(fc, Disturb.DisturbType.BACKGROUND).run();
		assertNotEquals(before, fc.backgroundColor);
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// Standard error is captured while the sound round runs so that a printed exception fails
		// the test; the finally block restores it even if run throws.
		System.setErr(new PrintStream(err, true, "UTF-8"));
		try {
			new Disturb(fc, Disturb.DisturbType.SOUND).run();
		} finally {
			System.setErr(stderr);
		}
		assertFalse(err.toString("UTF-8").contains("Exception"), err.toString("UTF-8"));
		assertTrue(timerThreads() <= timers, "a disturbance round starts no thread");

		// The first visible dialog is taken as the prompt raised when the time limit runs out.
		JDialog timeUp = waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isVisible()) {
					return (JDialog) window;
				}
			}
			return null;
		});
		assertEquals("Lejárt az idő", timeUp.getTitle());
		// Answering No leads on to the rating frame.
		button(timeUp, "No").doClick();

		FrameRating rating = waitFor(() -> {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof FrameRating && frame.isVisible()) {
					return (FrameRating) frame;
				}
			}
			return null;
		});
		assertNotNull(rating.panel.btnFinished);
		// exitGame is invoked on the event thread while the rating frame is still open; only after
		// rating is finished must the frame be gone and the log written, with a single game entry.
		assertTrue(fc.isDisplayable(), "the game waits for the rating");
		SwingUtilities.invokeAndWait(fc::exitGame);
		rating.panel.btnFinished.doClick();
		assertFalse(fc.isDisplayable());
		String log = new String(Files.readAllBytes(new File("log.m3w").toPath()), "UTF-8");
		assertTrue(log.contains("<seed>2</seed>") && log.contains("<disturbType>BACKGROUND</disturbType>"), log);
		assertEquals(log.indexOf("<game>"), log.lastIndexOf("<game>"), "exit pressed twice logs the game once");
	}
}
