/*
 * One application from the registered list, filled from the API reply or from the application list
 * table.
 */
package jp.co.obmelin.game.selection.entity;

/**
 * ゲーム選定SDKに登録されたアプリケーション一件のデータクラス
 */
public class ApplicationListEntity {
	private String applicationId;
	private String bundleId;
	/**
	 * Defaults to false; the table stores it as 1 or 0.
	 */
	private boolean disableFlag;

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public boolean isDisableFlag() {
		return disableFlag;
	}

	public void setDisableFlag(boolean disableFlag) {
		this.disableFlag = disableFlag;
	}
}
