/*
 * Wraps a board encoded as a byte array so boards can be ordered: four destination bytes, then the
 * free cells, then each column's cards ended by a zero byte. compareTo walks the array in that
 * layout.
 */
package elranix.freecellsolver.solver;

import java.io.Serializable;

public class FCBoardBytes implements Comparable<FCBoardBytes>, Serializable{
	private static final long serialVersionUID = -2792144519306934728L;

	/**
	 * Room for every card plus one zero terminator per column.
	 */
	public static final int ARRAY_SIZE = FreecellBoard.numberOfFreeCells + 4 + PlayingCardDeck.DECK_CARDS + FreecellBoard.numberOfColumns;
	
	byte [] bytes;
	
	/**
	 * constructor.
	 * creates an empty array. setBytes() should be called.
	 */
	public FCBoardBytes() {
		bytes = new byte [ARRAY_SIZE];
	}
	
	public FCBoardBytes(byte[] bytes_) {
		setBytes(bytes_);
	}
	
	/** comparator
	 * 
	 */
	@Override
	public int compareTo(FCBoardBytes that) {
		int idx=0;
		
		// compare dest cells
		for (int i=0; i<4; i++) {
			if (this.bytes[idx] < that.bytes[idx])
				return -1;
			if (this.bytes[idx] > that.bytes[idx])
				return 1;
			
			idx ++;
		}
		
		// compare free cells
		for (int i=0; i<FreecellBoard.numberOfFreeCells ; i++) {
			if (this.bytes[idx] < that.bytes[idx])
				return -1;
			if (this.bytes[idx] > that.bytes[idx])
				return 1;
			
			idx ++;
		}

		// compare columns
		for (int i=0; i<FreecellBoard.numberOfColumns ; i++) {
			// Compares both columns together while neither has ended; if one runs longer, it sorts
			// higher, e.g. equal prefixes with this column holding one extra card returns 1.
			for (; this.bytes[idx]!=0 && that.bytes[idx]!=0; idx++) {
				if (this.bytes[idx]>that.bytes[idx])
					return 1;
				if (this.bytes[idx]<that.bytes[idx])
					return -1;
			}
			
			if (this.bytes[idx]!=0)
				return 1;
			if (that.bytes[idx]!=0)
				return -1;
			
			idx ++;
		}
		
		return 0;
	}
	
	/**
	 * get the id of the dest cells
	 * @return
	 */
	public int getDestCellsId() {
		int id=0;
		
		for (int idx=0; idx<4; idx++) {
			// Base 14 packs the four ranks into one number, e.g. ranks 1,0,0,2 give
			// ((1*14+0)*14+0)*14+2 = 2746.
			id *= 14;
			id += PlayingCard.getRank(bytes[idx]);
		}
		
		return id;
	}
	
	@Override
	public String toString() {
		return new FreecellBoard(getBytes()).toString();
	}

	
	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		// Keeps the given array itself, so later changes to it show through here.
		this.bytes = bytes;
	}
}
