/*
 * Holds the fetched application list per instance, plus static readiness flags that
 * InterstitialController polls: it waits on isAppliciaitonId and isUIID before its first URL load,
 * and on isSuccessGetAppliciaitonInfo before each reload.
 */
package jp.co.obmelin.game.selection.controller;

import java.util.ArrayList;

import jp.co.obmelin.game.selection.entity.ApplicationListEntity;

public class GameSelectionContainer {

	ArrayList<ApplicationListEntity> gameSelectionApplicaitoinList; // 取得したアプリケーション一覧を保持

	public static boolean isSuccessInitialize = false; // SDKの初期化が成功したかを確認

	public static boolean isUIID = false;

	public static boolean isAppliciaitonId = false;

	public static boolean isSuccessGetAppliciaitonInfo = false; // Applicationインフォメーションの取得に成功したかどうか

	public ArrayList<ApplicationListEntity> getGameSelectionApplicaitoinList() {
		return gameSelectionApplicaitoinList;
	}

	public void setGameSelectionApplicaitoinList(
			ArrayList<ApplicationListEntity> gameSelectionApplicaitoinList) {
		this.gameSelectionApplicaitoinList = gameSelectionApplicaitoinList;
	}

}
