/*
 * Keeps SDK settings in the private shared-preferences file GSPreference and supplies helpers that
 * match the stored XPSDK application list against installed packages. Each save method and its
 * getter use the same key through PreferenceUtil, so a value written by one is read back by the
 * other. Further helpers build the application-ID query fragment, read asset text, name the screen
 * orientation, pull a package name from a store URL and open the store page.
 */
package jp.co.obmelin.game.selection.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jp.co.obmelin.game.selection.entity.ApplicationListEntity;

/**
 * SDK動作に必要な各種ユーティリティを保持したクラス。
 * @access    public
 */
public class GameSelectionUtility{
	private SharedPreferences mPref;
	private Context mContext;
	
	/**
	 * コンストラクタ
	 * @access    public
	 */
	public GameSelectionUtility(Context context) {
		// Both fields are set once here, and every preference method reads and writes this one
		// file.
		mPref = context.getSharedPreferences("GSPreference", Context.MODE_PRIVATE);
		mContext = context;
	}
	
	/**
	 * ApplicationIdの保持
	 * @access    public
	 */
	public void savePreferenceApplicationId(
			final String applicationID
			)
	{
		PreferenceUtil.setStringPreferenceValue(mPref, "ApplicationID", applicationID);
	}
	
	/**
	 * ApplicationIdの取り出し
	 * @access    public
	 */
	public String getApplicationIdForPreference()
	{
		// Reads the same ApplicationID key that savePreferenceApplicationId writes and
		// isApplicationID checks.
		String returnApplicationId = PreferenceUtil.getStringPreferencesValue(mPref, "ApplicationID");
		return returnApplicationId;
	}
	
	/**
	 * AndroidAdvertisingIDの保持
	 * @access    public
	 */
	public void savePreferenceAndroidAdvertisingID(
			final String androidAdvertisingID
			)
	{
		PreferenceUtil.setStringPreferenceValue(mPref, "AndroidAdvertisingID", androidAdvertisingID);
	}
	
	/**
	 * AndroidAdvertisingIDの取り出し
	 * @access    public
	 */
	public String getAndroidAdvertisingIDForPreference()
	{
		String returnAndroidAdvertisingID = PreferenceUtil.getStringPreferencesValue(mPref, "AndroidAdvertisingID");
		return returnAndroidAdvertisingID;
	}
	
	/**
	 * WallUrlの保持
	 * @access    public
	 */
	public void savePreferenceWallUrl(
			final String wallUrl
			)
	{
		PreferenceUtil.setStringPreferenceValue(mPref, "WallUrl", wallUrl);
	}
	
	/**
	 * WallUrlの取り出し
	 * @access    public
	 */
	public String getWallUrlForPreference()
	{
		String returnWallUrl = PreferenceUtil.getStringPreferencesValue(mPref, "WallUrl");
		return returnWallUrl;
	}
	
	/**
	 * ApplicationIdのnullチェック
	 * @access    public
	 */
	public boolean isApplicationID()
	{	
		boolean flag = true;
		// True only when the stored ApplicationID is non-null; an empty string still counts as
		// set.
		String str = PreferenceUtil.getStringPreferencesValue(mPref,"ApplicationID");
		if(str != null){
			flag = true;
		}
		else{
			flag = false;
		}
		return flag;
	}
	
	/**
	 * インタースティシャル広告URLの保持
	 * @access    public
	 */
	public void savePreferenceInterStitialUrl(
			final String interStitialUrl
			)
	{
		PreferenceUtil.setStringPreferenceValue(mPref, "InterStitialUrl", interStitialUrl);
	}
	
	/**
	 * インタースティシャル広告URLの取り出し
	 * @access    public
	 */
	public String getInterStitialUrlForPreference()
	{
		String returnInterStitialUrl = PreferenceUtil.getStringPreferencesValue(mPref, "InterStitialUrl");
		return returnInterStitialUrl;
	}
	
	/**
	 * アイコン広告URLの保持
	 * @access    public
	 */
	public void savePreferenceIconBannerUrl(
			final String iconBannerUrl
			)
	{
		// Keys are case-sensitive: this pair uses iconBannerUrl in lower camel case, like
		// disableFlag but unlike the other keys here, and both sides must keep that spelling.
		PreferenceUtil.setStringPreferenceValue(mPref, "iconBannerUrl", iconBannerUrl);
	}
	
	/**
	 * アイコン広告URLの取り出し
	 * @access    public
	 */
	public String getIconBannerUrlForPreference()
	{
		String returnIconBannerUrl = PreferenceUtil.getStringPreferencesValue(mPref, "iconBannerUrl");
		return returnIconBannerUrl;
	}
	
	/**
	 * 消すフラグの保持
	 * @access    public
	 */
	public void savePreferenceDisableFlag(
			final boolean disableFlag
			)
	{
		// The key disableFlag is shared with getPreferenceDisableFlag; the value returned for a
		// missing key is decided by PreferenceUtil.
		PreferenceUtil.setBoolenPreferenceValue(mPref, "disableFlag", disableFlag);
	}
	
	/**
	 * 消すフラグの値を取得
	 * @access    public
	 */
	public boolean getPreferenceDisableFlag()
	{
		boolean disableFlag = PreferenceUtil.getBoolenPreferencesValue(mPref, "disableFlag");
		return disableFlag;
	}
	
	/**
	 * インストール済のXPSDK用アプリケーションの配列を生成
	 * @access    public
	 */
	public ArrayList<ApplicationListEntity> returnInstallCPSDKApplicationList(ArrayList<ApplicationListEntity> cpsdkApplicationInfoArray){
		// The result follows the order of the installed-package list. An entry is added once for
		// each installed package whose name equals its bundle ID, so input entries with duplicate
		// bundle IDs all appear.
		ArrayList<String> installApplicationInfo = AndroidUtility
				.returnInstallApplicationPackageName(mContext,false, false);
		ArrayList<ApplicationListEntity> installCPSDKAppPackageNameArray = new ArrayList<ApplicationListEntity>();
		for (String installApplicationPackageName : installApplicationInfo) {
			for (ApplicationListEntity applicationListEntity : cpsdkApplicationInfoArray) {
				if(applicationListEntity.getBundleId().equals(installApplicationPackageName)){
					installCPSDKAppPackageNameArray.add(applicationListEntity);
				}
			}
		}
		return installCPSDKAppPackageNameArray;
	}
	
	/**
	 * 引数に渡されたパッケージIDをもつ
	 * XPSDKアプリケーションの情報を返却する
	 * @access    public
	 */
	public ApplicationListEntity returnCPSDKAppliciatonInfo(ArrayList<ApplicationListEntity> cpsdkApplicationInfoArray,String packageName){
		ApplicationListEntity returnApplicationListEntity = new ApplicationListEntity();
			// There is no break, so with several matches the last one wins; with none, a fresh
			// empty ApplicationListEntity is returned, never null.
			for (ApplicationListEntity applicationListEntity : cpsdkApplicationInfoArray) {
				if(applicationListEntity.getBundleId().equals(packageName)){
					returnApplicationListEntity = applicationListEntity;
				}
			}
		return returnApplicationListEntity;
	}

	/**
	 * XPSDK対応か判断する
	 * @access    public
	 */
	public boolean isCPSDKApp(ArrayList<ApplicationListEntity> appListArray,String packageName){
		boolean flg = false ;
			// Stops at the first bundle-ID match; an empty list leaves the result false.
			for(ApplicationListEntity pEntity: appListArray){
				if(pEntity.getBundleId().equals(packageName)){
					flg = true ;
					break;
				}else{
					flg = false ;
				}
			}
		return flg ;
	}

	/**
	 * 文字列でAssetsファイルの中身を返す
	 * 存在しないファイルの場合はExceptionを返す
	 * @throws IOException 
	 */
	public String getAssetsStringValue(String assetFilePath) throws IOException{
		AssetManager assets = mContext.getResources().getAssets();
		InputStream in = assets.open(assetFilePath);
		// Bytes are decoded with the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String str;
		StringBuilder strs = new StringBuilder();
		// readLine drops line breaks and the lines are joined with no separator, so a file holding
		// a and b on two lines reads as ab.
		while ((str = br.readLine()) != null) {
			strs.append(str);
		}
		br.close();
		String assetsFileString = strs.toString();
		return assetsFileString;
	}
	
	
	/**
	 * XPSDKアプリケーションIDのCSVを返す
	 */
	public String returnApplicaitonIdCsv(ArrayList<ApplicationListEntity> installCPSDKApplicaitonList){
		ArrayList<String> appIDArray = new ArrayList<String>();
		for (ApplicationListEntity cpsdkRegistAppInstallListEntity : installCPSDKApplicaitonList) {
			appIDArray.add(cpsdkRegistAppInstallListEntity.getApplicationId());
		}
		
		String[] applicationIdArray = appIDArray.toArray(new String[0]);
	    StringBuilder applicationIdArrayCsv = new StringBuilder();
	    for (String str : applicationIdArray) {
	        applicationIdArrayCsv.append(str)
	        .append("&applicationIdArray=");
	    }
	    // 該当アプリがない場合は空文字
	    if (applicationIdArrayCsv.length() == 0) {
	        return "";
	    }
	    // With IDs x and y the builder holds x&applicationIdArray=y&applicationIdArray=, and
	    // dropping the last 20 characters, the separator's length, leaves x&applicationIdArray=y.
	    String csvVal = applicationIdArrayCsv.substring(0, applicationIdArrayCsv.length() - 20);
	    return csvVal;
	}
	
	public static String getConfiguration(Context context){
	       String cfg="unknown";
	       
	       Configuration config = context.getResources().getConfiguration();
	       // Returns the label for the current orientation, or unknown if the value matches none
	       // of the four constants checked.
	       if ((config.orientation==Configuration.ORIENTATION_LANDSCAPE)){
	    	   cfg = "landscape";
	       }else if ((config.orientation==Configuration.ORIENTATION_PORTRAIT)) {
	    	   cfg = "portrait";
	       }else if ((config.orientation==Configuration.ORIENTATION_SQUARE)) {
	    	   cfg = "square";
	       }else if ((config.orientation==Configuration.ORIENTATION_UNDEFINED)) {
	    	   cfg = "undefined";
	       }
	       return cfg;
	}
	
		public String getPkg(final String url){
			int first = url.indexOf("id=");
			int last = url.length();
			String insertedPkg = url.substring(first, last);
			// replaceAll removes every id= in the remainder, not only the first.
			insertedPkg = insertedPkg.replaceAll("id=", "");
			int start = insertedPkg.indexOf("&");
			last = insertedPkg.length() ;
			if(start != -1){
				String retString = insertedPkg.substring(start,last);
				// The tail is removed as plain text, whatever characters it holds.
				insertedPkg = insertedPkg.replace(retString, "");
			}
			return insertedPkg ;
		}
		
		public void goToMarket(final Context context,final String pkg) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg ));
			// Any exception from startActivity, such as no installed app handling the market
			// scheme, is ignored and nothing opens.
			try {
				context.startActivity(intent);
			} catch (Exception e) {

			}
		}
}
