/*
 * Gives a card a suit and a value and paints it from a table of images loaded once, when the class
 * is first used. The static block stores one image per suit and value under a key of lower-case
 * suit letter plus two-digit value, plus an "over" overlay, and blocks until the MediaTracker has
 * them. paint rebuilds the same key, clips to a rounded rectangle, draws a black one-pixel border
 * and the face image, then the overlay when the over flag is set.
 */
package hu.sytalia.card;

import hu.sytalia.FreeCell.FreeCell;

import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.Hashtable;

public class ClassicCard extends Card{

	//statikus osztalytagok
	public static Hashtable<String, Image> images = new Hashtable<String, Image>();
	/**
	 * MediaTracker needs a Component, and this Button is never shown; it only serves as the
	 * tracker's target.
	 */
	private static MediaTracker tracker = new MediaTracker(new Button());
	static{
		FreeCell.LOGGER.info("Loading cards.");
		long startTime = System.nanoTime();
		for(int i=0; i < Suit.suits.length; ++i){
			for(int j=0; j < Value.values.length; ++j){
				StringBuffer imagePath = new StringBuffer("img/cards/");
				StringBuffer imageNameBuff = new StringBuffer(Suit.suits[i].toString().toLowerCase());
				// A suit "H" whose value field is 7 gives the key "h07", the same format paint
				// uses to look it up.
				imageNameBuff.append(String.format("%02d", Value.values[j].value));
				String imageName = imageNameBuff.toString();
				// The file path uses the suit's and value's toString instead of the key and
				// resolves relative to this class's package.
				imagePath.append(Suit.suits[i].toString()).append("/").append(Value.values[j].toString()).append(".png");
				URL imageUrl = ClassicCard.class.getResource(imagePath.toString());
				Image image = Toolkit.getDefaultToolkit().getImage(imageUrl);
				// Every image shares tracker ID 0, so the single waitForID below waits for the
				// whole set.
				tracker.addImage(image, 0);
				images.put(imageName, image);
			}
		}
		URL overUrl = ClassicCard.class.getResource("img/cards/over.png");
		Image over = Toolkit.getDefaultToolkit().getImage(overUrl);
		
		tracker.addImage(over, 0);
		images.put("over", over);
		
		try {
			// An interruption only logs a warning; class initialisation still completes.
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			FreeCell.LOGGER.warning("Interrupted while loading images!");
		}
		long nanoTime = System.nanoTime() - startTime;
		FreeCell.LOGGER.info("Loading over. It took "+nanoTime+" nanoseconds.");
	}

	public Suit getSuit() {
		return suit;
	}

	public Value getValue() {
		return value;
	}

	private Suit suit;
	private Value value;
	private ImageObserver imageObserver;
	private boolean over = false;

	public void setOver(boolean over) {
		this.over = over;
	}
	
	public ClassicCard(Suit suit, Value value) {
		this.suit = suit;
		this.value = value;
	}
	
	/**
	 * Suit, value, location (the same Point object) and the overlay flag carry over; the copy gets
	 * the default size, no image observer and is face down.
	 */
	public ClassicCard copy(){
		ClassicCard card = new ClassicCard(this.getSuit(), this.getValue());
		card.setLocation(this.getLocation());
		card.setOver(this.over);
		return card;
	}
	
	/**
	 * Osszehasonlitas a kapott lappal
	 * @param card
	 * @return az atfedesi terulet, 0 ha nincs atfedes, -1 ha nincs lap
	 */
	public int overlapArea(ClassicCard card){
		// Example: two 80x121 cards at (0,0) and (20,30) intersect in a 60x91 rectangle, giving
		// 5460.
		if(card == null)
			return -1;
		
		Rectangle thisRect = new Rectangle(this.getLocation(), this.getSize());
		Rectangle otherRect = new Rectangle(card.getLocation(), card.getSize());
		Rectangle intersection = thisRect.intersection(otherRect);
		if(intersection.isEmpty())
			return 0;
		return intersection.height * intersection.width;
	}
	
	@Override
	public void paint(Graphics g){
		String key = String.format("%s%02d", this.suit.toString().toLowerCase(), this.value.value);
		Image image = images.get(key);
		// This outer rectangle is one pixel larger on each side, so the black fill shows only as a
		// thin border once the inner clip below limits the image.
		RoundRectangle2D border = new RoundRectangle2D.Double(getLocation().x-1, getLocation().y-1, getSize().getWidth()+2, getSize().getHeight()+2, 15, 15);
		g.setClip(border);
		g.setColor(Color.BLACK);
		g.fillRect(getLocation().x-1, getLocation().y-1, getSize().width+2, getSize().height+2);
		
		border = new RoundRectangle2D.Double(getLocation().x, getLocation().y, getSize().getWidth(), getSize().getHeight(), 15, 15);
		g.setClip(border);
		
		// A missing image is only logged; the black border is still drawn.
		if(image != null){
			g.drawImage(image, getLocation().x, getLocation().y, imageObserver);	
		}else{
			FreeCell.LOGGER.warning("Could not find image in images table: " + key);
		}
		
		if(over){
			image = images.get("over");
			g.drawImage(image, getLocation().x, getLocation().y, imageObserver);	
		}
		
		// Clearing the clip keeps later drawing on the same Graphics from being confined to this
		// card.
		g.setClip(null);
	}

	public void setImageObserver(ImageObserver imageObserver){
		this.imageObserver = imageObserver;
	}

	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(suit.toString());
		strBuf.append(value.toString());
		return strBuf.toString();
	}
	
	/**
	 * Puts the value first, using its toStringWithT form, then the suit, the reverse of toString.
	 */
	public String toStringVS() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(value.toStringWithT());
		strBuf.append(suit.toString());
		return strBuf.toString();
	}
}
