/*
 * Shows one icon ad as an ImageView whose background becomes a downloaded bitmap, and opens the
 * ad's store page or tracking link when touched. Each view keeps a fixed index into the shared
 * icon info list in GameSelectionIconContainer. On first draw it starts two background threads.
 * One waits for the application id and UIID flags, then requests icon info. The other waits for
 * that list to fill, then downloads this view's icon. A touch reports a click-through for that
 * index.
 */
package jp.co.obmelin.game.selection.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.InputStream;

import jp.co.obmelin.game.selection.async.ClickThroughAsync;
import jp.co.obmelin.game.selection.async.DownloadImageTask;
import jp.co.obmelin.game.selection.async.DownloadImageTaskCallback;
import jp.co.obmelin.game.selection.async.GetIconInfoAsync;
import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.controller.GameSelectionContainer;
import jp.co.obmelin.game.selection.controller.GameSelectionIconContainer;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;
import jp.co.obmelin.game.selection.util.LogUtility;

public class GameSelectionIconAdView extends ImageView{
	private Context mContext;
	private static final int RESET = 0;
	public GameSelectionIconAdView(Context context) {
		super(context);
		mContext = context;
		// Only this constructor sets the native program call flag; the XML-inflated constructor
		// below does not.
		GameSelectionIconContainer.setNativeProgramCall(true);
		// The index is read before counterIconAd is called, so it is the count as it stood when
		// this view was created.
		iconNumber = GameSelectionIconContainer.getIconADCount();
		GameSelectionIconContainer.counterIconAd();
	}
	public GameSelectionIconAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		iconNumber = GameSelectionIconContainer.getIconADCount();
		GameSelectionIconContainer.counterIconAd();
	}
	
	public void startIconAd(){
		gameSelectioniconIconInitialize();

	}
	
	private boolean isOndraw = false;
	
	@Override
	protected void onDraw(Canvas canvas) {

		// Setup runs on the first draw only; after that isOndraw is true and later draws skip it.
		if(isOndraw == false){
			gameSelectioniconIconInitialize();
			poallingIconAd();
		}
		isOndraw = true;
	}

	/**
	 * アイコン広告数が設定済みの場合、アイコン情報を取得する
	 */
	public void gameSelectioniconIconInitialize(){
		if(GameSelectionIconContainer.getIconADCount()!=0){
			// Captured before resetIconAd runs below, so the worker thread requests this count
			// even though the reset happens right after the thread starts.
			final int iconCount = GameSelectionIconContainer.getIconADCount();
			/*apiをcallして、iconinfoListに値を格納*/
			Runnable runner = new Runnable() {
				public void run() {
					// Polls up to 101 times about a second apart; if both flags never become true,
					// no request is made. An interrupt only cuts one sleep short.
					for (int i = 0; i <=100; i++) {
						if((GameSelectionContainer.isAppliciaitonId == true) && (GameSelectionContainer.isUIID == true)){
							GetIconInfoAsync getIconInfoAsync = new GetIconInfoAsync(mContext,getUIID(mContext), getApplicaitonId(mContext), iconCount);
							getIconInfoAsync.execute();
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
			
			/*カウントをリセット*/
			GameSelectionIconContainer.resetIconAd();
		}
	}
	
	private void poallingIconAd(){
		Runnable runner = new Runnable() {
			public void run() {
				for (int i = 0; i <=100; i++) {
					// Checks up to 101 times, a second apart, for icon info to arrive, then starts
					// the download task once.
					int iconInfoCount = GameSelectionIconContainer.getmIconInfo().size();
					if(iconInfoCount != 0){
						AsyncPollingIcon asyncPollingIcon = new AsyncPollingIcon();
						asyncPollingIcon.execute();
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
	
	private int iconNumber;
	
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			try {
				// Any failure here, such as iconNumber past the end of the list, is swallowed by
				// the outer catch and the touch goes on to the default handling.
				String trackingUrl = GameSelectionIconContainer.getmIconInfo().get(iconNumber).getTrackingUrl();
				// With no tracking URL the package name is taken from the store URL and the market
				// is opened; otherwise the tracking URL goes to a browsable VIEW intent with
				// component and selector cleared.
				if(trackingUrl == null || "".equals(trackingUrl)){
					String storeUrl = GameSelectionIconContainer.getmIconInfo().get(iconNumber).getStoreUrl();
					try {
						GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
						String pkg = gameSelectionUtility.getPkg(storeUrl);
						gameSelectionUtility.goToMarket(mContext, pkg);
					} catch (Exception e) {
						LogUtility.debug(e.toString());
					}
				}else {
					Uri uri = Uri.parse(trackingUrl);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					i.addCategory(Intent.CATEGORY_BROWSABLE);
					i.setComponent(null);
					i.setSelector(null);
					mContext.startActivity(i);
					
				}
				
				// Sent after either branch, with this view's index as a string.
				ClickThroughAsync clickThroughAsync = new ClickThroughAsync(getUIID(mContext), getApplicaitonId(mContext), GameSelectionIconContainer.getmIconInfo().get(iconNumber).getCraetiveId(), String.valueOf(iconNumber), mContext);
				clickThroughAsync.execute();
				
			} catch (Exception e) {
				
			}
		}
		
		return super.onTouchEvent(event);
	}


	private boolean isApplicationId(){
		String applicationId = getApplicaitonId(mContext);
		// True only for a non-null, non-empty id; isUiid applies the same check to the UIID.
		if(applicationId != null && (!"".equals(applicationId))){
			return true;
		}else {
			return false;
		}
	}

	private boolean isUiid(){
		String uiid = getUIID(mContext);
		if(uiid != null && (!"".equals(uiid))){
			return true;
		}else {
			return false;
		}
	}
	
	private String getApplicaitonId(Context context){
		GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(context);
		String applicaitonId = gameSelectionUtility.getApplicationIdForPreference();
		return applicaitonId;
	}

	private String getUIID(Context context){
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

	public class AsyncPollingIcon extends AsyncTask<String, Void, Boolean>{
		@Override
		protected Boolean doInBackground(String... arg0) {
			DownloadImageTaskCallback callback = new DownloadImageTaskCallback() {

				public void onSuccessDownloadImage(InputStream ins) {
				}

				// Only the Bitmap callback changes the view; the other two do nothing, so after a
				// failed download the background stays as it was.
				public void onSuccessDownloadImage(Bitmap bmp) {
					Drawable drawable = new BitmapDrawable(mContext.getResources() ,bmp);
					GameSelectionIconAdView.this.setBackgroundDrawable(drawable);
				}

				public void onFailedDownloadImage(int arg1) {

				}

			};
			try {
				DownloadImageTask downloadImageTask = new DownloadImageTask(mContext, callback);
				// Exceptions here are swallowed and the method returns true in every case.
				downloadImageTask.execute(GameSelectionIconContainer.getmIconInfo().get(iconNumber).getIconUrl());
			} catch (Exception e) {

			}
			return true;
		}
	}
}
