/*
 * Carries per-request values that every API call in this package hands to GetJson.getJson
 * alongside its parameters. The constructor sets the package name from the Context, sdkVersion and
 * requestTrigger from GameSelectionConstants, and isXrequestTrigger to false. Each field then has
 * a plain getter and setter, so callers may change the values between requests.
 */
package jp.co.obmelin.game.selection.api;

import android.content.Context;

import jp.co.obmelin.game.selection.constants.GameSelectionConstants;

/**
 * APIのヘッダーに設定するコンテナ。
 */
public class RequestHeaderContainer {

	private boolean isXrequestTrigger;
    
	private int requestTrigger;
	
	/**
	 * Not set by the constructor, so it stays at 0 until setRequestCnt is called.
	 */
	private int requestCnt;
	
	private String sdkVersion;
	
	private String appPackageName;
	
	/**
	 * context must be non-null, since getPackageName is called on it immediately.
	 */
	public RequestHeaderContainer(Context context){
		
		this.setAppPackageName(context.getPackageName());
		this.setSdkVersion(GameSelectionConstants.GAME_SELECTION_SDK_VERSION_NAME);
		this.setRequestTrigger(GameSelectionConstants.GAME_SELECTION_REQUEST_TRIGGER);
		this.setXrequestTrigger(false);
		
	}
	
	public boolean isXrequestTrigger() {
		return isXrequestTrigger;
	}

	public void setXrequestTrigger(boolean isXrequestTrigger) {
		this.isXrequestTrigger = isXrequestTrigger;
	}

	public int getRequestTrigger() {
		return requestTrigger;
	}

	public void setRequestTrigger(int requestTrigger) {
		this.requestTrigger = requestTrigger;
	}

	public int getRequestCnt() {
		return requestCnt;
	}

	public void setRequestCnt(int requestCnt) {
		this.requestCnt = requestCnt;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}
	
	
	

}
