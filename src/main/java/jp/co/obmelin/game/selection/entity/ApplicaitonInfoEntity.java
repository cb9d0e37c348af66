/*
 * Plain data holder for one application's settings: its application ID, download URL, a disable
 * flag and three ad URLs for wall, interstitial and icon-banner display. Each getter returns
 * exactly what its setter stored, with no checks and no defaults beyond Java's null and false.
 */
package jp.co.obmelin.game.selection.entity;

/**
 * XPSDK用アプリケーション情報のデータクラス
 * @access    public
 */
public class ApplicaitonInfoEntity {	
	private String applicationId ;
	private String downloadUrl ;
	private boolean disableFlag ;
	
	public String getWallUrl() {
		return wallUrl;
	}

	public void setWallUrl(String wallUrl) {
		this.wallUrl = wallUrl;
	}

	/**
	 * Declared after the wall accessors that use them; Java resolves field names across the whole
	 * class body.
	 */
	private String interStitialUrl;
	private String iconBannerUrl;
	private String wallUrl;
	public String getApplicationId() {
		return applicationId;
	}
	
	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}
	
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	public boolean isDisableFlag() {
		return disableFlag;
	}
	
	public void setDisableFlag(boolean disableFlag) {
		this.disableFlag = disableFlag;
	}

	public String getInterStitialUrl() {
		return interStitialUrl;
	}

	public void setInterStitialUrl(String interStitialUrl) {
		this.interStitialUrl = interStitialUrl;
	}

	public String getIconBannerUrl() {
		return iconBannerUrl;
	}

	public void setIconBannerUrl(String iconBannerUrl) {
		this.iconBannerUrl = iconBannerUrl;
	}
}
