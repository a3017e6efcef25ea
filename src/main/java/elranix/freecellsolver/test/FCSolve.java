package elranix.freecellsolver.test;

import elranix.freecellsolver.solver.FreecellBoard;
import elranix.freecellsolver.solver.FreecellSolver;

/**
 * Solves a board given in the game's text form.
 */
public class FCSolve {

	/**
	 * The number of moves of the solution found, or -1 when none was found.
	 */
	public int getNumberOfMoves(String board) throws FreecellBoard.ParseException {
		FreecellSolver solver = new FreecellSolver();
		solver.solve(new FreecellBoard(board));
		return solver.getNumberOfMoves();
	}
}
