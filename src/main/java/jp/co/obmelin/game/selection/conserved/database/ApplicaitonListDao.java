/*
 * Reads, clears and adds rows of the application list table on a database that the caller opens
 * and closes.
 */
package jp.co.obmelin.game.selection.conserved.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.obmelin.game.selection.entity.ApplicationListEntity;

/**
 * アプリリストテーブルの操作
 */
public class ApplicaitonListDao {

	private final SQLiteDatabase db;

	public ApplicaitonListDao(SQLiteDatabase db) {
		this.db = db;
	}

	public ArrayList<ApplicationListEntity> findAll() {
		ArrayList<ApplicationListEntity> list = new ArrayList<ApplicationListEntity>();
		Cursor c = db.query(ApplicaionListDBHelper.TABLE_APPLICATION_LIST,
				new String[] {"applicationId", "bundleId", "disableFlag"}, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				ApplicationListEntity entity = new ApplicationListEntity();
				entity.setApplicationId(c.getString(0));
				entity.setBundleId(c.getString(1));
				// The flag is stored as 1 or 0; any non-zero value reads as true.
				entity.setDisableFlag(c.getInt(2) != 0);
				list.add(entity);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void delete() {
		// A null where clause removes every row.
		db.delete(ApplicaionListDBHelper.TABLE_APPLICATION_LIST, null, null);
	}

	public void insert(ApplicationListEntity entity) {
		ContentValues values = new ContentValues();
		values.put("applicationId", entity.getApplicationId());
		values.put("bundleId", entity.getBundleId());
		values.put("disableFlag", entity.isDisableFlag() ? 1 : 0);
		// The table has no key, so inserting the same entity twice stores two rows; a failed
		// insert throws SQLException.
		db.insertOrThrow(ApplicaionListDBHelper.TABLE_APPLICATION_LIST, null, values);
	}
}
