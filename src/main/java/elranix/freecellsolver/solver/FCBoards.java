/*
 * Keeps every board in a list whose index is its id, and each equivalence class in a second list
 * plus a sorted map from the class key to its index, so lookupEquivBoard finds a class by key.
 * Adding or replacing a class writes both, keeping them in step.
 */
package elranix.freecellsolver.solver;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Boards and equivalent boards in memory, each numbered from 0 in the order they were added.
 */
public class FCBoards implements FCBoardsIntf {
	private List<FCBoardInfo> boards = new ArrayList<FCBoardInfo>();
	private List<FCEquivBoardInfo> equivBoards = new ArrayList<FCEquivBoardInfo>();
	/**
	 * A TreeMap with no comparator matches keys by their natural ordering, so lookups go by
	 * FCBoardBytes' compareTo, not equals.
	 */
	private TreeMap<FCBoardBytes, Integer> equivIds = new TreeMap<FCBoardBytes, Integer>();

	@Override
	public int addBoardInfo(FCBoardInfo boardInfo) {
		boards.add(boardInfo);
		return boards.size() - 1;
	}

	@Override
	public FCBoardInfo getBoardInfo(int id) {
		return boards.get(id);
	}

	@Override
	public void updateBoardInfo(int id, FCBoardInfo boardInfo) {
		boards.set(id, boardInfo);
	}

	@Override
	public int size() {
		return boards.size();
	}

	@Override
	public int addEquivBoardInfo(FCEquivBoardInfo equivBoardInfo) {
		equivBoards.add(equivBoardInfo);
		// On a repeated key, put replaces the entry, so the map points at the newest class.
		equivIds.put(equivBoardInfo.key, equivBoards.size() - 1);
		return equivBoards.size() - 1;
	}

	@Override
	public FCEquivBoardInfo getEquivBoardInfo(int id) {
		return equivBoards.get(id);
	}

	@Override
	public int equivSize() {
		return equivBoards.size();
	}

	@Override
	public Integer lookupEquivBoard(FCBoardBytes boardBytes) {
		return equivIds.get(boardBytes);
	}

	@Override
	public void updateEquivBoardInfo(int id, FCEquivBoardInfo equivBoardInfo) {
		// Removing the old key first leaves no stale entry when the replacement has a different
		// key.
		equivIds.remove(equivBoards.get(id).key);
		equivBoards.set(id, equivBoardInfo);
		equivIds.put(equivBoardInfo.key, id);
	}
}
