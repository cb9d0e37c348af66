package jp.co.welverex.sane.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * AdViewクラスは、Androidアプリケーションに広告を表示するためのViewです。<br> 
 * xml経由で生成した場合は、AdView表示時に自動的に広告のロード・表示が行われます。<br>
 * 一方で、ユーザ主導で広告ロードのタイミング、パラメータの送信を行いたい場合は専用のAdManagerクラスでそれぞれ行うことができます。<br>
 * AdManagerについては<code>getAdManager</code>メソッドを参照して下さい。<br>
 */
@SuppressLint("ParserError")
public class AdView extends LinearLayout {

	/** 広告の表示をするWebView */
	private WebView webView;

	/** 広告のクリック時に使用するWebView */
	WebView handlingWebView;

	/** 表示領域のサイズに関する各種データ */
	private final DisplayMetrics displayMetrics = new DisplayMetrics();

	/** XML経由で設定されたかどうかのフラグ */
	private boolean setFromXML = false;

	/** バナー背景色 */
	private int backgroundColor = Color.parseColor("#00000000");

	/** 広告クリック時にリクエストする広告クリックカウントURL */
	private String clickCountUrl = null;

	/** AdIDに関する変数 */
	private String idStr;

	/** templateURLに関する変数 */
	private String templateUrl;

	/** AdView全体の管理を行うクラス */
	private AdManager adManager;

	/** adViewが貼り付けられるActivity */
	private Activity activity;

	/**
	 * publicコンストラクタ
	 * 
	 * @param context
	 *            AdViewが貼り付けられるActivity
	 * @throws Exception
	 *             AdIDやタグテンプレートURLの発行が正しくされていない場合
	 */
	public AdView(final Context context) throws Exception {
		// context must be an Activity, since it is cast. Views created this way do not load when
		// they become visible; the caller starts loading through getAdManager.
		super(context);

		this.activity = (Activity) context;
		this.setFromXML = false;
		// AdManagerの生成
		this.adManager = new AdManager(this.activity, this);

		this.layoutViews();
	}

	/**
	 * AdViewをxml経由で生成
	 * 
	 * @param context
	 *            AdViewが貼り付けられるActivity
	 * @param attrs
	 *            xmlで設定したAttribute
	 * @throws Exception
	 *             AdIDやタグテンプレートURLの発行が正しくされていない場合
	 */
	public AdView(final Context context, final AttributeSet attrs)
			throws Exception {
		// XML attributes are read before the AdManager is created because its constructor takes
		// idStr and templateUrl. setFromXML makes the view start loading each time its window
		// becomes visible.
		super(context, attrs);

		this.activity = (Activity) context;
		this.setFromXML = true;
		this.initAttribute(attrs);

		// AdManagerの生成
		this.adManager = new AdManager(this.activity, this, this.idStr,
				this.templateUrl);

		this.layoutViews();
	}

	/**
	 * WebViewのgetメソッド
	 * 
	 * @return AdViewに貼り付けられているWebView
	 */
	WebView getWebView() {
		return this.webView;
	}

	/**
	 * 背景色のget
	 * 
	 * @return 背景色
	 */
	public int getBackgroundColor() {
		return this.backgroundColor;
	}

	/**
	 * 背景色のset
	 * 
	 * @param color
	 *            AdViewの背景色
	 */
	@Override
	public void setBackgroundColor(final int color) {
		// The color is stored so that a WebView built later by layoutViews receives it too.
		this.backgroundColor = color;
		if (null != this.webView) {
			this.webView.setBackgroundColor(color);
		}
	}

	/**
	 * XMLからAttributeを取得
	 * 
	 * @param attrs
	 */
	private void initAttribute(final AttributeSet attrs) {
		this.idStr = null;
		this.templateUrl = null;

		// 背景色
		String colorString = attrs.getAttributeValue(null, "backgroundColor");
		if (null != colorString) {
			try {
				// An unparseable color keeps the current value. Attributes are read with a null
				// namespace, so they must appear without a namespace prefix in the layout XML.
				this.backgroundColor = Color.parseColor(colorString);
			} catch (IllegalArgumentException e) {
				// 背景色の初期値を利用
			}
		}

		// A missing attribute leaves null, which makes AdManager fall back to the manifest
		// meta-data and the default template.
		this.idStr = attrs.getAttributeValue(null, "CWADID");

		this.templateUrl = attrs.getAttributeValue(null, "templateUrl");
	}

	/**
	 * AdManagerを取得
	 * 
	 * @return 生成したAdManagerのインスタンス
	 */
	public AdManager getAdManager() {
		return adManager;
	}

	/**
	 * 表示するViewレイアウトの設定
	 */
	protected void layoutViews() {

		// Each call discards the current views and builds a new WebView, dropping any loaded ad.
		// AdManager.startLoadAd relies on this to recreate a destroyed WebView.
		if (this.activity != null) {
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);

			this.removeAllViews();

			// 広告を中央に配置
			setGravity(Gravity.CENTER_HORIZONTAL);

			// 広告表示用WebViewを生成
			this.webView = this.createWebView();

			Display display = activity.getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();

			int adViewWidth;
			int adViewHeight;
			float scale;
			// The banner is as wide as the shorter screen side and keeps a 320x50 ratio. On a
			// 720x1280 screen, scale is 2.25, the height is round(112.5) = 113 and the initial
			// zoom is round(225) = 225 percent, so 320-pixel content fills the width.
			if (screenWidth < screenHeight) {
				adViewWidth = screenWidth;
				// 幅320に対するバナーの高さ
				adViewHeight = 50;
				scale = screenWidth / 320.0f;
				adViewHeight = Math.round(scale * adViewHeight);
			} else {
				adViewWidth = screenHeight;
				// 幅320に対するバナーの高さ
				adViewHeight = 50;
				scale = screenHeight / 320.0f;
				adViewHeight = Math.round(scale * adViewHeight);
			}

			int num = Math.round(scale * 100);
			webView.setInitialScale(num);

			// 上記設定でwebviewのサイズを変更
			LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(
					adViewWidth, adViewHeight);

			// AdViewにWebViewを追加
			this.addView(webView, webViewLayoutParams);
		}
	}

	/**
	 * WebViewを作成
	 * 
	 * @return インスタンス化したWebViewのインスタンス
	 */
	private WebView createWebView() {
		// JavaScript and automatic window opening are enabled because the ad runs as script and
		// opens links through windows handled by createWebChromeClient.
		final WebView webView = new WebView(this.activity);

		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// DOM storageを有効にする（ファイルへの読み書き）
		try {
			// The storage setters are looked up by reflection, so platform versions without them
			// are skipped. Any reflection error just leaves the feature off.
			Class[] setDomStorageEnabledSignature;
			setDomStorageEnabledSignature = new Class[1];
			setDomStorageEnabledSignature[0] = boolean.class;
			Method setDomStorageEnabled = webSettings.getClass().getMethod(
					"setDomStorageEnabled", setDomStorageEnabledSignature);
			setDomStorageEnabled.invoke(webSettings, true);
		} catch (NoSuchMethodException nsme) {
			// 利用できない場合は何もしない
		} catch (InvocationTargetException ite) {
			// 利用できない場合は何もしない
		} catch (IllegalAccessException iae) {
			// 利用できない場合は何もしない
		}

		// Databaseを有効にする（ファイルへの読み書き）
		try {
			Class[] setDatabaseEnabledSignature;
			setDatabaseEnabledSignature = new Class[1];
			setDatabaseEnabledSignature[0] = boolean.class;
			Method setDatabaseEnabled = webSettings.getClass().getMethod(
					"setDatabaseEnabled", setDatabaseEnabledSignature);
			setDatabaseEnabled.invoke(webSettings, true);
		} catch (NoSuchMethodException nsme) {
			// 利用できない場合は何もしない
		} catch (InvocationTargetException ite) {
			// 利用できない場合は何もしない
		} catch (IllegalAccessException iae) {
			// 利用できない場合は何もしない
		}

		// createWindowの許可を行う
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// createWindowの引数のメッセージの受け渡しを許可する
		webSettings.setSupportMultipleWindows(true);

		// 通常のキャッシュモードを利用する
		webSettings.setCacheMode(WebSettings.LOAD_NORMAL);

		// スクロールバー系の設定
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalFadingEdgeEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalFadingEdgeEnabled(false);
		// 背景色
		webView.setBackgroundColor(this.backgroundColor);

		// 背景透過処理
		// setLayerTypeが無ければ透過処理なし
		Method mi = null;
		// setLayerType is also found reflectively. A software layer is what lets the transparent
		// background show, and without the method no transparency handling happens.
		try {
			mi = webView.getClass().getMethod("setLayerType", int.class,
					Paint.class);
		} catch (SecurityException e) {
			// 透過しない場合はここで終了
		} catch (NoSuchMethodException e) {
			// 透過しない場合はここで終了
		}
		if (null != mi) {
			try {

				mi.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
			} catch (IllegalArgumentException e1) {
				// 透過しない場合はここで終了
			} catch (IllegalAccessException e1) {
				// 透過しない場合はここで終了
			} catch (InvocationTargetException e1) {
				// 透過しない場合はここで終了
			}
		}

		// スクロール関連の設定
		{
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setHorizontalScrollbarOverlay(true);
			webView.setVerticalScrollbarOverlay(true);
			// スクロールビューアにフリックで反応させない
			webView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only move events are consumed, so the ad cannot be scrolled or flicked while
					// taps still reach the page.
					if (MotionEvent.ACTION_MOVE == event.getAction()) {
						return true;
					}
					return false;
				}
			});
		}

		webView.setWebChromeClient(this.createWebChromeClient());
		webView.setWebViewClient(this.createWebViewClient());

		return webView;
	}

	/**
	 * WebViewにHTML文字列を設定する
	 * 
	 * @param html
	 */
	void loadHtml(final String html) {

		if (webView == null) {
			Log.e("Wingit SDK", "Failure:loadHtml:webView is null");

		} else {
			// Relative URLs in the ad HTML resolve against the fixed base URL, which is also used
			// as the history URL.
			webView.loadDataWithBaseURL("http://www.ads.example", html,
					"text/html", "UTF-8", "http://www.ads.example");
		}

	}

	/**
	 * クリックカウントURLのリクエストを非同期処理で行う
	 * 
	 * @param url
	 */
	private void requestClickCountUrl(final String url) {
		// The GET runs on an AsyncTask so the UI thread never waits. The response is ignored, and
		// a bad URI or network error ends the task silently. The connection manager is shut down
		// in finally so each request releases its connections.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(final Void... params) {
				final URI _u;
				try {
					_u = new URI(url);
				} catch (URISyntaxException e) {
					return null;
				}

				final HttpGet request = new HttpGet(_u);

				final DefaultHttpClient httpClient = new DefaultHttpClient();

				try {
					httpClient.execute(request, new ResponseHandler<Void>() {

						@Override
						public Void handleResponse(final HttpResponse response)
								throws ClientProtocolException, IOException {
							// no-op
							return null;
						}
					});
				} catch (ClientProtocolException e) {
					return null;
				} catch (IOException e) {
					return null;
				} finally {
					httpClient.getConnectionManager().shutdown();
				}

				return null;
			}

		}.execute();

	}

	/**
	 * 引数urlを外部アプリケーションで開く<br>
	 * 加えて、クリックカウントURLが登録されていれば広告のクリックカウントURLのリクエストを行う
	 * 
	 * @param url
	 *            リンク先URL
	 */
	private void loadUrl(final String url) {

		// clickCountUrl stays set after use, so every later external open also requests it until a
		// new clickURL command replaces it.
		if (null != this.clickCountUrl) {
			//リンク先URLのリクエストと同時に広告のクリックカウントURLを非同期処理
			this.requestClickCountUrl(this.clickCountUrl);
		}

		Uri tmpUri = Uri.parse(url);
		Intent tmpIntent = new Intent(Intent.ACTION_VIEW, tmpUri);
		// ACTION_VIEW with the BROWSABLE category and no fixed component lets the system pick an
		// app that can open the link. If none exists, the click is dropped.
		tmpIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		tmpIntent.setComponent(null);
		try {
			this.activity.startActivity(tmpIntent);
		} catch (ActivityNotFoundException e) {
			// 開くアプリがない場合は何もしない
		}

	}

	/**
	 * WebChromeClientをインスタンス化し、onCreateWindowをオーバーライドする
	 * onCreateWindow中で、新規のWebViewを作成<br>
	 * 新規のWebViewでの遷移先URLは外部アプリケーションで開く
	 * 
	 * @return インスタンス化したWebChromeClient
	 */
	private WebChromeClient createWebChromeClient() {
		final AdView self = this;
		final WebChromeClient webChromeClient = new WebChromeClient() {

			@Override
			public boolean onCreateWindow(final WebView view,
					final boolean isDoM, final boolean isUser,
					final Message resultMsg) {

				// Only one pop-up WebView is kept; an earlier one is destroyed before the new one
				// replaces it.
				if (null != self.handlingWebView) {
					//生成済のhandlingWebViewがあっであっても破棄してからに新規生成を行う
					self.destroyHandlingWebView();
				}

				self.handlingWebView = new WebView(self.activity);

				// This WebView hands every navigation to loadUrl and cancels it, so the pop-up's
				// target opens externally instead of loading here.
				WebViewClient handlingWebViewClient = new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(
							final WebView handlingView, final String url) {
						self.loadUrl(url);
						return true;
					}

				};

				self.handlingWebView.setWebViewClient(handlingWebViewClient);

				// 新規でwebviewを作成
				final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

				// Returning the new WebView through the WebViewTransport and sending resultMsg
				// completes the window creation the page asked for.
				transport.setWebView(self.handlingWebView);
				resultMsg.sendToTarget();

				return true;
			}

		};

		return webChromeClient;

	}

	/**
	 * WebViewClientをインスタンス化し、shouldOverrideUrlLoad/onReceivedErrorをオーバーライドする<br>
	 * shouldOverrideUrlLoadはlinkタグ、あるいはっcreateWindowの引数のリダイレクトを制御する<br>
	 * また、読み込みエラー発生時にはstartLoadAdを再実行する
	 * 
	 * @return インスタンス化したWebViewClient
	 */
	private WebViewClient createWebViewClient() {

		final AdView self = this;
		WebViewClient client = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {

				if (url.startsWith("sane://")) {
					// 制御スキームの場合、続いてリダイレクト先URLがある場合のみ、
					// URLのリクエストを行う。
					final int scheme_length = "sane://".length();
					String tmpStr = url.substring(scheme_length);
					String[] tmpParam = tmpStr.split("\\?", 2);
					String control = tmpParam[0];
					String _url = null;

					if (2 == tmpParam.length) {
						_url = tmpParam[1];
					}

					if ("redirect".equals(control) && _url != null) {
						self.loadUrl(_url);
					} else if ("clickURL".equals(control)) {
						self.clickCountUrl = _url;
					}

				} else {
					// 制御スキームで無い場合はそのURLを開く
					self.loadUrl(url);
				}
				// Returning true for every URL keeps the banner WebView itself from navigating
				// away from the ad page.
				return true;
			}

			@Override
			public void onReceivedError(final WebView view,
					final int errorCode, final String description,
					final String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				try {
					// Any load error reruns startLoadAd. Once the manager is initialized, this
					// sends the JavaScript reload unless 24 hours have passed or the device came
					// back online.
					self.adManager.startLoadAd();
				} catch (Exception e) {
					Log.e("Wingit SDK",
							"Failure:onReceivedError:adManager.startLoadAd()");
				}
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url);

			}

		};

		return client;

	}

	/**
	 * destroyHandlingWebViewメソッド<br>
	 * タッチイベントリスナをnullにして消去する<br>
	 * WebViewを削除を行う
	 */
	private void destroyHandlingWebView() {

		// Detaching the clients and listener before destroy drops their references back to this
		// AdView. Nulling the field makes a second call do nothing.
		if (null != this.handlingWebView) {

			this.handlingWebView.stopLoading();

			this.handlingWebView.setWebViewClient(null);
			this.handlingWebView.setWebChromeClient(null);
			this.handlingWebView.setOnTouchListener(null);

			this.handlingWebView.destroy();
			this.handlingWebView = null;
		}

	}

	/**
	 * 消去を明示的に呼び出すメソッド<br>
	 * destoryメソッドを行う<br>
	 * WebViewが破棄されている場合何も行わない<br>
	 */
	public void destroy() {

		this.destroyHandlingWebView();

		// Afterwards webView is null, so stopLoadAd does nothing and a later startLoadAd rebuilds
		// the WebView via layoutViews.
		if (null != this.webView) {
			this.webView.stopLoading();

			this.webView.setWebViewClient(null);
			this.webView.setWebChromeClient(null);
			this.webView.setOnTouchListener(null);

			this.webView.destroy();
			this.webView = null;
		}

	}

	/**
	 * ウィンドウの可視状態に応じて広告の読み込み・停止を行う
	 * 
	 * @param visibility
	 *            ウィンドウの可視状態
	 */
	@Override
	protected void onWindowVisibilityChanged(final int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (null != this.adManager) {
			// Becoming visible starts loading only for XML-created views, while INVISIBLE or GONE
			// stops the ad for every AdView. An exception from startLoadAd, such as a missing ad
			// ID, is only logged.
			switch (visibility) {
			case View.VISIBLE:
				// リロード処理は、xmlから実行した場合のみ行う

				if (this.setFromXML) {
					try {
						this.adManager.startLoadAd();
					} catch (Exception e) {
						Log.e("Wingit SDK",
								"Failure:onWindowVisibilityChanged:adManager.startLoadAd()");
					}
				}
				break;
			case View.GONE:
				this.adManager.stopLoadAd();
				break;
			case View.INVISIBLE:
				this.adManager.stopLoadAd();
				break;
			}
		}
	}
}
