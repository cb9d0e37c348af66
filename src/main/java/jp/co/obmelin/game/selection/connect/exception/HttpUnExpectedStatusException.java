/*
 * Checked exception whose message holds the HTTP status code, for example 404.
 */
package jp.co.obmelin.game.selection.connect.exception;

/**
 * HTTPステータスが200以外だった場合の例外
 */
public class HttpUnExpectedStatusException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpUnExpectedStatusException(int statusCode) {
		super("Unexpected HTTP status " + statusCode);
	}
}
