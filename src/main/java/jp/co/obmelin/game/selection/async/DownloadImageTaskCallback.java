package jp.co.obmelin.game.selection.async;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * Callbacks are called from onPostExecute, so they run on the main thread. DownloadImageTask only
 * ever calls the Bitmap success method and the failure method.
 */
public interface DownloadImageTaskCallback {

	/**
	 * 画像ダウンロード処理が成功した時に呼ばれる.
	 *
	 * @param bmp
	 *            取得した Bitmap
	 */
	void onSuccessDownloadImage(Bitmap bmp);

	/**
	 * 画像ダウンロード処理が成功した時に呼ばれる.
	 *
	 * @param is
	 *            InputStream
	 */
	void onSuccessDownloadImage(InputStream is);

	/**
	 * 画像ダウンロード処理が失敗した時に呼ばれる.
	 *
	 * @param errorMessageResourceId
	 *            エラーを示すID
	 */
	void onFailedDownloadImage(int errorMessageResourceId);
}
