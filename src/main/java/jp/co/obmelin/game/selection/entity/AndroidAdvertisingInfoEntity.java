/*
 * Carries one advertising-ID lookup result: the ID string and the limit-ad-tracking flag, which
 * AndroidAdvertisingID fills in.
 */
package jp.co.obmelin.game.selection.entity;

public class AndroidAdvertisingInfoEntity {
	private String AndroidAdvertisingId ;
	private boolean isOptOut ;
	
	public String getAndroidAdvertisingId() {
		return AndroidAdvertisingId;
	}
	public void setAndroidAdvertisingId(String androidAdvertisingId) {
		// Parameter and field differ only in letter case, so no this is needed to reach the field.
		AndroidAdvertisingId = androidAdvertisingId;
	}
	public boolean isOptOut() {
		return isOptOut;
	}
	public void setOptOut(boolean isOptOut) {
		this.isOptOut = isOptOut;
	}
}
