/*
 * Shows ads in a LinearLayout by loading generated HTML into a WebView. When the view becomes
 * visible it registers a screen-state receiver and calls start. start loads once, and load builds
 * a WebView if none exists, then loads HTML that carries the media ID, spot number, package name,
 * a per-install ID and the refresh interval. load also schedules periodic reloads on a
 * single-thread executor, which posts each reload back to the UI handler. Hiding, detaching or
 * screen-off calls stop, which destroys the main and popup WebViews and shuts the executor down,
 * so the next start rebuilds everything. New-window requests get a child WebView added to this
 * layout, and link clicks are opened externally after the Listener is told.
 */
package com.jalreza.webview;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * アドスティルWebView
 * <p>主な処理フロー</p>
 * <pre>
 * 1. 通知を受け取るリスナをセットする
 * 2. 画面に追加する
 * 3. アクティビティのライフサイクルイベントがonWindowVisibilityChanged(int)/onDetachedFromWindow()で処理される
 * 4. layout属性は全てWRAP_CONTENTがセットされる。
 * </pre>
 */
public class AdstirWebView extends LinearLayout 
{
    /**
     * Name of the file in the app's files directory that holds the per-install ID read by getUIID.
     */
    private static final String INSTALLATION = "ADSTIR_UIID"; 
    /**
     * Cached ID shared by every instance in the process; null until getUIID succeeds, and set back
     * to null when reading or writing the file throws.
     */
    private static String sID = null;
    
    /**
     * Told just before a URL from the ad is handed to another app through an ACTION_VIEW intent.
     */
    public static interface Listener
    {
        /**
         * アプリケーション離脱コールバック
         * @param ad アドスティルWebView
         */
        void onLeaveApplication(AdstirWebView ad);
    }

    /** ASP広告自動更新: なし */
    public static final long NO_INTERVAL = 0l;
    /** ASP広告自動更新: ASP約束更新時間 */
    public static final long SSP_INTERVAL = -1l;
    /** ASP広告自動更新デフォルト値 */
    public static final long DEFAULT_INTERVAL = 60l;
    /** ASP広告自動更新の最小値 */
    public static final long MIN_INTERVAL = 30l;
    
    /**
     * Package name, sent to the page as origin.
     */
    private String origin;
    private String uid;
    private String mediaId;
    private Context context;
    
    /**
     * Main ad WebView; null while stopped, created by load and destroyed by stop.
     */
    private WebView wv;
    private Handler handler;
    /**
     * Child WebView made for the page's latest new-window request; each new request replaces it.
     */
    private WebView iframeView;
    /**
     * Created in load only when the refresh interval is positive; shut down and nulled in stop, so
     * each start cycle has at most one periodic task.
     */
    private ScheduledExecutorService schedulerRote;
    private BroadcastReceiver receiver;
    /**
     * Set by start and cleared by stop, so repeated visibility or screen-on events do not trigger
     * a second load while running.
     */
    private boolean isStart;
    private Listener listener;
    private String baseUrl;
    
    private int spotNo;

    /**
     * Handles new-window requests, which reach here because load enables multiple-window support.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient()
    {

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog,
                boolean userGesture, Message resultMsg)
        {
            boolean isSuccess = false;
            
            try
            {
                // WebViewTransportが渡されない場合は何もしない
                if( resultMsg.obj == null || !(resultMsg.obj instanceof WebView.WebViewTransport) )
                {
                    // Returning false tells the WebView that no window was created.
                    return isSuccess;
                }
                
                // 既存のiframeを破棄する
                final WebView finalIframeView = iframeView;
                if( finalIframeView != null )
                {
                    // The old popup is torn down through the handler, so it is destroyed on a
                    // later UI turn; the field itself is replaced at once below.
                    handler.post(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            try
                            {
                                synchronized (finalIframeView)
                                {
                                    finalIframeView.stopLoading();
                                    finalIframeView.setWebChromeClient(null);
                                    finalIframeView.setWebViewClient(null);
                                    finalIframeView.destroy();
                                }
                                removeView(finalIframeView);
                            }
                            catch (Throwable e)
                            {
                                Log.e(e);
                            }
                        }
                    });
                }
                
                // The popup shares this view's clients, so its own window requests and link clicks
                // go through the same handlers.
                iframeView = new WebView(context);
                iframeView.setWebViewClient(mWebViewClient);
                iframeView.setWebChromeClient(mWebChromeClient);
                iframeView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                addView(iframeView);
                
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(iframeView);
                // Sending the message after setWebView hands the new view to the requesting page;
                // true is returned only if every step up to here completed.
                resultMsg.sendToTarget();
                isSuccess = true;
            }
            catch (Throwable e)
            {
                Log.e(e);
            }

            return isSuccess;
        }
        
    };
    
    /**
     * Takes every navigation out of the WebView and opens it in another app.
     */
    private WebViewClient mWebViewClient = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            boolean isHandled = false;
            
            try
            {
                // The listener runs before the intent is built, so it is told even when
                // startActivity then throws.
                if( listener != null ) listener.onLeaveApplication(AdstirWebView.this);
                
                // 外部アプリで開く
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // If no activity handles the URI or the start fails, the error is logged and false
                // is returned, so the WebView loads the URL itself.
                context.startActivity(intent);
                
                isHandled = true;
            }
            catch (Throwable e)
            {
                Log.e(e);
            }
            
            return isHandled;
        }
        

    };

    // Admob指定
    private boolean mAdmob  = false;
    /**
     * Replaced by setRefreshInterval during init.
     */
    private long    mRefreshInterval = AdstirWebView.DEFAULT_INTERVAL;
    
    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs XML属性
     */
    public AdstirWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context, attrs);
    }
    
    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param mediaId メディアID
     * @param spotNo 枠番号
     */
    public AdstirWebView(Context context, String mediaId, int spotNo)
    {
      super(context);
      init(context, mediaId, spotNo, AdstirWebView.DEFAULT_INTERVAL);
    }
    
    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param mediaId メディアID
     * @param spotNo 枠番号
     * @param sec 自動更新間隔（秒）
     */
    public AdstirWebView(Context context, String mediaId, int spotNo, long sec)
    {
      super(context);
      init(context, mediaId, spotNo, sec);
    }

    /**
     * Reads the media, spot and refresh_interval attributes with no namespace. spot must be
     * present and numeric, because Integer.parseInt throws on null or on non-digits; a non-numeric
     * refresh_interval throws the same way, while a missing one leaves 60 seconds.
     */
    private void init(Context context, AttributeSet attrs)
    {
        String _media = null, _spot = null;
        String _timer = null; long refreshInterval = AdstirWebView.DEFAULT_INTERVAL;
        
        if( attrs != null )
        {
            _media = attrs.getAttributeValue( null, "media" );
            _spot  = attrs.getAttributeValue( null, "spot" );
            
            _timer = attrs.getAttributeValue(null, "refresh_interval");
        }
        
        if(_timer != null){
            refreshInterval = Long.parseLong(_timer);
        }
        
        int spotNo = Integer.parseInt(_spot);
        
        init(context, _media, spotNo, refreshInterval);
    }
    
    
    
    private void init(Context context, String mediaId, int spotNo, long refreshInterval)
    {

        Log.i("init");
      Log.i("MEDIA-ID:" + mediaId );
      Log.i("SPOT-NO:" + spotNo );

      handler = new Handler();
      baseUrl = "http://" + context.getPackageName() + "/";
      this.mediaId = mediaId;
      this.spotNo = spotNo;
      this.context = context;
      
      this.origin = context.getPackageName();
      // May be null when the ID file fails; createHTML then leaves out the uid field.
      this.uid = getUIID(context);

      // -1: Admob, 0以下: 自動更新無し, 30未満: 30, 30以上: 値セット
      setRefreshInterval( refreshInterval );// 指定秒
      
      setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      setBackgroundColor(getResources().getColor(android.R.color.transparent));
      // Cookie sync is started and cookies accepted so the ad page's cookies persist across
      // reloads; expired ones are dropped at each construction.
      CookieSyncManager.createInstance(context);
      CookieSyncManager.getInstance().startSync();
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);
      cookieManager.removeExpiredCookie();
    }

    /**
     * Builds a page that defines the JavaScript object adstir_vars and then loads the remote ad
     * script that reads it. Values go inside double quotes as given, so they are expected to
     * contain no quote characters. For media m1, spot 2 and interval 60 the object reads
     * {ver:"3.0",platform:"webview",origin:"...",uid:"...",app_id:"m1",ad_spot:2,interval:60,}.
     */
    private static String createHTML( String mediaId, int spotNo, String origin, String uid, String refreshInterval)
    {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE HTML>\n<html lang='ja'><head><meta charset='UTF-8'><meta name='viewport' content='width=device-width, initial-scale=1.0'><title>Adstir RTB</title><style type='text/css'>html, body, body *{ margin:0;\npadding:0;}body{ text-align: center;}</style></head>\n");
        html.append("<body><script type=\"text/javascript\">var adstir_vars = {");
        html.append("ver:"+"\"").append("3.0").append("\",");
        html.append("platform:"+"\"").append("webview").append("\",");
        html.append("origin:"+"\"").append(origin).append("\",");
        if( uid != null ) html.append("uid:"+"\"").append(uid).append("\",");
        html.append("app_id:"+"\"").append(mediaId).append("\",");
        html.append("ad_spot:").append(spotNo).append(",");
        // interval is written unquoted as a number, and omitted entirely when null.
        if( refreshInterval != null ) html.append("interval:").append(refreshInterval).append(",");
        html.append("};</script>");
        html.append("<script type=\"text/javascript\" src=\"https://js.ad-stir.com/js/adstir.js?20120726\"></script>");
        html.append("</body>\n</html>");
        return html.toString();
    }
    
    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);

        // フォアグランドだよ
        if( visibility == VISIBLE )
        {
            registerReceiver();
            this.start();
        }
        else
        {
            unregisterReceiver();
            this.stop();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Done before the superclass call so the receiver and the executor do not outlive the
        // view.
        unregisterReceiver();
        this.stop();
        super.onDetachedFromWindow();
    }


    private void registerReceiver()
    {
        // 既に登録済みの場合は解除する
      if( receiver != null) context.unregisterReceiver(receiver);
        receiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                Log.d(intent.getAction());
                
                // Screen off
                if( intent.getAction().equals(Intent.ACTION_SCREEN_OFF) )
                {
                    stop();
                }
                // Screen on
                else if( intent.getAction().equals(Intent.ACTION_SCREEN_ON) )
                {
                    // On screen-on with the keyguard still showing, nothing starts here;
                    // USER_PRESENT starts loading once the user unlocks. A null KeyguardManager
                    // also starts nothing.
                    KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
                    
                    // スクリーンロック中は開始しない
                    if( km != null && !km.inKeyguardRestrictedInputMode() )
                    {
                        start();
                    }
                }
                // User Present（スクリーンロック解除）
                else if( intent.getAction().equals(Intent.ACTION_USER_PRESENT) )
                {
                    start();
                }
            }
            
        };
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);

    }
    
    private void unregisterReceiver()
    {
        // Clearing the field lets a later register or unregister skip the unregister call.
        if( receiver != null ) context.unregisterReceiver(receiver);
        receiver = null;
    }
    
    private void start()
    {
        if( isStart == false )
        {
            this.isStart = true;
          Log.d("start");
          this.load();
        }
    }
    
    /**
     * WebViewに広告HTMLを読み込みする
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void load()
    {
        Log.d("load");
      
        // The WebView is built only on the first load after a stop; timed reloads reuse it and
        // only replace its content.
        if (wv == null)
        {
            wv = new WebView(context);
            try {
                // setLayerTypeが存在する場合のみソフトウェアレイヤーを指定する
                Object f_LAYER_TYPE_SOFTWARE = View.class.getField("LAYER_TYPE_SOFTWARE").get(null);
                Method method_WebView_setLayerType =
                        WebView.class.getMethod("setLayerType", int.class, Paint.class);
                method_WebView_setLayerType.invoke(wv, f_LAYER_TYPE_SOFTWARE, null);
            }
            catch (Exception e) {
            }

            wv.getSettings().setJavaScriptEnabled(true);
            // Makes the page's new-window requests reach onCreateWindow instead of loading in
            // place.
            wv.getSettings().setSupportMultipleWindows(true);
            wv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            wv.setHorizontalScrollBarEnabled(false);
            wv.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            wv.getSettings().setSupportZoom(true);
            wv.getSettings().setPluginsEnabled(true);
            wv.getSettings().setAppCacheEnabled(true);
            // App cache capped at 1 MiB, 1024 * 1024 = 1048576 bytes.
            wv.getSettings().setAppCacheMaxSize(1024 * 1024);
            wv.setWebViewClient(mWebViewClient);
            wv.setWebChromeClient(mWebChromeClient);

            this.addView(wv);
        }
        
        // When offline nothing is loaded and the WebView keeps its previous content; the scheduler
        // is still set up below, so a later tick tries again.
        if (isConnected((ConnectivityManager) getContext()
            .getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE)))
        {
        String html = createHTML(mediaId, spotNo, origin, uid, getRefreshIntervalString() );
          wv.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF8", "");
        }

        // Runs only when mRefreshInterval is positive. In SSP_INTERVAL mode it is 0, so no reload
        // is scheduled here and the page gets an interval instead. With 60, the first reload comes
        // 60 s after start and each later one 60 s after the previous tick ends.
        if (schedulerRote == null && getRefreshInterval() > 0)
        {
            schedulerRote = Executors.newScheduledThreadPool(1);
            schedulerRote.scheduleWithFixedDelay(new Runnable()
                {
                    public void run()
                    {
                        // The executor thread must not touch views, so each tick posts load to the
                        // UI handler.
                        handler.post(new Runnable()
                        {
                            public void run()
                            {
                                load();
                            }
                        });
                    }
                    
                }, getRefreshInterval(), getRefreshInterval(), TimeUnit.SECONDS);
            
        }

    }

    private void stop()
    {
        Log.d("stop");
      
      // Clearing the flag first lets the next start load again.
      this.isStart = false;

      // The field is nulled before destroying, so the next load creates a fresh WebView.
      WebView del = wv;
      this.wv = null;

      if( del != null )
      {
        // Blanking the page first ends any running ad script before the view is destroyed.
        del.loadUrl("about:blank");
        del.stopLoading();
        del.setWebChromeClient(null);
        del.setWebViewClient(null);
        del.destroy();
        this.removeView(del);
      }

      WebView delIframe = iframeView;
      this.iframeView = null;

      if( delIframe != null )
      {
        delIframe.stopLoading();
        delIframe.setWebChromeClient(null);
        delIframe.setWebViewClient(null);
        delIframe.destroy();
        this.removeView(delIframe);
      }

        // shutdownNow cancels the pending periodic task; nulling the field lets the next load
        // schedule a new one.
        if (schedulerRote != null && !schedulerRote.isShutdown() ) {
        schedulerRote.shutdownNow();
        schedulerRote = null;
        }
    }
    
    /**
     * ネットが接続されるかチェックし
     */
    private boolean isConnected(ConnectivityManager cm)
    {
        boolean isConnected = false;
        if(cm != null)
        {
            try
            {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if(ni != null)
                {
                    isConnected = ni.isConnected();
                }
            }
            catch(Exception e)
            {
                Log.e(e);
                
                // If the query throws, the device is treated as connected so a load is still
                // tried; a null manager gives false.
                isConnected = true;
            }
        }
        
        return isConnected;
    }
    

     /**
      * Synchronized on the class so concurrent first calls do not both create the file. The first
      * run writes a random UUID in the platform default charset, and later runs read the whole
      * file back; the result is cached in sID for the life of the process.
      */
     private synchronized static String getUIID(Context context) { 
         if (sID == null) {  
             File installation = new File(context.getFilesDir(), INSTALLATION);
             try {  
                 if (!installation.exists()) {
                     FileOutputStream out = new FileOutputStream(installation);
                     sID = UUID.randomUUID().toString();
                     byte[] bytes = sID.getBytes();
                     out.write(bytes);
                     out.close();
                 }
                 else
                 {
                     RandomAccessFile f = new RandomAccessFile(installation, "r");
                     // The buffer is sized to the whole file, so the stored ID is returned exactly
                     // as written.
                     byte[] bytes = new byte[(int) f.length()];
                     f.readFully(bytes);
                     f.close();
                     sID = new String( bytes );
                 }
             } catch (Exception e) {
                 // Any I/O error yields null, and the next call tries the file again.
                 sID = null;
             } 
         }
         return sID;
     }


     public Listener getListener()
     {
         return listener;
     }

     public void setListener(Listener listener)
     {
         this.listener = listener;
     }

    private long getRefreshInterval() {
        return mRefreshInterval;
    }

    /**
     * Value for the page's interval field: "30" in SSP_INTERVAL mode, null when refresh is off,
     * otherwise the seconds, e.g. 45 gives "45".
     */
    private String getRefreshIntervalString() {

        return mAdmob ? Long.toString( MIN_INTERVAL ) : NO_INTERVAL == mRefreshInterval ? null : Long.toString( mRefreshInterval );
    }
    
    /**
     * 指定秒数を元に自動更新間隔を設定する
     */
    private void setRefreshInterval(long sec) {
        // The -1 case is checked first because it would otherwise fall into the off branch.
        // Mapping: -1 sets mAdmob and turns local refresh off; 45 stays 45; 10 is raised to 30; 0
        // or -5 turns refresh off.
        if( SSP_INTERVAL == sec ){
            // ASP待ち時間自動更新 Admob
            mAdmob = true;
            mRefreshInterval = NO_INTERVAL;
        }
        else if( MIN_INTERVAL <= sec ){
            // >= 30 : 自動更新
            mAdmob = false;
            mRefreshInterval = sec;
        }
        else if ( 0 < sec ){
            // 0 < RefreshInterval < 30 : 更新間隔は30s
            mAdmob = false;
            mRefreshInterval = MIN_INTERVAL;
        }
        else {
            // RefreshInterval <= 0 : 自動更新無し
            mAdmob = false;
            mRefreshInterval = NO_INTERVAL;
        }
        Log.i("Set RefreshInterval = " + mRefreshInterval );
    }

    
}
