/*
 * Builds the conversion request URL, sends it as a GET with the UIID through GetJson, checks the
 * API status and returns only the UIID from the reply.
 */
package jp.co.obmelin.game.selection.api;

import android.net.Uri;

import java.util.HashMap;

import jp.co.obmelin.game.selection.connect.ApiUtility;
import jp.co.obmelin.game.selection.connect.GetJson;
import jp.co.obmelin.game.selection.connect.exception.HttpException;
import jp.co.obmelin.game.selection.connect.exception.HttpUnExpectedStatusException;
import jp.co.obmelin.game.selection.entity.ConversionEntity;

import org.json.JSONObject;

/**
 * conversionの通信API実装クラス
 */
public class Conversion {

	/**
	 * インストール済みのアプリケーションを通知する
	 * @param uiid
	 * @param applicationIdCsv "A&applicationIdArray=B"の形式. applicationIdArray=の後にそのまま続けるので、IDはそれぞれ別の値になる
	 * @throws Exception 
	 * @throws HttpException 
	 * @throws HttpUnExpectedStatusException 
	 */
	public static ConversionEntity conversion(String uiid, String applicationIdCsv, RequestHeaderContainer contaier) throws HttpUnExpectedStatusException, HttpException, Exception{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put(ConnectConstants.UIID, uiid);
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ConnectConstants.HTTPS_VAL);
		builder.encodedAuthority(ConnectConstants.DOMAIN);
		builder.path(ConnectConstants.API+"/"+ConnectConstants.CONVERSION);
		// encodedQuery takes the string as is, so applicationIdCsv must already be URL-encoded;
		// GetJson then appends the UIID parameter after it, giving
		// applicationIdArray=A&applicationIdArray=B followed by the UIID.
		builder.encodedQuery(ConnectConstants.J_APPLICATIONID_ARRAY + "=" + applicationIdCsv);
		JSONObject jObject = GetJson.getJson(builder, param, ConnectConstants.CONNECTTYPE_GET, contaier);
		ApiUtility.checkApiStatus(jObject);

		ConversionEntity conversionEntity = new ConversionEntity();
		// getString throws JSONException if the reply lacks the UIID key, even when the status was
		// OK.
		conversionEntity.setUiid(jObject.getString(ConnectConstants.UIID));
		return conversionEntity;
	}
}
