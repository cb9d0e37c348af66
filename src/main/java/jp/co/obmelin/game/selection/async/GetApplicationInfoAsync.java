/*
 * Fetches this app's settings from the server in the background, retrying on any exception, then
 * saves them in preferences on the UI thread. The constructor builds a RequestHeaderContainer and
 * keeps the SDK version and configuration for the request. doInBackground passes the package name
 * to GetApplicationInfo.getApplicationInfo. Each attempt stamps its index into the header
 * container. onPostExecute saves the disable flag and the wall, interstitial and icon banner URLs
 * through GameSelectionUtility. It then raises the static success flag in GameSelectionContainer
 * that other code can poll.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;

import jp.co.obmelin.game.selection.api.GetApplicationInfo;
import jp.co.obmelin.game.selection.api.RequestHeaderContainer;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.controller.GameSelectionContainer;
import jp.co.obmelin.game.selection.entity.ApplicaitonInfoEntity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.json.JSONException;

/**
 * Application情報取得用非同期処理(AsyncTask)クラス
 *
 */
public class GetApplicationInfoAsync extends AsyncTask<Object, Integer, ApplicaitonInfoEntity>{
    /**コンテキスト*/
    private  Context mContext;

    /**SDKのバージョン*/
    private  String mSdkVersion;

    /**振り分け用のコンフィグ*/
    private  String mConfiguration;

    /**ヘッダコンテナ*/
    private RequestHeaderContainer mRequestHeaderContainer;

    /**
     * コンストラクタ
     * @param context
     * @param sdkVersion
     * @param configuration
     */
    public GetApplicationInfoAsync(
            final Context context,
            final String sdkVersion,
            final String configuration) {
        super();

        // The header container is created once per task and reused for every retry, with only its
        // request count changed between attempts.
        mRequestHeaderContainer = new RequestHeaderContainer(context);

        mContext = context;
        mSdkVersion = sdkVersion;
        mConfiguration = configuration;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected ApplicaitonInfoEntity doInBackground(final Object... params) {
        ApplicaitonInfoEntity applicaitonInfo = null;
        boolean again = false;
        int count = 0;
        // Runs at least once and stops on the first attempt that does not throw. Otherwise it
        // stops when count reaches NUMBER_OF_RETRIES, so that constant is the total number of
        // attempts, not extra ones.
        do {
            again = false;

            // The first attempt sends 0, and each failure raises the count the next attempt sends
            // by one.
            mRequestHeaderContainer.setRequestCnt(count);

            try {
                applicaitonInfo = GetApplicationInfo.getApplicationInfo(
                        mRequestHeaderContainer, mContext.getPackageName(), mSdkVersion, mConfiguration);
            } catch (UnsupportedEncodingException e) {
                // All three catch blocks do the same thing, so any exception from the call counts
                // as one failed attempt.
                again = true;
                count++;
            } catch (JSONException e) {
                again = true;
                count++;
            } catch (Exception e) {
                again = true;
                count++;
            }
        } while(again == true && count < GameSelectionConstants.NUMBER_OF_RETRIES);

        // The limit is reached only when the last attempt also threw. A success ends the loop with
        // count at most NUMBER_OF_RETRIES - 1, so a fetched entity is never dropped here.
        if (count >= GameSelectionConstants.NUMBER_OF_RETRIES) {
            applicaitonInfo = null;
        }
        return applicaitonInfo;
    }

    @Override
    protected void onPostExecute(final ApplicaitonInfoEntity result) {

        // Null means every attempt failed or the call itself returned null. In that case no
        // preference is written and the success flag keeps its previous value.
        if (result != null) {
            GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);

            // フラグの取得
            gameSelectionUtility.savePreferenceDisableFlag(result.isDisableFlag());

            //オージタブのURL保存
            gameSelectionUtility.savePreferenceWallUrl(result.getWallUrl());

            //インタースティシャルURL保存
            gameSelectionUtility.savePreferenceInterStitialUrl(result.getInterStitialUrl());

            //アイコンバナーのURL保存
            gameSelectionUtility.savePreferenceIconBannerUrl(result.getIconBannerUrl());

            // Set only after all four preferences are written. Nothing here resets it to false.
            GameSelectionContainer.isSuccessGetAppliciaitonInfo = true;
        }
    }



}
