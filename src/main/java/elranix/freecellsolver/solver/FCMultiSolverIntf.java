/*
 * Solves a board with a given solver, taking a shared stop flag.
 */
package elranix.freecellsolver.solver;

import elranix.utilities.PrimitiveWrappers;

public interface FCMultiSolverIntf {
	FreecellSolver solve(FreecellSolver solver, FreecellBoard board2Solve, PrimitiveWrappers.Bool stop);
	void shutdown();
}
