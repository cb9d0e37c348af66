/*
 * Builds the ad HTML and JavaScript that an AdView's WebView runs, using an ad ID, a URL template
 * and optional key/value parameters. The ID comes from XML, the manifest meta-data or setAdId, and
 * parseAdId turns it into adId, divId and defUrl. startLoadAd then chooses one of two paths:
 * loadHTML renders a full page through AdView.loadHtml and stamps lastStartDate, while reloadHTML
 * sends a JavaScript reinvoke call. Both first rebuild attrStr from keyValueDic via makeAttrStr.
 * initialized, isOnline and lastStartDate persist between startLoadAd calls and drive that choice.
 */
package jp.co.welverex.sane.android;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 広告タグの発行を行う<br>
 *  AdManagerとAdViewの関係<code>
 * <pre>
 * private AdManager manager;
 * 
 *        //コードからのsetup
 *        AdView adView = new AdView(this.activity);// 広告を表示するadViewを生成
 *        manager = adView.getAdManager();//AdViewより、AdManagerを取得
 *        manager.setAdId("XXXXXXXX_X");//AdManagerに発行されたAdIDをセット
 *        manager.startLoadAd();//広告の読み込みを開始
 *         
 *         </pre>
 *        </code>
 *        
 */
public class AdManager {

	/** AdIDから抽出した広告ID. <br>形式: speXXXXX */
	private String adId;

	/** templateURLを表す文字列 */
	private String templateUrl;

	/** 表示枠IDの文字列（設定されたAdIDそのもの） */
	private String divId;

	/** 表示対象の広告表示ネットワークスクリプトのURL */
	private String defUrl;

	/** 広告表示のアプリケーションパラメータ文字列 */
	private StringBuffer attrStr;

	/** OSがandroid2.1以上か判別 */
	boolean isSupportedVersion ;

	/** AdModuleの初期化が完了しているか判別 */
	boolean initialized;

	/** オンライン状態か判別 */
	private boolean isOnline;

	/** アプリケーションパラメータを保持するHashMap */
	private HashMap<String, String> keyValueDic;

	/** ロード開始時刻の保持<br>
	 * 
	 * 以下の条件を判断するために使用
	 * <li>時間によるリロード</li>
	 * <li>オフライン接続時のの再接続</li>
	 * <br></br>
	 */
	private Date lastStartDate;

	/** AdView */
	private final AdView adView;

	/** Activity */
	private final Activity activity;

	/**
	 * AdManagerのコンストラクタ
	 * @param activity adViewが貼り付けられるActivity
	 * @param adView AdManagerの親となるAdView
	 * @throws Exception AdIDまたはテンプレートURLが正しく設定されていない場合
	 */
	AdManager(Activity activity, AdView adView) throws Exception {
		// Either constructor fails with parseAdId's exception when an ID is present but malformed.
		// When no ID is found at all, construction succeeds and startLoadAd throws later instead.
		this.activity = activity;
		this.adView = adView;
		// The template must be set before getMetaData, because parseAdId fills its SUBDOMAIN and
		// ADID placeholders to build defUrl.
		this.templateUrl = "http://<{SUBDOMAIN}>.ads.example/cfdrM/cfdrMdef0_<{ADID}>_min.js";

		// xmlに記述されたmetaDataよりADIDを取ってくる
		getMetaData();
		
		// 広告表示済み表記
		this.initialized = false;
		
		// OSがandroid2.1以上なら、フラグをTrue
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1){
			// On older versions startLoadAd and stopLoadAd send nothing to the WebView, so no ad
			// is shown.
			this.isSupportedVersion = true;
		}else{
			this.isSupportedVersion = false;
		}
		

		this.isOnline = false;

		this.keyValueDic = null;
	}
	/**
	 * AdManagerのコンストラクタ
	 * @param activity adViewが貼り付けられるActivity
	 * @param adView AdManagerの親となるAdView
	 * @param idStr xmlに記述されるCWADID
	 * @param templateStr xmlに記述されるtemplateUrl
	 * @throws Exception AdIDまたはテンプレートURLが正しく設定されていない場合
	 */
	AdManager(Activity activity, AdView adView, String idStr, String templateStr) throws Exception {
		this.activity = activity;
		this.adView = adView;
		
		//templateUrlをxmlから取ってくる
		if (templateStr != null && !templateStr.equals("")) {
				// A non-empty XML templateUrl replaces the default; an empty attribute counts as
				// absent.
				this.templateUrl = templateStr;
		} else {
			this.templateUrl = "http://<{SUBDOMAIN}>.ads.example/cfdrM/cfdrMdef0_<{ADID}>_min.js";
		}
		
		// xmlより、AdIDを取得。
		if (idStr != null && !idStr.equals("")) {
			// An XML CWADID takes precedence, and manifest meta-data is consulted only when the
			// attribute is missing or empty.
			parseAdId(idStr);
		} else {
			getMetaData();
		}
		// OSがandroid2.1以上なら、フラグをTrue
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1){
			this.isSupportedVersion = true;
		}else{
			this.isSupportedVersion = false;
		}
		 this.isOnline = false;

		this.initialized = false;

		this.lastStartDate = null;
		this.keyValueDic = null;

	}

	/**
	 * AdManagerに対しAdIdをセットする
	 * @param adId  speXXXXX_X形式を含むAdID文字列
	 * @throws Exception 指定された形式でない場合
	 */
	public void setAdId(String adId) throws Exception {
		// Re-parsing replaces adId, divId and defUrl but leaves initialized set. After the first
		// load, a new divId therefore reaches the page through the JavaScript reload, while defUrl
		// is used only on the next full load.
		this.parseAdId(adId);
	}
	/**
	 * CWADIDをAndroidManifest.xmlより取得し、AdIdの解析を行う
	 */
	private void getMetaData() throws Exception {
		// Looks up CWADID in the activity's own meta-data first, then in the application's. With
		// neither, adId stays unset.
		if (activity == null) {
			Log.e("Wingit SDK", "Failure:getMetaData:activity is null");
		} else {
			String cwadid = null;
			try {
				ActivityInfo ai = activity.getPackageManager()
						.getActivityInfo(activity.getComponentName(),
								PackageManager.GET_META_DATA);
				if (ai != null && ai.metaData != null) {
					cwadid = ai.metaData.getString("CWADID");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (cwadid == null || cwadid.equals("")) {
				try {
					ApplicationInfo app = activity.getPackageManager()
							.getApplicationInfo(activity.getPackageName(),
									PackageManager.GET_META_DATA);
					if (app != null && app.metaData != null) {
						cwadid = app.metaData.getString("CWADID");
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			// Only a non-empty value is parsed, so a missing key leaves adId null here instead of
			// throwing.
			if (cwadid != null && !cwadid.equals("")) {
				parseAdId(cwadid);
			}
		}
	}

	/** AdViewに対してJavaScriptで広告の再読込を行う
	 *  @throws Exception アプリケーションパラメータが不正な場合
	 */
	void reloadHTML() throws Exception {

		// Unlike loadHTML, a parameter error here propagates to the caller and nothing is sent to
		// the WebView.
		this.makeAttrStr();

		String JsTag = this.createCWAdJsTag(this.divId, this.attrStr.toString());
		// A javascript: URL runs the script inside the page already loaded rather than replacing
		// it.
		this.adView.getWebView().loadUrl(JsTag);
	}

	
	/**
	 * AdViewに対し広告表示HTMLのLoadDataを行う<br>
	 * ロード開始時刻を現在の時刻に更新する
	 */
	void loadHTML() throws Exception {
		// 広告更新のため、lastStartDateを現在の時刻に変更
		this.lastStartDate = new Date();

		// A parameter error is only printed. For an over-long parameter set, makeAttrStr has left
		// attrStr as "{}", so the page still loads without parameters.
		try {
			this.makeAttrStr();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String html = this.createCWAdTag(this.defUrl, this.divId, this.attrStr
				.toString());

		this.adView.loadHtml(html);
	}

	/**loadAdを行う<br>
	 * startLoadAdを呼び出す
	 * @throws Exception AdIDが設定されていない場合
	 *
	 */
	public void loadAd()throws Exception {
		startLoadAd();
	}

	/**広告の読み込みを行う<br>
	 * 以下の場合は広告表示HTMLを読み込み直し、それ以外はJavaScriptで再読込を行う<br>
	 * <li>1.初回の読み込みの場合</li>
	 * <li>2.前回の読み込み開始から24時間が経過した場合</li>
	 * <li>3.オフラインからオンラインに変化した場合</li>
	 * @throws Exception AdIDが設定されていない場合
	 *
	 */
	public void startLoadAd() throws  Exception {
		// A missing WebView, never built or removed by AdView.destroy, is rebuilt through
		// layoutViews. If that still yields none, the call does nothing.
		if (this.adView != null) {
			if (this.adView.getWebView() == null) {
				this.adView.layoutViews();
				if (this.adView.getWebView() == null) {
					return;
				}
			}

			boolean isReloadRequired = false;
			Date newnow = new Date();
			if (this.isSupportedVersion) {
				if (!this.initialized) {
					// 初回は常に読み込みを行う
					isReloadRequired = true;

					Reachability tmpReachability = new Reachability(this.activity);
					this.isOnline = tmpReachability.isReachability();
					// The ID check comes before initialized is set, so after this exception the
					// next call retries the first-load path.
					if (this.adId == null||this.adId.length() == 0) {
						throw new Exception("AD ID isn't set.");
					}
					this.initialized = true;
				} else {
					// 広告のリロード時間が経過しているか確認
					long updateIntervalMilli = 86400000L;
					// lastStartDate is refreshed only by loadHTML, so the 24-hour window counts
					// from the last full load. For example, after a full load at 10:00 and later
					// JavaScript reloads, the first call after 10:00 the next day forces a full
					// load.
					Date swapDate = new Date(this.lastStartDate.getTime()
							+updateIntervalMilli);
					if (newnow.after(swapDate)) {
						isReloadRequired = true;
					}

					Reachability tmpReachability = new Reachability(this.activity);
					final boolean old_isOnline = this.isOnline;
					final boolean new_isOnline = tmpReachability.isReachability();
					// Only an offline-to-online change forces a full load; going offline just
					// records the new state.
					if (!old_isOnline && new_isOnline) {
						isReloadRequired = true;
					}
					this.isOnline = new_isOnline;

				}
				//読み込み直しが必要な場合のみ広告表示HTMLを読み込む
				if (isReloadRequired) {
					loadHTML();
				}else{
					reloadHTML();
				}
			}
		}
	}

	/**
	 * AdViewに表示されている広告を停止する<br>
	 * 広告が停止しても停止前の表示領域を維持される
	 */
	public void stopLoadAd() {
		if (this.adView != null) {
			if (this.adView.getWebView() != null) {
				if (this.isSupportedVersion) {
					// Only the ad script's state changes; the WebView and its layout size stay in
					// place.
					String JsTag = "javascript:cw.RTTavailable=false;cw.reinvoke();";
					this.adView.getWebView().loadUrl(JsTag);
				}
			}
		}
	}
	
	/**
	 * AdViewに表示する表示枠HTMLを生成
	 * @param defUrl 広告表示対象のテンプレートURL
	 * @param divId 対象の表示枠ID
	 * @param attrStr アプリケーションパラメータ
	 * @return 読み込むHTML
	 */
	private String createCWAdTag(final String defUrl, final String divId,
			final String attrStr) {

		// The template comes from Resources.data, and DEFURL, DIVID and ATTR are substituted in
		// turn. divId is lowercased, as in createCWAdJsTag.
		final String html_defUrl = Resources.data.html_template.replaceAll("<\\{DEFURL\\}>",
				defUrl);
		final String html = html_defUrl.replaceAll("<\\{DIVID\\}>", divId.toLowerCase())
				.replaceAll("<\\{ATTR\\}>", attrStr);

		return html;
	}

	/**
	 * 再読込呼出し用JavaScriptを生成する
	 * @param divId 対象の表示枠ID
	 * @param attrStr アプリケーションパラメータ
	 * @return 生成したJavaScript
	 */
	private String createCWAdJsTag(final String divId, final String attrStr) {

		// Disables cw.RTTavailable, installs the new parameter object as cw.genApPrms, reinvokes,
		// re-enables RTTavailable and calls adInvokeRst for the lowercased ID. attrStr is inserted
		// as a literal object, so it must be valid JavaScript.
		final String js_temp = "javascript:cw.RTTavailable=false;cw.genApPrms=<{ATTR}>;cw.reinvoke();cw.RTTavailable=true;cw.adInvokeRst(\"<{DIVID}>\");";
		final String JsStr = js_temp.replaceAll("<\\{DIVID\\}>", divId
				.toLowerCase())
				.replaceAll("<\\{ATTR\\}>", attrStr);

		return JsStr;
	}

	/**
	 * 任意のアプリケーションパラメータを追加<br>
	 * @param keyStr アプリケーションパラメータのキー文字列<br>
	 *               不正なキーの場合は追加しない
	 * @param valueStr アプリケーションパラメータの値文字列<br>
	 *                 nullの場合は空文字列として扱う
	 */
	public void setAttribute(String keyStr, String valueStr) {
		try {
			// Invalid keys, and a key check that throws, both drop the call silently. A null value
			// is stored as an empty string, and re-setting a key overwrites its earlier value.
			if (!Resources.isValidKeyString(keyStr))
				return;

			if (valueStr == null)
				valueStr = "";

		} catch (Exception e) {
				e.printStackTrace();
				return;
		}

		if (this.keyValueDic == null) {
			this.keyValueDic = new HashMap<String, String>();
		}
		this.keyValueDic.put(keyStr, valueStr);
	}

	/**
	 * 全てのアプリケーションパラメータを削除<br>
	 */
	public void removeAllAttributes() {
		// Clearing attrStr has no lasting effect because makeAttrStr rebuilds it on every load.
		// The emptied map is what makes later loads send "{}".
		if (this.keyValueDic != null) {
			this.keyValueDic.clear();
		}
		if (this.attrStr != null) {
			this.attrStr.setLength(0);
		}
	}

	/**
	 * アプリケーションパラメータより、送信するデータ構成を作成
	 * @throws IllegalCharacterException
	 */
	private void makeAttrStr() throws IllegalCharacterException {
		// Builds {"divId":{"key":"value",...}}. For example, divId spe12345_1 with one parameter
		// age=20 gives {"spe12345_1":{"age":"20"}}. With no parameters or an empty divId the
		// result is {}.
		this.attrStr = new StringBuffer();
		this.attrStr.append("{");

		if (this.keyValueDic != null) {
			Iterator<Map.Entry<String, String>> it = this.keyValueDic.entrySet()
					.iterator();
			// HashMap order is unspecified, so pairs may appear in any order. cnt and comma_cnt
			// place a comma after every pair except the last.
			int cnt = this.keyValueDic.size();
			int comma_cnt = 0;
			if (cnt > 0 && this.divId.length() > 0) {
				// 全パラメータを表示枠IDの1つのオブジェクトにまとめる
				this.attrStr.append(String.format("\"%s\":{", this.divId));
				while (it.hasNext()) {
					Map.Entry<String, String> e = it.next();
					String keyStr = e.getKey();
					try {
						// URLEncoder escapes quotes and backslashes in values, and a space becomes
						// +, so a value cannot end its string literal early. Keys are written as
						// given.
						String valueEncodeStr = URLEncoder.encode(e.getValue(),
								"UTF-8");

						final String keyValStr = String.format(
								"\"%s\":\"%s\"", keyStr, valueEncodeStr);
						this.attrStr.append(keyValStr);
						comma_cnt++;
						if (comma_cnt < cnt) {
							this.attrStr.append(",");
						}
					} catch (UnsupportedEncodingException e1) {
						 throw new IllegalCharacterException("UnsupportedEncoding");
					}

				}
				this.attrStr.append("}");
			}
		}

		// The 1024 limit is checked before the closing brace, so an accepted string is at most
		// 1025 characters. Past the limit, attrStr is reset to "{}" before the throw.
		if (1024 < this.attrStr.length() ) {
			this.attrStr.setLength(0);
			this.attrStr.append("{}");
			throw new IllegalCharacterException(
					"Attribute is too long");
		}

		this.attrStr.append("}");

	}

	/**
	 * AdIdの解析を行う
	 * @param idString Xmlに記述するCWADID
	 * @throws Exception
	 */
	private void parseAdId(String idString) throws Exception {

		// find accepts the pattern anywhere in the input: spe plus five digits, an underscore and
		// one digit. For spe12345_1, adId is spe12345, divId is the whole input, the subdomain is
		// spe123 and ADID becomes SPE12345.
		Pattern p = Pattern.compile("(spe([0-9]{4}[1-9]|00000))_[0-9]");
		Matcher m = p.matcher(idString);
		if (m.find()) {
			this.adId = m.group(1);
		} else {

			throw new Exception("Unsupported AD ID.");
		}

		this.divId = idString;

		// The subdomain is cut from the start of the full input, not from the match, so any text
		// before the ID changes it.
		String subdomain = idString.substring(0, 6).toLowerCase();

		this.defUrl = this.templateUrl.replaceAll(
				"<\\{SUBDOMAIN\\}>", subdomain).replaceAll("<\\{ADID\\}>",
				this.adId.toUpperCase());
	}

}
