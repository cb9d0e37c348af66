/*
 * Sends the installed application ids to the conversion API in the background, retrying calls that
 * throw, then checks on the main thread whether the SDK setup succeeded. A response needs a stored
 * application id and a non-empty uiid; if either is missing, or the check throws, a failure is
 * logged and GameSelectionContainer.isSuccessInitialize is set to false, otherwise a success line
 * is logged. The flag is never set to true here, and a null result after all retries leaves it
 * unchanged.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.obmelin.game.selection.api.Conversion;
import jp.co.obmelin.game.selection.api.RequestHeaderContainer;
import jp.co.obmelin.game.selection.connect.exception.HttpException;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.controller.GameSelectionContainer;
import jp.co.obmelin.game.selection.entity.ConversionEntity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;
import jp.co.obmelin.game.selection.util.LogUtility;

import org.json.JSONException;

/**
 * ゲーム選定SDKにコンバージョンを通知する
 */
public class ConversionAsync extends AsyncTask<Object, Integer, ConversionEntity> {

	// Conversion通知用ApplicaitonIdList
	private String mApplicaitonIdList;

	// 端末固有のIDを格納
	private String mUiid;
	private Context mContext;

	private RequestHeaderContainer mRequestHeaderContainer;

	/**
	 * The trigger comes from the caller, whereas the boot tasks fix theirs.
	 */
	public ConversionAsync(String uiid, String appList, Context context,
			int gameSelectionRequestTrigger) {
		mUiid = uiid;
		mApplicaitonIdList = appList;
		mContext = context;
		mRequestHeaderContainer = new RequestHeaderContainer(context);
		mRequestHeaderContainer.setRequestTrigger(gameSelectionRequestTrigger);
		mRequestHeaderContainer.setXrequestTrigger(true);
	}

	@Override
	protected void onPreExecute() {
		// 何もなし
	}

	@Override
	protected ConversionEntity doInBackground(Object... params) {
		ConversionEntity conversionEntity = null;
		// Attempt index put in the request header before each call, 0 on the first.
		Integer apiCnt = 0;
		while (apiCnt < GameSelectionConstants.NUMBER_OF_RETRIES) {
			// リクエストカウンターをContainerにセット
			mRequestHeaderContainer.setRequestCnt(apiCnt);

			try {
				conversionEntity = Conversion.conversion(mUiid, mApplicaitonIdList,
						mRequestHeaderContainer);
				// データが取得できればループを抜ける
				return conversionEntity;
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
			// Every attempt threw and apiCnt equals NUMBER_OF_RETRIES here, so null is returned.
			conversionEntity = null;
		}
		return conversionEntity;
	}

	@Override
	protected void onPostExecute(ConversionEntity result) {
		if (result != null) {

			try {
				String nowDate = getNowDate();
				
				GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
				String applicaitonID = gameSelectionUtility.getApplicationIdForPreference();
				
				// "".equals(null) is false, so a null id passes the first test and is caught by
				// the null check; empty and null both count as missing.
				if (!"".equals(applicaitonID) && applicaitonID != null) {
					if (!"".equals(result.getUiid()) && result.getUiid() != null) {
						// Success is only logged; isSuccessInitialize keeps whatever value it
						// already had.
						LogUtility.applicaitonDebug("GameSelectionSDK疎通確認完了"
								+ " 起動時間 = " + nowDate
								+ " packageName = " + mContext.getPackageName()
								+ " GameSelectionVersion = 1.2.1", mContext);
					} else {
						LogUtility.applicaitonDebug("GameSelectionSDKの疎通に失敗しました UserIDがありません ", mContext);
						GameSelectionContainer.isSuccessInitialize = false;
					}

				} else {
					LogUtility.applicaitonDebug("GameSelectionSDKの疎通に失敗しました ApplicaitonIDがありません アプリが承認されていない可能性があります", mContext);
					GameSelectionContainer.isSuccessInitialize = false;
				}
				
			} catch (Exception e) {
				// 例外が発生した場合は 失敗させる
				LogUtility.applicaitonDebug("GameSelectionSDK疎通に失敗しました", mContext);
				GameSelectionContainer.isSuccessInitialize = false;
			}
		}
	}
	
	// 現在時刻を取得
	private String getNowDate() {
        final Date date1 = new Date();
        // The pattern gives year.month.day, the literal word at, 24-hour time and the time-zone
        // abbreviation, using the default locale and time zone.
        final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd 'at' HH:mm:ss z");
        final String nowDate = sdf1.format(date1);
        return nowDate;
	}
}
