package jp.co.obmelin.game.selection.activity;

/**
 * ウォール画面のローディング表示を切り替えるコールバック
 */
public interface UiCallBack {

	/**
	 * ローディングWebViewを消す
	 * @param durationTime フェードアウトの時間(ミリ秒)
	 */
	void onLoadingWebView(int durationTime);

	/**
	 * ウォールを読み込み直し、ローディングWebViewを表示する
	 * @param durationTime フェードインの時間(ミリ秒)
	 */
	void onReloadWebView(int durationTime);
}
