/*
 * Stand-in for Google Play services' exception of the same name (Play services can't be had).
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

	/**
	 * Unlike Play services, the code is not kept in an errorCode field.
	 */
	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services not available: " + errorCode);
	}
}
