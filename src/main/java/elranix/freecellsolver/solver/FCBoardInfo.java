package elranix.freecellsolver.solver;

/**
 * What the store keeps of a board: the board, the board it came from, the moves that led from
 * there to here (a move and the foundation moves that followed it) and its depth in moves.
 */
public class FCBoardInfo {
	public final FCBoardBytes board;
	public final int parentId;
	public final int[] moves;
	public final int depth;

	public FCBoardInfo(FCBoardBytes board, int parentId, int[] moves, int depth) {
		this.board = board;
		this.parentId = parentId;
		this.moves = moves;
		this.depth = depth;
	}
}
