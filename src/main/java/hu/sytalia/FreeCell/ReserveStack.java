/*
 * Free cell that holds at most one card, kept in its own field. isEmpty, push and pop are
 * overridden to work on that field, so the inherited Stack storage is not filled by push. A drop
 * is accepted only into an empty cell and only for a single card. pop hands back a rebuilt card
 * and clears the cell. Painting mirrors the other piles: a rounded light-gray slot when empty,
 * with the hover image added while over is set.
 */
package hu.sytalia.FreeCell;

import hu.sytalia.card.Card;
import hu.sytalia.card.ClassicCard;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;

public class ReserveStack extends CardStack{
	private ClassicCard card;
	private boolean over;
	public ReserveStack(String name) {
		super(name);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public ClassicCard getCard(){return card;}
	/**
	 * The flag drives the empty-slot highlight, and a held card gets the same flag.
	 */
	public void setOver(boolean over){
		this.over = over;
		if(card != null)card.setOver(over);
	}
	
	
	////////////////////////////////////////////////////////////////////////////////
	public boolean isEmpty(){
		return (card == null);
	}
	////////////////////////////////////////////////////////////////////////////////
	public ClassicCard push(ClassicCard c){
		// Replaces any card already held without checking; isValid is what keeps a second card
		// out.
		card = c;
		return c;
	}
	////////////////////////////////////////////////////////////////////////////////
	public ClassicCard pop(){
		if(isEmpty())return null;
		// The returned card is new, and only its suit, value, location and size are carried over
		// from the held card.
		ClassicCard ret = new ClassicCard(card.getSuit(), card.getValue());
		ret.setLocation(card.getLocation());
		ret.setSize(card.getSize());
		card = null;
		return ret;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public boolean contains(Point p){
		Rectangle rect = new Rectangle(location.x,location.y,
				ClassicCard.DEFAULT_SIZE.width,ClassicCard.DEFAULT_SIZE.height);
		return rect.contains(p);
	}
	////////////////////////////////////////////////////////////////////////////////
	public ClassicCard getClickedCard(Point p){
		if(this.contains(p))return card;
		else return null;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public boolean isValid(CardStack stack){
		// Example: an empty cell accepts any one-card stack regardless of suit or value; a full
		// cell or a two-card run is refused.
		if(!this.isEmpty())return false;
		if(stack == null) return false;
		if(stack.size() != 1) return false;
		return true;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void paint(Graphics g){
		if(card == null){

			RoundRectangle2D border = new RoundRectangle2D.Double(
					getLocation().x+2,getLocation().y+2,
					Card.DEFAULT_SIZE.getWidth()-2, 
					Card.DEFAULT_SIZE.getHeight()-2,25,25);
			g.setClip(border);
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(getLocation().x, getLocation().y, 
					Card.DEFAULT_SIZE.width, Card.DEFAULT_SIZE.height);
			// Resetting the clip keeps later drawing from being confined to this slot's rounded
			// rectangle.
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
			// The card is moved to the cell's location before drawing, so a dropped card snaps
			// into place.
			card.setLocation(this.location);
			card.paint(g);
		}
	}

}
