/*
 * Opens GameSelection.db, which has one table for the application list and one for button images
 * keyed by a text id.
 */
package jp.co.obmelin.game.selection.conserved.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * アプリリストとボタン画像のデータベース
 */
public class ApplicaionListDBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "GameSelection.db";
	public static final String TABLE_APPLICATION_LIST = "application_list";
	public static final String TABLE_IMAGE_BUTTON = "image_button";

	/**
	 * Each caller chooses the version; opening with a higher number than the file has runs
	 * onUpgrade.
	 */
	public ApplicaionListDBHelper(Context context, CursorFactory factory, int version) {
		super(context, DB_NAME, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_APPLICATION_LIST
				+ " (applicationId TEXT, bundleId TEXT, disableFlag INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_IMAGE_BUTTON + " (id TEXT PRIMARY KEY, image BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops both tables and recreates them empty, so stored lists and images are
		// lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPLICATION_LIST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGE_BUTTON);
		onCreate(db);
	}
}
