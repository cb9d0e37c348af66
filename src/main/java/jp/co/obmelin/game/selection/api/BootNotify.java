/*
 * Registers an app launch with the bootNotify endpoint and returns the uiid the server sends back.
 * Both public methods fill a parameter map and hand it to getDataAndParse. That method builds the
 * HTTPS URI, POSTs through GetJson.getJson with the caller's RequestHeaderContainer, checks the
 * response and wraps its uiid in a BootNotifyEntity. The first-boot call sends no uiid, so it is
 * the one to use before any uiid has been obtained; later launches send back the uiid from an
 * earlier response.
 */
package jp.co.obmelin.game.selection.api;

import android.net.Uri;

import java.util.HashMap;

import jp.co.obmelin.game.selection.connect.ApiUtility;
import jp.co.obmelin.game.selection.connect.GetJson;
import jp.co.obmelin.game.selection.connect.exception.HttpException;
import jp.co.obmelin.game.selection.connect.exception.HttpUnExpectedStatusException;
import jp.co.obmelin.game.selection.entity.BootNotifyEntity;

import org.json.JSONObject;

/**
 * bootNotifyの通信API実装クラス
 */
public class BootNotify {

	/**
	 * 初回起動時のbootNotifyを実行する
	 * @param applicaitonId
	 * @param currentIdfa
	 * @throws Exception 
	 * @throws HttpException 
	 * @throws HttpUnExpectedStatusException 
	 */
	public static BootNotifyEntity bootNotifyFirstBoot(String applicaitonId, String currentIdfa, RequestHeaderContainer contaier) throws HttpUnExpectedStatusException, HttpException, Exception{
		// Only applicationId and currentIdfa are sent; the map has no uiid key at all.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put(ConnectConstants.APPLICAITON_ID, applicaitonId);
		param.put(ConnectConstants.J_IDFA, currentIdfa);
		return getDataAndParse(param, contaier);
	}
	/**
	 * 2回目以降の起動時において実行される。
	 * @param applicaitonId
	 * @param uiid
	 * @throws Exception 
	 * @throws HttpException 
	 * @throws HttpUnExpectedStatusException 
	 */
	public static BootNotifyEntity bootNotify(String applicaitonId, String uiid, String currentIdfa, RequestHeaderContainer contaier) throws HttpUnExpectedStatusException, HttpException, Exception{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put(ConnectConstants.APPLICAITON_ID, applicaitonId);
		// The uiid from an earlier response is sent back here; apart from this key the request
		// matches bootNotifyFirstBoot.
		param.put(ConnectConstants.UIID, uiid);
		param.put(ConnectConstants.J_IDFA, currentIdfa);
		return getDataAndParse(param, contaier);
	}
	/**
	 * 設定したパラメータにもとづき、通信を行う。結果をパースして、bootNotifyEntity形式で返す。
	 * @param param
	 * @return
	 * @throws Exception 
	 * @throws HttpException 
	 * @throws HttpUnExpectedStatusException 
	 */
	private static BootNotifyEntity getDataAndParse(HashMap<String,String> param, RequestHeaderContainer contaier) throws HttpUnExpectedStatusException, HttpException, Exception{
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ConnectConstants.HTTPS_VAL);
		builder.encodedAuthority(ConnectConstants.DOMAIN);
		builder.path(ConnectConstants.API+"/"+ConnectConstants.BOOT_NOTIFY);
		// Sent as POST (CONNECTTYPE_POST, value 2), unlike the GET used by the other endpoints in
		// this package.
		JSONObject jObject = GetJson.getJson(builder,param, ConnectConstants.CONNECTTYPE_POST,contaier);
		ApiUtility.checkApiStatus(jObject);
		// Read with the request-side UIID constant, which has the same value "uiid" as J_UIID;
		// org.json getString throws JSONException if the key is absent, so a response without uiid
		// fails the whole call rather than yielding an entity with a null uiid.
		String uiid = jObject.getString(ConnectConstants.UIID);
		BootNotifyEntity bootNotifyEntity = new BootNotifyEntity();
		bootNotifyEntity.setUiid(uiid);
		
		return bootNotifyEntity;
	}

}
