/*
 * Fetches the registered application list for Android with a GET, checks the API status and turns
 * each array item into an ApplicationListEntity, returned inside a dto.
 */
package jp.co.obmelin.game.selection.api;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.obmelin.game.selection.api.dto.ApplicationListDto;
import jp.co.obmelin.game.selection.connect.ApiUtility;
import jp.co.obmelin.game.selection.connect.GetJson;
import jp.co.obmelin.game.selection.connect.exception.HttpException;
import jp.co.obmelin.game.selection.connect.exception.HttpUnExpectedStatusException;
import jp.co.obmelin.game.selection.entity.ApplicationListEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ゲーム選定SDKに登録されたアプリケーション一覧を取得する通信API実装クラス
 */
public class GetApplicationList {

	/** 応答でアプリケーション一覧を持つキー */
	public static final String J_APPLICATION_LIST = "applicationList";

	/**
	 * @param contaier
	 * @throws Exception 
	 * @throws HttpException 
	 * @throws HttpUnExpectedStatusException 
	 */
	public static ApplicationListDto getApplicationList(RequestHeaderContainer contaier) throws HttpUnExpectedStatusException, HttpException, Exception{
		HashMap<String, String> param = new HashMap<String, String>();
		// The OS type goes out as a query parameter, because GetJson appends param to the URL for
		// GET.
		param.put(ConnectConstants.OS_TYPE, ConnectConstants.OS_TYPE_ANDROID);
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ConnectConstants.HTTPS_VAL);
		builder.encodedAuthority(ConnectConstants.DOMAIN);
		builder.path(ConnectConstants.API+"/"+ConnectConstants.GET_APPLICATION_LIST);
		JSONObject jObject = GetJson.getJson(builder, param, ConnectConstants.CONNECTTYPE_GET, contaier);
		ApiUtility.checkApiStatus(jObject);

		// getJSONArray throws JSONException if the key is missing; an empty array gives an empty
		// list.
		JSONArray list = jObject.getJSONArray(J_APPLICATION_LIST);
		ArrayList<ApplicationListEntity> applicationList = new ArrayList<ApplicationListEntity>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject application = list.getJSONObject(i);
			ApplicationListEntity entity = new ApplicationListEntity();
			// Application ID and bundle ID are required: a missing one throws and fails the whole
			// list.
			entity.setApplicationId(application.getString(ConnectConstants.J_APPLICATION_ID));
			entity.setBundleId(application.getString(ConnectConstants.J_BUNDLE_ID));
			// disableFlag is optional and counts as false when absent.
			entity.setDisableFlag(application.optBoolean(ConnectConstants.J_DISABLE_FLAG, false));
			// Entries keep the order of the reply's array.
			applicationList.add(entity);
		}
		ApplicationListDto dto = new ApplicationListDto();
		dto.setapplicationList(applicationList);
		return dto;
	}
}
