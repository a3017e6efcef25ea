package elranix.freecellsolver.solver;

import java.util.Random;

/**
 * This class represents a deck of playing cards. 
 */
public class PlayingCardDeck {
	
	public static final int DECK_CARDS = 52;
	
	/**
	 * an array of card, each is encoded as a byte.
	 */
	byte [] cards;
	Random random;
	
	PlayingCardDeck () {
		cards = new byte [DECK_CARDS];
		random = new Random();
		init();
	}

	/** initialize */
	public void init() {
		for (byte i=0; i<DECK_CARDS; i++) {
			// Ranks 1 to 13 and suits 0 to 3; e.g. i=14 gives rank 2, suit 1.
			cards[i] = PlayingCard.makeCard((byte)(i%13+1), (byte)(i/13));
		}
	}
	
	public byte []getCards() {
		return cards;
	}
	
	public byte getCard(int index) {
		return cards[index];
	}
	
	@Override
	public String toString() {
		String str = new String();
		int i;
		
		for (i=0; i<DECK_CARDS; i++) {
			str += PlayingCard.toString(getCard(i)) + " ";
			if (i%8==7) {
				str += '\n';
			}
		}
		// 52 cards at 8 per line leave 4 on the last line, which this ends.
		if (i%8!=0) {
			str += '\n';
		}
		
		return str;
	}
	
	/** shuffle the deck */
	public void shuffle() {
		int iPos;
		byte card;
		
		for (int i = 0; i < DECK_CARDS; i++) {
			// Each place swaps with itself or a later one, so every order is equally likely.
			iPos = i + random.nextInt(DECK_CARDS - i);
			
			card = cards[i];
			cards[i] = cards[iPos];
			cards[iPos] = card;
		}
	}
	
	/**
	 * The same seed gives the same shuffle order, for repeatable deals.
	 */
	public void setSeed (long seed) {
		random.setSeed(seed);
	}
	
}
