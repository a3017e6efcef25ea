/*
 * Tests a Freecell board parser and solver. Boards are built from the text form shown in the
 * constants, solved, and the solver's move list is replayed through getMoves and apply until the
 * board is solved. Other tests check the move rules that getMoves enforces: alternating colours,
 * foundation order, and a run limit set by free cells and empty columns. They also check that
 * malformed text is refused, and that equivalent boards share an equivalence key while their exact
 * keys differ. Move counts and unsolvability are cross-checked against FCSolve.
 */
package elranix.freecellsolver.solver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeout;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import elranix.freecellsolver.test.FCSolve;

class FreecellSolverTest {

	/** The deal of test mode (seed 2) as Model.boardToString() writes it. */
	static final String SEED_2 = "__ __ __ __  __ __ __ __\n\n"
			+ "6C 8D JH QS 8H 7H 8C 9C\n"
			+ "3H AH 9D KC KS 7S 2H TH\n"
			+ "5H 6H TC 5C QC 4S 9H 2C\n"
			+ "KH 6D QH TD 4C 2S AC JD\n"
			+ "TS 3S AS JC 5D QD KD 9S\n"
			+ "4H 4D 5S 7C 3D 7D 6S 3C\n"
			+ "2D JS AD 8S __ __ __ __";

	/** Free cells full, one empty column; runs QD JC TH and KD QC JD TS. */
	static final String FULL_CELLS = "QS TC QH KH  9S 9H 9C 8D\n\n"
			+ "KC KD JS 9D KS JH TD __\n"
			+ "QD QC __ __ __ __ __ __\n"
			+ "JC JD __ __ __ __ __ __\n"
			+ "TH TS __ __ __ __ __ __";

	/** As FULL_CELLS with TC from the free cells on column 6, so one free cell is empty. */
	static final String ONE_FREE_CELL = FULL_CELLS.replace("QS TC", "QS __").replace(
			"QD QC __ __ __ __ __ __", "QD QC __ __ __ __ TC __");

	/**
	 * Each move is checked against getMoves of the board it is about to be applied to, so an
	 * illegal or out-of-order step fails at that move rather than only at the final isSolved
	 * check.
	 */
	@Test
	void solvesTheTestModeDealAndItsMovesReplayToTheSolvedBoard() throws Exception {
		FreecellBoard board = new FreecellBoard(SEED_2);
		FreecellSolver solver = new FreecellSolver();
		// assertTimeout runs solve on this thread and fails after it returns if it took longer
		// than three seconds; the outcome is then read back through getSolverResult.
		assertTimeout(Duration.ofSeconds(3), () -> solver.solve(board));
		assertEquals(FCSolverIntf.SOLVED, solver.getSolverResult());
		List<Integer> solution = solver.getSolution();
		FreecellBoard replayed = board;
		for (int move : solution) {
			assertTrue(replayed.getMoves().contains(move), () -> "not a legal move: " + move);
			// The board returned by apply becomes the one the next move is checked against.
			replayed = replayed.apply(move);
		}
		assertTrue(replayed.isSolved());
		// The solution must be exactly as long as the move count FCSolve gives for the same text,
		// not merely some solution.
		assertEquals(solution.size(), new FCSolve().getNumberOfMoves(SEED_2));
		assertTrue(solver.toReport().startsWith("Result: SOLVED"));
		// Parsing the board's own toString must give the same exact key, so text output and
		// parsing round-trip for this deal.
		assertEquals(board.getBoardBytes().compareTo(new FreecellBoard(board.toString()).getBoardBytes()), 0);
	}

	@Test
	void aBoardWithNoMoveLeftIsUnsolvable() throws Exception {
		// Kings in the free cells, every column topped by a black card that fits nowhere.
		String tops = "2S 2C 4S 4C 6S 6C 8S 8C";
		StringBuilder rest = new StringBuilder();
		for (String suit : new String[] { "S", "H", "C", "D" }) {
			for (char rank : "A23456789TJQ".toCharArray()) {
				// The eight tops are skipped here so each card appears once; ranks stop at Q
				// because the kings sit in the free cells.
				if (!tops.contains(rank + suit)) {
					rest.append(rank).append(suit).append(' ');
				}
			}
		}
		// rest ends with a space, so appending tops and splitting on spaces yields 48 names: 40
		// others and then the 8 tops.
		String[] cards = (rest + tops).split(" ");
		StringBuilder text = new StringBuilder("KS KH KC KD  __ __ __ __\n");
		// Rows 0 to 4 take the 40 other cards and row 5 takes the tops, so every column ends with
		// one of the black cards.
		for (int row = 0; row < 6; row++) {
			text.append('\n').append(String.join(" ", Arrays.copyOfRange(cards, row * 8, row * 8 + 8)));
		}
		FreecellSolver solver = new FreecellSolver();
		assertEquals(FCSolverIntf.UNSOLVABLE, solver.solve(new FreecellBoard(text.toString())));
		// FCSolve reports -1 for this deal, agreeing with UNSOLVABLE.
		assertEquals(-1, new FCSolve().getNumberOfMoves(text.toString()));
	}

	@Test
	void aTextThatIsNotOneFullBoardIsRefused() {
		// The last row of column 0 loses TH, leaving 51 cards.
		assertThrows(FreecellBoard.ParseException.class, () -> new FreecellBoard(FULL_CELLS.replace("TH TS", "__ TS")));
		// JS appears twice and TH not at all.
		assertThrows(FreecellBoard.ParseException.class, () -> new FreecellBoard(FULL_CELLS.replace("TH TS", "JS TS")));
		// 1 is not a rank character.
		assertThrows(FreecellBoard.ParseException.class, () -> new FreecellBoard(FULL_CELLS.replace("TH TS", "1H TS")));
		// The last row has seven slots instead of eight.
		assertThrows(FreecellBoard.ParseException.class, () -> new FreecellBoard(FULL_CELLS.replace("TH TS __", "TH TS")));
	}

	@Test
	void movesFollowTheGameRules() throws Exception {
		// Columns here are 0: KC QD JC TH, 1: KD QC JD TS, 2 to 6: JS, 9D, KS, JH, TD, and 7
		// empty; move takes source, destination and card count, as the messages pair them.
		FreecellBoard full = new FreecellBoard(FULL_CELLS);
		List<Integer> moves = full.getMoves();
		int foundation = FreecellBoard.FOUNDATION;
		// alternating colours, one lower
		assertTrue(moves.contains(FreecellBoard.move(0, 2, 1)), "TH onto JS");
		assertTrue(moves.contains(FreecellBoard.move(1, 5, 1)), "TS onto JH");
		assertFalse(moves.contains(FreecellBoard.move(0, 5, 1)), "TH onto JH");
		// foundation order
		assertTrue(moves.contains(FreecellBoard.move(3, foundation, 1)), "9D onto 8D");
		assertFalse(moves.contains(FreecellBoard.move(6, foundation, 1)), "TD onto 8D");
		// run limit: (1 + 0 free cells) * 2^(1 empty column) = 2, and 1 onto the empty column
		assertFalse(moves.contains(FreecellBoard.move(0, 4, 3)), "QD JC TH onto KS");
		// The empty destination column does not count towards the limit: (1 + 0) * 2^0 = 1, so one
		// card may move there but not two.
		assertTrue(moves.contains(FreecellBoard.move(0, 7, 1)), "TH onto the empty column");
		assertFalse(moves.contains(FreecellBoard.move(0, 7, 2)), "JC TH onto the empty column");

		// One free cell raises the limits to (1 + 1) * 2^1 = 4 onto KS and (1 + 1) * 2^0 = 2 onto
		// the empty column.
		List<Integer> oneFree = new FreecellBoard(ONE_FREE_CELL).getMoves();
		assertTrue(oneFree.contains(FreecellBoard.move(0, 4, 3)), "QD JC TH onto KS");
		assertTrue(oneFree.contains(FreecellBoard.move(0, 7, 2)), "JC TH onto the empty column");
		assertFalse(oneFree.contains(FreecellBoard.move(0, 7, 3)), "QD JC TH onto the empty column");
	}

	@Test
	void equivalentBoardsShareTheirKey() throws Exception {
		// The same cards as FULL_CELLS, with the free cells in another order and columns 0 and 7
		// swapped.
		String swapped = "KH QH TC QS  9S 9H 9C 8D\n\n"
				+ "__ KD JS 9D KS JH TD KC\n"
				+ "__ QC __ __ __ __ __ QD\n"
				+ "__ JD __ __ __ __ __ JC\n"
				+ "__ TS __ __ __ __ __ TH";
		FreecellBoard a = new FreecellBoard(FULL_CELLS);
		FreecellBoard b = new FreecellBoard(swapped);
		// The exact key tells the two apart and the equivalence key does not, so the latter
		// ignores the order of free cells and columns; a different position must still give a
		// different equivalence key.
		assertNotEquals(0, a.getBoardBytes().compareTo(b.getBoardBytes()));
		assertEquals(0, a.getEquivBoardBytes().compareTo(b.getEquivBoardBytes()));
		assertNotEquals(0, a.getEquivBoardBytes().compareTo(new FreecellBoard(ONE_FREE_CELL).getEquivBoardBytes()));
	}
}
