/*
 * Stores and loads button images by id, opening a fresh version-1 helper on each call and closing
 * it before returning.
 */
package jp.co.obmelin.game.selection.conserved.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * ボタン画像テーブルの操作
 */
public class ImageButtonDao {

	/**
	 * ボタン画像を取得する
	 * @throws Exception 画像がない場合
	 */
	public static byte[] getBlob(Context context, String id) throws Exception {
		ApplicaionListDBHelper helper = new ApplicaionListDBHelper(context, null, 1);
		try {
			Cursor c = helper.getReadableDatabase().query(ApplicaionListDBHelper.TABLE_IMAGE_BUTTON,
					new String[] {"image"}, "id = ?", new String[] {id}, null, null, null);
			try {
				if (!c.moveToFirst()) {
					throw new Exception("no button image " + id);
				}
				// The blob is read before the finally blocks close the cursor and the helper.
				return c.getBlob(0);
			} finally {
				c.close();
			}
		} finally {
			helper.close();
		}
	}

	/**
	 * ボタン画像を保存する. 同じidの画像は置き換える
	 */
	public static void saveBlob(Context context, String id, byte[] image) {
		ApplicaionListDBHelper helper = new ApplicaionListDBHelper(context, null, 1);
		try {
			ContentValues values = new ContentValues();
			values.put("id", id);
			values.put("image", image);
			// id is the primary key, so CONFLICT_REPLACE overwrites an existing image with the
			// same id.
			helper.getWritableDatabase().insertWithOnConflict(ApplicaionListDBHelper.TABLE_IMAGE_BUTTON,
					null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			helper.close();
		}
	}
}
