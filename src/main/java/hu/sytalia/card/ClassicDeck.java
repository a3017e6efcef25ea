/*
 * Builds a full deck by pushing one ClassicCard per suit and value onto this stack, optionally
 * giving each the image observer, and reshuffles the stack in place.
 */
package hu.sytalia.card;

import java.awt.image.ImageObserver;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

public class ClassicDeck extends Stack<ClassicCard>{
	private static final long serialVersionUID = -9034567112252374139L;

	public ClassicDeck(ImageObserver observer){
		for(int i=0; i < Suit.suits.length; ++i){
			for(int j=0; j < Value.values.length; ++j){
				ClassicCard card = new ClassicCard(Suit.suits[i], Value.values[j]);
				if(observer != null)
					card.setImageObserver(observer);
				this.push(card);
			}
		}
	}

	/**
	 * A seed of -1 picks a random seed below 1,000,000; any other seed always yields the same
	 * order. Every card is popped, then random picks are pushed back.
	 */
	public void shuffle(int seed){
		Random rand = new Random();
		if(seed == -1) {
			rand.setSeed(rand.nextInt(1000000));
		} else {
			rand.setSeed(seed);	
		}
		Vector<ClassicCard> vect = new Vector<ClassicCard>();
		while(!isEmpty()){
			vect.add(pop());
		}
		while(!vect.isEmpty()){
			push(vect.remove(rand.nextInt(vect.size())));
		}
	}
}
