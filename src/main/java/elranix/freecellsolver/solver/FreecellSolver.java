package elranix.freecellsolver.solver;

import java.util.ArrayList;
import java.util.List;

/**
 * Solves a board by a best-first search: the open board that looks closest to solved is taken
 * first, each of its moves is followed by the safe foundation moves it allows, and a board
 * equivalent to one already seen is skipped. The solution found is not necessarily the shortest.
 */
public class FreecellSolver implements FCSolverIntf {

	/** Past this many boards the search stops, so that memory stays bounded. */
	public static final int BOARDS_LIMIT = 200000;

	private int result = ERROR;
	private int boardsExamined = 0;
	private FreecellBoard initialBoard;
	private List<Integer> solution;

	@Override
	public int solve(FreecellBoard board) {
		initialBoard = board;
		solution = null;
		boardsExamined = 0;
		try {
			result = search(board);
		} catch (OutOfMemoryError e) {
			result = OUT_OF_MEMORY_ERROR;
		} catch (RuntimeException e) {
			result = ERROR;
		}
		return result;
	}

	private int search(FreecellBoard board) {
		FCBoardsIntf boards = new FCBoards();
		DFSTreeIntf tree = new DFSTree();
		List<Integer> moves = new ArrayList<Integer>();
		board = autoPlay(board, moves);
		int id = boards.addBoardInfo(new FCBoardInfo(board.getBoardBytes(), -1, toArray(moves), moves.size()));
		boards.addEquivBoardInfo(new FCEquivBoardInfo(board.getEquivBoardBytes(), id));
		if (board.isSolved()) {
			solution = path(boards, id);
			return SOLVED;
		}
		tree.addNode(id, score(board, moves.size()));
		Integer next;
		while ((next = tree.popBestNode()) != null) {
			FCBoardInfo info = boards.getBoardInfo(next);
			FreecellBoard parent = new FreecellBoard(info.board.getBytes());
			boardsExamined++;
			for (int move : parent.getMoves()) {
				moves.clear();
				moves.add(move);
				FreecellBoard child = autoPlay(parent.apply(move), moves);
				FCBoardBytes key = child.getEquivBoardBytes();
				if (boards.lookupEquivBoard(key) != null) {
					continue;
				}
				if (boards.size() >= BOARDS_LIMIT) {
					return BOARDS_LIMIT_EXCEEDED;
				}
				int depth = info.depth + moves.size();
				id = boards.addBoardInfo(new FCBoardInfo(child.getBoardBytes(), next, toArray(moves), depth));
				boards.addEquivBoardInfo(new FCEquivBoardInfo(key, id));
				if (child.isSolved()) {
					solution = path(boards, id);
					return SOLVED;
				}
				tree.addNode(id, score(child, depth));
			}
		}
		return UNSOLVABLE;
	}

	private static FreecellBoard autoPlay(FreecellBoard board, List<Integer> moves) {
		int move;
		while ((move = board.getSafeFoundationMove()) != 0) {
			moves.add(move);
			board = board.apply(move);
		}
		return board;
	}

	private static int[] toArray(List<Integer> moves) {
		return moves.stream().mapToInt(Integer::intValue).toArray();
	}

	private static List<Integer> path(FCBoardsIntf boards, int id) {
		List<Integer> path = new ArrayList<Integer>();
		for (; id >= 0; id = boards.getBoardInfo(id).parentId) {
			int[] moves = boards.getBoardInfo(id).moves;
			for (int i = moves.length - 1; i >= 0; i--) {
				path.add(0, moves[i]);
			}
		}
		return path;
	}

	/**
	 * Higher for boards closer to solved: cards on the foundations, few cards over the next card
	 * each foundation needs, cards in order in the columns, empty free cells and columns; and a
	 * little for fewer moves so far.
	 */
	static double score(FreecellBoard board, int depth) {
		double score = 0;
		int[] next = new int[4];
		for (int suit = 0; suit < 4; suit++) {
			int rank = PlayingCard.getRank(board.dest[suit]);
			score += 10 * rank;
			next[suit] = rank + 1;
		}
		for (byte card : board.free) {
			if (card == 0) {
				score += 3;
			}
		}
		for (byte[] column : board.columns) {
			if (column.length == 0) {
				score += 6;
			}
			for (int i = 0; i < column.length; i++) {
				int rank = PlayingCard.getRank(column[i]);
				if (rank == next[PlayingCard.getSuit(column[i])]) {
					score -= 3 * (column.length - 1 - i);
				}
				if (i > 0 && (PlayingCard.getRank(column[i - 1]) != rank + 1
						|| PlayingCard.isRed(column[i - 1]) == PlayingCard.isRed(column[i]))) {
					score -= 2;
				}
			}
		}
		return score - 0.5 * depth;
	}

	@Override
	public int getSolverResult() {
		return result;
	}

	/** The moves of the solution found, or null when none was. */
	public List<Integer> getSolution() {
		return solution;
	}

	/** The number of moves of the solution found, or -1 when none was. */
	public int getNumberOfMoves() {
		return solution == null ? -1 : solution.size();
	}

	@Override
	public String toReport() {
		String[] names = { "ERROR", "SOLVED", "UNSOLVABLE", "STOPPED", "BOARDS_LIMIT_EXCEEDED", "OUT_OF_MEMORY_ERROR" };
		StringBuilder report = new StringBuilder();
		report.append("Result: ").append(names[result]).append('\n');
		report.append("Boards examined: ").append(boardsExamined).append('\n');
		if (solution != null) {
			report.append("Moves: ").append(solution.size()).append('\n');
			FreecellBoard board = initialBoard;
			for (int move : solution) {
				report.append(board.moveToString(move)).append('\n');
				board = board.apply(move);
			}
		}
		return report.toString();
	}
}
