/*
 * Stand-in for the SmartMad ad SDK's settings (an ad service: nothing is fetched). It keeps
 * what the game sets.
 */
package cn.smartmad.ads.android;

import android.content.Context;

public class SMAdManager {

	static String applicationId;
	static int refreshInterval;
	static boolean debugMode;
	static String precachedAdSpaceId;

	public static void setApplicationId(Context context, String appId) {
		applicationId = appId;
	}

	public static void setAdRefreshInterval(int seconds) {
		refreshInterval = seconds;
	}

	public static void setDebuMode(boolean debug) {
		debugMode = debug;
	}

	public static void enableAdPrecache(Context context, String adSpaceId, int count) {
		precachedAdSpaceId = adSpaceId;
	}
}
