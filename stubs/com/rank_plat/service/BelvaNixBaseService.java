/*
 * Stand-in for the ranking SDK's service and its server (nothing is sent over the network).
 * Each score intent (appKey, userName, mode, score, comment) is kept, in the order received, as
 * a JSON array in the data manager's SaveDataUtil.
 */
package com.rank_plat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rank_plat.util.BelvaNixDataBaseManager;
import com.rank_plat.util.SaveDataUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BelvaNixBaseService extends Service {

	public abstract BelvaNixDataBaseManager getBelvaNixDataManager();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("appKey")) {
			SaveDataUtil storage = getBelvaNixDataManager().getSaveDataUtil();
			try {
				String saved = storage.load();
				JSONArray scores = saved == null ? new JSONArray() : new JSONArray(saved);
				JSONObject score = new JSONObject();
				score.put("appKey", intent.getStringExtra("appKey"));
				score.put("userName", intent.getStringExtra("userName"));
				score.put("mode", intent.getLongExtra("mode", 0));
				score.put("score", intent.getLongExtra("score", 0));
				score.put("comment", intent.getStringExtra("comment"));
				scores.put(score);
				storage.save(scores.toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
