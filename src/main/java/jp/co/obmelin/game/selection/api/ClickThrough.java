/*
 * Reports a click on an item to the clickThrough endpoint. clickThrough packs applicationId, uiid,
 * creativeId and itemNumber into a map, and getDataAndParse sends it as a GET through
 * GetJson.getJson with the caller's header container.
 */
package jp.co.obmelin.game.selection.api;

import android.net.Uri;

import java.util.HashMap;

import jp.co.obmelin.game.selection.connect.GetJson;
import jp.co.obmelin.game.selection.connect.exception.HttpException;
import jp.co.obmelin.game.selection.connect.exception.HttpUnExpectedStatusException;

/**
 * clickThroughの通信APIの実装クラス
 */
public class ClickThrough {

	/**
	 * 
	 * @param uiid
	 * @param appId
	 * @param craetiveId
	 * @param itemNumber
	 * @throws Exception 
	 * @throws HttpException 
	 * @throws HttpUnExpectedStatusException 
	 */
	public static boolean clickThrough(String uiid, String appId, String craetiveId, String itemNumber, RequestHeaderContainer contaier) throws HttpUnExpectedStatusException, HttpException, Exception{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put(ConnectConstants.APPLICAITON_ID, appId);
		param.put(ConnectConstants.UIID, uiid);
		param.put(ConnectConstants.J_CRAETIVE_ID, craetiveId);
		param.put(ConnectConstants.J_ITEM_NUMBER, itemNumber);
		// The result is always true when the method returns; a failure can reach the caller only
		// as an exception thrown from the request.
		boolean result = getDataAndParse(param, contaier);
		return result;
	}
	/**
	 * 設定したパラメータにもとづき、通信を行う。結果をパースして、booleanで返す。
	 * @param param
	 * @return
	 * @throws Exception 
	 * @throws HttpException 
	 * @throws HttpUnExpectedStatusException 
	 */
	private static boolean getDataAndParse(HashMap<String,String> param , RequestHeaderContainer contaier ) throws HttpUnExpectedStatusException, HttpException, Exception{
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ConnectConstants.HTTPS_VAL);
		builder.encodedAuthority(ConnectConstants.DOMAIN);
		builder.path(ConnectConstants.API+"/"+ConnectConstants.CLICK_THROUGH);
		// The returned JSON is discarded and, unlike the other endpoints here, not passed to
		// ApiUtility.checkApiStatus, so only what getJson itself throws makes the call fail.
		GetJson.getJson(builder, param,ConnectConstants.CONNECTTYPE_GET, contaier);
		return true;
	}
}
