/*
 * Plain holder for the values of one provider row, without the id, loadHTML or errorHTML columns.
 * Every field is null until set, and the dates and versions are kept as strings with no format
 * checked.
 */
package jp.co.obmelin.game.selection.conserved.provider;

/**
 * ContentProviderに保存する一行分のデータクラス
 */
public class CpsdkDatabaseEntity {
	private String uiid;
	/**
	 * Stored as text; no date format is enforced here.
	 */
	private String registerDate;
	private String appVersion;
	private String appVersionName;
	private String insertAppName;
	private String updateAppName;
	private String updateDate;

	public String getUiid() {
		return uiid;
	}

	public void setUiid(String uiid) {
		this.uiid = uiid;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public String getInsertAppName() {
		return insertAppName;
	}

	public void setInsertAppName(String insertAppName) {
		this.insertAppName = insertAppName;
	}

	public String getUpdateAppName() {
		return updateAppName;
	}

	public void setUpdateAppName(String updateAppName) {
		this.updateAppName = updateAppName;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
}
