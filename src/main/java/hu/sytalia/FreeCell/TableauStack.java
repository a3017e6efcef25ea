/*
 * Tableau column whose cards are fanned downward, each drawn spreadSize pixels below the previous
 * one. contains covers the whole fan, and getClickedCard searches from the top card down.
 * pop(Card) splits the cards from a chosen card upward into a new stack. isValid checks the moving
 * stack against this column's top card by value and color. firstValidIndex finds where the
 * alternating-color descending run at the top begins. spreadSize is 0 until setSpreadSize is
 * called, which stacks every card on the same spot.
 */
package hu.sytalia.FreeCell;

import hu.sytalia.card.Card;
import hu.sytalia.card.ClassicCard;
import hu.sytalia.card.Suit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;
import java.util.Iterator;

public class TableauStack extends CardStack {
	private static final long serialVersionUID = 1326426292453408043L;
	private int spreadSize;
	/**
	 * Used only for the empty-column highlight; a non-empty column passes the hover to its top
	 * card instead.
	 */
	boolean over = false;
	public TableauStack(){
		super("");
	}
	public TableauStack(String name) {
		super(name);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void setSpreadSize(int sS){
		spreadSize = sS;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public boolean contains(Point p){
		if(this.isEmpty()){
			Rectangle rect = new Rectangle(location.x,location.y,Card.DEFAULT_SIZE.width,Card.DEFAULT_SIZE.height);
			return rect.contains(p);
		}
		// Example: 3 cards with spreadSize 20 give a box that is the card height plus 40 pixels
		// tall.
		Rectangle rect = new Rectangle(location.x,location.y,Card.DEFAULT_SIZE.width,Card.DEFAULT_SIZE.height+(this.size()-1)*spreadSize);
		return rect.contains(p);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public ClassicCard getClickedCard(Point p){
		// Searching from the top means that where fanned cards overlap, the visible (later) card
		// wins; it relies on card locations set by the last paint.
		int i = this.size()-1;
		ClassicCard card = null;
		while(card == null && i>=0){
			if(this.elementAt(i).contains(p))
				card = this.elementAt(i);
			i--;
		}
		
		return card;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public TableauStack pop(Card c){
		TableauStack s = new TableauStack();
		while(!this.isEmpty() && !this.getTopCard().equals(c))
			s.push(this.pop());
		if(!this.isEmpty())
			s.push(this.pop());
		
		s.setSpreadSize(spreadSize);
		return s;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public boolean isValid(CardStack stack){
		if(stack != null){
			if(this.isEmpty()) return true;
			// Compares against the moving stack's last element, which is c for stacks made by
			// pop(Card). Example: a black 8 on top accepts a run ending in a red 7, since 8 == 7+1
			// and the colors differ. An empty column accepts any non-null stack.
			if(this.getTopCard().getValue().getNumValue() == (stack.elementAt(stack.size()-1).getValue().getNumValue() + 1))
				if(!this.getTopCard().getSuit().getColor().equals(stack.elementAt(stack.size()-1).getSuit().getColor()))
					return true;
		}
		return false;
	}
	
	////////////////////////////////////////////////////////////////////////////////
		public int firstValidIndex(){
			// Walks down from just below the top while each card is one higher and of the other
			// color, returning the index of the run's lowest card. Example: K♠,9♥,8♣,7♦ returns 1;
			// a fully valid column returns 0 and an empty one returns -1.
			if(isEmpty())return -1;
			ClassicCard card;
			Suit lastColor = getTopCard().getSuit().getColor();
			int lastNumValue = getTopCard().getValue().getNumValue();
			for(int i=size()-2;i>=0;i--){
				card = elementAt(i);
				if((!card.getSuit().getColor().equals(lastColor)) && 
						(card.getValue().getNumValue()==lastNumValue+1)){
					lastColor = card.getSuit().getColor();
					lastNumValue = card.getValue().getNumValue();
				}else
					return i+1;
			}
			return 0;
		}
	
	public void paint(Graphics g){
		if(this.isEmpty()){

			RoundRectangle2D border = new RoundRectangle2D.Double(
					getLocation().x+2,getLocation().y+2,
					Card.DEFAULT_SIZE.getWidth()-2, 
					Card.DEFAULT_SIZE.getHeight()-2,25,25);
			g.setClip(border);
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(getLocation().x, getLocation().y, 
					Card.DEFAULT_SIZE.width, Card.DEFAULT_SIZE.height);
			g.setClip(null);
			if(over){
				border = new RoundRectangle2D.Double(
				getLocation().x,getLocation().y,
				Card.DEFAULT_SIZE.getWidth(), 
				Card.DEFAULT_SIZE.getHeight(),15,15);
				g.setClip(border);
				Image image = ClassicCard.images.get("over");
				g.drawImage(image, getLocation().x, getLocation().y, null);
				g.setClip(null);
				
			}
		}
		else {
			// Each later card gets a new Point, so the stack's own location object is never
			// shifted.
			Point currentCardsLocation = location;
			
			Iterator<ClassicCard> iterator = this.iterator();
			while(iterator.hasNext()){
				ClassicCard card = iterator.next();
				card.setLocation(currentCardsLocation);
				// A card that fails to paint is logged, and the loop goes on, so the cards above
				// it are still positioned and drawn.
				try{card.paint(g);}
				catch (Exception e) {System.out.println(card.toString()+" | ");e.printStackTrace();}
				currentCardsLocation = new Point(currentCardsLocation.x,currentCardsLocation.y+spreadSize);
			}
		}
	}
	@Override
	public void setOver(boolean over) {
		if(this.isEmpty()) this.over = over;
		else getTopCard().setOver(over);
	}
	

}
