/*
 * Checks the response field of an API reply before its data is used.
 */
package jp.co.obmelin.game.selection.connect;

import jp.co.obmelin.game.selection.api.ConnectConstants;
import jp.co.obmelin.game.selection.connect.exception.HttpException;

import org.json.JSONObject;

/**
 * APIの応答を判定するユーティリティ
 */
public class ApiUtility {

	/** 成功を表すresponseの値 */
	public static final String RESPONSE_OK = "OK";

	/**
	 * 応答のresponseが"OK"でなければ例外を投げる
	 * @param jObject 応答のJSON
	 * @throws HttpException APIが失敗を返した場合
	 */
	public static void checkApiStatus(JSONObject jObject) throws HttpException {
		// A missing field reads as null, which is not "OK", so the call throws with the message
		// "API response: null"; the comparison is case-sensitive.
		String response = jObject.optString(ConnectConstants.J_RESPONSE, null);
		if (!RESPONSE_OK.equals(response)) {
			throw new HttpException("API response: " + response);
		}
	}
}
