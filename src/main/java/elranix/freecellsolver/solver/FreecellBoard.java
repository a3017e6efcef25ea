package elranix.freecellsolver.solver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A FreeCell board: four destination cells (the foundations, each holding the top card of its
 * suit), the free cells and the columns. Moves are ints made by move(): source and destination
 * place and the number of cards. Places 0 to 7 are columns, 8 to 11 free cells, 12 the
 * foundations.
 */
public class FreecellBoard {

	public static final int numberOfFreeCells = 4;
	public static final int numberOfColumns = 8;

	public static final int FREE_CELL = numberOfColumns;
	public static final int FOUNDATION = numberOfColumns + numberOfFreeCells;

	/** Top card of each suit's foundation, by suit; 0 when empty. */
	final byte[] dest = new byte[4];
	final byte[] free = new byte[numberOfFreeCells];
	final byte[][] columns = new byte[numberOfColumns][];

	/**
	 * The text is not one full board in the form the game writes.
	 */
	public static class ParseException extends Exception {
		private static final long serialVersionUID = 4185372957264120315L;

		public ParseException(String message) {
			super(message);
		}
	}

	private FreecellBoard() {
	}

	/**
	 * Reads the text that the game's Model.boardToString() writes: the free cells and then the
	 * foundations (each by its top card) on the first line, a blank line, then the columns row by
	 * row; __ for an empty place.
	 */
	public FreecellBoard(String text) throws ParseException {
		boolean[] seen = new boolean[56];
		String[] lines = text.split("\r?\n");
		String[] first = tokens(lines[0], numberOfFreeCells + 4);
		for (int i = 0; i < numberOfFreeCells; i++) {
			free[i] = card(first[i], seen);
		}
		for (int i = numberOfFreeCells; i < first.length; i++) {
			byte top = card(first[i], seen);
			if (top != 0) {
				for (int rank = PlayingCard.getRank(top) - 1; rank > 0; rank--) {
					see(PlayingCard.makeCard(rank, PlayingCard.getSuit(top)), seen);
				}
				dest[PlayingCard.getSuit(top)] = top;
			}
		}
		if (lines.length > 1 && !lines[1].trim().isEmpty()) {
			throw new ParseException("No blank line after the cells: " + lines[1]);
		}
		List<List<Byte>> cols = new ArrayList<List<Byte>>();
		boolean[] ended = new boolean[numberOfColumns];
		for (int i = 0; i < numberOfColumns; i++) {
			cols.add(new ArrayList<Byte>());
		}
		for (int row = 2; row < lines.length; row++) {
			String[] cards = tokens(lines[row], numberOfColumns);
			for (int i = 0; i < numberOfColumns; i++) {
				byte card = card(cards[i], seen);
				if (card == 0) {
					ended[i] = true;
				} else if (ended[i]) {
					throw new ParseException("A card below the end of column " + i + ": " + cards[i]);
				} else {
					cols.get(i).add(card);
				}
			}
		}
		for (int i = 0; i < numberOfColumns; i++) {
			columns[i] = new byte[cols.get(i).size()];
			for (int j = 0; j < columns[i].length; j++) {
				columns[i][j] = cols.get(i).get(j);
			}
		}
		for (int suit = 0; suit < 4; suit++) {
			for (int rank = 1; rank <= 13; rank++) {
				if (!seen[PlayingCard.makeCard(rank, suit)]) {
					throw new ParseException("Missing card: " + PlayingCard.toString(PlayingCard.makeCard(rank, suit)));
				}
			}
		}
	}

	/**
	 * Reads the byte layout of FCBoardBytes: the destination cells, the free cells, then each
	 * column's cards ended by a 0.
	 */
	public FreecellBoard(byte[] bytes) {
		int idx = 0;
		for (int i = 0; i < 4; i++, idx++) {
			if (bytes[idx] != 0) {
				dest[PlayingCard.getSuit(bytes[idx])] = bytes[idx];
			}
		}
		for (int i = 0; i < numberOfFreeCells; i++) {
			free[i] = bytes[idx++];
		}
		for (int i = 0; i < numberOfColumns; i++) {
			int start = idx;
			while (bytes[idx] != 0) {
				idx++;
			}
			columns[i] = Arrays.copyOfRange(bytes, start, idx++);
		}
	}

	private static String[] tokens(String line, int count) throws ParseException {
		String[] tokens = line.trim().split("\\s+");
		if (tokens.length != count) {
			throw new ParseException("Not " + count + " places in the line: " + line);
		}
		return tokens;
	}

	private static byte card(String token, boolean[] seen) throws ParseException {
		if (token.equals("__")) {
			return 0;
		}
		byte card = PlayingCard.fromString(token);
		if (card == 0) {
			throw new ParseException("Not a card: " + token);
		}
		see(card, seen);
		return card;
	}

	private static void see(byte card, boolean[] seen) throws ParseException {
		if (seen[card]) {
			throw new ParseException("Doubled card: " + PlayingCard.toString(card));
		}
		seen[card] = true;
	}

	/** The board in the layout of FCBoardBytes, in this board's own order. */
	public FCBoardBytes getBoardBytes() {
		return toBytes(free, columns);
	}

	/**
	 * The key of the board's equivalence class: the same for boards that differ only in the order
	 * of their free cells or of their columns.
	 */
	public FCBoardBytes getEquivBoardBytes() {
		byte[] sortedFree = free.clone();
		Arrays.sort(sortedFree);
		byte[][] sortedColumns = columns.clone();
		Arrays.sort(sortedColumns, Arrays::compare);
		return toBytes(sortedFree, sortedColumns);
	}

	private FCBoardBytes toBytes(byte[] freeCells, byte[][] cols) {
		byte[] bytes = new byte[FCBoardBytes.ARRAY_SIZE];
		int idx = 0;
		for (int i = 0; i < 4; i++) {
			bytes[idx++] = dest[i];
		}
		for (int i = 0; i < numberOfFreeCells; i++) {
			bytes[idx++] = freeCells[i];
		}
		for (byte[] column : cols) {
			System.arraycopy(column, 0, bytes, idx, column.length);
			idx += column.length + 1;
		}
		return new FCBoardBytes(bytes);
	}

	public boolean isSolved() {
		for (int suit = 0; suit < 4; suit++) {
			if (PlayingCard.getRank(dest[suit]) != 13) {
				return false;
			}
		}
		return true;
	}

	public static int move(int src, int dst, int count) {
		return src | dst << 4 | count << 8;
	}

	public static int getSource(int move) {
		return move & 15;
	}

	public static int getDestination(int move) {
		return move >> 4 & 15;
	}

	public static int getCount(int move) {
		return move >> 8;
	}

	/** The card at the bottom of what the move carries. */
	public byte getMovedCard(int move) {
		int src = getSource(move);
		if (src >= FREE_CELL) {
			return free[src - FREE_CELL];
		}
		return columns[src][columns[src].length - getCount(move)];
	}

	/**
	 * How many cards one move may carry: (1 + empty free cells) * 2^(empty columns other than
	 * the target).
	 */
	public int countMovableCards(int dst) {
		int freeCells = 0;
		int emptyColumns = 0;
		for (byte card : free) {
			if (card == 0) {
				freeCells++;
			}
		}
		for (int i = 0; i < numberOfColumns; i++) {
			if (columns[i].length == 0 && i != dst) {
				emptyColumns++;
			}
		}
		return (1 + freeCells) << emptyColumns;
	}

	private static boolean fits(byte card, byte onto) {
		return PlayingCard.getRank(onto) == PlayingCard.getRank(card) + 1
				&& PlayingCard.isRed(onto) != PlayingCard.isRed(card);
	}

	private boolean fitsFoundation(byte card) {
		return PlayingCard.getRank(dest[PlayingCard.getSuit(card)]) == PlayingCard.getRank(card) - 1;
	}

	/** Cards at the top of the column that form a run: alternating colours, each one lower. */
	private int runLength(byte[] column) {
		int n = column.length;
		if (n == 0) {
			return 0;
		}
		int run = 1;
		while (run < n && fits(column[n - run], column[n - run - 1])) {
			run++;
		}
		return run;
	}

	/**
	 * Every legal move: a card to its foundation, a card or a run onto a column whose top is one
	 * higher and of the other colour or onto an empty column, a card to an empty free cell or from
	 * a free cell onto a column. Of several empty columns or empty free cells only the first is
	 * tried, as the others give the same board.
	 */
	public List<Integer> getMoves() {
		List<Integer> moves = new ArrayList<Integer>();
		int emptyColumn = -1;
		int emptyFree = -1;
		for (int i = numberOfColumns - 1; i >= 0; i--) {
			if (columns[i].length == 0) {
				emptyColumn = i;
			}
		}
		for (int i = numberOfFreeCells - 1; i >= 0; i--) {
			if (free[i] == 0) {
				emptyFree = i;
			}
		}
		for (int i = 0; i < numberOfFreeCells; i++) {
			if (free[i] != 0 && fitsFoundation(free[i])) {
				moves.add(move(FREE_CELL + i, FOUNDATION, 1));
			}
		}
		for (int i = 0; i < numberOfColumns; i++) {
			byte[] column = columns[i];
			if (column.length > 0 && fitsFoundation(column[column.length - 1])) {
				moves.add(move(i, FOUNDATION, 1));
			}
		}
		for (int i = 0; i < numberOfColumns; i++) {
			byte[] column = columns[i];
			int run = runLength(column);
			for (int j = 0; j < numberOfColumns && run > 0; j++) {
				if (j == i) {
					continue;
				}
				if (columns[j].length > 0) {
					byte top = columns[j][columns[j].length - 1];
					for (int count = 1; count <= run; count++) {
						if (fits(column[column.length - count], top)) {
							if (count <= countMovableCards(j)) {
								moves.add(move(i, j, count));
							}
							break;
						}
					}
				} else if (j == emptyColumn) {
					int limit = Math.min(run, countMovableCards(j));
					for (int count = limit; count >= 1; count--) {
						if (count < column.length) {
							moves.add(move(i, j, count));
						}
					}
				}
			}
		}
		for (int i = 0; i < numberOfFreeCells; i++) {
			if (free[i] == 0) {
				continue;
			}
			for (int j = 0; j < numberOfColumns; j++) {
				byte[] column = columns[j];
				if (column.length > 0 ? fits(free[i], column[column.length - 1]) : j == emptyColumn) {
					moves.add(move(FREE_CELL + i, j, 1));
				}
			}
		}
		if (emptyFree >= 0) {
			for (int i = 0; i < numberOfColumns; i++) {
				if (columns[i].length > 0) {
					moves.add(move(i, FREE_CELL + emptyFree, 1));
				}
			}
		}
		return moves;
	}

	/**
	 * The board after a move that getMoves() gave; this board is left as it is.
	 */
	public FreecellBoard apply(int move) {
		FreecellBoard board = new FreecellBoard();
		System.arraycopy(dest, 0, board.dest, 0, 4);
		System.arraycopy(free, 0, board.free, 0, numberOfFreeCells);
		System.arraycopy(columns, 0, board.columns, 0, numberOfColumns);
		int src = getSource(move);
		int dst = getDestination(move);
		int count = getCount(move);
		byte[] cards;
		if (src >= FREE_CELL) {
			cards = new byte[] { free[src - FREE_CELL] };
			board.free[src - FREE_CELL] = 0;
		} else {
			int n = columns[src].length;
			cards = Arrays.copyOfRange(columns[src], n - count, n);
			board.columns[src] = Arrays.copyOf(columns[src], n - count);
		}
		if (dst == FOUNDATION) {
			board.dest[PlayingCard.getSuit(cards[0])] = cards[0];
		} else if (dst >= FREE_CELL) {
			board.free[dst - FREE_CELL] = cards[0];
		} else {
			int n = columns[dst].length;
			board.columns[dst] = Arrays.copyOf(columns[dst], n + count);
			System.arraycopy(cards, 0, board.columns[dst], n, count);
		}
		return board;
	}

	/**
	 * A move that sends a card to its foundation when no card could still need it there: a two or
	 * lower, or when both foundations of the other colour hold the card one lower and the other
	 * foundation of its colour the card two lower. 0 when there is none.
	 */
	public int getSafeFoundationMove() {
		for (int place = 0; place < FOUNDATION; place++) {
			byte card;
			if (place < FREE_CELL) {
				card = columns[place].length > 0 ? columns[place][columns[place].length - 1] : 0;
			} else {
				card = free[place - FREE_CELL];
			}
			if (card != 0 && fitsFoundation(card)) {
				int rank = PlayingCard.getRank(card);
				int suit = PlayingCard.getSuit(card);
				if (rank <= 2
						|| PlayingCard.getRank(dest[suit ^ 1]) >= rank - 1
						&& PlayingCard.getRank(dest[suit ^ 3]) >= rank - 1
						&& PlayingCard.getRank(dest[suit ^ 2]) >= rank - 2) {
					return move(place, FOUNDATION, 1);
				}
			}
		}
		return 0;
	}

	/** The move in words, e.g. "TH t3 > f": the card, its place and where it goes. */
	public String moveToString(int move) {
		return PlayingCard.toString(getMovedCard(move)) + (getCount(move) > 1 ? "+" + (getCount(move) - 1) : "")
				+ " " + placeName(getSource(move)) + " > " + placeName(getDestination(move));
	}

	private static String placeName(int place) {
		if (place == FOUNDATION) {
			return "f";
		}
		return place >= FREE_CELL ? "r" + (place - FREE_CELL) : "t" + place;
	}

	/**
	 * The board in the text form the constructor reads.
	 */
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		for (byte card : free) {
			str.append(PlayingCard.toString(card)).append(' ');
		}
		for (byte card : dest) {
			str.append(' ').append(PlayingCard.toString(card));
		}
		str.append("\n");
		int rows = 0;
		for (byte[] column : columns) {
			rows = Math.max(rows, column.length);
		}
		for (int row = 0; row < rows; row++) {
			str.append("\n");
			for (int i = 0; i < numberOfColumns; i++) {
				str.append(i > 0 ? " " : "").append(PlayingCard.toString(row < columns[i].length ? columns[i][row] : 0));
			}
		}
		return str.toString();
	}
}
