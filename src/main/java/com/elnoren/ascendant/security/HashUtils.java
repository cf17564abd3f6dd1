package com.elnoren.ascendant.security;

import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Utility methods for security purposes.
 * These functions are used to compute the hash for the client that makes
 * a secured request to the backend.
 * The secure methods provided are available only to clients that know
 * the private key - a shared secret between the backend and the client
 */
public class HashUtils {
	
	private static final Logger log = Logger.getLogger(HashUtils.class.getName());
	
    private static final String KEY = "YOUR_HMAC_KEY";
	
	private static final SecretKeySpec secret = new SecretKeySpec(KEY.getBytes(), "HmacSHA1");
	private static Mac mac;	
	static {
		try {			
			mac = Mac.getInstance("HmacSHA1");
			mac.init(secret);														
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Calculates the hash of a string. Synchronized because all callers share one Mac.
	 */
    public static synchronized String hash(String source) {  
    	// This empty string is returned if hashing throws.
    	String hash = "";
        try {
        	byte[] digest = mac.doFinal(source.getBytes());
        	// HMAC-SHA1 gives 20 bytes, which become 28 characters ending in one '='. '+' and '/'
        	// become '-' and '_' so the value can sit in a query string, while '=' stays.
        	hash = new String(Base64.encodeBase64(digest)).replace('+', '-').replace('/', '_');
        	log.info(hash);
        } catch (Exception e) {
        	log.severe(e.getMessage());
        } 
        return hash;
    }

}
