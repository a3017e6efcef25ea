/*
 * Abstract base for the game's card piles. It extends java.util.Stack of ClassicCard with a name
 * and a screen location, and the last element is the top card. Subclasses supply painting, hit
 * testing, click lookup, the drop rule in isValid and the hover highlight. The overlap helpers
 * measure a card-sized box at the stack's location, so setLocation must be called before they are
 * used.
 */
package hu.sytalia.FreeCell;

import hu.sytalia.card.ClassicCard;
import hu.sytalia.card.Suit;
import hu.sytalia.card.Value;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Stack;
import java.util.Vector;

public abstract class CardStack extends Stack<ClassicCard>{
	private static final long serialVersionUID = 3748587575476706337L;
	protected Point location;
	protected String name = "";
	
	///////////////////////////////////////////////////////////////////////////
	public String getName(){return name;}
	public CardStack(String name){
		this.name = name;
	}
	
	///////////////////////////////////////////////////////////////////////////
	public ClassicCard getTopCard(){
		// Same element as peek(), but returns null on an empty stack instead of throwing
		// EmptyStackException.
		if(!empty()) return this.elementAt(this.size()-1);
		return null;
	}
	
	///////////////////////////////////////////////////////////////////////////
	public boolean equalStacks(CardStack s){
		// Identity is by name only, so two distinct stacks with the same name compare equal
		// whatever they hold.
		return this.getName().equals(s.getName());
	}
	
	///////////////////////////////////////////////////////////////////////////
	public abstract void paint(Graphics g);
	public abstract boolean contains(Point p);
	public abstract ClassicCard getClickedCard(Point p);
	public abstract boolean isValid(CardStack stack);
	public abstract void setOver(boolean over);
	
	///////////////////////////////////////////////////////////////////////////
	public Point getLocation(){return location;}
	public void setLocation(Point p){location = p;}
	
	///////////////////////////////////////////////////////////////////////////
	public void reverse(){
		// Popping yields the cards top first, and pushing them back in that order flips the pile:
		// bottom A,B,C top becomes bottom C,B,A top.
		Vector<ClassicCard> tmp = new Vector<ClassicCard>();
		while(!this.isEmpty())
			tmp.add(this.pop());
		for(int i = 0; i < tmp.size(); i++){
			this.push(tmp.elementAt(i));
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	public boolean overlaps(ClassicCard c){
		// placeholder card placed at the stack's location
		ClassicCard card = new ClassicCard(Suit.HEART, Value.V_1);
		// Only the location matters here; the placeholder's suit and value never affect the
		// result.
		card.setLocation(this.getLocation());//location
		return card.overlaps(c);
	}
	
	///////////////////////////////////////////////////////////////////////////
	public int overlapArea(ClassicCard c){
		// placeholder card placed at the stack's location
		ClassicCard card = new ClassicCard(Suit.HEART, Value.V_1);
		card.setLocation(this.getLocation());
		return card.overlapArea(c);
	}
}
