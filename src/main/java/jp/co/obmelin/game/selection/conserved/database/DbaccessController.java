/*
 * Inserts a list of application entries into a table through a DAO built over the caller's open
 * SQLiteDatabase; the caller keeps ownership of that database and its lifecycle.
 */
package jp.co.obmelin.game.selection.conserved.database;

import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.co.obmelin.game.selection.entity.ApplicationListEntity;

/******************************************************
 *
 * DB書き込み制御
 *
 ******************************************************/
public class DbaccessController {

    /**
     * Replaced by a new DAO on every addData call, so it wraps the database most recently passed
     * in.
     */
    private ApplicaitonListDao dao;

    private LinearLayout showData;

    private EditText dataEdit;

    /**
     * アプリリストをDBに挿入する
     * 
     * @param appListArray
     * @param db
     */
    public void addData(
            ArrayList<ApplicationListEntity> appListArray, 
            SQLiteDatabase db) {
        
        // クラス生成
        dao =  new ApplicaitonListDao(db);
        // アプリリストテーブルにデータ挿入
        
        
        for (ApplicationListEntity applicationListEntity : appListArray) {
            // A row whose insert throws is skipped so the remaining entries are still inserted;
            // nothing records how many rows failed.
            try {
                dao.insert(applicationListEntity);
            } catch (Exception e) {
                // 挿入に失敗したデータは無視する
            }
        }
    }
}
