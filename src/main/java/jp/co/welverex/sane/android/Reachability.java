/*
 * Classifies the device's active network into a category string using ConnectivityManager, and
 * derives from it the reachable-or-not answer AdManager uses to decide on full reloads. Both
 * constructors take the context's ConnectivityManager and check once whether ACCESS_NETWORK_STATE
 * is granted. getConnectionInfo maps the active NetworkInfo's type and subtype names onto the
 * TYPE_ constants. isReachability treats every category except unknown and none as reachable.
 */
package jp.co.welverex.sane.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Android ConnectivityManagerを使用した、オンライン判定を行うためのクラス
 *
 */
class Reachability{
	// モバイル回線(不明)
	public static final String TYPE_UNKNOWN = "unknown";
	// イーサネット
	public static final String TYPE_ETHERNET = "ethernet";
	// ワイヤレスLAN
	public static final String TYPE_WIFI = "wifi";
	// モバイル回線2G
	public static final String TYPE_2G = "2g";
	// モバイル回線3G
	public static final String TYPE_3G = "3g";
	// モバイル回線4G
	public static final String TYPE_4G = "4g";
	// オフライン
	public static final String TYPE_NONE = "none";
	//権限なし
	public static final String TYPE_NO_PERMISSSION = "nopermission";


	// 以降NetworkInfo.TypeNameに返される文字列
	public static final String WIFI = "wifi";
	public static final String MOBILE = "mobile";

	// 以降NetworkInfo.SubTypeNameに返される文字列
	// 2G
	public static final String GSM = "gsm";
	public static final String GPRS = "gprs";
	public static final String EDGE = "edge";

	// 3G
	public static final String CDMA = "cdma";
	public static final String UMTS = "umts";
	public static final String ONEXRTT = "1xrtt";
	public static final String EHRPD = "ehrpd";
	public static final String HSUPA = "hsupa";
	public static final String HSDPA = "hsdpa";
	public static final String HSPA = "hspa";

	// 4G
	public static final String LTE = "lte";
	public static final String UMB = "umb";
	public static final String HSPA_PLUS = "hspa+";

	// WiMAX
	public static final String WIMAX = "wimax";

	private Context con;
	ConnectivityManager sockMan;

	private boolean canUse;

	/**
	 * The permission is checked once here; granting it later does not change canUse for this
	 * instance.
	 */
	public Reachability (Context ctx){
		this.con = ctx;
		sockMan = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		PackageManager pm = this.con.getPackageManager();
		int perResult = pm.checkPermission("android.permission.ACCESS_NETWORK_STATE", con.getPackageName());
		if (PackageManager.PERMISSION_GRANTED == perResult){
			canUse = true;
		}else{
			canUse = false;
		}
	}
	/**
	 * Same as the Context constructor except that the context is taken from the AdView.
	 */
	public Reachability (AdView adv){
		this.con = adv.getContext();
		sockMan = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		PackageManager pm = this.con.getPackageManager();
		int perResult = pm.checkPermission("android.permission.ACCESS_NETWORK_STATE", con.getPackageName());
		if (PackageManager.PERMISSION_GRANTED == perResult){
			canUse = true;
		}else{
			canUse = false;
		}
	}
	
	public String getConnectionInfo(){
		String result;
		// Without the permission, no network query is made and the result is nopermission.
		if (canUse==false){
			result = TYPE_NO_PERMISSSION;
		}else{
			NetworkInfo nwinfo = sockMan.getActiveNetworkInfo();
			if ( (nwinfo != null) && nwinfo.isConnected() ) {
				// Wi-Fiか否か判定
				String typename = nwinfo.getTypeName();
				// Type names are compared lowercased, so WIFI and wifi both map to wifi. A WiMAX
				// connection is reported as 4g.
				if ( typename.toLowerCase().equals(WIFI) ) {
					result = TYPE_WIFI;
				} else if ( typename.toLowerCase().equals(TYPE_ETHERNET) ) {
					result = TYPE_ETHERNET;
				} else if ( typename.toLowerCase().equals(WIMAX) ) {
					result = TYPE_4G;
				// Mobile
				} else if ( typename.toLowerCase().equals(MOBILE) ) {
					// Mobile subtypes map to 2g, 3g or 4g, and unlisted ones give unknown. Any
					// CDMA variant counts as 3g because only the prefix is compared; for example,
					// "CDMA - EvDo rev. A" lowercased starts with cdma.
					String subtypename = nwinfo.getSubtypeName();
					// 2G
					if ( subtypename.toLowerCase().equals(GSM) ||
					subtypename.toLowerCase().equals(GPRS) ||
					subtypename.toLowerCase().equals(EDGE) ) {
						result = TYPE_2G;
					// 3G
					} else if( subtypename.toLowerCase().startsWith(CDMA) ||
					subtypename.toLowerCase().equals(UMTS) ||
					subtypename.toLowerCase().equals(ONEXRTT) ||
					subtypename.toLowerCase().equals(EHRPD) ||
					subtypename.toLowerCase().equals(HSUPA) ||
					subtypename.toLowerCase().equals(HSDPA) ||
					subtypename.toLowerCase().equals(HSPA) ) {
						result = TYPE_3G;
					// 4G
					} else if( subtypename.toLowerCase().equals(LTE) ||
					subtypename.toLowerCase().equals(UMB) ||
					subtypename.toLowerCase().equals(HSPA_PLUS) ) {
						result = TYPE_4G;
					}
					// 形式上のネットワークかもしれないが、とりあえずUnknow
					else{
						result = TYPE_UNKNOWN;
					}
				}
				// 形式上のネットワークかもしれないが、とりあえずUnknow
				else {
					result = TYPE_UNKNOWN;
				}
			} else {
				// No active network, or one that is not connected, gives none.
				result = TYPE_NONE;
			}
		}
		return result;
	}
	
	public boolean isReachability(){
		boolean rtnVal = false;
		String netstate = this.getConnectionInfo();
		// Only unknown and none count as unreachable, so nopermission and every recognised
		// connection return true. Without the permission, the device is therefore always treated
		// as online.
		if (!netstate.equalsIgnoreCase(TYPE_UNKNOWN)
				&& !netstate.equalsIgnoreCase(TYPE_NONE)) {
			rtnVal = true;
		}
		return rtnVal;
	}



}
