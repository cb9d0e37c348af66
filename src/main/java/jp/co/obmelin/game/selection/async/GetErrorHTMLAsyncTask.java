/*
 * Downloads the error HTML in the background and stores it through ContentProviderWrapper. A
 * failed attempt starts a fresh task for the same URL with the retry count plus one; once the
 * count reaches NUMBER_OF_RETRIES the asset HTML is stored instead. Only a successful download
 * stamps the fetch time, so after a fallback isGetErrorHTML stays true.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.util.GameSelectionTimeManagerUtitlity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * エラーHTML取得用非同期処理クラス. 取得に失敗したらリトライし、リトライ回数を超えたらアセットのHTMLを保存する
 */
public class GetErrorHTMLAsyncTask extends AsyncTask<String, Void, String> {

    /**コンテキスト*/
    private final Context mContext;

    /**このタスクまでのリトライ回数*/
    private final int mRetryCnt;

    /**
     * Kept from doInBackground so onPostExecute can pass the same URL to the retry task.
     */
    private String mUrl;

    public GetErrorHTMLAsyncTask(final Context context) {
        this(context, 0);
    }

    private GetErrorHTMLAsyncTask(final Context context, final int retryCnt) {
        this.mContext = context;
        this.mRetryCnt = retryCnt;
    }

    @Override
    protected String doInBackground(final String... url) {
        mUrl = url[0];
        final DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            final HttpResponse response = httpClient.execute(new HttpGet(mUrl));
            // Any status other than 200 falls through to null, the same as an I/O failure.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        } catch (IOException e) {
            // 失敗としてリトライする
        } finally {
            // The client is shut down on every path, so each attempt releases its connections
            // before the next one.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final String responseText) {
        String html = responseText;
        if (html != null) {
            new GameSelectionTimeManagerUtitlity(mContext).setErrorHTMLTimeToPreference();
        } else if (mRetryCnt < GameSelectionConstants.NUMBER_OF_RETRIES) {
            // Starting from 0 through the public constructor, the URL is tried NUMBER_OF_RETRIES +
            // 1 times in all; the return skips the write below.
            new GetErrorHTMLAsyncTask(mContext, mRetryCnt + 1).execute(mUrl);
            return;
        } else {
            // This fixed failure text is stored if the asset cannot be read.
            html = "読み込み失敗";
            try {
                html = new GameSelectionUtility(mContext)
                        .getAssetsStringValue(GameSelectionConstants.ERROR_ASSETS_HTML_URL);
            } catch (IOException e) {
                // 読み込み失敗のまま保存する
            }
        }
        try {
            new ContentProviderWrapper().writeErrorHTML(mContext, html);
        } catch (Exception e) {
            // 書き込み失敗は無視する
        }
    }
}
