/*
 * Shows a wall page in one WebView and a transparent loading page in a second WebView stacked
 * above it; onCreate builds both and adds them in that order. The wall URL is the stored wall
 * address plus a query of the stored application ID, a content-provider UIID and optional intent
 * extras. Error HTML from the content provider replaces the wall when neither ID exists or a load
 * fails. Page script calls back through the GameSelection and GameSelectionLoading bridges, whose
 * constructors set the shared mContext that the provider helpers read. Overlay fades go through
 * the UiCallBack created in onCreate.
 */
package jp.co.obmelin.game.selection.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;
import jp.co.obmelin.game.selection.util.LogUtility;

public class GameSelectionWebViewActivity extends GameSelectionBaseActivity {

	private WebView wallwebView;
	private WebView loadingWebView;
	
	/**
	 * Holds the error HTML fetched by NotIdInformationAsync; the runnable that task posts to the
	 * UI thread reads it from here, and it stays null until a fetch succeeds.
	 */
	private String mErrorHtml = null;
	Map<String, String> mTrackingInfo = new HashMap<String, String>();
	/**
	 * Full wall URL with its query, set only when createWallWebView finds an ID; onReloadWebView
	 * loads it again, so it is null on the no-ID path.
	 */
	private String loadUrl;
	/**
	 * Set by the constructor of either bridge class rather than in onCreate; the content-provider
	 * helpers read it, so a bridge must be constructed before they run.
	 */
	private Context mContext;
	/**
	 * Created in onCreate after both WebViews exist; closeLoadingWebViewFromJS calls through it.
	 */
	private UiCallBack callBack;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before createLodingWebView: constructing the wall's GameSelection bridge sets
        // mContext, which the loading-page HTML lookup needs.
        createWallWebView();

        createLodingWebView();
        
        // Each method starts a thread whose only job is to post to a main-looper handler, so the
        // WebView and its animation are touched on the UI thread even when a bridge method calls
        // in from another thread.
        callBack = new UiCallBack(){
        	
    		@Override
    		public void onLoadingWebView(final int durationTime) {
    			
    			final Handler handler = new Handler(Looper.getMainLooper());
    			new Thread(new Runnable(){
    				
    				@Override
    				public void run() {

    					handler.post(new Runnable() {
    						
    						@Override
    						public void run() {
    							// Fades the overlay from opaque to invisible, then marks it GONE
    							// so it no longer covers the wall page or takes its touches.
    							AlphaAnimation alpha = new AlphaAnimation( 1f , 0f );
    							try {
        							alpha.setDuration(durationTime);
    							} catch (Exception e){
    								alpha.setDuration(1000);
    							}
    							try{
    							loadingWebView.setAnimation( alpha );
    							loadingWebView.setVisibility( View.GONE ); 
    							}catch (Exception e){
    							}
    					 
    						}
    					});

    				}
    			}).start();
    		}

    		@Override
    		public void onReloadWebView(final int durationTime) {
    			final Handler handler = new Handler(Looper.getMainLooper());
    			new Thread(new Runnable(){
    				
    				@Override
    				public void run() {

    					handler.post(new Runnable() {
    						
    						@Override
    						public void run() {		
    							// A duration of 0 skips the fade-in animation; the overlay is
    							// still made visible below once the wall load has started.
    							if (durationTime != 0){
    							AlphaAnimation alpha = new AlphaAnimation( 0f , 1f );
    							try {
        							alpha.setDuration(durationTime);
    							} catch (Exception e){
    								alpha.setDuration(1000);
    							}
    							try{

	    							loadingWebView.setAnimation( alpha );
    							}catch (Exception e){
    							}}
    							// Loads the composed wall URL again; if that throws, reload()
    							// repeats the current page, and if that fails too the method
    							// returns before the overlay is shown.
    							try{
        							wallwebView.loadUrl(loadUrl);
    							} catch (Exception e) {
    								try{
    									wallwebView.reload();
    								} catch (Exception e2) {
    									return;
    								}
    							}
    							try{
    							loadingWebView.setVisibility( View.VISIBLE );
    							} catch (Exception e) {  		
    							}
    					 
    						}
    					});

    				}
    			}).start();
    		}
    	};

    	// The loading view is added after the wall, so it is drawn on top and covers the wall
    	// until it is faded out.
    	addContentView(wallwebView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
        
    	addContentView(loadingWebView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
    	
	}
	/**
	 * Configures the wall WebView and starts its first load: either the wall URL with an ID query
	 * or, when no ID is known, a background wait for error HTML.
	 */
	private void createWallWebView() {
        wallwebView = new WebView(this);
        wallwebView.setWebChromeClient(new WebChromeClient());
        wallwebView.getSettings().setDomStorageEnabled(true);
        wallwebView.getSettings().setBuiltInZoomControls(false);	
        wallwebView.getSettings().setLoadWithOverviewMode(true);
        wallwebView.getSettings().setUseWideViewPort(true);
        wallwebView.setVerticalScrollbarOverlay(true);
        // Exposes the bridge to page script as window.GameSelection; its constructor also sets
        // mContext.
        wallwebView.addJavascriptInterface(new GameSelectionScheme(this), "GameSelection");
        wallwebView.getSettings().setJavaScriptEnabled(true);
        wallwebView.setWebViewClient(new WebViewClient() {

			// Returning true keeps every link out of this WebView. Mailto links open a mail
			// composer, links containing twitter or facebook go to another app via ACTION_VIEW,
			// and any other link is dropped.
			@Override
			public boolean shouldOverrideUrlLoading(final WebView webView, String url) {                
                 Intent intent = null;
                 
                 if(url.substring(0, 7).equals("mailto:")){
                	 intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                 } else if (url.contains("twitter") ||
                            url.contains("facebook")){
                	 intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                 }
                 
                 if(intent != null){
                	 startActivity(intent);
                 }
                 return true;
            }
            
            @Override
            public void onReceivedError (WebView view, int errorcode, String description, String failingUrl) {
                
                // On a load error the page is replaced with error HTML from the content provider,
                // loaded under a fixed base URL so its relative paths resolve against that host.
                String errorHtml = getErrorHtmlfromContentProvider();
                wallwebView.loadDataWithBaseURL("https://sdk-host.example/html/error/wall_error01_and.html", errorHtml, null, "utf-8", null);
            }	            
        });
        
        // Builds the query when at least one ID is known; a missing ID is still sent, as the text
        // null.
        if (getUIID(this) != null || getApplicaitonId(this) != null){
			ArrayList<String> paramArrayList = new ArrayList<String>();
			paramArrayList.add("mediaAppId=" + getApplicaitonId(this));
			paramArrayList.add("uiid=" + getUIID(this));
			String trackingName = getIntent().getStringExtra("trackingName");
			String imageUrl = getIntent().getStringExtra("mImageUrl");
			LogUtility.debug("trackingName = " + trackingName);
			LogUtility.debug("mImageUrl = " + imageUrl);
			// The first test adds nothing beyond the second, so the extra is appended,
			// URI-encoded, whenever it is present, even when empty.
			if("".equals(trackingName) || trackingName != null){
				paramArrayList.add("buttonName=" + Uri.encode(trackingName));
			}
			if("".equals(imageUrl) || imageUrl != null){
				paramArrayList.add("buttonImageUrl=" + Uri.encode(imageUrl));
			}
	
			StringBuilder urlParam = new StringBuilder();
			for (String parameter : paramArrayList) {
				urlParam.append(parameter).append("&");
			}
			// Drops the trailing ampersand; the list always holds at least the two ID entries,
			// giving for example mediaAppId=12&uiid=ab.
			String result = urlParam.substring(0, urlParam.length() - 1);
			
            GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(this);
            String wallUrl = gameSelectionUtility.getWallUrlForPreference();
            // URLに既にクエリがある場合は&で連結する
            String connectStr;
            if (wallUrl.indexOf("?") == -1) {
            	connectStr = "?";
            } else {
            	connectStr = "&";
            }
            loadUrl = wallUrl + connectStr + result;
            wallwebView.loadUrl(loadUrl);
        } else {
        	// With neither ID available, the wall shows error HTML once the content provider
        	// returns it, polled in the background.
        	NotIdInformationAsync async = new NotIdInformationAsync();
        	async.execute();
        }
	}
	/**
	 * Builds the overlay with a transparent background and loads loading-page HTML from the
	 * content provider; it relies on mContext already set by the wall bridge.
	 */
	private void createLodingWebView() {
        loadingWebView = new WebView(this);
        loadingWebView.setWebChromeClient(new WebChromeClient());
        loadingWebView.addJavascriptInterface(new GameSelectionLoadingScheme(this), "GameSelectionLoading");
        loadingWebView.getSettings().setJavaScriptEnabled(true);
        loadingWebView.getSettings().setDomStorageEnabled(true);
        loadingWebView.setBackgroundColor(Color.TRANSPARENT);
        loadingWebView.getSettings().setBuiltInZoomControls(true);
        loadingWebView.getSettings().setLoadWithOverviewMode(true);
        loadingWebView.getSettings().setUseWideViewPort(true);
        loadingWebView.setVerticalScrollbarOverlay(true);
        loadingWebView.setWebViewClient(new WebViewClient() {

			// Returning false lets this view load ordinary links itself; after handing a mailto,
			// twitter or facebook link to another app, it reloads its own page.
			@Override
			public boolean shouldOverrideUrlLoading(final WebView webView, String url) {                
                 Intent intent = null;
                 
                 if(url.substring(0, 7).equals("mailto:")){
                	 intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                 } else if (url.contains("twitter") ||
                            url.contains("facebook")){
                	 intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                 }
                 
                 if(intent != null){
                	 startActivity(intent);
                	 webView.reload();
                 }
                 return false;
            }
            
        });
        
        String loadingHtml = getLoadingHtmlFromContentProvider();
        loadingWebView.loadDataWithBaseURL("http://sdk-host.example/html/wall/loading_next_android.html", loadingHtml, null, "utf-8", null);
		
	}
	public class NotIdInformationAsync extends AsyncTask<Uri, Void, String> {
		
		@Override
        protected String doInBackground(Uri... urls) {
			
			// エラーHTMLが取得できるまで1秒おきに再試行する
            for(int idx=0; idx <= 10; idx++){
                mErrorHtml = getErrorHtmlfromContentProvider();
                
                if(mErrorHtml != null){              	
                	// The load is posted to the UI thread because doInBackground runs on a worker
                	// thread and WebView calls belong on the UI thread.
                	runOnUiThread(new Runnable() {
                		@Override
                		public void run() {
                			wallwebView.loadDataWithBaseURL("http://sdk-host.example/html/wall/loading_next_android.html", mErrorHtml, null, "utf-8", null);
                		}
                	});
                    break;
                }
                try {Thread.sleep(1000 * 1);} catch (InterruptedException e) {}
            }
            
			return mErrorHtml;
        }
    }
	/**
	 * Builds the same ID and extras query as createWallWebView, but reads the IDs through mContext
	 * rather than this.
	 */
	public class WallAsync extends AsyncTask<Uri, Void, Boolean> {
		@Override
        protected Boolean doInBackground(Uri... urls) {
			ArrayList<String> paramArrayList = new ArrayList<String>();
			paramArrayList.add("mediaAppId=" + getApplicaitonId(mContext));
			paramArrayList.add("uiid=" + getUIID(mContext));
			String trackingName = getIntent().getStringExtra("trackingName");
			String imageUrl = getIntent().getStringExtra("mImageUrl");
			LogUtility.debug("trackingName"+"  = " + trackingName);
			LogUtility.debug("mImageUrl"+"  = " + imageUrl);
			if("".equals(trackingName) || trackingName != null){
				paramArrayList.add("buttonName" + "=" + Uri.encode(trackingName));
			}
			if("".equals(imageUrl) || imageUrl != null){
				paramArrayList.add("buttonImageUrl" + "=" + Uri.encode(imageUrl));
			}
	
			StringBuilder urlParam = new StringBuilder();
			for (String parameter : paramArrayList) {
				urlParam.append(parameter).append("&");
			}
			String result = urlParam.substring(0, urlParam.length() - 1);
			
            GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
            String wallUrl = gameSelectionUtility.getWallUrlForPreference();
            String url = wallUrl +"?" + result;
            LogUtility.debug("URL = " + url);
            wallwebView.loadUrl(wallUrl);
            return null;
	    }
	}
	/**
	 * Passes the UIID to the page by loading a javascript: URL that calls the page function
	 * setUiidFromAndroidSdk with the UIID as a quoted string.
	 */
	public class uiidAsyncTask extends AsyncTask<Uri, Void, String> {


	    @Override
	    protected String doInBackground(Uri... params) {

			String script = "javascript:setUiidFromAndroidSdk(\""+getUIID(mContext)+"\");";
			
			wallwebView.loadUrl(script);
			
			return null;
		}
	}
	
	/**
	 * 連携のapplicationIdを取得する.
	 * @return applicaitonId アプリケーションID
	 */
	private String getApplicaitonId(Context context) {
		GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(context);
		String applicaitonId = gameSelectionUtility.getApplicationIdForPreference();
		return applicaitonId;
	}
	/**
	 * 連携のUIIDを取得する.
	 * @return uiid UIID
	 */
	private String getUIID(Context context) {
		ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
		String uiid = null;
		try{
			uiid = contentProviderWrapper.loadUiid(context);
		} catch (Exception e){
				LogUtility.debug(e.toString());
		}
		return uiid;
	}
	
	/**
	 * Both provider lookups swallow any exception and return null, and both read mContext, so they
	 * depend on a bridge constructor having run.
	 */
	private String getErrorHtmlfromContentProvider(){
		ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
		String errorHtml = null;
		try{
		errorHtml = contentProviderWrapper.loadErrorHTML(mContext);
		} catch (Exception e) {}
		return errorHtml;
	}
	private String getLoadingHtmlFromContentProvider(){
		ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
		String loadingHtml = null;
		try{
		loadingHtml = contentProviderWrapper.loadLoadingHTML(mContext);
		} catch (Exception e) {}
		return loadingHtml;
	}
	/**
	 * Methods marked JavascriptInterface are called from the wall page's script on a background
	 * thread, not the UI thread, so the ones that touch views post through runOnUiThread.
	 */
	public class GameSelectionScheme {
		
		public GameSelectionScheme(Context context){
	        	mContext = context;
	    }
	    
		    @JavascriptInterface
		    public void redirectCallFromJS(String url){
				
				Uri uri = Uri.parse(url);
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
				// The browsable category, with component and selector cleared, makes the intent
				// resolve like a plain link tap to whichever app handles the URL.
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				i.setComponent(null);
				i.setSelector(null);
				startActivity(i);
				
				LogUtility.debug("redirectCallFromJS#url = " + url);
		    }
		    @JavascriptInterface
		    public void externalBrowserCallFromJS(String url){
				
				Uri uri = Uri.parse(url);
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				i.setComponent(null);
				i.setSelector(null);
				startActivity(i);
		    }
		    
			@JavascriptInterface
		    public void installCallFromJS(String url){
				// The utility pulls the package name out of the page's URL and hands it to its
				// market helper.
				final GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
				String pkg = gameSelectionUtility.getPkg(url);	
				gameSelectionUtility.goToMarket(mContext, pkg);
				
		    }
			@JavascriptInterface
		    public void updateCallFromJS(){
				
				// Replaces the wall page with the loading HTML from the content provider, on the
				// UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {	
						String loadingHtml = getLoadingHtmlFromContentProvider();
						wallwebView.loadDataWithBaseURL("http://sdk-host.example/html/wall/loading_next_android.html", loadingHtml, null, "utf-8", null);
					}
				});
			
			}
			
			@JavascriptInterface
			public void closeCallFromJS(){
				finish();
		    }
			
			@JavascriptInterface
		    public void closeLoadingWebViewFromJS(final int durationTime){
				
				// Fades out the overlay through the callback, with the page supplying the fade
				// length in milliseconds.
				callBack.onLoadingWebView(durationTime);
				
	    	  }
	    
			@JavascriptInterface
			public void errorViewCallFromJS() {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {	
						String errorHtml = getErrorHtmlfromContentProvider();
						wallwebView.loadDataWithBaseURL("https://sdk-host.example/html/error/wall_error01_and.html", errorHtml, null, "utf-8", null);
					}
				});
		    }
			
			@JavascriptInterface
			public void log(String log) {

				Date date = new Date();
	    		// Prefixes the page's message with a millisecond timestamp for timing in the debug
	    		// log.
	    		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss.SSS");
	    		String time = df.format(date);
				
				LogUtility.debug("[★★Performance★★] Time -> " + time  + " Log ->" + log);
		    }
			
			@JavascriptInterface
			public void reloadWebViewFromJS(final int durationTime) {

				
				// Instead of reloading in place, starts a fresh instance of this activity and
				// finishes this one, so onCreate rebuilds both views and recomputes the wall URL.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {	
						
						Intent intent = new Intent(mContext, GameSelectionWebViewActivity.class);
						startActivity(intent);
						finish();
					}
				});
		    }
			
	}
	
	/**
	 * Bridge for the overlay page, exposed as window.GameSelectionLoading; its constructor also
	 * sets mContext, and the page can close the whole activity through it.
	 */
	public class GameSelectionLoadingScheme {
		
		public GameSelectionLoadingScheme(Context context){
	        	mContext = context;
	    }
	    
			@JavascriptInterface
			public void closeCallFromJS(){
				finish();
		    }

	}
}
