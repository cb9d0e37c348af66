/*
 * Checked exception for network failures, carrying the cause, and for API replies whose status is
 * not OK.
 */
package jp.co.obmelin.game.selection.connect.exception;

/**
 * 通信に失敗した場合、またはAPIが失敗を返した場合の例外
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
