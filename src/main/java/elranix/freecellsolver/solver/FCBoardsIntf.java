package elranix.freecellsolver.solver;

/**
 * This interface is used to store board information.
 */
public interface FCBoardsIntf {
	/**
	 * Board ids and equivalent-board ids are separate numberings; size and equivSize count each.
	 */
	int addBoardInfo(FCBoardInfo boardInfo);
	FCBoardInfo getBoardInfo(int id);
	void updateBoardInfo(int id, FCBoardInfo boardInfo);
	int size();
	
	// equivalent board info storage
	
	int addEquivBoardInfo(FCEquivBoardInfo equivBoardInfo);
	FCEquivBoardInfo getEquivBoardInfo(int id);
	int equivSize();

	Integer lookupEquivBoard(FCBoardBytes boardBytes);

	void updateEquivBoardInfo(int id, FCEquivBoardInfo equivBoardInfo);
}
