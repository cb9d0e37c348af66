/*
 * Holds the string and int constants shared by the API classes: URI parts, endpoint names, request
 * parameter names, JSON response keys and the connection-type codes passed to GetJson.getJson.
 * Each endpoint class builds its URI from scheme HTTPS_VAL, authority DOMAIN and path API + "/" +
 * endpoint name, e.g. api/getIconInfo. Several names share one value, so editing a value can
 * change both the request side and the response side.
 */
package jp.co.obmelin.game.selection.api;

/**
 * 通信系IFで収束するためのクラス
 */
public class ConnectConstants {

	public static final String HTTPS_VAL = "https";
	
	public static final String HTTP_VAL = "http";
	
	/**
	 * Given to Uri.Builder.encodedAuthority, so it is used without further encoding and must
	 * already be a valid authority.
	 */
	public static final String DOMAIN = "adapi.example";
	
	public static final String API = "api";
	
	/**
	 * Endpoint names, each used as the path segment after API and a slash.
	 */
	public static final String BOOT_NOTIFY = "bootNotify";
	
	public static final String CLICK_THROUGH = "clickThrough";

	public static final String CONVERSION = "conversion";

	public static final String GET_ICON_INFO = "getIconInfo";
	
	public static final String GET_WALL_URL = "getWallUrl";
	
	public static final String GET_APPLICATION_INFO = "getApplicationInfo";
	
	public static final String GET_APPLICATION_LIST = "getApplicationList";
	
	//リクエストパラメータ関連
	public static final String ORIENTATION = "orientation";
  	
	public static final String OS_TYPE = "osType";
	
	public static final String SDK_VERSION = "sdkVersion";

	/**
	 * Value sent under OS_TYPE by GetApplicationInfo and GetIconInfo.
	 */
	public static final String OS_TYPE_ANDROID = "ANDROID";
	
	public static final String BUNDLE_ID = "bundleId";

	public static final String ICON_COUNT = "iconCount";

	/**
	 * UIID, J_UIID and WAII_UIID all equal "uiid", and BootNotify reads its response with UIID, so
	 * check each use before changing any one of them.
	 */
	public static final String UIID = "uiid";
	
	public static final String APPLICAITON_ID = "applicationId";
	
	
	//JSON関連
	public static final String J_RESPONSE = "response";
	
	/**
	 * Like J_CRAETIVE_ID and J_ITEM_NUMBER in ClickThrough, this J_ key is sent as a request
	 * parameter, here by both BootNotify calls.
	 */
	public static final String J_IDFA = "currentIdfa";
	
	public static final String J_UIID = "uiid";
	
	public static final String J_TRACKING_URL = "trackingUrl";
	
	public static final String J_BUNDLE_ID = "bundleId";
	
	public static final String J_CRAETIVE_ID = "creativeId";
	
	public static final String J_APPLICATION_ID = "applicationId";
	
	public static final String J_WALL_URL = "wallUrl";
	
	public static final String J_APPLICATION_NAME = "applicationName";
	
	public static final String J_ICON_URL = "iconUrl";
	
	public static final String J_ITEM_NUMBER = "itemNumber";

	public static final String J_CONVERSION = "conversion";
	
	public static final String J_STORE_URL = "storeUrl";
	
	public static final String J_DOWNLOAD_URL = "downloadUrl";

	public static final String J_IS_CONVERSION = "isConversion";
	
	public static final String J_INTERSTITIAL_URL = "interStitialUrl";
	
	public static final String J_ICONS = "icons";
	
	public static final String J_DISABLE_FLAG = "disableFlag";
	
	public static final String J_URL_SCHEME = "urlScheme";
	
	public static final String J_APPLICATIONID_ARRAY = "applicationIdArray";
	
	public static final String J_ICON_BANNER_URL = "iconBannerUrl";
	
	//WAII
	public static final String WAII_UIID = "uiid";
	
	public static final String WAII_MEDI_AAPP_ID = "mediaAppId";
	
	public static final String WAII_BUTTON_NAME = "buttonName";
	
	public static final String WAII_BUTTON_IMAGE_URL = "buttonImageUrl";
	
	//タイプ
	public static final int CONNECTTYPE_GET = 1;
	
	/**
	 * Connection-type codes given as getJson's third argument; the calls shown use GET (1) and
	 * POST (2).
	 */
	public static final int CONNECTTYPE_POST = 2;
	
	public static final int CONNECTTYPE_MULTIPART = 3;
	
}
