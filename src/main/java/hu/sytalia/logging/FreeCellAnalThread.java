/*
 * Runs the solver on one board string and reports the move count to the checker; finished becomes
 * true afterwards, whether solving succeeded or not.
 */
package hu.sytalia.logging;

import elranix.freecellsolver.solver.FreecellBoard;
import elranix.freecellsolver.test.FCSolve;

public class FreeCellAnalThread implements Runnable {
	private String board;
	FreeCellLogQueue.CheckForNewEntries callback;
	public boolean finished = false;

	public FreeCellAnalThread(String board, FreeCellLogQueue.CheckForNewEntries checker) {
		this.board = board;
		this.callback = checker;
	}

	@Override
	public void run() {
		FCSolve solver = new FCSolve();
		// Stays -1 when the board cannot be parsed, and that -1 is what the checker receives.
		int result = -1;
		try {
			result = solver.getNumberOfMoves(board);
		} catch (FreecellBoard.ParseException e) {
			e.printStackTrace();
		} finally {
			callback.setResult(result);
			finished = true;
		}
		
	}

}
