/*
 * Checked exception that makeAttrStr throws when value encoding fails or the parameter string
 * exceeds its length limit.
 */
package jp.co.welverex.sane.android;

/**
 * 不正な文字が送信アプリケーションパラメータに含まれていた場合に送出される例外。<br>
 */
class IllegalCharacterException extends Exception{
	/**
	 * コンストラクタ。指定されたメッセージを説明として持つ。
	 * 
	 * @param message 説明または補足として例外に持たせるメッセージ。
	 */
	public IllegalCharacterException(final String message) {
		super(message);
	}

	private static final long serialVersionUID = 1L;

}
