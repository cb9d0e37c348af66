/*
 * Process-wide static state for icon ads: a display counter, the list of icon info entries, and
 * flags telling whether the caller is native code and whether icon ads are showing. Every member
 * is static, so all callers share one copy and no instance is needed.
 */
package jp.co.obmelin.game.selection.controller;

import java.util.ArrayList;

import jp.co.obmelin.game.selection.entity.GetIconInfoEntity;

public class GameSelectionIconContainer {
	
	/************************************************************************************************
	 * 変数定義
	 ************************************************************************************************/
	// Icon広告のカウント
	private static int mIconADCount;
	// ネイティブプログラムからの呼び出しかの判断
	private static boolean isNativeProgramCall = false;
	// Icon情報を格納
	private static ArrayList<GetIconInfoEntity> mIconInfo = new ArrayList<GetIconInfoEntity>();
	// Icon広告を表示しているかの判断
	private static boolean isIconAdStart = false;
	
	/************************************************************************************************
	 * GameSelectionIconContainerのGetter/Setter
	 ************************************************************************************************/
	public static int getIconADCount() {
		return mIconADCount;
	}

	public static void setIconADCount(int iconADCount) {
		GameSelectionIconContainer.mIconADCount = iconADCount;
	}
	
	/**
	 * Read-then-write increment; for example, a count of 2 becomes 3, and resetIconAd sets it back
	 * to 0.
	 */
	public static void counterIconAd() {
		int cnt = getIconADCount();
		setIconADCount(cnt + 1);
	}
	
	public static void resetIconAd(){
		setIconADCount(0);
	}

	public static ArrayList<GetIconInfoEntity> getmIconInfo() {
		return mIconInfo;
	}

	/**
	 * Keeps the caller's list object itself in place of the initial empty list, so later changes
	 * to that list show through getmIconInfo.
	 */
	public static void setmIconInfo(ArrayList<GetIconInfoEntity> mIconInfo) {
		GameSelectionIconContainer.mIconInfo = mIconInfo;
	}
	
	public static boolean isNativeProgramCall() {
		return isNativeProgramCall;
	}

	public static void setNativeProgramCall(boolean isNativeProgramCall) {
		GameSelectionIconContainer.isNativeProgramCall = isNativeProgramCall;
	}

	public static boolean isIconAdStart() {
		return isIconAdStart;
	}

	public static void setIconAdStart(boolean isIconAdStart) {
		GameSelectionIconContainer.isIconAdStart = isIconAdStart;
	}
}
