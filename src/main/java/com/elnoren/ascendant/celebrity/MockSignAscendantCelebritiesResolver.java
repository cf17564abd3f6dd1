/*
 * Returns a fixed result of an AQUARIUS sign, a CAPRICORN ascendant and four names, ignoring the
 * birth moment and coordinates, so callers can run without the backend.
 */
package com.elnoren.ascendant.celebrity;

import com.elnoren.Sign;

import java.util.Arrays;
import java.util.Date;

/**
 * Mock implementation for testing purposes
 */
public class MockSignAscendantCelebritiesResolver implements SignAscendantCelebritiesResolver {

	@Override
	public SignAscendantCelebritiesResult findSignAscendantCelebrities(
			Date birthDateTime, double longitude, double latitude) {
		return new SignAscendantCelebritiesResult(Sign.AQUARIUS, Sign.CAPRICORN, 
				Arrays.asList(new String[]{"Eros Ramazzotti","Ella Fitzgerald","Albert Einstein","Los Alamos"}));
	}

}
