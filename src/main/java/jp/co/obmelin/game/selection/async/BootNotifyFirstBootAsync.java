/*
 * Handles the first boot, when no uiid exists: it sends a boot notification without one, retrying
 * calls that throw on a background thread. On success the main thread records the boot time,
 * starts saveUiidAsync to write the uiid the server issued through the content provider, and
 * starts a ConversionAsync for the installed apps. Both tasks read the uiid from the same
 * response, so the conversion does not wait for the write. saveUiidAsync, an inner class, uses the
 * outer task's context and sets GameSelectionContainer.isUIID from the write's outcome.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.co.obmelin.game.selection.api.BootNotify;
import jp.co.obmelin.game.selection.api.RequestHeaderContainer;
import jp.co.obmelin.game.selection.connect.exception.HttpUnExpectedStatusException;
import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.controller.GameSelectionContainer;
import jp.co.obmelin.game.selection.entity.ApplicationListEntity;
import jp.co.obmelin.game.selection.entity.BootNotifyEntity;
import jp.co.obmelin.game.selection.util.GameSelectionTimeManagerUtitlity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * 最初のUIIDがない場合 初回起動時のみ起動される
 */
public class BootNotifyFirstBootAsync extends
		AsyncTask<Object, Integer, BootNotifyEntity> {

	// IDFA格納用
	private String mIdfa;
	// アプリケーションID
	private String mApplicationId;
	// アプリケーションが所有しているContextをセットすること
	private Context mContext;
	// インストール済みアプリの集計に使用する
	private ArrayList<ApplicationListEntity> mCpsdkApplicationInfoArray;
	private RequestHeaderContainer mRequestHeaderContainer;

	/**
	 * The first-request trigger and header flag are set once here and go with every retry.
	 */
	public BootNotifyFirstBootAsync(Context context, String applicationId,
			String idfa, ArrayList<ApplicationListEntity> cpsdkApplicationInfoArray) {
		mRequestHeaderContainer = new RequestHeaderContainer(context);
		mContext = context;
		mIdfa = idfa;
		mApplicationId = applicationId;
		mRequestHeaderContainer.setXrequestTrigger(true);
		mRequestHeaderContainer
				.setRequestTrigger(GameSelectionConstants.GAME_SELECTION_FIRST_REQUEST_TRIGGER);
		mCpsdkApplicationInfoArray = cpsdkApplicationInfoArray;
	}

	@Override
	protected void onPreExecute() {
		// 何もなし
	}

	@Override
	protected BootNotifyEntity doInBackground(Object... params) {
		BootNotifyEntity bootNotifyEntity = null;
		// Attempt index written into the request header before each call; 0 on the first one.
		Integer apiCnt = 0;
		while (apiCnt < GameSelectionConstants.NUMBER_OF_RETRIES) {
			// リクエストカウンターをContainerにセット
			mRequestHeaderContainer.setRequestCnt(apiCnt);

			try {
				// Unlike the regular boot notification, no uiid is sent; the response carries the
				// new one.
				bootNotifyEntity = BootNotify.bootNotifyFirstBoot(
						mApplicationId, mIdfa, mRequestHeaderContainer);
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
			} catch (HttpUnExpectedStatusException e) {
				// リトライカウンターの値増やす
				apiCnt++;
			} catch (Exception e) {
				// リトライカウンターの値増やす
				apiCnt++;
			}
		}

		// リトライ上限に達した場合はnull
		if (apiCnt <= GameSelectionConstants.NUMBER_OF_RETRIES) {
			// Every attempt threw and apiCnt equals NUMBER_OF_RETRIES here, so null is returned
			// and onPostExecute does nothing.
			bootNotifyEntity = null;
		}
		
		// リターン
		return bootNotifyEntity;
	}

	@Override
	protected void onPostExecute(BootNotifyEntity result) {
		if (result != null) {
			GameSelectionTimeManagerUtitlity gameSelectionTimeManagerUtitlity = new GameSelectionTimeManagerUtitlity(
					mContext);
			// 時間のフォーマットをPreferenceに保存
			gameSelectionTimeManagerUtitlity.setBootTimeFormatToPreference();

			// Runs as a separate task; the conversion below starts right after without waiting for
			// the uiid to be written.
			saveUiidAsync uiidAsync = new saveUiidAsync(result);
			uiidAsync.execute();
			
			GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
			
			ArrayList<ApplicationListEntity> returnInstallCPSDKApplicationList = gameSelectionUtility
					.returnInstallCPSDKApplicationList(mCpsdkApplicationInfoArray);
			
			// Joined by this class's own method below, not the utility's.
			String appList = returnApplicaitonIdCsv(returnInstallCPSDKApplicationList);
			
			// コンバージョン配信
			ConversionAsync conversionAsync = new ConversionAsync(result.getUiid(), appList, mContext, GameSelectionConstants.GAME_SELECTION_FIRST_REQUEST_TRIGGER);
			conversionAsync.execute();
		}
	}
	
	public class saveUiidAsync extends AsyncTask<Uri, Void, Boolean> {

		BootNotifyEntity bootNotifyEntityresult;
		
		public saveUiidAsync(BootNotifyEntity result) {
			bootNotifyEntityresult = result;
		}

		@Override
	    protected Boolean doInBackground(Uri... params) {
	    	ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
	    	try {
				// A failure here leaves isUIID false: onPostExecute sets it only for a stored uiid.
				contentProviderWrapper.writeUiid(mContext, bootNotifyEntityresult.getUiid());
			} catch (Exception e) {
				// 例外発生時にfalse
				GameSelectionContainer.isUIID = false;
				return false;
			}
	        return true;
	    }
	 
	    @Override 
	    protected void onPostExecute(Boolean result) {
	    	// Runs on the main thread, so isUIID becomes true only after writeUiid returned
	    	// without throwing.
	    	if (result) {
	    		GameSelectionContainer.isUIID = true;
	    	}
	    }
	}
	
	/**
	 * Joins application ids with the 20-character separator "&applicationIdArray=", then strips
	 * the trailing one. For ids "10" and "20" the builder holds
	 * "10&applicationIdArray=20&applicationIdArray=" and the result is "10&applicationIdArray=20".
	 * Each id adds at least the separator, so the builder is empty only for an empty list, which
	 * returns "". A null id is appended as the text "null".
	 */
	private String returnApplicaitonIdCsv(ArrayList<ApplicationListEntity> returnInstallCPSDKApplicationList) {
		ArrayList<String> appIDArray = new ArrayList<String>();

		for (ApplicationListEntity cpsdkRegistAppInstallListEntity : returnInstallCPSDKApplicationList) {
			String applicationId = cpsdkRegistAppInstallListEntity.getApplicationId();
			appIDArray.add(applicationId);
		}
		
		String[] array = appIDArray.toArray(new String[]{});
		
		StringBuilder stringBuilder = new StringBuilder();
		for (String applicationId : array) {
			stringBuilder.append(applicationId).append("&applicationIdArray=");
		}
		
		// 該当アプリがない場合は空文字
		if (stringBuilder.length() == 0) {
			return "";
		}
		
		// 末尾の区切り文字列を取り除く
		String csvVal = stringBuilder.substring(0, 
				stringBuilder.length() - 20);
		
		return csvVal;
	}
	
}
