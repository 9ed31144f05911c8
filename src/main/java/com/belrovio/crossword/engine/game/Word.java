/*
 * A run of cells with a start offset, a direction and a length; equals and hashCode use exactly
 * these three fields.
 */
package com.belrovio.crossword.engine.game;

public class Word {
	public Coordinate offset;
	public boolean across;
	public int length;
	
	public boolean hasAdjacentWord(int acrossPos, int downPos) {
		int ranging = across ? acrossPos : downPos;
		boolean offRanging = across ? downPos == offset.down : acrossPos == offset.across;
		int startPos = across ? offset.across : offset.down;
		
		// The cell must share the word's fixed row or column and lie in [start, start+length). For
		// an across word at across 2, down 5 with length 4, cell (5,5) matches and cell (6,5) does
		// not.
		return (offRanging && startPos <= ranging && (startPos + length) > ranging);
	}
	
	@Override
	public int hashCode() {
		final int prime = 29;
		int result = 5;
		result = prime * result + ((offset == null) ? 0 : offset.hashCode());
		result = result * prime + (across ? 1 : 0);
		result = result * prime + length;
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o.getClass() == Word.class) {
			Word otherWord = (Word)o;
			return (otherWord.offset.equals(this.offset) && otherWord.across == this.across && otherWord.length == this.length);
		}
		return false;
	}
}
