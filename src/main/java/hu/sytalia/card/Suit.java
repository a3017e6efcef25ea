/*
 * Fixed suit instances with one-letter codes; suits lists the four playable ones, while RED and
 * BLACK only serve as getColor results.
 */
package hu.sytalia.card;

public class Suit {
	private String suit;
	public static final Suit SPADE = new Suit("S");
	public static final Suit HEART = new Suit("H");
	public static final Suit CLUB = new Suit("C");
	public static final Suit DIAMOND = new Suit("D");
	public static final Suit RED = new Suit("R");
	public static final Suit BLACK = new Suit("B");
	public static final Suit[] suits = { SPADE, HEART, CLUB, DIAMOND };
	
	public Suit(String suit) {
		this.suit = suit;
	}
	
	public Suit getColor() {
		// equals is object identity here, so any Suit other than the shared SPADE and CLUB
		// constants, even a new Suit("S"), counts as RED.
		if(this.equals(SPADE) || this.equals(CLUB)) return BLACK;
		else return RED;
	}

	
	@Override
	public String toString() {
		return suit;
	}
}
