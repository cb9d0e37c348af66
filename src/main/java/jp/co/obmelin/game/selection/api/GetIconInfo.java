/*
 * Fetches a list of icon entries from the getIconInfo endpoint and turns each into a
 * GetIconInfoEntity. getIconInfo sends osType ANDROID, applicationId, uiid and iconCount as a GET.
 * getDataAndParse checks the response with ApiUtility.checkApiStatus, then walks the icons array
 * and returns the entities in the same order.
 */
package jp.co.obmelin.game.selection.api;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.obmelin.game.selection.connect.ApiUtility;
import jp.co.obmelin.game.selection.connect.GetJson;
import jp.co.obmelin.game.selection.connect.exception.HttpException;
import jp.co.obmelin.game.selection.connect.exception.HttpUnExpectedStatusException;
import jp.co.obmelin.game.selection.entity.GetIconInfoEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * アイコン情報を取得する通信API実装クラス
 */
public class GetIconInfo {

	/**
	 * 
	 * @param iconCount
	 * @param applicaitonId
	 * @param uiid
	 * @throws Exception 
	 * @throws HttpException 
	 * @throws HttpUnExpectedStatusException 
	 */
	public static  ArrayList<GetIconInfoEntity> getIconInfo(RequestHeaderContainer contaier, String uiid, String applicaitonId, int iconCount) throws HttpUnExpectedStatusException, HttpException, Exception{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put(ConnectConstants.OS_TYPE, ConnectConstants.OS_TYPE_ANDROID);
		param.put(ConnectConstants.APPLICAITON_ID, applicaitonId);
		param.put(ConnectConstants.UIID, uiid);
		// The count goes out as its decimal string, e.g. 5 becomes "5"; the parsing below keeps
		// every element of the icons array regardless of this number.
		param.put(ConnectConstants.ICON_COUNT, String.valueOf(iconCount));
		return getDataAndParse(param, contaier);
	}
	/**
	 * 
	 * @param param
	 * @return
	 * @throws Exception 
	 * @throws HttpException 
	 * @throws HttpUnExpectedStatusException 
	 */
	private static ArrayList<GetIconInfoEntity> getDataAndParse(HashMap<String,String> param, RequestHeaderContainer contaier) throws HttpUnExpectedStatusException, HttpException, Exception{
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ConnectConstants.HTTPS_VAL);
		builder.encodedAuthority(ConnectConstants.DOMAIN);
		builder.path(ConnectConstants.API+"/"+ConnectConstants.GET_ICON_INFO);
		JSONObject jObject = GetJson.getJson(builder, param, ConnectConstants.CONNECTTYPE_GET,contaier);
		ApiUtility.checkApiStatus(jObject);
		
		// The icons key is required: getJSONArray throws JSONException if it is missing or is not
		// an array. An empty array yields an empty list, not null.
		JSONArray resultObject = jObject.getJSONArray(ConnectConstants.J_ICONS);
		ArrayList<GetIconInfoEntity> iconArray = new ArrayList<GetIconInfoEntity>();
		int length = resultObject.length();
		for(int i=0 ; i<length ; i++){
			GetIconInfoEntity entity = new GetIconInfoEntity();
			
			// Each element must be a JSON object or getJSONObject throws. Within it every field is
			// optional, and a missing key becomes an empty string; e.g. an entry with only iconUrl
			// gives empty trackingUrl, applicationName, storeUrl and creativeId.
			String trackingUrl = resultObject.getJSONObject(i).optString(ConnectConstants.J_TRACKING_URL, "");
			String iconUrl = resultObject.getJSONObject(i).optString(ConnectConstants.J_ICON_URL, "");
			String applicationName = resultObject.getJSONObject(i).optString(ConnectConstants.J_APPLICATION_NAME, "");
			String storeUrl = resultObject.getJSONObject(i).optString(ConnectConstants.J_STORE_URL, "");
			String craetiveId = resultObject.getJSONObject(i).optString(ConnectConstants.J_CRAETIVE_ID, "");
			
			entity.setTrackingUrl(trackingUrl);
			entity.setIconUrl(iconUrl);
			entity.setApplicationName(applicationName);
			entity.setStoreUrl(storeUrl);
			entity.setCraetiveId(craetiveId);
			iconArray.add(entity);
		}
		return iconArray;
	}
}
