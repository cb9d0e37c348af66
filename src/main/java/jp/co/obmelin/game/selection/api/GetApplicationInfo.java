/*
 * Fetches application settings from the getApplicationInfo endpoint and returns them as an
 * ApplicaitonInfoEntity. getApplicationInfo sends the fixed osType ANDROID plus bundleId,
 * sdkVersion and orientation as a GET through GetJson.getJson. getDataAndParse checks the response
 * with ApiUtility.checkApiStatus and then copies six fields into the entity. wallUrl,
 * applicationId and disableFlag are required; downloadUrl, interStitialUrl and iconBannerUrl are
 * optional.
 */
package jp.co.obmelin.game.selection.api;

import android.net.Uri;

import java.util.HashMap;

import jp.co.obmelin.game.selection.connect.ApiUtility;
import jp.co.obmelin.game.selection.connect.GetJson;
import jp.co.obmelin.game.selection.connect.exception.HttpUnExpectedStatusException;
import jp.co.obmelin.game.selection.entity.ApplicaitonInfoEntity;

import org.apache.http.HttpException;
import org.json.JSONObject;

/**
 * application情報の取得を行う。
 */
public class GetApplicationInfo {

	/**
	 * application情報の取得を行う。
	 * @param orientation
	 * @param bundleId
	 * @param sdkVersion
	 * @throws Exception 
	 * @throws HttpException 
	 * @throws HttpUnExpectedStatusException 
	 */
	public static ApplicaitonInfoEntity getApplicationInfo(RequestHeaderContainer contaier, String bundleId, String sdkVersion, String orientation) throws HttpUnExpectedStatusException, HttpException, Exception{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put(ConnectConstants.OS_TYPE, ConnectConstants.OS_TYPE_ANDROID);
		param.put(ConnectConstants.BUNDLE_ID, bundleId);
		param.put(ConnectConstants.SDK_VERSION, sdkVersion);
		param.put(ConnectConstants.ORIENTATION, orientation);
		return getDataAndParse(param, contaier);
	}
	/**
	 * 設定したパラメータにもとづき、通信を行う。結果をパースして、applicationInfo形式で返す。
	 * @param param
	 * @return
	 * @throws Exception 
	 * @throws HttpException 
	 * @throws HttpUnExpectedStatusException 
	 */
	private static ApplicaitonInfoEntity getDataAndParse(HashMap<String,String> param, RequestHeaderContainer contaier) throws HttpUnExpectedStatusException, HttpException, Exception{
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ConnectConstants.HTTPS_VAL);
		builder.encodedAuthority(ConnectConstants.DOMAIN);
		builder.path(ConnectConstants.API+"/"+ConnectConstants.GET_APPLICATION_INFO);
		JSONObject jObject = GetJson.getJson(builder,param, ConnectConstants.CONNECTTYPE_GET,contaier);
		ApiUtility.checkApiStatus(jObject);

		// Required: org.json getString throws JSONException if wallUrl or applicationId is absent,
		// and that exception propagates out of the method.
		String wallUrl = jObject.getString(ConnectConstants.J_WALL_URL);
		String applicationId = jObject.getString(ConnectConstants.J_APPLICATION_ID);
		// 任意項目は取得できなければnullのままとする
		String downloadUrl = null;
		// Any exception here, such as JSONException for a missing key, is swallowed and
		// downloadUrl stays null; interStitialUrl and iconBannerUrl are read the same way.
		try {
			downloadUrl = jObject.getString(ConnectConstants.J_DOWNLOAD_URL);
		} catch (Exception e) {}
		String interStitialUrl = null;
		try {
			interStitialUrl = jObject.getString(ConnectConstants.J_INTERSTITIAL_URL);
		} catch (Exception e) {}
		// Read between the optional fields but required: getBoolean throws if disableFlag is
		// missing or cannot be read as a boolean, which ends the parse even after the optional
		// fields were read.
		boolean disableFlag = jObject.getBoolean(ConnectConstants.J_DISABLE_FLAG);
		String iconBannerUrl = null;
		try {
			iconBannerUrl = jObject.getString(ConnectConstants.J_ICON_BANNER_URL);
		} catch (Exception e) {}

		// A missing optional key reaches the entity as null, unlike GetIconInfo, which substitutes
		// an empty string.
		ApplicaitonInfoEntity applicaitonInfoEntity = new ApplicaitonInfoEntity();
		applicaitonInfoEntity.setWallUrl(wallUrl);
		applicaitonInfoEntity.setDisableFlag(disableFlag);
		applicaitonInfoEntity.setDownloadUrl(downloadUrl);
		applicaitonInfoEntity.setApplicationId(applicationId);
		applicaitonInfoEntity.setInterStitialUrl(interStitialUrl);
		applicaitonInfoEntity.setIconBannerUrl(iconBannerUrl);
		return applicaitonInfoEntity;
	}
}
