/*
 * Result of the boot notification, holding only the UIID.
 */
package jp.co.obmelin.game.selection.entity;

/**
 * bootNotifyの結果のデータクラス
 */
public class BootNotifyEntity {
	private String uiid;

	public String getUiid() {
		return uiid;
	}

	public void setUiid(String uiid) {
		this.uiid = uiid;
	}
}
