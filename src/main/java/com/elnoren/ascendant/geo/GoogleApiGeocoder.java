/*
 * Turns free text into a list of InfoPoint values with one blocking GET to the geocoding endpoint.
 * It reads the whole JSON body, then maps each entry of "results" to its formatted address and
 * latitude/longitude in the order received. The endpoint comes from a system property, so tests
 * can point it at a local server. The "status" field decides the outcome: ZERO_RESULTS yields an
 * empty list, OK yields the matches, anything else an IOException.
 */
package com.elnoren.ascendant.geo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geocodes place names through Google's Geocoding API (JSON)
 */
public class GoogleApiGeocoder {

	/**
	 * Read once when the class loads, so setting the property afterwards has no effect.
	 */
	private static final String GEOCODER_URL = System.getProperty("ascendant.geocoder.url",
			"https://maps.googleapis.com/maps/api/geocode/json");

	/**
	 * Returns the places matching the given text, in the order the API gives them. A failed
	 * request throws.
	 */
	public List<InfoPoint> getFromLocationName(String locationName) throws IOException, JSONException {
		URL url = new URL(GEOCODER_URL + "?address=" + URLEncoder.encode(locationName, "UTF-8") + "&sensor=false");
		HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();
		StringBuilder response = new StringBuilder();
		BufferedReader input = new BufferedReader(new InputStreamReader(httpconn.getInputStream(), "UTF-8"), 8192);
		try {
			String strLine;
			while ((strLine = input.readLine()) != null) {
				response.append(strLine);
			}
		} finally {
			input.close();
		}

		JSONObject json = new JSONObject(response.toString());
		String status = json.getString("status");
		List<InfoPoint> points = new ArrayList<InfoPoint>();
		// Checked before the OK test so that no match is an empty list rather than an error.
		if ("ZERO_RESULTS".equals(status)) {
			return points;
		}
		if (!"OK".equals(status)) {
			throw new IOException("Geocoding failed: " + status);
		}
		JSONArray results = json.getJSONArray("results");
		for (int i = 0; i < results.length(); i++) {
			JSONObject result = results.getJSONObject(i);
			JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
			points.add(new InfoPoint(result.getString("formatted_address"), location.getDouble("lat"),
					location.getDouble("lng")));
		}
		return points;
	}

}
