/*
 * Result of conversion, holding only the UIID the API returned.
 */
package jp.co.obmelin.game.selection.entity;

/**
 * conversionの結果のデータクラス
 */
public class ConversionEntity {
	private String uiid;

	public String getUiid() {
		return uiid;
	}

	public void setUiid(String uiid) {
		this.uiid = uiid;
	}
}
