/*
 * Writes the given image bytes to the database off the main thread under the fixed id "1",
 * replacing any image stored there before.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.obmelin.game.selection.conserved.database.ImageButtonDao;

/**
 * 取得したボタン画像をデータベースに保存する. GetImageDatabaseAsyncTaskがid "1"で読み出す
 */
public class SaveImageDatabaseAsyncTask extends AsyncTask<Void, Void, Void> {

	private final Context mContext;
	private final byte[] mImage;

	public SaveImageDatabaseAsyncTask(Context context, byte[] image) {
		mContext = context;
		mImage = image;
	}

	@Override
	protected Void doInBackground(Void... params) {
		ImageButtonDao.saveBlob(mContext, "1", mImage);
		return null;
	}
}
