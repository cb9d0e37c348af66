/*
 * Holds one eagerly created manager whose constructor points the inherited save logic at a
 * save.json file in a data directory under the URL-encoded app package name. Callers outside the
 * class reach it only through getInstance. The storage helper is set once, during class
 * initialisation, and every caller shares it.
 */
package com.belvanix.util;

import com.rank_plat.util.BelvaNixDataBaseManager;
import com.rank_plat.util.SaveDataUtil;
import com.rank_plat.util.SaveStorageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * クライアント側ファイルからユーザーデータを取得するクラス.
 */
public class BelvaNixDataManager extends BelvaNixDataBaseManager {
	
	/** シングルトン. */
	private static final BelvaNixDataManager instance = new BelvaNixDataManager();
	
	/**
 	 * シングルトンのためprivateで宣言.
 	 */
	private BelvaNixDataManager() {
		String packageName = "";
		try {
			//パッケージ名
			packageName = Cocos2dxHelper.getCocos2dxPackageName();
			// Java always supports UTF-8, so the catch is not expected to run; if it did, the
			// unencoded name from the line above would remain.
			packageName = URLEncoder.encode(packageName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// For a package such as com.example.game the directory becomes com.example.game/data,
		// since dots pass through URL encoding unchanged.
		SaveDataUtil saveDataUtil = new SaveStorageUtil(packageName+"/data", "save.json");
		setSaveDataUtil(saveDataUtil);
		
	}
	
	/**
	 * インスタンスを取得.
	 * @return {@link BelvaNixDataManager} インスタンス
	 */
	public synchronized static BelvaNixDataManager getInstance() {
		return instance;
	}
	
	
}
