/*
 * Stand-in for Google Play services' AdvertisingIdClient (Play services can't be had). The
 * device's advertising id is a random UUID made once per install and kept in the
 * "advertising_id" preferences; ad tracking is limited when the device's user opted out there
 * ("limit_ad_tracking").
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

	public static Info getAdvertisingIdInfo(Context context) throws IOException,
			IllegalStateException, GooglePlayServicesNotAvailableException,
			GooglePlayServicesRepairableException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
		}
		// The id lives in this app's own preferences, so each app gets a different one, unlike
		// Play services, which gives one id for the whole device.
		SharedPreferences prefs = context.getSharedPreferences("advertising_id", 0);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("id", id).commit();
		}
		return new Info(id, prefs.getBoolean("limit_ad_tracking", false));
	}

	public static final class Info {
		private final String id;
		private final boolean limitAdTracking;

		public Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}
}
