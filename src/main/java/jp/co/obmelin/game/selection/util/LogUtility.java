/*
 * Logs SDK messages under one tag, with a separate method for messages meant for app developers.
 */
package jp.co.obmelin.game.selection.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * ゲーム選定SDKのログ出力
 */
public class LogUtility {

	private static final String TAG = "GameSelectionSDK";

	/**
	 * SDKのデバッグログ
	 */
	public static void debug(String message) {
		Log.d(TAG, message);
	}

	/**
	 * アプリ開発者向けのログ. デバッグ可能なアプリでのみ出力する
	 */
	public static void applicaitonDebug(String message, Context context) {
		// Only apps built as debuggable log these messages, at info level.
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Log.i(TAG, message);
		}
	}
}
