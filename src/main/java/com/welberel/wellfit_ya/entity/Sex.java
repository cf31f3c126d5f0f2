/*
 * Maps a female flag to Male or Female and back.
 */
package com.welberel.wellfit_ya.entity;

public enum Sex {
	
	Male, Female;
	
	static Sex toSex(boolean isFemale) {
		return isFemale ? Female : Male;
	}
	
	boolean asBoolean() {
		return this.equals(Female);
	}
	
}
