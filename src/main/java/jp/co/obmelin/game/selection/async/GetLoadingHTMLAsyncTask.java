/*
 * Downloads the loading HTML page with an Apache HttpClient GET and stores the body through
 * ContentProviderWrapper.writeLoadingHTML, recording the fetch time. A non-200 status or an
 * IOException posts a message from a new thread to AsyncErrorHandler. The handler starts a fresh
 * task on a fixed URL until the static retryCnt reaches NUMBER_OF_RETRIES. After that it writes
 * the bundled GameSelection_loading.html asset instead. retryCnt is shared by every instance and
 * is reset both on success and when the handler gives up.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.util.GameSelectionTimeManagerUtitlity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 開始HTML取得用非同期処理クラス
 */
public class GetLoadingHTMLAsyncTask extends AsyncTask<String, Void, String>{

    /**コンテキスト*/
    Context mContext;

    /**リトライするためのハンドラ*/
    private Handler mHandler;

    /**リトライ回数*/
    private static int retryCnt = 0;

    /**
     * 取得失敗時にリトライを行うハンドラ
     */
    public class AsyncErrorHandler extends Handler {

        /**
         * エラーハンドラ
         */
        AsyncErrorHandler handler;
        /**
         * A ClientProtocolException is not reported to the handler, so that failure ends without a
         * retry or the asset fallback.
         */
        private final Context mActivity;
        private GetLoadingHTMLAsyncTask mTask;

        public AsyncErrorHandler(final Context activity) {
            this.mActivity = activity;
        }

        public void setTask(final GetLoadingHTMLAsyncTask task) {
            this.mTask = task;
        }

        @Override
        public void handleMessage(final Message msg) {
            // msg.obj holds an Integer boxed from the status code. Integer.hashCode returns that
            // int value, so this recovers the code.
            int statusCode = msg.obj.hashCode();
            switch(statusCode) {
            // A 200 message needs no action; shown callers send only non-200 codes or 0.
            case HttpStatus.SC_OK:
                break;
            default:
                retry();
                break;
            }
        }

        private void retry() {
            // Because retryCnt is static, all retry chains share one budget. Each failure below
            // the limit starts one new task and adds 1. With a limit of 3, three retries follow
            // the first try before the fallback.
            if(retryCnt < GameSelectionConstants.NUMBER_OF_RETRIES) {
                if(mTask != null) {
                    // Cancels the task this handler last started, if any, before replacing it.
                    mTask.cancel(true);
                }
                //Asyncを始める
                startGetLoadingHTMLAsyncTask();
                retryCnt++;
            } else {
                // Resetting here lets a later run start again with the full retry budget.
                retryCnt = 0;
                // This placeholder is kept if reading the asset throws.
                String loadingAssetsHTML = "読み込み失敗";
                try {
                    // リソースから読み込む
                    final GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
                    // mContext here is the enclosing task's field, because AsyncErrorHandler is a
                    // non-static inner class.
                    loadingAssetsHTML = gameSelectionUtility.getAssetsStringValue("GameSelection_loading.html");

                } catch (Exception e) {
                }
                final ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
                try {
                    // Any failure writing the fallback HTML is swallowed, leaving whatever was
                    // stored before.
                    contentProviderWrapper.writeLoadingHTML(mContext, loadingAssetsHTML);
                } catch (Exception e) {
                }
            }

        }

        private void startGetLoadingHTMLAsyncTask() {
            // The new task gets its own new handler, so the static retryCnt is the only count
            // carried across retries.
            mTask = new GetLoadingHTMLAsyncTask(mActivity);
            // Retries always use this fixed URL, whatever URL the failed task was given.
            mTask.execute("http://loading-host.example/html/wall/loading_next_android.html");
        }
    }

    /**
     * コンストラクタ
     * @param context
     */
    public GetLoadingHTMLAsyncTask(final Context context){
        this.mContext = context;
        // Handler's no-argument constructor binds to the Looper of the calling thread, so the task
        // must be constructed on a thread that has one, such as the main thread.
        mHandler = new AsyncErrorHandler(context);
    }

    /**
     * 非同期時に処理を行う
     */
    @Override
    protected String doInBackground(final String... url) {
        synchronized (this) {
            String responseText = null;
            // リクエスト情報の作成
            final HttpGet request = new HttpGet(url[0]);
            // A new client is created for each run and shut down in the finally block.
            final DefaultHttpClient httpClient = new DefaultHttpClient();

            try {
                // HTMLを取得
                responseText = httpClient.execute(request,
                        new ResponseHandler<String>(){
                            @Override
                            public String handleResponse(
                                    final HttpResponse response)
                                    throws ClientProtocolException,
                                    IOException {
                                // On a non-200 status the task reports the code and cancels
                                // itself. AsyncTask then calls onCancelled instead of
                                // onPostExecute, so nothing is stored.
                                switch (response.getStatusLine()
                                        .getStatusCode()) {
                                case HttpStatus.SC_OK:
                                    return EntityUtils.toString(
                                            response.getEntity(),
                                            "UTF-8");
                                default:
                                    sendExceptionError(response.getStatusLine().getStatusCode());
                                    cancel(true);
                                    return null;
                                }
                            }
                        });
            } catch (ClientProtocolException e) {
                return null;
            } catch (IOException e) {
                // Status 0 is not 200, so the handler treats a network error as a failure and
                // retries.
                sendExceptionError(0);
                return null;
            } finally {
                // Runs on every path, including the early returns in the catch blocks.
                httpClient.getConnectionManager().shutdown();
            }
            return responseText;

        }
    }

    /**
     * 非同期処理処理後に呼ばれる
     */
    @Override
    protected void onPostExecute(final String responseText) {

        if (responseText != null) {
            // A successful fetch restores the full retry budget for every instance.
            retryCnt = 0;
            //HTML取得時間を保存する。
            final GameSelectionTimeManagerUtitlity gameSelectionTimeManagerUtitlity = new GameSelectionTimeManagerUtitlity(mContext);
            // The load time is recorded before the write, so it is saved even if writeLoadingHTML
            // throws.
            gameSelectionTimeManagerUtitlity.setLoadHTMLTimeToPreference();

            // DBに書き込み
            final ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
            try {
                contentProviderWrapper.writeLoadingHTML(mContext, responseText);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 非同期処理がキャンセルされたとき
     */
    @Override
    protected void onCancelled() {
    }

    /**
     * 取得失敗用の処理
     */
    private void sendExceptionError(final int errStatus) {
        final Message msg = new Message();
        // The int is autoboxed to an Integer, which handleMessage turns back into the code through
        // hashCode.
        msg.obj = errStatus;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // sendMessage can be called from any thread; the message is queued to the
                // handler's Looper, and handleMessage runs there.
                mHandler.sendMessage(msg);
            }
        });
        thread.start();
    }
}
