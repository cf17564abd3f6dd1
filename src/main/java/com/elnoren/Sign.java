/*
 * Lists the twelve zodiac signs in order, each tied to a string resource id, and pairs each sign
 * with the sign six places away.
 */
package com.elnoren;

/**
 * Enumeration of the Zodiac Signs
 */
public enum Sign {
	
	ARIES(R.string.aries),
	TAURUS(R.string.taurus),
	GEMINI(R.string.gemini),
	CANCER(R.string.cancer),
	LEO(R.string.leo),
	VIRGO(R.string.virgo),
	LIBRA(R.string.libra),
	SCORPIO(R.string.scorpio),
	SAGITTARIUS(R.string.sagittarius),
	CAPRICORN(R.string.capricorn),
	AQUARIUS(R.string.aquarius),
	PISCES(R.string.pisces);
	
	private final int resourceId;
	
	private Sign(int resourceId){
		this.resourceId = resourceId;
	}
	
	public int getResourceId() {
		return resourceId;
	}
	
	public Sign getOpposite(){
		int index = this.ordinal(); 
		// This depends on the declaration order of the twelve constants: ARIES (0) gives LIBRA
		// (6), and PISCES (11) gives VIRGO (5).
		return (index <= 5)? values()[index + 6] : values()[index - 6];
	}

}
