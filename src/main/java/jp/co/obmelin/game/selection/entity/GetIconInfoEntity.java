/*
 * Plain data holder for one icon ad: creative ID, icon image URL, store URL, application name and
 * tracking URL, with no checks in any accessor.
 */
package jp.co.obmelin.game.selection.entity;

public class GetIconInfoEntity {
	private String craetiveId ;
	private String IconUrl ;
	private String StoreUrl ;
	private String ApplicationName ;

	public String getTrackingUrl() {
		return TrackingUrl;
	}

	public void setTrackingUrl(String trackingUrl) {
		// TrackingUrl is declared further down; the parameter differs only in case, so the bare
		// assignment reaches the field without this.
		TrackingUrl = trackingUrl;
	}

	private String TrackingUrl ;


	public String getApplicationName() {
		return ApplicationName;
	}

	public void setApplicationName(String applicationName) {
		ApplicationName = applicationName;
	}

	public String getStoreUrl() {
		return StoreUrl;
	}

	public void setStoreUrl(String storeUrl) {
		StoreUrl = storeUrl;
	}
	public String getIconUrl() {
		return IconUrl;
	}
	public void setIconUrl(String iconUrl) {
		IconUrl = iconUrl;
	}
	public String getCraetiveId() {
		return craetiveId;
	}
	public void setCraetiveId(String craetiveId) {
		this.craetiveId = craetiveId;
	}


}
