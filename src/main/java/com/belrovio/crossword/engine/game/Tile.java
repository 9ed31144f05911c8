/*
 * Mutable state of one crossword cell: the expected letter, the entered letter, a clue number,
 * across and down flags, and a revealed flag. equals and hashCode compare all six values and not
 * the position, so two cells with the same content are equal. Because every field has a setter,
 * changing a tile held in a hash-based collection changes its hash.
 */
package com.belrovio.crossword.engine.game;

public class Tile {
	private boolean across;
	private boolean down;	
	
	private boolean revealed;
	
	private int number;
	
	private char correctLetter;
	/**
	 * A space marks an empty entry; correctLetter starts as the char zero value.
	 */
	private char letter = ' ';
	public boolean isAcross() {
		return across;
	}
	public void setAcross(boolean across) {
		this.across = across;
	}

	public char getCorrectLetter() {
		return correctLetter;
	}
	public void setCorrectLetter(char correctLetter) {
		this.correctLetter = correctLetter;
	}	
	public boolean isRevealed() {
		return revealed;
	}
	public void setRevealed(boolean revealed) {
		this.revealed = revealed;
	}
	public boolean isDown() {
		return down;
	}
	public void setDown(boolean down) {
		this.down = down;
	}
	public char getLetter() {
		return letter;
	}
	public void setLetter(char letter) {
		this.letter = letter;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the same true and false constants that Boolean.hashCode uses; chars
		// add their code values.
		result = prime * result + (isAcross() ? 1231 : 1237);
		result = prime * result + (isRevealed() ? 1231 : 1237);
		result = prime * result + getNumber();
		result = prime * result + (isDown() ? 1231 : 1237);
		result = prime * result + getLetter();
		result = prime * result + getCorrectLetter();
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) { return false; }
		else if (getClass() != obj.getClass()) { return false; }
		
		Tile other = (Tile) obj;
		
		if (isAcross() != other.isAcross()) { return false; }
		else if (isRevealed() != other.isRevealed()) { return false; }
		else if (getNumber() != other.getNumber()) { return false; }
		else if (isDown() != other.isDown()) { return false; }
		else if (getLetter() != other.getLetter()) { return false; }
		else if (getCorrectLetter() != other.getCorrectLetter()) { return false; }
		return true;
	}
}
