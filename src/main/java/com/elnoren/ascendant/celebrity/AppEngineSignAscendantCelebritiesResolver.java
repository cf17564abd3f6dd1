/*
 * Builds a backend query URL from a birth moment and coordinates, then appends a hash of that URL
 * computed by HashUtils. It fetches the response over HTTP and parses it into a sign, an ascendant
 * and a list of celebrity names. A malformed URL or a failed read logs the error and returns null.
 */
package com.elnoren.ascendant.celebrity;

import android.util.Log;

import com.elnoren.Sign;
import com.elnoren.ascendant.security.HashUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Queries App Engine backend in order to find celebrities with the same sign - ascendant
 */
public class AppEngineSignAscendantCelebritiesResolver implements SignAscendantCelebritiesResolver {
	
	private static final String BACKEND_URL = System.getProperty("ascendant.backend.url", "https://celebrity-backend.example");
	private static final String DATE_FORMAT_STRING = "yyyy-MM-dd-HH-mm";
	
	@Override
	public SignAscendantCelebritiesResult findSignAscendantCelebrities(Date birthDateTime,
			double longitude, double latitude) {
		// format date
		DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_STRING);
		// SimpleDateFormat uses the device's default time zone, so the birth moment becomes a
		// local, minute-precision string such as 1980-03-21-14-05.
		String birthDateTimeUrlParam = dateFormat.format(birthDateTime);
		
		// built URL
		String urlString = BACKEND_URL + "/secure/celebrities" + "?long=" + longitude + "&lat=" + latitude + "&birth=" 
				+ birthDateTimeUrlParam;
		
		// built hash
		String urlHash = HashUtils.hash(urlString);
		
		// include hash in query string
		String finalUrl = urlString + "&h=" + urlHash;
		
		// indicate query url
		Log.i(getClass().getName(), finalUrl);
		
		// connect and read query response
		StringBuilder response = new StringBuilder();
		// The h parameter hashes everything before it, so any change to parameter order or number
		// formatting also changes the hash.
		try {
			URL url = new URL(finalUrl);
			HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();
			BufferedReader input = new BufferedReader(new InputStreamReader(httpconn.getInputStream()),8192);
			String strLine = null;
			while ((strLine = input.readLine()) != null) {
				response.append(strLine);
			}
			input.close();
        } catch (MalformedURLException e) {
        	Log.e(getClass().getName(), "Malformed Url exception while geocoding", e);
        	return null;
        } catch (IOException e) {
        	Log.e(getClass().getName(), "IO exception while geocoding", e);
        	return null;
        }
		
		// parse response
		String[] responseTokens = response.toString().split(",");
		// The response is expected to look like SIGN,ASCENDANT,name#name. Lines are joined with no
		// separator. A token that is not an exact enum name throws IllegalArgumentException, and
		// fewer than three tokens throws ArrayIndexOutOfBoundsException.
		return new SignAscendantCelebritiesResult(Sign.valueOf(responseTokens[0]),
				Sign.valueOf(responseTokens[1]), Arrays.asList(responseTokens[2].split("#")));
	}

}
