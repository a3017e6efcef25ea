/*
 * Holds the state shared by every drawable card: a face-up flag, a top-left location and a size
 * that starts as a copy of DEFAULT_SIZE, so changing one card's size object leaves the default
 * untouched. contains and overlaps build rectangles from location, so setLocation must come first;
 * subclasses supply painting and text.
 */
package hu.sytalia.card;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public abstract class Card {
	public static Dimension DEFAULT_SIZE = new Dimension(80, 121);
	
	
	private boolean isFaceUp;
	private Point location;
	private Dimension size;
	
	public Card() {
		size = new Dimension(DEFAULT_SIZE);
	}
	
	public boolean isFaceUp() {
		return isFaceUp;
	}
	public void turnFaceUp() {
		isFaceUp = true;
	}
	public void turnFaceDown() {
		isFaceUp = false;
	}
	public Point getLocation() {
		return location;
	}
	public void setLocation(Point location) {
		this.location = location;
	}
	
	public Dimension getSize() {
		return size;
	}
	
	public void setSize(Dimension size) {
		this.size = size;
	}

	public boolean contains(Point point) {
		Rectangle rectangle = new Rectangle(location, size);
		return rectangle.contains(point);
	}
	
	public boolean overlaps(Card card) {
		// True only if one of the other card's four corners lies inside this card;
		// Rectangle.contains excludes the right and bottom edges, so a card placed at exactly this
		// x plus width does not overlap.
		if(!this.contains(card.location) && 
				!this.contains(new Point(card.location.x+card.size.width, card.location.y)) &&
				!this.contains(new Point(card.location.x, card.location.y+card.size.height)) &&
				!this.contains(new Point(card.location.x+card.size.width, card.location.y+card.size.height)))
			return false;
		return true;
	}
	
	public abstract void paint(Graphics g);
	
	@Override
	public abstract String toString();
}
