/*
 * Sends the boot notification for a device that already has a uiid, retrying calls that throw on a
 * background thread. On success the main thread records the boot time, narrows the supplied
 * application list, joins its ids and starts a ConversionAsync with the uiid returned by the
 * server. A null result, after every attempt threw, saves nothing and sends no conversion.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.co.obmelin.game.selection.api.BootNotify;
import jp.co.obmelin.game.selection.api.RequestHeaderContainer;
import jp.co.obmelin.game.selection.connect.exception.HttpException;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.entity.ApplicationListEntity;
import jp.co.obmelin.game.selection.entity.BootNotifyEntity;
import jp.co.obmelin.game.selection.util.GameSelectionTimeManagerUtitlity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.json.JSONException;

/**
 * ゲーム選定SDKに起動通知を送信する
 */
public class BootNotifyAsync extends AsyncTask<Object, Integer, BootNotifyEntity> {

	// 端末固有のIDを格納
	private String mUiid;
	// IDFAを格納
	private String mIdfa;
	// アプリケーションID
	private String mApplicaitonId;
	private Context mContext;
	// インストール済みアプリの集計に使用する
	private ArrayList<ApplicationListEntity> mCpsdkApplicationInfoArray;
	private RequestHeaderContainer mRequestHeaderContainer;

	/**
	 * The first-request trigger and header flag are fixed here, so every attempt of this task
	 * carries them.
	 */
	public BootNotifyAsync(String uiid, String applicationId, String idfa, Context context,
			ArrayList<ApplicationListEntity> cpsdkApplicationInfoArray) {
		mUiid = uiid;
		mIdfa = idfa;
		mApplicaitonId = applicationId;
		mContext = context;
		mRequestHeaderContainer = new RequestHeaderContainer(context);
		mRequestHeaderContainer.setRequestTrigger(GameSelectionConstants.GAME_SELECTION_FIRST_REQUEST_TRIGGER);
		mRequestHeaderContainer.setXrequestTrigger(true);
		mCpsdkApplicationInfoArray = cpsdkApplicationInfoArray;
	}

	@Override
	protected void onPreExecute() {
		// 何もなし
	}

	@Override
	protected BootNotifyEntity doInBackground(Object... params) {
		BootNotifyEntity bootNotifyEntity = null;

		// Attempt index placed in the request header, 0 on the first call.
		Integer apiCnt = 0;
		while (apiCnt < GameSelectionConstants.NUMBER_OF_RETRIES) {
			// リクエストカウンターをContainerにセット
			mRequestHeaderContainer.setRequestCnt(apiCnt);
			
			try {
				// Arguments go out as application id, uiid, idfa, an order different from this
				// constructor's.
				bootNotifyEntity = BootNotify.bootNotify(mApplicaitonId, mUiid, mIdfa, mRequestHeaderContainer);
				// データが取得できればループを抜ける
				return bootNotifyEntity;
			}
			// ゲーム選定 通信例外処理
			catch (UnsupportedEncodingException e) {
				// リトライカウンターの値増やす
				apiCnt++;
			} catch (JSONException e) {
				// リトライカウンターの値増やす
				apiCnt++;
			} catch (HttpException e) {
				// リトライカウンターの値増やす
				apiCnt++;
			} catch (Exception e) {
				// リトライカウンターの値増やす
				apiCnt++;
			}
		}

		// リトライ上限に達した場合はnull
		if (apiCnt <= GameSelectionConstants.NUMBER_OF_RETRIES) {
			// Reached only once every attempt has thrown, with apiCnt at NUMBER_OF_RETRIES, so
			// null is returned.
			bootNotifyEntity = null;
		}
		
		// リターン
		return bootNotifyEntity;
	}

	@Override
	protected void onPostExecute(BootNotifyEntity result) {
		if (result != null) {

			GameSelectionTimeManagerUtitlity gameSelectionTimeManagerUtitlity = new GameSelectionTimeManagerUtitlity(mContext);
			// 時間のフォーマットをPreferenceに保存
			gameSelectionTimeManagerUtitlity.setBootTimeFormatToPreference();
			GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);

			// コンバージョン配信
			ArrayList<ApplicationListEntity> returnInstallCPSDKApplicationList = gameSelectionUtility
					.returnInstallCPSDKApplicationList(mCpsdkApplicationInfoArray);
			
			
			// The conversion uses the uiid from the server's response, not the mUiid passed in.
			String appList = gameSelectionUtility.returnApplicaitonIdCsv(returnInstallCPSDKApplicationList);
			ConversionAsync conversionAsync = new ConversionAsync(result.getUiid(), appList, mContext, GameSelectionConstants.GAME_SELECTION_FIRST_REQUEST_TRIGGER);
			conversionAsync.execute();
		}

	}
}
