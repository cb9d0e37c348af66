/*
 * Shows an interstitial ad as a full-screen transparent Dialog holding a JavaScript-enabled
 * WebView. InitializeInterstitial builds both on the UI thread, and a background thread waits for
 * the id flags in GameSelectionContainer before loading the ad URL. Each show request starts a
 * thread that waits for the page to finish loading before calling show(). onShow tells the page
 * through onShown whether this is the exit case. onDismiss clears the loaded flag and reloads the
 * URL, so the next showing waits for a fresh page. The page calls back through
 * GameSelectionInterstitialScheme.
 */
package jp.co.obmelin.game.selection.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;
import jp.co.obmelin.game.selection.util.LogUtility;
import jp.co.obmelin.game.selection.util.PreferenceUtil;

/**
 * Interstitial広告を作成するためのcontroller
 */
public class InterstitialController implements DialogInterface.OnDismissListener,
		DialogInterface.OnShowListener {

	/****************************************************************************************
	 * 変数定義
	 ****************************************************************************************/
	// 広告枠に関する変数
	private Context mContext;
	/**
	 * Set by the JavaScript bridge's constructor, not by InitializeInterstitial; the bridge
	 * methods use it to start activities and to post UI work.
	 */
	private Activity mActivity;
	private Dialog mInterstitialDialog;
	private WebView mInterstitialWebview;
	/**
	 * Appended to the user agent as heightHifference=<value> so the loaded page can read it.
	 */
	private int heightDifference; // インタースティシャルのheightHifferenceをuserAgentで表示させるためのフィールド
	/**
	 * True when the next showing is the exit variant; onShow reads it to choose the onShown
	 * argument and then clears it.
	 */
	private boolean isBack = false;

	// ロードフラグ
	private volatile boolean isInterstitialLoading = false;
	/**
	 * This flag and isInterstitialLoading (set by onPageFinished, cleared by onDismiss) are
	 * written on one thread and polled from worker threads, hence volatile; both must be true
	 * before the dialog is shown.
	 */
	private volatile boolean isInterstitalWebViewReady = false; // Interstitialのwebviewが準備できているかどうかの判断

	/****************************************************************************************
	 * メンバーセッター/ゲッター
	 ****************************************************************************************/
	private void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * インタースティシャルのInitialize
	 */
	public void InitializeInterstitial(Context context) {

		// The context must be an Activity, because createWebDialog and the later callbacks cast it
		// to post work onto the UI thread.
		setmContext(context);

		// インタースティシャル広告に必要なデータを設定
		createWebDialog(context);
	}

	/***********************************************************************************************
	 * インタースティシャル広告に必要な変数を設定するメソッド
	 ***********************************************************************************************/
	/**
	 * ダイアログコンポーネントを設定
	 */
	private void createWebDialog(final Context context) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// ウェブビュー設定
				createInterstitialWebView(context);
				// ダイアログ初期化
				createDialog(context);
				// ダイアログ生成
				mInterstitialDialog.setContentView(mInterstitialWebview);
				// ダイアログサイズ設定
				setDialogSize(context);
				// ユーザーエージェント設定
				setUserAgent();

			}
		});
	}

	/**
	 * ダイアログを生成
	 * 
	 * @param context
	 */
	private void createDialog(Context context) {
		// requestWindowFeature must come before setContentView, which createWebDialog calls after
		// this method returns.
		mInterstitialDialog = new Dialog(context);
		// バーを非表示
		mInterstitialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全画面に表示
		mInterstitialDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		// 背景の設定
		mInterstitialDialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
		// キャンセル可能に設定
		mInterstitialDialog.setCancelable(true);

		// Registers this controller, so each showing triggers the onShown call and each close
		// triggers the reload.
		mInterstitialDialog.setOnDismissListener(this);
		mInterstitialDialog.setOnShowListener(this);

	}

	/**
	 * ダイアログのサイズを設定
	 * 
	 * @param context
	 */
	private void setDialogSize(Context context) {
		// Sizes the window to the full display in pixels, for example 1080 x 1920 on a screen of
		// that size.
		WindowManager.LayoutParams params = mInterstitialDialog.getWindow().getAttributes();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      	    params.width = metrics.widthPixels;
      	    params.height = metrics.heightPixels;
      	mInterstitialDialog.getWindow().setAttributes(params);
	}

	/**
	 * ユーザーエージェントを設定
	 */
	private void setUserAgent() {
		String userAgent = mInterstitialWebview.getSettings().getUserAgentString();
		mInterstitialWebview.getSettings().setUserAgentString(
				userAgent + "/" + "heightHifference="
						+ String.valueOf(heightDifference));
	}

	/**
	 * インタースティシャルに関する情報を設定&JSのインターフェースの設定
	 * 
	 * @param context
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void createInterstitialWebView(final Context context) {
		mInterstitialWebview = new WebView(context);
		// 背景色等の設定
		mInterstitialWebview.setBackgroundColor(Color.TRANSPARENT); // 透過した場合の背景色
		mInterstitialWebview.getSettings().setDomStorageEnabled(true); // Local Storage 機能を有効にする

		mInterstitialWebview.getSettings().setBuiltInZoomControls(false); // ズームコントロールを無効にする
		mInterstitialWebview.getSettings().setLoadWithOverviewMode(true);
		mInterstitialWebview.getSettings().setUseWideViewPort(true);
		mInterstitialWebview.setVerticalScrollbarOverlay(true);
        mInterstitialWebview.getSettings().setJavaScriptEnabled(true);
        // Exposes the bridge to page scripts as GameSelectionInterstitial; only its
        // @JavascriptInterface methods are callable from the page.
        mInterstitialWebview.addJavascriptInterface(new GameSelectionInterstitialScheme((Activity) context), "GameSelectionInterstitial");
		
		mInterstitialWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// Marks the page as loaded; startedInterstitial will not show the dialog until this is
			// set.
			@Override
			public void onPageFinished(WebView view, String url) {
				// ページの読み込み完了
				isInterstitialLoading = true;
			}
		});

		// インタースティシャルウェブビューにURLを設定する
		CreateInterstitialUrlCallback callback = new CreateInterstitialUrlCallback() {

			// Called from the worker thread, so loadUrl is posted to the UI thread, where WebView
			// calls must run.
			@Override
			public void onSuccessCreateUrl(final String url) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mInterstitialWebview.loadUrl(url);
					}
				});
			}
		};

		// applicaitonIdとuiidが揃うまで待ってからURLを生成する
		Runnable runner = new Runnable() {
			@Override
			public void run() {

				// Polls at most 101 times, 500 ms apart (about 50 seconds); if both flags are
				// still false after that, this thread loads no URL.
				for (int i = 0; i <= 100; i++) {

					if (GameSelectionContainer.isAppliciaitonId && GameSelectionContainer.isUIID) {
						// 設定済みのURLを読み込む

						GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(
								mContext);

						String url = gameSelectionUtility
								.getInterStitialUrlForPreference();

						String accessUrl;

						String applicaitonId = "mediaAppId="
								+ getApplicaitonId(mContext);

						String uiid = "uiid=" + getUIID(mContext);

						// Appends the ids as extra query parameters; for example, a stored URL
						// ending in ?x=1 with id 42 and uiid abc ends in
						// ?x=1&mediaAppId=42&uiid=abc, so the stored URL is expected to already
						// carry a query.
						accessUrl = url + "&" + applicaitonId + "&" + uiid;

						callback.onSuccessCreateUrl(accessUrl);

						break;

					} else {
						try {
							Thread.sleep(500);

						} catch (InterruptedException e) {
						}
					}

				}
			}
		};
		Thread thread = new Thread(runner);
		thread.start();

		// Set as soon as the loader thread starts, before any URL has loaded; showing still waits
		// on isInterstitialLoading.
		isInterstitalWebViewReady = true;

	}

	/***********************************************************************************************
	 * インタースティシャル広告を制御するメソッド
	 ***********************************************************************************************/
	public void showInterstitial() {

		// インタースティシャルの表示を開始
		isBack = false;
		// Returns at once; the dialog appears later from a worker thread once the page is ready.
		startedInterstitial();

	}

	/**
	 * Shows only when the stored count for the tag is a multiple of viewCnt, then increments the
	 * count either way; with viewCnt 3 and counts 0, 1, 2, 3 the ad shows at 0 and 3. viewCnt must
	 * be positive, because a 0 makes the modulo throw ArithmeticException.
	 */
	public void showInterstitial(String viewTagName, int viewCnt) {
		// viewTagNameごとの呼び出し回数がviewCntの倍数の時に
		// インタースティシャルの表示を開始する。
		SharedPreferences pref =  mContext.getSharedPreferences("GSPreference", Context.MODE_PRIVATE);
		int value = PreferenceUtil.getIntPreferencesValue(pref, viewTagName);
		
		if(value % viewCnt == 0){
			// インタースティシャルの表示を開始
			isBack = false;
			startedInterstitial();
		}
		
		value++;
		PreferenceUtil.setIntPreferenceValue(pref, viewTagName, value);
	}

	/**
	 * Same as showInterstitial, but flags the exit case so that onShow passes "back" to the page.
	 */
	public void showInterstitialFinish() {
		// 終了時の表示であることを示すフラグ
		isBack = true;

		startedInterstitial();
	}

	/**
	 * Reads and writes the same preference key as the normal overload, so using one tag with both
	 * methods advances a single shared counter.
	 */
	public void showInterstitialFinish(String viewTagName, int viewCnt) {
		SharedPreferences pref =  mContext.getSharedPreferences("GSPreference", Context.MODE_PRIVATE);
		int value = PreferenceUtil.getIntPreferencesValue(pref, viewTagName);
		
		if(value % viewCnt == 0){
			// 終了時の表示であることを示すフラグ
			isBack = true;
			startedInterstitial();
		}
		
		value++;
		PreferenceUtil.setIntPreferenceValue(pref, viewTagName, value);
	}

	/**
	 * インタースティシャル広告を表示するメソッド
	 */
	private void startedInterstitial() {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// Waits for both readiness flags up to 101 times, 500 ms apart (about 50 seconds);
				// after that the request is dropped.
				for (int i = 0; i <= 100; i++) { // インタースティシャルの準備ができるまで待ってから表示する
					if (isInterstitialLoading == true && isInterstitalWebViewReady) {

						GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(
								mContext);

						// When the stored disable flag is true, the loop still ends here, so the
						// request is used up without showing anything.
						boolean preferenceDisableFlag = gameSelectionUtility
								.getPreferenceDisableFlag();

						if (!preferenceDisableFlag) {
							try {
								((Activity) mContext).runOnUiThread(new Runnable() {
									@Override
											public void run() {
										try {
											// Any failure from show() is only logged, and the
											// request is not retried.
											mInterstitialDialog.show();
										} catch (Exception e) {
											LogUtility.debug("InterstitialDialog.show");
										}
									}
								});
							} catch (Exception e) {
								LogUtility.debug(e.toString());
							}
						}
						break;

					} else {
						try {
							Thread.sleep(500);

						} catch (InterruptedException e) {
						}
					}

				}
			}
		};
		Thread thread = new Thread(runner);
		thread.start();
	}
	

	
	/**************************************************************************************************
	 * CallBack
	 **************************************************************************************************/
	
	public interface CreateInterstitialUrlCallback {
		void onSuccessCreateUrl(final String url);
	}
	
	/**********************************************************************************************
	 * closed
	 **********************************************************************************************/


	@Override
	public void onDismiss(DialogInterface arg0) {
		
		// Clearing the flag first makes any show request issued from now on wait for the reload
		// below to finish.
		isInterstitialLoading = false;
		// The task polls off the UI thread, then onPostExecute loads the URL on the UI thread.
		IsGetInterstitialUrlAsync getInterstitialUrl = new IsGetInterstitialUrlAsync();
		getInterstitialUrl.execute();
		
	}

	@Override
	public void onShow(DialogInterface arg0) {
		
		String url;
		
		// javascript: URLs run script in the current page, telling it whether this showing is the
		// exit case.
		if(isBack){
			url = "javascript:onShown(\"back\");";
		} else {
			url = "javascript:onShown();";
		}
		
		mInterstitialWebview.loadUrl(url);
		mInterstitialWebview.setVisibility(View.VISIBLE);
		
		// Reset so a later showing is the normal variant unless a finish method sets the flag
		// again.
		isBack = false;
	}

	/**
	 * Extracts the value after the first id= up to the next &; for example,
	 * ...?id=com.example.game&ref=ad gives com.example.game. The URL must contain id=, because
	 * otherwise indexOf returns -1 and substring(-1) throws.
	 */
	private String getPkg(String url) {
		int start = url.indexOf("id=") ;
		int end = url.length();
		String substring = url.substring(start, end).replaceAll("id=", "");
		int indexOf = substring.indexOf("&");
		end = substring.length();
		if(indexOf != -1){
			String replace = substring.substring(indexOf, end);
			substring = substring.replace(replace, "");
		}
		return substring;
	}

	public void goToMarket(Context context, String packageName)
	{
	    // Opens the store listing through the market scheme; if no app handles it, startActivity
	    // throws and the exception is only printed.
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ packageName));
	    try
	    {
	        context.startActivity(intent);
	    } catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	}

	/*********************************************************************************************
	 * public class
	 *********************************************************************************************/
	public class IsGetInterstitialUrlAsync extends
			AsyncTask<Uri, Void, Boolean> {

		/**
		 * Waits for the application info flag up to 101 times, 500 ms apart; it returns false if
		 * the flag never becomes true, and then no reload happens.
		 */
		@Override
		protected Boolean doInBackground(Uri... params) {

			for (int i = 0; i <= 100; i++) {
				if (GameSelectionContainer.isSuccessGetAppliciaitonInfo) {
					return true;

				} else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// 設定済みのURLを読み込む

				GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(
						mContext);

				String url = gameSelectionUtility.getInterStitialUrlForPreference();

				String applicaitonId = "mediaAppId=" + getApplicaitonId(mContext);

				String uiid = "uiid=" + getUIID(mContext);

				// Built the same way as the first load in createInterstitialWebView, so the reload
				// requests the same URL with the current ids.
				String accessUrl = url + "&" + applicaitonId + "&" + uiid;

				LogUtility.debug("accessUrl = " + accessUrl);

				mInterstitialWebview.loadUrl(accessUrl);
			}
		}
	}

	public class GameSelectionInterstitialScheme {
		
		/**
		 * Stores the Activity in the enclosing controller, so the bridge methods and the
		 * controller share one reference.
		 */
		public GameSelectionInterstitialScheme(Activity activity) {
			InterstitialController.this.mActivity = activity;
		}
		
		
		/***************************************************************************************
		 * 外部ブラウザ起動の処理
		 **************************************************************************************/
		@JavascriptInterface
		public void externalBrowserCallFromJS(final String url) {

			// Opens the link outside the WebView; clearing the component and the selector lets the
			// system pick any browsable handler.
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			i.setComponent(null);
			i.setSelector(null);
			mActivity.startActivity(i);

		}
		
		
		/***************************************************************************************
		 * インストール処理
		 **************************************************************************************/
		@JavascriptInterface
		public void installCallFromJS(String url) {
			// Reduces the page URL to its id= value and opens that package in the store.
			String pkg = getPkg(url);
			goToMarket(mActivity, pkg);
			
		}
		
		/***************************************************************************************
		 * applicaitonIdの取得
		 **************************************************************************************/
		@JavascriptInterface
		public void getApplicaitonIdCallFromJS() {
			
			// Bridge methods run on a WebView background thread, so the reply to the page is
			// posted to the UI thread.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					String url = "javascript:setApplicationIdFromAndroidSdk(\"" + getApplicaitonId(mContext) + "\");";
					mInterstitialWebview.loadUrl(url);
					
				}
			});
			
		}
		
	
		/***************************************************************************************
		 * uiidの取得
		 **************************************************************************************/
		@JavascriptInterface
		public void getUiidCallFromJS() {
			
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					String url = "javascript:setUiidFromAndroidSdk(\"" + getUIID(mContext) + "\");";
					mInterstitialWebview.loadUrl(url);
					
				}
			});
			
		}

		/***************************************************************************************
		 * クローズ処理
		 **************************************************************************************/
		@JavascriptInterface
		public void closeCallFromJS() {
			// Dismissing triggers onDismiss, which reloads the page for the next showing.
			mInterstitialDialog.dismiss();
		}

		/***************************************************************************************
		 * アプリの終了
		 **************************************************************************************/
		@JavascriptInterface
		public void closeAppliciatonCallFromJS() {
		
			mInterstitialDialog.dismiss();
			// Sends the whole task to the background instead of finishing the Activity.
			mActivity.moveTaskToBack(true); 
			
		
		}
		
		/***************************************************************************************
		 * ログ処理
		 **************************************************************************************/
		@JavascriptInterface
		public void log(String log) {
			// Shows the page's message as a long toast.
			Toast.makeText(mContext, log, Toast.LENGTH_LONG).show();
		
		}
	}

	/************************************************************************************************************
	 * プライベートメソッド
	 ************************************************************************************************************/
	
	private String getApplicaitonId(Context context) {
		
		GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(
				context);
		
		String applicaitonId = gameSelectionUtility.getApplicationIdForPreference();
		
		return applicaitonId;
	}
	
	/**
	 * Returns null if loading the uiid throws; string concatenation then turns the URL parameter
	 * into uiid=null.
	 */
	private String getUIID(Context context) {
		String loadUiid = null;
		ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
		try {
			loadUiid = contentProviderWrapper.loadUiid(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return loadUiid;
	}
	
	public class NotIdInformationAsync extends AsyncTask<Uri, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(Uri... params) {
			// Checks up to 11 times, one second apart, until both ids are non-null.
			for (int i = 0; i <= 10; i++) { // applicaitonIdとuiidが取得できるまで待つ
				String applicaitonId = getApplicaitonId(mContext);
				
				String uuid = getUIID(mContext);
				
				if (applicaitonId != null && uuid != null) {
					break;
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
			}
			return false;
		}
	}
}
