/*
 * Sends one request to the API and parses the body as a JSON object. The param map becomes a UTF-8
 * form body for POST or query parameters otherwise, the headers come from the container, and a
 * fresh HTTP client is made for each call and shut down at the end.
 */
package jp.co.obmelin.game.selection.connect;

import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.obmelin.game.selection.api.ConnectConstants;
import jp.co.obmelin.game.selection.api.RequestHeaderContainer;
import jp.co.obmelin.game.selection.connect.exception.HttpException;
import jp.co.obmelin.game.selection.connect.exception.HttpUnExpectedStatusException;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIと通信し、応答のJSONを返す
 */
public class GetJson {

	public static final String HEADER_REQUEST_TRIGGER = "X-Request-Trigger";
	public static final String HEADER_REQUEST_COUNT = "X-Request-Count";
	public static final String HEADER_SDK_VERSION = "X-Sdk-Version";
	public static final String HEADER_PACKAGE_NAME = "X-App-Package-Name";

	/**
	 * @param builder APIのURL
	 * @param param リクエストパラメータ. GETではクエリ、POSTではフォームで送る
	 * @param type ConnectConstants.CONNECTTYPE_GET または CONNECTTYPE_POST
	 * @param contaier ヘッダーに設定する値
	 * @throws HttpUnExpectedStatusException ステータスが200以外の場合
	 * @throws HttpException 通信に失敗した場合
	 * @throws JSONException 応答がJSONでない場合
	 */
	public static JSONObject getJson(Uri.Builder builder, HashMap<String, String> param, int type,
			RequestHeaderContainer contaier) throws HttpUnExpectedStatusException, HttpException, JSONException {
		HttpRequestBase request;
		// Any type other than CONNECTTYPE_POST is sent as GET.
		if (type == ConnectConstants.CONNECTTYPE_POST) {
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : param.entrySet()) {
				form.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			HttpPost post = new HttpPost(builder.build().toString());
			post.setEntity(new UrlEncodedFormEntity(form, Consts.UTF_8));
			request = post;
		} else {
			for (Map.Entry<String, String> entry : param.entrySet()) {
				// appendQueryParameter encodes each key and value and adds them after any query
				// already on the builder; HashMap gives no fixed parameter order.
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
			request = new HttpGet(builder.build().toString());
		}

		// The trigger header is sent only when the container asks for it; the other three headers
		// go on every request.
		if (contaier.isXrequestTrigger()) {
			request.setHeader(HEADER_REQUEST_TRIGGER, String.valueOf(contaier.getRequestTrigger()));
		}
		request.setHeader(HEADER_REQUEST_COUNT, String.valueOf(contaier.getRequestCnt()));
		request.setHeader(HEADER_SDK_VERSION, contaier.getSdkVersion());
		request.setHeader(HEADER_PACKAGE_NAME, contaier.getAppPackageName());

		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// A non-200 status throws before the body is read; this exception is not an
			// IOException, so it passes the catch unchanged.
			if (status != HttpStatus.SC_OK) {
				throw new HttpUnExpectedStatusException(status);
			}
			// JSONException propagates if the body is not a JSON object.
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (IOException e) {
			// Network failures are wrapped with the request URI so the log shows which call
			// failed.
			throw new HttpException(request.getURI().toString(), e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
