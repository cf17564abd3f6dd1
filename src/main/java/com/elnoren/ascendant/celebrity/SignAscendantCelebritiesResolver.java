package com.elnoren.ascendant.celebrity;

import java.util.Date;

/**
 * Resolve a celebrities with the same sign - ascendant
 */
public interface SignAscendantCelebritiesResolver {
	
	/**
	 * Performs resolution
	 * @return the result, or null when the backend cannot be reached
	 */
	public SignAscendantCelebritiesResult findSignAscendantCelebrities(Date birthDateTime, double longitude, double latitude);

}
