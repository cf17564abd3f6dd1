/*
 * Holds a sign, an ascendant and a list of celebrity names, as produced by a resolver, with a
 * getter and setter for each.
 */
package com.elnoren.ascendant.celebrity;

import com.elnoren.Sign;

import java.util.List;

/**
 * Datatransfer object for celebrities resolution results
 */
public class SignAscendantCelebritiesResult {
	
	private Sign sign;
	private Sign ascendant;
	private List<String> celebrities;
	
	public SignAscendantCelebritiesResult(Sign sign, Sign ascendant,
			List<String> celebrities) {
		this.sign = sign;
		this.ascendant = ascendant;
		// The list is stored as given, so later changes made through the caller's reference show
		// up in getCelebrities.
		this.celebrities = celebrities;
	}

	public Sign getSign() {
		return sign;
	}

	public void setSign(Sign sign) {
		this.sign = sign;
	}

	public Sign getAscendant() {
		return ascendant;
	}

	public void setAscendant(Sign ascendant) {
		this.ascendant = ascendant;
	}

	public List<String> getCelebrities() {
		return celebrities;
	}

	public void setCelebrities(List<String> celebrities) {
		this.celebrities = celebrities;
	}
	
}
