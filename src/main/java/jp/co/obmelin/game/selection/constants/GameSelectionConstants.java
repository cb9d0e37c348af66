/*
 * Holds the fixed values the SDK shares: the remote URLs for the loading and error pages, the
 * asset file names used as fallbacks when those downloads fail, the SDK version strings, the
 * preference file name, and trigger codes for requests.
 */
package jp.co.obmelin.game.selection.constants;

/**
 * ApplicationStartsLogic passes the first-request trigger (0) to ConversionAsync when a stored
 * UIID exists but no boot notification is due.
 */
public class GameSelectionConstants {

    /**
     * ローディングHTML取得用URL
     */
    public static final String LOADING_HTML_URL = "https://gamewall.example/html/wall/loading_next_android.html";

    /**
     * エラーHTML取得用URL
     */
    public static final String ERROR_HTML_URL = "https://gamewall.example/html/error/wall_error01_and.html";

    /**
     * アセットファイルのローディングHTMLのURL
     */
    public static final String LOADING_ASSETS_HTML_URL = "GameSelection_loading.html";

    /**
     * アセットファイルのエラーHTMLのURL
     */
    public static final String ERROR_ASSETS_HTML_URL = "GameSelection_wall_error01.html";

    /**
     * リトライ回数
     */
    public static final int NUMBER_OF_RETRIES = 5;

    /**
     * SDKのバージョン番号
     */
    public static final String GAME_SELECTION_SDK_VERSION = "6";

    /**
     * SDKのバージョン名
     */
    public static final String GAME_SELECTION_SDK_VERSION_NAME = "1.2.1";

    /**
     * Preference名
     */
    public static final String GAME_SELECTION_PREFERENCE = "GSPreference";

    /**
     * 初回リクエストのトリガー
     */
    public static final int GAME_SELECTION_FIRST_REQUEST_TRIGGER = 0;

    /**
     * リクエストのトリガー
     */
    public static final int GAME_SELECTION_REQUEST_TRIGGER = 1;

}
