package elranix.freecellsolver.solver;

/**
 * A playing card encoded as a non-zero byte: the rank (1 to 13) times four plus the suit (0 to 3,
 * spades, hearts, clubs, diamonds). 0 stands for no card.
 */
public class PlayingCard {

	public static final String RANKS = "A23456789TJQK";
	public static final String SUITS = "SHCD";

	public static byte makeCard(int rank, int suit) {
		return (byte) (rank << 2 | suit);
	}

	/** 1 to 13, or 0 for no card. */
	public static int getRank(byte card) {
		return card >> 2;
	}

	public static int getSuit(byte card) {
		return card & 3;
	}

	/** Hearts and diamonds, the odd suits, are red. */
	public static boolean isRed(byte card) {
		return (card & 1) == 1;
	}

	/** The board's text form, e.g. AS, TH, KD; __ for no card. */
	public static String toString(byte card) {
		if (card == 0) {
			return "__";
		}
		return "" + RANKS.charAt(getRank(card) - 1) + SUITS.charAt(getSuit(card));
	}

	/** The card that the text names, or 0 when it names none. */
	public static byte fromString(String text) {
		if (text.length() != 2) {
			return 0;
		}
		int rank = RANKS.indexOf(text.charAt(0)) + 1;
		int suit = SUITS.indexOf(text.charAt(1));
		if (rank == 0 || suit < 0) {
			return 0;
		}
		return makeCard(rank, suit);
	}
}
