/*
 * Supplies the inherited service logic with the single shared data manager, which reads saved user
 * data from a client-side file.
 */
package com.belvanix.service;

import com.rank_plat.service.BelvaNixBaseService;
import com.rank_plat.util.BelvaNixDataBaseManager;
import com.belvanix.util.BelvaNixDataManager;

/**
 * ランキングサービス.
 */
public class BelvaNixService extends BelvaNixBaseService {

	@Override
	public BelvaNixDataBaseManager getBelvaNixDataManager() {
		/** 保存されたデータを管理するマネージャーを返す */
		return BelvaNixDataManager.getInstance();
	}
	
}
