/*
 * Shows an icon banner page in a WebView, at a URL built from the stored banner base URL, the
 * application id and the UIID. Both constructors configure the view and start a thread that waits
 * for three readiness flags in GameSelectionContainer. The page then loads on the UI thread. The
 * view stays invisible until the page finishes, and page JavaScript can open links or store pages
 * through the GameSelectionIconBannerScheme bridge. A static method builds the same URL in the
 * background for callers without a view.
 */
package jp.co.obmelin.game.selection.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.controller.GameSelectionContainer;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

public class GameSelectionIconBannerAdView extends WebView {
	private Context mContext;
	
	public GameSelectionIconBannerAdView(Context context) {
		super(context);
		mContext = context;
		initializeIconBannerWebVIew(context);
		viewGameSelectioniconIconBanner();
	}
	
	public GameSelectionIconBannerAdView(Context context,AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	    initializeIconBannerWebVIew(context);
	    viewGameSelectioniconIconBanner();
	}
	
	/*websettingsの設定*/
	@SuppressLint("SetJavaScriptEnabled")
	private void initializeIconBannerWebVIew(Context context){
		// Stays hidden until onPageFinished below sets it visible.
		this.setVisibility(View.INVISIBLE);	
	    this.setBackgroundColor(Color.TRANSPARENT);
	    this.getSettings().setDomStorageEnabled(true);
	    this.getSettings().setBuiltInZoomControls(false);
	    this.getSettings().setLoadWithOverviewMode(true);
	    this.getSettings().setUseWideViewPort(true);
	    this.setVerticalScrollbarOverlay(true);
	    this.getSettings().setJavaScriptEnabled(true);
	    // Page scripts reach the nested bridge class under the name GameSelectionIconBanner.
	    this.addJavascriptInterface(new GameSelectionIconBannerScheme(context), "GameSelectionIconBanner");
	    this.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(final WebView view, final String url,
                    final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                setVisibility(View.VISIBLE);
            }
        });
	}
	
	/**
	 * GameSelectionIconBannerをViewする関数
	 */
	public void viewGameSelectioniconIconBanner(){
		CreateIconBannerUrlCallback callback = new CreateIconBannerUrlCallback() {
			
			public void onSuccessCreateUrl(final String url) {
				// The context must be an Activity, since this cast runs on the worker thread;
				// loadUrl is posted to the UI thread because WebView calls must run there.
				Activity activity = (Activity)mContext;
				  activity.runOnUiThread(new Runnable() {
			        	public void run() {
     					loadUrl(url);
   					}
				 });
			}
		};
		
		Runnable runner = new Runnable() {
			public void run() {
				for (int i = 0; i <=100; i++) {
					// Checks up to 101 times about a second apart; if the three flags never all
					// become true, no page loads and the view stays invisible.
					if((GameSelectionContainer.isAppliciaitonId == true) && (GameSelectionContainer.isUIID == true) && (GameSelectionContainer.isSuccessGetAppliciaitonInfo == true)){
						String createIconBannerUrl = createIconBannerUrl(mContext);
						callback.onSuccessCreateUrl(createIconBannerUrl);
						break;
					}else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
				}
			}
		};
		Thread thread = new Thread(runner);
		thread.start();
	}
	
	private static String createIconBannerUrl(Context context){
		GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(context);
		String applicationId = gameSelectionUtility.getApplicationIdForPreference();
		String uiid = getUIID(context);
		String iconBannerUrl = gameSelectionUtility.getIconBannerUrlForPreference();
		// Values are joined as they are: base B, application id A1 and UIID U9 give
		// B?mediaAppId=A1&uiid=U9, and a null UIID becomes the text null.
		String create = iconBannerUrl + "?" + "mediaAppId=" + applicationId + "&" + "uiid=" + uiid;
		return create;
	}
	
	private static String getUIID(Context context){
		ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
		String uiid = null;
		try {
			// Yields null when loading throws; the exception is printed, not rethrown.
			uiid = contentProviderWrapper.loadUiid(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uiid;
	}
	
	/**
	 * Written by the worker that getIconBannerUrl starts and read when the method returns.
	 */
	private static String iconBannerUrl;
	/**
	 * バックグラウンドでURLを作成し、その時点で保持しているURLを返す
	 */
	public static String getIconBannerUrl(final Context context){
		CreateIconBannerUrlCallback callback = new CreateIconBannerUrlCallback() {
				public void onSuccessCreateUrl(String url) {
					iconBannerUrl = url;
				}
			};
		Runnable runner = new Runnable() {
			
			public void run() {
				for (int i = 0; i <=100; i++) {
					if((GameSelectionContainer.isAppliciaitonId == true) && (GameSelectionContainer.isUIID == true) && (GameSelectionContainer.isSuccessGetAppliciaitonInfo == true)){
						String url = createIconBannerUrl(context);
						callback.onSuccessCreateUrl(url);
						break;
					}else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
				}
			}
		};
		Thread thread = new Thread(runner);
		thread.start();
		// Returns before the worker finishes, so the result is whatever an earlier call stored,
		// null on the first call.
		return iconBannerUrl;
	}
	
	
	public class GameSelectionIconBannerScheme{
		private Context mContext;
		
		public GameSelectionIconBannerScheme(Context context) {
			mContext = context;
		}
		
		@JavascriptInterface
		public void externalBrowserCallFromJS(String url){
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			i.setComponent(null);
			i.setSelector(null);
			mContext.startActivity(i);
		}
		
		@JavascriptInterface
		public void installCallFromJS(String url){
			GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
			String pkg = gameSelectionUtility.getPkg(url);
			gameSelectionUtility.goToMarket(mContext, pkg);
			
		}
	}
	
	/**
	 * Called once the readiness wait succeeds; never called if the wait runs out.
	 */
	public interface CreateIconBannerUrlCallback{
		void onSuccessCreateUrl(String url);
	}
}
