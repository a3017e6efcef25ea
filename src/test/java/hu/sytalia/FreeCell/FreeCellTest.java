/*
 * Drives a FreeCell window the way main sets it up, without the launcher. Before each test the
 * window is built on the event thread, its private model is fetched by reflection, and board
 * rewrites the columns, reserve cells and foundations to set up a position. Mouse presses, drags
 * and releases are dispatched straight to the table with a rising timestamp, repainting between
 * steps so card locations stay current. Each gesture's outcome is read from the id attribute of
 * the last log entry and from the stacks. The tests cover dealing, drag and double-click rules,
 * click-to-move, auto play, undo, new game, language, winning and the log file.
 */
package hu.sytalia.FreeCell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import hu.sytalia.card.ClassicCard;
import hu.sytalia.card.Suit;
import hu.sytalia.card.Value;
import hu.sytalia.logging.Disturb;

/**
 * FreeCell as main() joins it, driven through its mouse managers and menus.
 */
class FreeCellTest {

	FreeCell fc;
	FreeCell.Model model;
	/**
	 * Event timestamp in milliseconds; gestures add 1000 so separate presses are not read as one
	 * double click, and doubleClick adds only 100 between its two clicks.
	 */
	long time = 1000000;

	/** exitGame drops the card images, which a game loaded afresh by the launcher loads again. */
	static final Map<String, Image> IMAGES = ClassicCard.images;

	@BeforeEach
	void start() throws Exception {
		// MouseEvent's class is set up before any window: set up later on the event thread, it can
		// deadlock with the X toolkit thread that waits for it
		Class.forName(MouseEvent.class.getName());
		// A fresh copy of the saved images for each test, so images dropped by an earlier test's
		// exitGame are present again.
		ClassicCard.images = new Hashtable<String, Image>(IMAGES);
		onEdt(() -> {
			fc = new FreeCell(false, Disturb.DisturbType.NONE);
			fc.setLoc(Locale.ENGLISH);
			fc.setVisible(true);
			fc.newGame();
		});
		// model is read with access checks switched off, so the tests can rewrite the stacks
		// directly.
		Field field = FreeCell.class.getDeclaredField("model");
		field.setAccessible(true);
		model = (FreeCell.Model) field.get(fc);
		// The first paint places the stacks and cards, so their locations are valid before any
		// mouse event.
		paint();
	}

	@AfterEach
	void close() throws Exception {
		onEdt(() -> fc.dispose());
	}

	interface EdtTask {
		void run() throws Exception;
	}

	/**
	 * Runs the task with invokeAndWait and rethrows any exception it threw on the calling thread,
	 * so failures inside the event thread fail the test; the one-element array carries the
	 * exception out of the lambda.
	 */
	static void onEdt(EdtTask task) throws Exception {
		Exception[] thrown = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				task.run();
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		if (thrown[0] != null) {
			throw thrown[0];
		}
	}

	/** Paints the table, which places the stacks and cards. */
	void paint() throws Exception {
		onEdt(() -> fc.table.paintImmediately(0, 0, fc.table.getWidth(), fc.table.getHeight()));
	}

	void mouse(int id, Point p) throws Exception {
		// Each event is a left-button event with no modifiers and a click count of 1, so
		// doubleClick differs from two clicks only in its timestamps.
		onEdt(() -> fc.table.dispatchEvent(new MouseEvent(fc.table, id, time, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
	}

	static Point at(Point p) {
		// Ten pixels in from the top-left corner, so the point lands inside the card or stack
		// rather than on its edge.
		return new Point(p.x + 10, p.y + 10);
	}

	void drag(ClassicCard card, CardStack to) throws Exception {
		paint();
		// Empty stacks and reserve cells are targeted at their own location; otherwise the target
		// is the destination's top card.
		Point target = at(to.isEmpty() || to instanceof ReserveStack ? to.getLocation() : to.getTopCard().getLocation());
		time += 1000;
		mouse(MouseEvent.MOUSE_PRESSED, at(card.getLocation()));
		mouse(MouseEvent.MOUSE_DRAGGED, target);
		paint();
		mouse(MouseEvent.MOUSE_DRAGGED, target);
		mouse(MouseEvent.MOUSE_RELEASED, target);
		paint();
	}

	void doubleClick(ClassicCard card) throws Exception {
		paint();
		// Two press and release pairs at the same point, 100 ms apart, after a 1000 ms gap from
		// the previous gesture.
		Point p = at(card.getLocation());
		time += 1000;
		mouse(MouseEvent.MOUSE_PRESSED, p);
		mouse(MouseEvent.MOUSE_RELEASED, p);
		time += 100;
		mouse(MouseEvent.MOUSE_PRESSED, p);
		mouse(MouseEvent.MOUSE_RELEASED, p);
		paint();
	}

	static ClassicCard card(String name) {
		// The name is the rank letter followed by the suit letter: "TD" gives suit index 3 in SHCD
		// order and rank index 9; an unknown letter gives -1 and an index exception.
		int suit = "SHCD".indexOf(name.charAt(name.length() - 1));
		int rank = "A23456789TJQK".indexOf(name.charAt(0));
		return new ClassicCard(Suit.suits[suit], Value.values[rank]);
	}

	/**
	 * Lays out the columns (bottom card first), the reserve cells, and foundations up to a rank.
	 * A board whose every column is a run counts as won, so the boards keep one column out of order.
	 */
	void board(String[] columns, String[] reserves, int[] foundationRanks) throws Exception {
		for (int i = 0; i < 8; i++) {
			// Splitting an empty column text gives one empty name, which the isEmpty check skips,
			// leaving the column empty.
			model.tableauStacks[i].clear();
			for (String name : columns[i].split(" ")) {
				if (!name.isEmpty()) {
					model.tableauStacks[i].push(card(name));
				}
			}
		}
		for (int i = 0; i < 4; i++) {
			// Each reserve cell is emptied before a card is optionally put in it, so a null entry
			// leaves the cell empty.
			model.reserveStacks[i].pop();
			if (reserves[i] != null) {
				model.reserveStacks[i].push(card(reserves[i]));
			}
			model.foundationStacks[i].clear();
			// Foundation i gets the first n ranks of Suit.suits[i]; for example {0, 0, 0, 1} puts
			// only the ace of the suit at index 3, the D suit in card's lookup.
			for (int rank = 0; rank < foundationRanks[i]; rank++) {
				model.foundationStacks[i].push(new ClassicCard(Suit.suits[i], Value.values[rank]));
			}
		}
		paint();
	}

	String lastEntry() {
		return fc.log.lastElement();
	}

	ClassicCard top(int column) {
		return model.tableauStacks[column].getTopCard();
	}

	/**
	 * Four nulls empty every reserve cell; four zeros empty every foundation.
	 */
	static final String[] NO_RESERVES = new String[4];
	static final int[] NO_FOUNDATIONS = new int[4];

	@Test
	void theDealIsShuffledIntoEightColumns() {
		int cards = 0;
		for (int i = 0; i < 8; i++) {
			// The first four columns get seven cards and the other four get six: 4 * 7 + 4 * 6 =
			// 52.
			assertEquals(i < 4 ? 7 : 6, model.tableauStacks[i].size());
			cards += model.tableauStacks[i].size();
		}
		assertEquals(52, cards);
		model.newGame(42);
		String deal = model.boardToString();
		model.newGame(43);
		assertNotEquals(deal, model.boardToString());
		model.newGame(42);
		assertEquals(deal, model.boardToString());
	}

	@Test
	void dragsMoveByTheRulesAndRefusedDropsPutTheCardsBack() throws Exception {
		// 5H is dropped on 6S and accepted, then on 6H and refused with both columns unchanged,
		// then into a reserve cell; finally AS goes to the empty foundation.
		board(new String[] { "KS 5H", "6S", "6H", "AS", "KD", "KC", "KH", "QS 3D" }, NO_RESERVES, NO_FOUNDATIONS);
		drag(top(0), model.tableauStacks[1]);
		assertTrue(lastEntry().contains("id=\"201\""), lastEntry());
		assertEquals("H5", top(1).toString());

		drag(top(1), model.tableauStacks[2]);
		assertTrue(lastEntry().contains("id=\"401\""), lastEntry());
		assertEquals("H5", top(1).toString());
		assertEquals("H6", top(2).toString());

		drag(top(1), model.reserveStacks[0]);
		assertTrue(lastEntry().contains("id=\"202\""), lastEntry());
		assertEquals("H5", model.reserveStacks[0].getCard().toString());

		drag(top(3), model.foundationStacks[0]);
		assertTrue(lastEntry().contains("id=\"203\""), lastEntry());
		assertEquals("SA", model.foundationStacks[0].getTopCard().toString());
	}

	@Test
	void aRunMovesOnlyWithinTheFreeCells() throws Exception {
		// 1 free cell, no empty column: (1 + 1) * 2^0 = 2 cards at once
		board(new String[] { "9S 8H 7S", "TD", "8S 7H", "9D", "KD", "KC", "KH", "QS 3D" },
				new String[] { "2C", "3C", "4C", null }, NO_FOUNDATIONS);
		// Dragging the bottom card of column 0 takes 9S 8H 7S, three cards against a limit of two,
		// so the drop is refused.
		drag(model.tableauStacks[0].elementAt(0), model.tableauStacks[1]);
		assertTrue(lastEntry().contains("id=\"408\""), lastEntry());
		assertEquals(3, model.tableauStacks[0].size());

		// 8S 7H is two cards, within the limit, so it lands on 9D.
		drag(model.tableauStacks[2].elementAt(0), model.tableauStacks[3]);
		assertTrue(lastEntry().contains("id=\"201\""), lastEntry());
		assertEquals(3, model.tableauStacks[3].size());
	}

	@Test
	void doubleClickSendsACardToItsFoundationOrElseToAReserveCell() throws Exception {
		// AS has an empty foundation to go to; 5H has none because no heart is up, so it goes to
		// the first reserve cell and uncovers DK.
		board(new String[] { "KS AS", "KD 5H", "6S", "6H", "KC", "KH", "QS", "QD 3S" }, NO_RESERVES, NO_FOUNDATIONS);
		doubleClick(top(0));
		assertTrue(lastEntry().contains("id=\"206\""), lastEntry());
		assertEquals("SA", model.foundationStacks[0].getTopCard().toString());

		doubleClick(top(1));
		assertTrue(lastEntry().contains("id=\"205\""), lastEntry());
		assertEquals("H5", model.reserveStacks[0].getCard().toString());
		assertEquals("DK", top(1).toString());
	}

	@Test
	void clickToMoveTakesTheSourceThenTheDestination() throws Exception {
		board(new String[] { "KS 5H", "6S", "6H", "AS", "KD", "KC", "", "QS 3D" }, NO_RESERVES, NO_FOUNDATIONS);
		// Item 3 of the first menu is the click-to-move toggle.
		JCheckBoxMenuItem clickToMove = (JCheckBoxMenuItem) fc.getJMenuBar().getMenu(0).getItem(3);
		onEdt(clickToMove::doClick);
		assertTrue(model.clickMode);
		// A release on the empty column with no source chosen is logged as its own entry.
		mouse(MouseEvent.MOUSE_RELEASED, at(model.tableauStacks[6].getLocation()));
		assertTrue(lastEntry().contains("id=\"601\""), lastEntry());
		Point source = at(top(0).getLocation());
		Point destination = at(top(1).getLocation());
		time += 1000;
		mouse(MouseEvent.MOUSE_RELEASED, source);
		time += 1000;
		// The first release picks 5H as source and the second drops it on 6S, with a 1000 ms gap
		// between them.
		mouse(MouseEvent.MOUSE_RELEASED, destination);
		assertTrue(lastEntry().contains("id=\"201\""), lastEntry());
		assertEquals("H5", top(1).toString());

		// Toggling again switches click-to-move off, so dragging works as before.
		onEdt(clickToMove::doClick);
		drag(top(0), model.reserveStacks[0]);
		assertTrue(lastEntry().contains("id=\"202\""), lastEntry());
	}

	@Test
	void autoPlaySendsPlayableCardsUpAfterAMove() throws Exception {
		// AH and AD are already uncovered in columns 2 and 3; with auto play on, moving 5H onto 6S
		// sends both up, logging two entries and leaving KH and QD alone.
		board(new String[] { "KS 5H", "6S", "KH AH", "QD AD", "KD", "KC", "QH", "QS 3D" }, NO_RESERVES, NO_FOUNDATIONS);
		JCheckBoxMenuItem autoPlay = (JCheckBoxMenuItem) fc.getJMenuBar().getMenu(0).getItem(2);
		onEdt(autoPlay::doClick);
		drag(top(0), model.tableauStacks[1]);
		assertEquals(2, fc.log.stream().filter(entry -> entry.contains("id=\"501\"")).count());
		assertEquals(1, model.tableauStacks[2].size());
		assertEquals(1, model.tableauStacks[3].size());
	}

	@Test
	void undoGoesBackToTheDeal() throws Exception {
		String deal = model.boardToString();
		JMenuItem undo = fc.getJMenuBar().getMenu(0).getItem(1);
		// Undo starts disabled because nothing has been moved yet.
		assertFalse(undo.isEnabled());
		for (int i = 0; i < 8; i++) {
			doubleClick(top(i));
		}
		assertNotEquals(deal, model.boardToString());
		// Undo is pressed until it disables itself, so every move made by the double-clicks is
		// taken back.
		while (undo.isEnabled()) {
			onEdt(undo::doClick);
		}
		assertEquals(deal, model.boardToString());
		assertTrue(lastEntry().contains("id=\"307\""), lastEntry());
	}

	@Test
	void newGameDealsAgainAndLogsTheEndedGame() throws Exception {
		new File("log.m3w").delete();
		// The foundation with one card is the diamonds one, which the ended game's log entry must
		// report.
		board(new String[] { "KS 5H", "6S", "6H", "AS", "KD", "KC", "KH", "QS 3D" }, NO_RESERVES, new int[] { 0, 0, 0, 1 });
		String deal = model.boardToString();
		onEdt(fc.getJMenuBar().getMenu(0).getItem(0)::doClick);
		assertNotEquals(deal, model.boardToString());
		// After New Game the in-memory log holds only the new game's first entry; the ended game
		// reaches the file, which exitGame then writes.
		assertEquals(1, fc.log.size());
		assertTrue(lastEntry().contains("id=\"301\""), lastEntry());
		onEdt(fc::exitGame);
		String log = new String(Files.readAllBytes(new File("log.m3w").toPath()), "UTF-8");
		assertTrue(log.contains("<diamonds>1</diamonds>"), log);
	}

	@Test
	void menusRulesAndWonTextFollowTheLanguage() throws Exception {
		// Item 1 of the second menu switches to Hungarian and item 0 back to English.
		onEdt(fc.getJMenuBar().getMenu(1).getItem(1)::doClick);
		assertEquals("Játék", fc.getJMenuBar().getMenu(0).getText());
		onEdt(fc.getJMenuBar().getMenu(1).getItem(0)::doClick);
		assertEquals("Game", fc.getJMenuBar().getMenu(0).getText());
		onEdt(() -> fc.new RulesListener().actionPerformed(null));
		FrameRules rules = null;
		// The frame search keeps the last visible rules frame found.
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof FrameRules && frame.isVisible()) {
				rules = (FrameRules) frame;
			}
		}
		assertEquals("FreeCell rules", rules.getTitle());
		assertTrue(rules.textAreaHelp.getText().contains("foundations"));
		onEdt(rules::dispose);
	}

	@Test
	void theLastCardHomeWinsAndLogsTheGame() throws Exception {
		new File("log.m3w").delete();
		// Three foundations hold all 13 cards and diamonds 12, so KD is the one card left to go
		// home.
		board(new String[] { "KD", "", "", "", "", "", "", "" }, NO_RESERVES, new int[] { 13, 13, 13, 12 });
		doubleClick(top(0));
		assertTrue(model.isWon());
		onEdt(fc::exitGame);
		String log = new String(Files.readAllBytes(new File("log.m3w").toPath()), "UTF-8");
		assertTrue(log.contains("<won>true</won>") && log.contains("id=\"306\""), log);
		assertTrue(log.contains("<diamonds>13</diamonds>"), log);
		// A won game then exited must appear only once in the file.
		assertEquals(log.indexOf("<game>"), log.lastIndexOf("<game>"), log);
	}

	@Test
	void exitAndWindowCloseWriteTheGameLog() throws Exception {
		new File("log.m3w").delete();
		board(new String[] { "KS 5H", "6S", "6H", "AS", "KD", "KC", "KH", "QS 3D" }, NO_RESERVES, NO_FOUNDATIONS);
		drag(top(0), model.tableauStacks[1]);
		// The exit button is the third child of the content pane's first component.
		JButton exit = (JButton) ((java.awt.Container) fc.getContentPane().getComponent(0)).getComponent(2);
		onEdt(exit::doClick);
		String log = new String(Files.readAllBytes(new File("log.m3w").toPath()), "UTF-8");
		assertTrue(log.startsWith("<m3wlog>\n<game>\n<seed>"), log);
		assertTrue(log.contains("id=\"201\"") && log.contains("id=\"305\"") && log.endsWith("</m3wlog>"), log);
		assertFalse(fc.isDisplayable());

		// start() builds a new window for the window-close case; the AfterEach method disposes
		// that one.
		start();
		new File("log.m3w").delete();
		onEdt(() -> fc.dispatchEvent(new WindowEvent(fc, WindowEvent.WINDOW_CLOSING)));
		assertTrue(new File("log.m3w").exists());
	}

	@Test
	void everyValidMoveIsAnalysed() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			onEdt(() -> model.newGame(2));
			doubleClick(top(0));
			long end = System.currentTimeMillis() + 15000;
			// Polls printed output for up to 15 seconds until the result line matches, since it
			// may be printed after the double click returns.
			while (!Pattern.compile("Eredmeny: \\d+").matcher(out.toString("UTF-8")).find() && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
		} finally {
			System.setOut(stdout);
		}
		String printed = out.toString("UTF-8");
		// The printed analysis must include the board text after the move.
		assertTrue(printed.contains(model.boardToString()), printed);
		assertTrue(Pattern.compile("Eredmeny: \\d+").matcher(printed).find(), printed);
	}
}
