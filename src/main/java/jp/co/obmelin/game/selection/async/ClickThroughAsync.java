/*
 * Notifies the server of a click on an icon ad in the background, retrying when the call throws.
 * The server's Boolean from the first call that completes is returned; after all attempts fail the
 * result is null, and only a non-null result is logged on the main thread.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;

import jp.co.obmelin.game.selection.api.ClickThrough;
import jp.co.obmelin.game.selection.api.RequestHeaderContainer;
import jp.co.obmelin.game.selection.connect.exception.HttpException;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.util.LogUtility;

import org.json.JSONException;

/**
 * アイコン型広告のクリックを通知する
 */
public class ClickThroughAsync extends AsyncTask<Object, Integer, Boolean> {

	private String mUiid;
	private String mApplicationId;
	private String mCreativeId;
	private String mItemNumber;

	private Context mContext;

	private RequestHeaderContainer mRequestHeaderContainer;

	public ClickThroughAsync(String uiid, String applicationId, String creativeId, String itemNumber, Context context) {
		mUiid = uiid;
		mApplicationId = applicationId;
		mCreativeId = creativeId;
		mItemNumber = itemNumber;
		mContext = context;
		mRequestHeaderContainer = new RequestHeaderContainer(context);
	}


	@Override
	protected void onPreExecute() {
	}

	// 失敗時は最大5回までリトライする
	@Override
	protected Boolean doInBackground(Object... params) {
		// Replaced either by the API's answer or by null, so false reaches onPostExecute only when
		// the API returns it.
		Boolean isClickThrough = false;
		Integer apiCnt = 0;
		while (apiCnt < GameSelectionConstants.NUMBER_OF_RETRIES) {
			// リクエストカウンターをContainerにセット
			mRequestHeaderContainer.setRequestCnt(apiCnt);
			
			try {
				isClickThrough = ClickThrough.clickThrough(mUiid, mApplicationId, mCreativeId, mItemNumber, mRequestHeaderContainer);
				// データが取得できればループを抜ける
				return isClickThrough;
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
			// Reached after every attempt threw, when apiCnt equals NUMBER_OF_RETRIES.
			isClickThrough = null;
		}
		
		// リターン
		return isClickThrough;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// True and false both count as completed here; only null, meaning no call completed, skips
		// the log.
		if (result != null) {
			// ClickThrough通知完了のLog
			LogUtility.debug("アイコン型広告Click通知完了");
		}	
	}

}
