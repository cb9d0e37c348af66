/*
 * Stores and checks when the boot notification, the button image and the two HTML pages were last
 * handled, using one private preferences file. Boot notification is tracked by a calendar-day
 * string; each HTML page by a stored timestamp in seconds compared against 24 hours; the image and
 * app boot times are absolute times that the caller computes, stores and reads back.
 */
package jp.co.obmelin.game.selection.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.obmelin.game.selection.constants.GameSelectionConstants;

/**
 * 起動通知、画像、HTMLの取得時刻を管理する. 時刻はUnix時間(秒)で"GSPreference"に保存する
 */
public class GameSelectionTimeManagerUtitlity {

	/** ボタン画像を再取得するまでの分数 */
	public static final int IMAGE_REACQUISITION_MINUTES = 60;

	/**
	 * 86,400 seconds.
	 */
	private static final long ONE_DAY = 24 * 60 * 60;

	private final SharedPreferences mPref;

	public GameSelectionTimeManagerUtitlity(Context context) {
		mPref = context.getSharedPreferences(GameSelectionConstants.GAME_SELECTION_PREFERENCE, Context.MODE_PRIVATE);
	}

	private static long now() {
		// Seconds, matching every timestamp stored here.
		return System.currentTimeMillis() / 1000;
	}

	private static String today() {
		// Locale.US keeps the digits ASCII; the date follows the device time zone, so the day can
		// change when the zone does.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/** 起動通知を送った日(yyyyMMdd)を保存する */
	public void setBootTimeFormatToPreference() {
		mPref.edit().putString("BootTime", today()).commit();
	}

	/** 起動通知は一日一回: 今日まだ送っていなければtrue */
	public boolean isSendBootNotify() {
		return !today().equals(mPref.getString("BootTime", null));
	}

	/** 現在から画像再取得までの分数を足した時刻 */
	public long getUnixTimeAddMinits() {
		// 60 * 60 = 3,600 seconds past now.
		return now() + IMAGE_REACQUISITION_MINUTES * 60;
	}

	/** 現在から一日後の時刻 */
	public long getUnixTimeAdd1Day() {
		return now() + ONE_DAY;
	}

	public void setImageGetUnixTimeToPreference(long unixTime) {
		mPref.edit().putLong("ImageGetUnixTime", unixTime).commit();
	}

	public long getImageGetUnixTimeForPreference() {
		return mPref.getLong("ImageGetUnixTime", 0);
	}

	public void setAppBootUnixTimeToPreference(long unixTime) {
		mPref.edit().putLong("AppBootUnixTime", unixTime).commit();
	}

	public long getAppBootUnixTimeForPreference() {
		return mPref.getLong("AppBootUnixTime", 0);
	}

	public void setLoadHTMLTimeToPreference() {
		mPref.edit().putLong("LoadHTMLTime", now()).commit();
	}

	/** ローディングHTMLは未取得か、取得から一日たっていれば取得する */
	public boolean isGetLoadinHTML() {
		return isDayPassed("LoadHTMLTime");
	}

	public void setErrorHTMLTimeToPreference() {
		mPref.edit().putLong("ErrorHTMLTime", now()).commit();
	}

	/** エラーHTMLは未取得か、取得から一日たっていれば取得する */
	public boolean isGetErrorHTML() {
		return isDayPassed("ErrorHTMLTime");
	}

	private boolean isDayPassed(String key) {
		long time = mPref.getLong(key, 0);
		// 0 means never stored; for example a stored 1,000 turns true once now reaches 87,400.
		return time == 0 || time + ONE_DAY <= now();
	}
}
