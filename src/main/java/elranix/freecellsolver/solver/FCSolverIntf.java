package elranix.freecellsolver.solver;

/**
 * This is the Freecell solver interface.
 */
public interface FCSolverIntf {
	// solver result
	final static int ERROR = 0;
	/**
	 * Result codes run 0 to 5; ERROR is 0, so an int result never assigned reads as ERROR.
	 * Interface fields are implicitly public static final.
	 */
	final static int SOLVED = 1;
	final static int UNSOLVABLE = 2;
	final static int STOPPED = 3;
	final static int BOARDS_LIMIT_EXCEEDED = 4;
	final static int OUT_OF_MEMORY_ERROR = 5;

	/**
	 * Solving a game. in multi-threaded mode, this can be called more than once.
	 * In such a case, getSolverResult() will return the instance with 
	 * the best result (such as fewest the steps).
	 * 
	 * @param initialBoard
	 * @return SOLVED, UNSOLVABLE, ERROR or STOPPED
	 */
	int solve(FreecellBoard initialBoard);

	/**
	 * The result of the solver. This is only applicable if one solver instance 
	 * is used to solve one board. 
	 * In multi-threaded mode, solve() may be called more than once, each of 
	 * which will result in the solver having a different result. In this 
	 * case, this method will return the best result.
	 * 
	 * @return
	 */
	int getSolverResult();
	
	/**
	 * report the solving process after the solver finishes.
	 * 
	 * @return
	 */
	String toReport();
}
