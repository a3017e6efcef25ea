/*
 * Foundation pile. It accepts exactly one card at a time: an ace when empty, otherwise the next
 * value of the top card's suit. Only the top card is shown, and it is placed at the stack's
 * location on each paint. An empty pile draws a gray rounded slot, with the "over" image added
 * while hovered. isValid(ClassicCard) wraps a single card in a temporary TableauStack so the stack
 * rule can be reused.
 */
package hu.sytalia.FreeCell;

import hu.sytalia.card.Card;
import hu.sytalia.card.ClassicCard;
import hu.sytalia.card.Value;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;

public class FoundationStack extends CardStack {
	////////////////////////////////////////////////////////////////////////////////
	public void setOver(boolean over){
		// The flag is used only when painting an empty slot; when the pile has cards, the
		// highlight is also passed to the top card.
		this.over = over;
		if(!this.isEmpty())
			this.getTopCard().setOver(over);
	}
	private boolean over; 
	public FoundationStack(String name) {
		super(name);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public boolean contains(Point p){
		// The hit box is one card in size at the location, however many cards are piled here,
		// because they all sit on the same spot.
		Rectangle rect = new Rectangle(location.x,location.y,
				ClassicCard.DEFAULT_SIZE.width,ClassicCard.DEFAULT_SIZE.height);
		return rect.contains(p);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public ClassicCard getClickedCard(Point p){
		if(this.contains(p))return getTopCard();
		else return null;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public boolean isValid(CardStack stack){
		// Example: with the 5 of hearts on top, a single 6 of hearts passes because 5 == 6-1; a 6
		// of spades or a two-card stack fails.
		if(stack == null) return false;
		if(stack.size() != 1) return false;
		if(!this.isEmpty()){
			if(this.getTopCard().getSuit().equals(stack.elementAt(0).getSuit())){
				if(this.getTopCard().getValue().getNumValue() == (stack.elementAt(0).getValue().getNumValue()-1))
					return true;
			}
		}else{
			if(stack.elementAt(0).getValue().equals(Value.V_ACE))return true;
		}
		return false;
	}
	public boolean isValid(ClassicCard c){
		// The temporary stack has an empty name and exists only for this check.
		TableauStack s = new TableauStack();
		s.push(c);
		return isValid(s);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void paint(Graphics g){
		if(this.isEmpty()){

			// The slot is inset by 2 pixels with arc 25, and the clip trims the gray fill to those
			// rounded corners.
			RoundRectangle2D border = new RoundRectangle2D.Double(
					getLocation().x+2,getLocation().y+2,
					Card.DEFAULT_SIZE.getWidth()-2, 
					Card.DEFAULT_SIZE.getHeight()-2,25,25);
			g.setClip(border);
			g.setColor(Color.gray);
			g.fillRect(getLocation().x, getLocation().y, 
					Card.DEFAULT_SIZE.width, Card.DEFAULT_SIZE.height);
			if(over){
				border = new RoundRectangle2D.Double(
				getLocation().x,getLocation().y,
				Card.DEFAULT_SIZE.getWidth(), 
				Card.DEFAULT_SIZE.getHeight(),15,15);
				g.setClip(border);
				Image image = ClassicCard.images.get("over");
				g.drawImage(image, getLocation().x, getLocation().y, null);
				
			}
		}
		else {
			// Repositioning the top card here snaps a card that was dropped anywhere onto the
			// pile's location.
			getTopCard().setLocation(this.location);
			getTopCard().paint(g);
		}
	}

}
