/*
 * Serves as the host app's entry point to the SDK. gameSelectionInitialize runs the startup once,
 * guarded by a static flag on GameSelectionContainer. It reads the advertising id asynchronously,
 * and the callback then saves that id, requests app info, records a boot time, starts the startup
 * logic in ApplicationStartsLogic, and fetches the loading and error page HTML when they are due.
 * The wall methods open the web view activity unless a disable flag is set in preferences. The
 * button methods place an image taken from the server or from the local cache, chosen by stored
 * timestamps. The interstitial methods forward to an InterstitialController that is created
 * lazily. All of them use the Context given at construction or through setContext.
 */
package jp.co.obmelin.game.selection.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.obmelin.game.selection.activity.GameSelectionWebViewActivity;
import jp.co.obmelin.game.selection.async.GetApplicationInfoAsync;
import jp.co.obmelin.game.selection.async.GetErrorHTMLAsyncTask;
import jp.co.obmelin.game.selection.async.GetImageAsyncTask;
import jp.co.obmelin.game.selection.async.GetImageDatabaseAsyncTask;
import jp.co.obmelin.game.selection.async.GetLoadingHTMLAsyncTask;
import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.entity.AndroidAdvertisingInfoEntity;
import jp.co.obmelin.game.selection.util.AndroidAdvertisingID;
import jp.co.obmelin.game.selection.util.AndroidAdvertisingInfoCallback;
import jp.co.obmelin.game.selection.util.GameSelectionTimeManagerUtitlity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;
import jp.co.obmelin.game.selection.util.LogUtility;

public class GameSelection {

    /**
     * Used by every launcher, task and helper created here. setContext can replace it later, and
     * the callbacks and click listeners read the field when they run, not when they were created.
     */
    Context mContext;

    /**
     * Created at the end of every gameSelectionInitialize call, and on demand by the show methods
     * while it is still null.
     */
    private InterstitialController interstitial;

    /**
     * Only stores the value passed to isInterstitial(boolean) so that getInterstitial can return
     * it.
     */
    private boolean isInterstitial;

    //Context コンテキストのセッター
    public void setContext(Context context) {
        this.mContext = context;
    }

    public GameSelection(Context context) {
        this.mContext = context;
    }

    public void gameSelectionInitialize() {

        // 未初期化の場合のみ実行
        if (!GameSelectionContainer.isSuccessInitialize) {

            // The flag is set before the async work starts, so a second call made while the
            // advertising id is still loading does not start a second run.
            GameSelectionContainer.isSuccessInitialize = true;

            // Everything in this callback runs only after AndroidAdvertisingID delivers a result;
            // if it never calls back, none of the startup requests are sent.
            AndroidAdvertisingInfoCallback androidAdvertisingInfoCallback = new AndroidAdvertisingInfoCallback() {

                @Override
                public void onSuccessAndroidAdvertisingInfo(AndroidAdvertisingInfoEntity result) {

                    // Preferenceに、AdvertisingIdを保存. An opted-out user's id is not kept: "" as when
                    // none can be read.
                    GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
                    gameSelectionUtility.savePreferenceAndroidAdvertisingID(
                            result.isOptOut() ? "" : result.getAndroidAdvertisingId());
                    //Get SdkVersion and configuration
                    String configuration = GameSelectionUtility.getConfiguration(mContext);
                    // An empty SDK version is passed; the version also goes in the X-Sdk-Version
                    // header.
                    String sdkVersion = "";


                    // This request, the boot-time save and the startup logic are started one after
                    // another, but the async parts finish in no fixed order.
                    GetApplicationInfoAsync getApplicationInfoAsync = new GetApplicationInfoAsync(
                            mContext, sdkVersion, configuration);
                    getApplicationInfoAsync.execute();

                    // アプリ起動時間を保存
                    saveAppBootTime();

                    ApplicationStartsLogic applicationStartsLogic = new ApplicationStartsLogic();
                    applicationStartsLogic.initApplicaiton(mContext);


                    // 起動時間
                    GameSelectionTimeManagerUtitlity gameSelectionTimeManagerUtitlity =
                            new GameSelectionTimeManagerUtitlity(mContext);

                    // ローディングページ情報取得
                    boolean isGetLoadingHTML = gameSelectionTimeManagerUtitlity.isGetLoadinHTML();

                    // A null Looper means this callback runs on a thread without a message loop.
                    // The error page is then not downloaded, and the bundled asset is stored
                    // instead.
                    Looper looper = Looper.myLooper();// この処理を行っているThreadのLooperを取得

                    // ローディングページHTMLを取得
                    if (isGetLoadingHTML) {
                        // Only an exception thrown while creating or starting the task leads to
                        // the asset fallback; failures inside the download are not seen here.
                        try {
                            GetLoadingHTMLAsyncTask getLoadingHTMLAsyncTask = new GetLoadingHTMLAsyncTask(
                                    mContext);
                            getLoadingHTMLAsyncTask.execute(GameSelectionConstants.LOADING_HTML_URL);
                        } catch (Exception e) {
                            getLoadinHTMLErrorHandling();
                        }
                    }

                    // エラーページHTMLを取得

                    boolean isGetErrorHTML = gameSelectionTimeManagerUtitlity.isGetErrorHTML();

                    if (isGetErrorHTML) {
                        if (looper == null) {
                            getErrorHTMLErrorHandling();
                        } else {
                            try {
                                GetErrorHTMLAsyncTask getErrorHTMLAsyncTask = new GetErrorHTMLAsyncTask(mContext);
                                getErrorHTMLAsyncTask.execute(GameSelectionConstants.ERROR_HTML_URL);
                            } catch (Exception e) {
                                getErrorHTMLErrorHandling();
                            }
                        }
                    }
                }
            };

            // The advertising id lookup runs asynchronously, so this method returns before any of
            // the callback's work is done.
            AndroidAdvertisingID advertisingID = new AndroidAdvertisingID(
                    mContext, androidAdvertisingInfoCallback);
            advertisingID.execute();
        } else {
            LogUtility.debug("Initialized ");
        }

        // Runs on every call, initialized or not, so each call replaces the interstitial
        // controller with a new one.
        interstitial = new InterstitialController();
        interstitial.InitializeInterstitial(mContext);
    }

    public void callGameSelectionWallTouchView(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ゲームセレクションが無効化されているか
                GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
                // The disable flag is read on each click, not when the listener is attached, so
                // disabling the SDK later also affects views that are already wired.
                boolean isAppDisable = gameSelectionUtility.getPreferenceDisableFlag();
                if (!isAppDisable) {
                    Intent intent = new Intent (mContext, GameSelectionWebViewActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    public void callGameSelectionWallTouchView(View view, final String trackingName) {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ゲームセレクションが無効化されているか
                GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
                boolean isAppDisable = gameSelectionUtility.getPreferenceDisableFlag();
                if (!isAppDisable) {
                    Intent intent = new Intent (mContext, GameSelectionWebViewActivity.class);
                    // The tracking name is captured when the listener is attached and sent with
                    // every launch as the trackingName extra.
                    intent.putExtra("trackingName", trackingName);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    public void callGameSelectionWall() {
        // ゲームセレクションが無効化されているか
        GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
        boolean isAppDisable = gameSelectionUtility.getPreferenceDisableFlag();
        if (!isAppDisable) {
            Intent intent = new Intent(mContext, GameSelectionWebViewActivity.class);
            mContext.startActivity(intent);
        }
    }

    /**
     * ゲームセレクションボタンをレイアウトに組み込む
     *
     * @param view
     */
    public void setGameSelectionButton(LinearLayout view, String buttonImageUrl) {

        // 再取得が必要な場合のみサーバーからボタン画像を取得する
        GetImageAsyncTask getImageAsyncTask = null;
        // The image is fetched from the server when the cache timestamp is missing or has passed;
        // otherwise the cached image is read from the database with an empty tracking name.
        if (isReacquisition()) {
            // ボタン画像を非同期で変更する。
            getImageAsyncTask = new GetImageAsyncTask(mContext, view);
            getImageAsyncTask.execute(buttonImageUrl);
        } else {
            GetImageDatabaseAsyncTask getImageDatabaseAsyncTask = new GetImageDatabaseAsyncTask(mContext, view, buttonImageUrl, "");
            getImageDatabaseAsyncTask.execute();
        }
    }

    /**
     * ゲームセレクションボタンをレイアウトに組み込む
     *
     * @param view
     */
    public void setGameSelectionButtonNewBadge(LinearLayout view, String buttonImageUrl, String newbuttonImageUrl) {

        // ボタン画像を非同期で変更する。
        GetImageAsyncTask getImageAsyncTask = new GetImageAsyncTask(mContext, view);

        // 再取得が必要な場合のみサーバーからボタン画像を取得する
        if (isReacquisition()) {
            // A stale cache or a due badge both lead to a server fetch, and the badge image is
            // chosen whenever isNewBadge is true. Only a valid cache with no badge due reads from
            // the database.
            if (isNewBadge()) {
                getImageAsyncTask.execute(newbuttonImageUrl);
            } else {
                getImageAsyncTask.execute(buttonImageUrl);
            }
        } else {
            if (isNewBadge()) {
                // When the cache is valid but the badge is due, the badge image is fetched from the
                // server: the cache holds one image.
                getImageAsyncTask.execute(newbuttonImageUrl);
            } else {
                GetImageDatabaseAsyncTask getImageDatabaseAsyncTask = new GetImageDatabaseAsyncTask(mContext, view, buttonImageUrl, "");
                getImageDatabaseAsyncTask.execute();
            }
        }
    }

    /**
     * ObmelinSDKからローディング画面のHTMLを取得できなかった場合に呼ばれる
     */
    private void getLoadinHTMLErrorHandling() {
        // This fallback text is stored when the bundled asset can't be read, so the provider still
        // receives some loading HTML unless the write itself fails.
        final String failedLoading = "読み込み失敗";
        String loadingAssetsHtml = failedLoading;
        // テキストファイル読み込み
        try {
            // アセットのHTMLファイル取得
            GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
            loadingAssetsHtml = gameSelectionUtility
                    .getAssetsStringValue(GameSelectionConstants.LOADING_ASSETS_HTML_URL);

        } catch (Exception e) {
            loadingAssetsHtml = failedLoading;
        }

        // Wrapperクラスを呼び出して書き込み処理
        ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
        try {
            // Written to this app's own provider, where loadLoadingHTML reads it back.
            contentProviderWrapper.writeLoadingHTML(mContext, loadingAssetsHtml);
        } catch (Exception ex) {
            // 書き込み失敗は無視する
        }
    }

    /**
     * ObmelinSDKからエラー画面のHTMLを取得できなかった場合に呼ばれる
     */
    private void getErrorHTMLErrorHandling() {

        // Works like the loading-page fallback, but with the error asset and the errorHTML column.
        final String failedLoading = "読み込み失敗";
        String errorAssetsHtml = failedLoading;
        // テキストファイル読み込み
        try {
            // アセットのHTMLファイル取得
            GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
            errorAssetsHtml = gameSelectionUtility
                    .getAssetsStringValue(GameSelectionConstants.ERROR_ASSETS_HTML_URL);
        } catch (Exception e) {
            errorAssetsHtml = failedLoading;
        }
        // Wrapperクラスを呼び出して書き込み処理
        ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
        try {
            contentProviderWrapper.writeErrorHTML(mContext, errorAssetsHtml);
        } catch (Exception ex) {
            // 書き込み失敗は無視する
        }
    }

    /**
     * 現在の時刻から1日後の時刻（Unix Time）をアプリ起動時間としてPreferenceに保存する
     */
    private void saveAppBootTime() {
        GameSelectionTimeManagerUtitlity gameSelectionTimeManagerUtitlity = new GameSelectionTimeManagerUtitlity(mContext);
        // isNewBadge reads this value back: the badge is due once the current time passes it, or
        // while it is still 0.
        long appBootUnixTime = gameSelectionTimeManagerUtitlity.getUnixTimeAdd1Day();
        gameSelectionTimeManagerUtitlity.setAppBootUnixTimeToPreference(appBootUnixTime);
    }

    /**
     * 再取得の必要があるかを判定する場合に呼ばれる
     */
    private boolean isReacquisition() {
        GameSelectionTimeManagerUtitlity gameSelectionTimeManagerUtitlity = new GameSelectionTimeManagerUtitlity(mContext);
        boolean isReacquisition;

        // A stored 0 means the image was never fetched. Example: a stored 1000 with now at 999 or
        // 1000 keeps the cache, because the test is strict; now at 1001, or a stored 0, forces a
        // new fetch.
        long imageGetUnixTime = gameSelectionTimeManagerUtitlity.getImageGetUnixTimeForPreference();
        // The comparison is in whole seconds, so the stored preference values must be Unix
        // seconds, not milliseconds.
        long nowTime = System.currentTimeMillis() / 1000;

        // 未取得、または取得期限を過ぎていれば再取得する
        if (imageGetUnixTime != 0 && !(imageGetUnixTime < nowTime)) {
            isReacquisition = false;
        } else {
            isReacquisition = true;
        }

        return isReacquisition;
    }

    /**
     * New Badge表示が必要かを判定する
     */
    private boolean isNewBadge() {
        boolean isNewBadge;

        GameSelectionTimeManagerUtitlity gameSelectionTimeManagerUtitlity = new GameSelectionTimeManagerUtitlity(mContext);
        long appBootUnixTime = gameSelectionTimeManagerUtitlity.getAppBootUnixTimeForPreference();
        long nowTime = System.currentTimeMillis() / 1000;

        // Applies the same rule to the saved boot time: with a boot time of 2000 the badge is
        // shown from 2001 on, and it is always shown when nothing was saved (0).
        if (appBootUnixTime != 0 && !(appBootUnixTime < nowTime)) {
            isNewBadge = false;
        } else {
            isNewBadge = true;
        }

        return isNewBadge;
    }

    /**
     * ゲームセレクションWallへ遷移させる（trackingName指定）
     *
     * @param trackingName
     */
    public void callGameSelectionWall(String trackingName) {
        // ゲームセレクションが無効化されているか
        GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
        boolean isAppDisable = gameSelectionUtility.getPreferenceDisableFlag();
        if (!isAppDisable) {
            Intent intent = new Intent(mContext, GameSelectionWebViewActivity.class);
            intent.putExtra("trackingName", trackingName);
            mContext.startActivity(intent);
        }
    }

    /**
     * ゲームセレクションボタンをレイアウトに組み込む（trackingName指定）
     *
     * @param view
     */
    public void setGameSelectionButton(LinearLayout view, String buttonImageUrl, String trackingName) {
        // 再取得が必要な場合のみサーバーからボタン画像を取得する
        GetImageAsyncTask getImageAsyncTask = null;
        if (isReacquisition()) {
            // ボタン画像を非同期で変更する。
            getImageAsyncTask = new GetImageAsyncTask(mContext, view);
            getImageAsyncTask.execute(buttonImageUrl);
        } else {
            // The tracking name reaches only the database path; the server path builds
            // GetImageAsyncTask without it.
            GetImageDatabaseAsyncTask getImageDatabaseAsyncTask = new GetImageDatabaseAsyncTask(mContext, view, buttonImageUrl, trackingName);
            getImageDatabaseAsyncTask.execute();
        }
    }

    /**
     * ゲームセレクションボタンをレイアウトに組み込む（trackingName指定）
     */
    public void setGameSelectionButtonNewBadge(LinearLayout view, String buttonImageUrl, String newbuttonImageUrl, String trackingName) {
        // ボタン画像を非同期で変更する。
        GetImageAsyncTask getImageAsyncTask = new GetImageAsyncTask(mContext, view);

        // 再取得が必要な場合のみサーバーからボタン画像を取得する
        if (isReacquisition()) {
            if (isNewBadge()) {
                getImageAsyncTask.execute(newbuttonImageUrl);
            } else {
                getImageAsyncTask.execute(buttonImageUrl);
            }
        } else {
            // Uses the same decision as the overload without a tracking name; the name is passed
            // only to the database task.
            if (isNewBadge()) {
                getImageAsyncTask.execute(newbuttonImageUrl);
            } else {
                GetImageDatabaseAsyncTask getImageDatabaseAsyncTask = new GetImageDatabaseAsyncTask(mContext, view, buttonImageUrl, trackingName);
                getImageDatabaseAsyncTask.execute();
            }
        }
    }

    public void showInterstitial() {

        // Creates and initializes the controller when gameSelectionInitialize has not run yet, so
        // the show methods can be called first.
        if (interstitial == null) {
            interstitial = new InterstitialController();
            interstitial.InitializeInterstitial(mContext);
        }

        //Interstitialの実行
        interstitial.showInterstitial();
    }

    public void showInterstitial(String viewTagName, int viewCnt) {

        if (interstitial == null) {
            interstitial = new InterstitialController();
            interstitial.InitializeInterstitial(mContext);

        }

        //Interstitialの実行
        interstitial.showInterstitial(viewTagName, viewCnt);
    }

    public void showInterstitialFinish() {

        if (interstitial == null) {
            interstitial = new InterstitialController();
            interstitial.InitializeInterstitial(mContext);
        }

        interstitial.showInterstitialFinish();
    }

    public void showInterstitialFinish(String viewTagName, int viewCnt) {

        if (interstitial == null) {
            interstitial = new InterstitialController();
            interstitial.InitializeInterstitial(mContext);
        }

        interstitial.showInterstitialFinish(viewTagName, viewCnt);
    }

    /**
     * Replaces the controller with a newly initialized one only when one already exists, then
     * records the flag for getInterstitial.
     */
    public void isInterstitial(boolean isInterstitialInit) {
        if (interstitial != null) {
            interstitial = new InterstitialController();
            interstitial.InitializeInterstitial(mContext);
        }
        isInterstitial = isInterstitialInit;
    }

    public boolean getInterstitial() {
        return this.isInterstitial;
    }

}
