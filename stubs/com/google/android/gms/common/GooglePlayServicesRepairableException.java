/*
 * Stand-in for Google Play services' exception of the same name (Play services can't be had).
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

	/**
	 * Unlike Play services, no status code or repair intent is kept, only the message.
	 */
	public GooglePlayServicesRepairableException(String message) {
		super(message);
	}
}
