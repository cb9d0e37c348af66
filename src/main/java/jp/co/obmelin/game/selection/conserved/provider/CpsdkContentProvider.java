/*
 * Exposes one SQLite table, cpsdk, through the standard provider methods; query, update and delete
 * ignore the URI and use only the selection they are given.
 */
package jp.co.obmelin.game.selection.conserved.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * content://パッケージ名/ のContentProvider. アプリごとに一行(id=1)を持ち、
 * 他のゲーム選定SDKアプリからもUIIDを読めるようにする. 列の順序はid, uiid, ...(uiidは1列目)
 */
public class CpsdkContentProvider extends ContentProvider {

	public static final String TABLE = "cpsdk";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// onCreate only builds the helper; the database file is opened on the first query or
		// write.
		mHelper = new SQLiteOpenHelper(getContext(), "cpsdk.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, uiid TEXT, registerDate TEXT,"
						+ " appVersion TEXT, appVersionName TEXT, insertAppName TEXT, updateAppName TEXT,"
						+ " updateDate TEXT, loadHTML TEXT, errorHTML TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// 1版のみ: 移行するものはない
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The caller's projection decides the column order; a null projection returns every
		// column.
		return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// insertOrThrow throws on a duplicate id, since id is the primary key; the returned URI
		// ends with the new row ID.
		long row = mHelper.getWritableDatabase().insertOrThrow(TABLE, null, values);
		return Uri.withAppendedPath(uri, String.valueOf(row));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// The same item type is reported for every URI.
		return "vnd.android.cursor.item/vnd." + TABLE;
	}
}
