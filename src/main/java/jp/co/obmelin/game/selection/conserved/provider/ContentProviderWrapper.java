/*
 * Reads and writes one settings row (id '1') held by a content provider whose authority is a
 * package name: the context's own package for most methods, or one passed in to reach another
 * installed app. Each write tries an update first and inserts only when the provider reports no
 * row changed, so repeated writes overwrite that row instead of adding rows. Each read takes a
 * string from the first row of its query and throws a bare Exception when the cursor is empty, so
 * callers treat the throw as "nothing stored". The uiid, loadHTML and errorHTML columns each have
 * their own write and read methods.
 */
package jp.co.obmelin.game.selection.conserved.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import jp.co.obmelin.game.selection.util.LogUtility;

/**
 * ContentProviderを操作するクラス
 *
 */
public class ContentProviderWrapper {
	
	/**
	 * データを書き込む
	 * @param context
	 * @param packageName
	 * @param cde
	 * @throws Exception
	 */
	public void writeDB(Context context, String packageName , CpsdkDatabaseEntity cde) throws Exception {
		
		Uri uri = Uri.parse("content://" + packageName + "/");
		
		ContentValues values = new ContentValues();
		// The id is fixed at '1' so the loads that select id='1' find the row written here.
		values.put("id", "1");
		values.put("uiid", cde.getUiid());
		values.put("registerDate", cde.getRegisterDate());
		values.put("appVersion", cde.getAppVersion());
		values.put("appVersionName", cde.getAppVersionName());
		values.put("insertAppName", cde.getInsertAppName());
		values.put("updateAppName", cde.getUpdateAppName());
		values.put("updateDate", cde.getUpdateDate());
		
		// The update has no selection, so it covers every row the provider matches. Only a result
		// of 0 changed rows leads to an insert.
		int num = context.getContentResolver().update(uri, values, null, null);
		if(num == 0) {
			context.getContentResolver().insert(uri, values);
		}
	}
	
	/**
	 * データを読み込む
	 * @param context
	 * @param packageName
	 * @return
	 * @throws Exception
	 */
	public String readDB(Context context, String packageName) throws Exception {
		
		
		Uri uri = Uri.parse("content://" + packageName + "/");
		
		LogUtility.debug("UIID読み込み");
		
		Cursor c =  context.getContentResolver().query(uri, new String[]{"*"}, null, null, null);
		// An empty result is reported by closing the cursor and throwing, not by returning null.
		if(c.getCount() == 0) {
			c.close();
			throw new Exception();
		}
		
		c.moveToFirst();
		
		// All columns were requested, so index 1 is the second column in the provider's own column
		// order.
		String str = c.getString(1);
		
		c.close();
		
		return str;
		
	}
	
	/**
	 * 登録されているUIIDを取得
	 * @param context
	 * @param packageName
	 * @return
	 */
	public String getUIID(Context context, String packageName) throws Exception {
		
		Uri uri = Uri.parse("content://" + packageName + "/");
		
		// Unlike loadUiid, no id filter is applied, so the uiid comes from whichever row the
		// provider returns first.
		Cursor c =  context.getContentResolver().query(uri, new String[]{"uiid"}, null, null, null);
		
		if(c.getCount() == 0) {
			c.close();
			throw new Exception();
		}
		c.moveToFirst();
		String str = c.getString(0);
		c.close();
		return str;
	}

	/**
	 * UIIDを保存する
	 * @param context
	 * @param uiid
	 */
	public void writeUiid(Context context, String uiid) throws Exception {
		// Writes go to this app's own provider, which is the one the one-argument loadUiid reads.
		Uri uri = Uri.parse("content://" + context.getPackageName() + "/");
		
		ContentValues values = new ContentValues();
		values.put("id", "1");
		values.put("uiid", uiid);
		
		int num = context.getContentResolver().update(uri, values, null, null);
		if(num==0) {
			context.getContentResolver().insert(uri, values);
		}
	}
	
	/**
	 * UIIDを読み込む
	 * @param context
	 * @throws Exception 
	 */
	public String loadUiid(Context context) throws Exception {
		
		Uri uri = Uri.parse("content://" + context.getPackageName() + "/");
		
		LogUtility.debug("UIID読み込み");
		
		Cursor c =  context.getContentResolver().query(uri, new String[]{"uiid"}, "id='1'", null, null);
		
		if(c.getCount() == 0) {
			c.moveToFirst();
			c.close();
			throw new Exception();
		}
		c.moveToFirst();
		String str = c.getString(0);
		c.close();
		return str;
	}
	
	/**
	 * UIIDを読み込む
	 * @param context
	 * @param packageName
	 * @return
	 * @throws Exception
	 */
	public String loadUiid(Context context, String packageName) throws Exception {
		// Reads another app's provider by package name. The startup logic treats a throw here as
		// "no UIID in that app" and moves on to the next app.
		Uri uri = Uri.parse("content://" + packageName + "/");
		
		Cursor c =  context.getContentResolver().query(uri, new String[]{"uiid"}, "id='1'", null, null);
		
		
		if(c.getCount() == 0) {
            c.moveToFirst();
            c.close();
			throw new Exception();
		}
		
		c.moveToFirst();
		
		String str = c.getString(0);
		
		
		c.close();
		return str;

	}
	
	/**
	 * ローディングページHTMLを保存する
	 * @param context
	 * @param loadingHtml
	 */
	public void writeLoadingHTML(Context context, String loadingHtml) throws Exception {
		Uri uri = Uri.parse("content://" + context.getPackageName() + "/");
		ContentValues values = new ContentValues();
		values.put("id", "1");
		values.put("loadHTML", loadingHtml);
		int num = context.getContentResolver().update(uri, values, null, null);
		if(num==0) {
			context.getContentResolver().insert(uri, values);
		}
	}
	/**
	 * ローディングページHTMLを読み込む
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public String loadLoadingHTML(Context context) throws Exception{
		Uri uri = Uri.parse("content://" + context.getPackageName() + "/");
		// Returns the HTML that writeLoadingHTML stored; an empty result throws like the other
		// loads.
		Cursor c =  context.getContentResolver().query(uri, new String[]{"loadHTML"}, "id='1'", null, null);
		if(c.getCount() == 0) {
			c.moveToFirst();
			c.close();
			throw new Exception();
		}
		c.moveToFirst();
		String str = c.getString(0);

		c.close();
		return str;
	}
	
	/**
	 * エラーページHTMLを保存する
	 * @param context
	 * @param errorHtml
	 */
	public void writeErrorHTML(Context context, String errorHtml) throws Exception{
		Uri uri = Uri.parse("content://" + context.getPackageName() + "/");
		ContentValues values = new ContentValues();
		values.put("id", "1");
		values.put("errorHTML", errorHtml);
		int num = context.getContentResolver().update(uri, values, null, null);
		if(num==0) {
			context.getContentResolver().insert(uri, values);
		}		
	}
	
	/**
	 * エラーページHTMLを読み込む
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public String loadErrorHTML(Context context) throws Exception{
		Uri uri = Uri.parse("content://" + context.getPackageName() + "/");
		Cursor c =  context.getContentResolver().query(uri, new String[]{"errorHTML"}, "id='1'", null, null);
		if(c.getCount() == 0) {
			c.close();
			throw new Exception();
		}
		c.moveToFirst();
		String str = c.getString(0);
		c.close();
		return str;
	}
}
