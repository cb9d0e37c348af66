/*
 * Holds the ad page HTML template and checks whether a string can be an application parameter key:
 * only ASCII letters, digits and underscores, 1 to 32 characters.
 */
package jp.co.welverex.sane.android;

import java.util.regex.Pattern;

/**
 * 広告表示HTMLのテンプレートと、アプリケーションパラメータのキーの判定
 */
class Resources {

	/** アプリケーションパラメータのキーに使える文字: 英数字とアンダースコア、1から32文字 */
	private static final Pattern KEY_PATTERN = Pattern.compile("[A-Za-z0-9_]{1,32}");

	/**
	 * The template's <{DIVID}>, <{ATTR}> and <{DEFURL}> markers are plain text here; ATTR sits
	 * unquoted inside a script, as the value of cw.genApPrms.
	 */
	static final class data {
		/**
		 * 広告表示HTML. DEFURLのスクリプトを読み込み、DIVIDの表示枠にATTRのアプリケーションパラメータで広告を表示する
		 */
		static final String html_template = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=320, user-scalable=no\">"
				+ "<style type=\"text/css\">html, body { margin:0; padding:0; }</style></head>\n"
				+ "<body><div id=\"<{DIVID}>\"></div>\n"
				+ "<script type=\"text/javascript\">var cw = window.cw || {}; cw.genApPrms = <{ATTR}>;</script>\n"
				+ "<script type=\"text/javascript\" src=\"<{DEFURL}>\"></script>\n"
				+ "</body></html>";
	}

	/**
	 * アプリケーションパラメータのキーとして使えるか判定する
	 * @param keyStr キー文字列
	 * @return 使える場合true
	 */
	static boolean isValidKeyString(String keyStr) {
		// The null check comes first, so null gives false instead of throwing; matches() needs the
		// whole string to fit, so a 33-character key gives false.
		return keyStr != null && KEY_PATTERN.matcher(keyStr).matches();
	}
}
