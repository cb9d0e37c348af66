/*
 * Fetches a list of icon entries for a UUID and application ID in the background and publishes it
 * through GameSelectionIconContainer's static holder. It uses the same bounded retry loop as the
 * application info task. Each attempt stamps its index into the request header container, and any
 * exception counts as a failure. A result is published only when the list is non-null, so a failed
 * run leaves any earlier list in place.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.co.obmelin.game.selection.api.GetIconInfo;
import jp.co.obmelin.game.selection.api.RequestHeaderContainer;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.controller.GameSelectionIconContainer;
import jp.co.obmelin.game.selection.entity.GetIconInfoEntity;

import org.json.JSONException;

/**
 * アイコン情報取得用非同期処理(AsyncTask)クラス
 *
 */
public class GetIconInfoAsync extends AsyncTask<Object, Integer, ArrayList<GetIconInfoEntity>>{

    /**コンテキスト*/
    private Context mContext;

    /**コールバック*/
    private IconInfoTaskCallback mCallback;

    /**ヘッダコンテナ*/
    private RequestHeaderContainer mRequestHeaderContainer;

    /**UUID*/
    private String mUiid;

    /**アプリケーションID*/
    private String mApplicaitonId;

    /**取得するアイコンの個数*/
    private int mIconCount;

    /**
     * コンストラクタ
     * @param context
     * @param uiid
     * @param applicaitonId
     * @param iconCount
     */
    public GetIconInfoAsync(
            final Context context,
            final String uiid,
            final String applicaitonId,
            final int iconCount) {
        super();

        // One header container serves all attempts; only its request count changes between them.
        mRequestHeaderContainer = new RequestHeaderContainer(context);

        mContext = context;
        mUiid = uiid;
        mApplicaitonId = applicaitonId;
        mIconCount = iconCount;
    }

    @Override
    protected ArrayList<GetIconInfoEntity> doInBackground(final Object... params) {
        // The empty list is replaced by the call's return value on success, or by null once every
        // attempt has failed.
        ArrayList<GetIconInfoEntity> iconInfo = new ArrayList<GetIconInfoEntity>();
        boolean again = false;
        int count = 0;
        // Stops on the first attempt that does not throw, or after NUMBER_OF_RETRIES attempts in
        // total. With a limit of 3, attempts run with counts 0, 1 and 2.
        do {
            again = false;

            // Tells the server-side request which attempt this is, starting from 0.
            mRequestHeaderContainer.setRequestCnt(count);

            try {
                // mIconCount is passed through unchecked, so any range limit on it is up to the
                // API call.
                iconInfo = GetIconInfo.getIconInfo(
                        mRequestHeaderContainer, mUiid, mApplicaitonId, mIconCount);

            } catch (UnsupportedEncodingException e) {
                // The three catch blocks behave the same: any exception adds one failed attempt
                // and loops again.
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

        // Count reaches the limit only if the final attempt threw.
        if (count >= GameSelectionConstants.NUMBER_OF_RETRIES) {
            iconInfo = null;
        }
        return iconInfo;
    }

    @Override
    protected void onPostExecute(final ArrayList<GetIconInfoEntity> result) {

        if (result != null) {
            // Stored through a static setter, so any code reading GameSelectionIconContainer sees
            // the newest list.
            GameSelectionIconContainer.setmIconInfo(result);
        }
    }


}
