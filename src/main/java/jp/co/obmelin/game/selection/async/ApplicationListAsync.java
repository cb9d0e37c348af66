/*
 * Fetches the game list from the game-selection API on a background thread, retrying calls that
 * throw, and hands it to the main thread. There, if no application id is stored yet, the entry
 * matching this app's package name supplies the id and disable flag saved to preferences. The same
 * list instance is then written to the database on its own thread, passed to the boot logic and
 * set on GameSelectionContainer. A null result, after every attempt failed, skips all of this.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.co.obmelin.game.selection.api.GetApplicationList;
import jp.co.obmelin.game.selection.api.RequestHeaderContainer;
import jp.co.obmelin.game.selection.api.dto.ApplicationListDto;
import jp.co.obmelin.game.selection.conserved.database.ApplicaionListDBHelper;
import jp.co.obmelin.game.selection.conserved.database.ApplicaitonListDao;
import jp.co.obmelin.game.selection.conserved.database.DbaccessController;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.controller.ApplicationStartsLogic;
import jp.co.obmelin.game.selection.controller.GameSelectionContainer;
import jp.co.obmelin.game.selection.entity.ApplicationListEntity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.json.JSONException;

/**
 * ゲーム選定SDKと接続し 自身が並んでいるゲームのリストをとって来る
 * その後 データベースに登録する
 */
public class ApplicationListAsync extends AsyncTask<Object, Integer, ArrayList<ApplicationListEntity>> {

	private RequestHeaderContainer mRequestHeaderContainer;
	private Context mContext;

	public ApplicationListAsync(Context context) {
		mRequestHeaderContainer = new RequestHeaderContainer(context);
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
	}

	// 失敗時は最大5回までリトライする
	@Override
	protected ArrayList<ApplicationListEntity> doInBackground(Object... params) {
		ApplicationListDto applicationDto = null;
		ArrayList<ApplicationListEntity> returnDatabaseList = null;
		ArrayList<ApplicationListEntity> applicationlist = null;
		// Zero-based attempt index, also written into the request header: 0 on the first call,
		// then 1, 2 and so on for the retries.
		Integer apiCnt = 0;
		while (apiCnt < GameSelectionConstants.NUMBER_OF_RETRIES) {
			// リクエストカウンターをContainerにセット
			mRequestHeaderContainer.setRequestCnt(apiCnt);
			
			// The first call that does not throw ends the task with its list; an exception of any
			// type just moves on to the next attempt.
			try {
				applicationDto = GetApplicationList.getApplicationList(mRequestHeaderContainer);
				applicationlist = applicationDto.getapplicationList();
				// データが取得できればループを抜ける
				return applicationlist;
			}
			// ゲーム選定 通信例外処理
			catch (UnsupportedEncodingException e) {
				// リトライカウンターの値増やす
				apiCnt++;
			} catch (JSONException e) {
				// リトライカウンターの値増やす
				apiCnt++;
			} catch (Exception e) {
				// リトライカウンターの値増やす
				apiCnt++;
			}
		}

		// リトライ上限に達した場合はnull
		if (apiCnt <= GameSelectionConstants.NUMBER_OF_RETRIES) {
			// Every attempt threw and apiCnt equals NUMBER_OF_RETRIES here, so this branch runs
			// and null is returned.
			returnDatabaseList = null;
		} else {
			returnDatabaseList = applicationDto.getapplicationList();
		}
		
		// リターン
		return returnDatabaseList;
	}

	// nullのときはゲーム選定SDKと繋がってない
	@Override
	protected void onPostExecute(ArrayList<ApplicationListEntity> result) {
		if (result != null) {

			GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
			String applicaitonId = gameSelectionUtility.getApplicationIdForPreference();
			
			// Only searched when no id is stored, so an id saved on an earlier run is never
			// replaced from the list.
			if (applicaitonId == null) {
				// プリファレンスに自身のApplicaitonIdがない
				
				// リストから自身のapplicaitonIDがあるか探索
				ApplicationListEntity returnCPSDKAppliciatonInfo = gameSelectionUtility.returnCPSDKAppliciatonInfo(result,
						mContext.getPackageName());
				
				if (returnCPSDKAppliciatonInfo != null) {
					// 見つかった
					gameSelectionUtility.savePreferenceApplicationId(returnCPSDKAppliciatonInfo.getApplicationId());
					gameSelectionUtility.savePreferenceDisableFlag(returnCPSDKAppliciatonInfo.isDisableFlag());
					// Preferences and this flag change only when a matching entry exists.
					GameSelectionContainer.isAppliciaitonId = true;
				}
			} 
			
			// データベースのDBCRUD処理シーケンス ApplicationList
			registrationDatabaseThread(result);
			
			// アプリ起動シーケンス
			ApplicationStartsLogic appStartLogic = new ApplicationStartsLogic();
			appStartLogic.bootApplicaition(mContext, result);
			
			// GlobalVariable
			GameSelectionContainer gameSelectionContainer = new GameSelectionContainer();
			gameSelectionContainer.setGameSelectionApplicaitoinList(result);
			
		}
	}
	
	// データベースDBCRUD処理をワーカースレッドで実行する
	private void registrationDatabaseThread(final ArrayList<ApplicationListEntity> result) {
		// Moves the database work off the main thread; the boot logic below starts without waiting
		// for it.
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				registrationDatabase(result);
			}
		};
		Thread thread = new Thread(runner);
		thread.start();
	}
	
	/*
	  このメソッドはワーカースレッドで実行する。
	 */
	private void registrationDatabase(ArrayList<ApplicationListEntity> result) {
		ApplicaionListDBHelper helper = null;
		// Both branches insert result; existing rows are deleted first, so old entries are
		// replaced rather than merged.
		try {
			// DBを操作するためのInstance化
			helper = new ApplicaionListDBHelper(mContext, null, 1);
			SQLiteDatabase db = helper.getReadableDatabase();

			ApplicaitonListDao dao = new ApplicaitonListDao(db);
			DbaccessController dba = new DbaccessController();
			
			// 全件取得してみる
			List<ApplicationListEntity> findAll = dao.findAll();

			// データが登録されてなかった場合 登録
			if (findAll.size() == 0) {
				// 登録
				dba.addData(result, db);
			}															
			// データが登録されていた場合 全件削除して登録
			else {
				// 全件削除
				dao.delete();
				
				dba.addData(result, db);
			}
		} catch (Exception e) {
			// Any failure while opening or writing is dropped silently; the list still reaches the
			// boot logic and container.
			return;
		} finally {
			// helperをCloseさせる
			helper.close();
		}
	}
}
