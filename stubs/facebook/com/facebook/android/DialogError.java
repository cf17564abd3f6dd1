/*
 * Stand-in for the Facebook Android SDK's DialogError: an error of the feed dialog.
 */
package com.facebook.android;

/**
 * Has no message, error code or failing URL, unlike the SDK's DialogError.
 */
public class DialogError extends Throwable {
}
