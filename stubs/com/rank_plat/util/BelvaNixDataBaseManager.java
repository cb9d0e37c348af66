/*
 * Stand-in for the ranking SDK's data manager: holds the storage the scores go to and makes the
 * ranking page URL of a mode (it ends in /<mode>).
 */
package com.rank_plat.util;

public class BelvaNixDataBaseManager {

	public static final String RANKING_PAGE = "https://rank-plat.example/ranking/";

	private SaveDataUtil saveDataUtil;

	public void setSaveDataUtil(SaveDataUtil saveDataUtil) {
		this.saveDataUtil = saveDataUtil;
	}

	public SaveDataUtil getSaveDataUtil() {
		return saveDataUtil;
	}

	public String getRankingPageUrl(String appKey, int mode) {
		return RANKING_PAGE + appKey + "/" + mode;
	}
}
