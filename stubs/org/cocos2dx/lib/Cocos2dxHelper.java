/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper: only the running app's package name.
 */
package org.cocos2dx.lib;

import android.app.ActivityThread;

public class Cocos2dxHelper {

	public static String getCocos2dxPackageName() {
		return ActivityThread.currentApplication().getPackageName();
	}
}
