package elranix.freecellsolver.solver;

/**
 * What the store keeps of a class of equivalent boards: its key and the first board seen of it,
 * so that the search can skip the others.
 */
public class FCEquivBoardInfo {
	public final FCBoardBytes key;
	public final int boardId;

	public FCEquivBoardInfo(FCBoardBytes key, int boardId) {
		this.key = key;
		this.boardId = boardId;
	}
}
