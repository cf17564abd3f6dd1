/*
 * Builds a list holding one address with country code GR, a single address line, and latitude and
 * longitude both set to 12.00, for use in tests.
 */
package com.elnoren.ascendant.geo;

import android.location.Address;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Utility methods for testing purposes
 * 
 */
public abstract class MockGeoUtils {

	public static List<Address> getFalseAddresses() {
		List<Address> addressList = new ArrayList<Address>();
		Address address = new Address(Locale.getDefault());
		address.setCountryCode("GR");
		address.setAddressLine(0, "FakeAddress");
		address.setLongitude(12.00);
		address.setLatitude(12.00);
		addressList.add(address);
		return addressList;
	}

}
