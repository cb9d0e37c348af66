/*
 * Places a banner ad from the SmartMad SDK in a full-screen vertical layout over the activity. All
 * state is static, so instances share one activity, layout and banner. initSmartMad must run
 * first: it stores the activity and, on the UI thread, builds the container, configures the SDK
 * and adds a hidden banner. hideAds and ShowSmartMadAds later toggle its visibility.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import cn.smartmad.ads.android.SMAdBannerView;
import cn.smartmad.ads.android.SMAdInterstitial;
import cn.smartmad.ads.android.SMAdManager;

public class Smart_Mad {
	private static Activity activity;
	public static LinearLayout fLayout;
	static SMAdBannerView smAdBannerView;
	static SMAdInterstitial smAdInterstitial;
	/**
	 * Read when initSmartMad runs: "top" pins the banner to the top, and any other value pins it
	 * to the bottom.
	 */
	public static String Gravity="bottom";
	public void hideAds() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (smAdBannerView!=null)
				smAdBannerView.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	public void ShowSmartMadAds() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// This call is already on the UI thread, so hideAds' runnable runs at once and the
				// banner still ends up visible.
				hideAds();
				smAdBannerView.setVisibility(View.VISIBLE);			
			}
		});
	}
	
	public void initSmartMad(final String SM_APP_ID, final String AdSpaceId, final Activity act, final boolean debug) {
		activity = act;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				setupView(Gravity);
				SMAdManager.setApplicationId(activity, SM_APP_ID);
				SMAdManager.setAdRefreshInterval(30);
				if (debug) {
					SMAdManager.setDebuMode(true);
				} else {
					SMAdManager.setDebuMode(false);
				}
				
				SMAdManager.enableAdPrecache(activity, AdSpaceId, 1);
				smAdBannerView = new SMAdBannerView(activity, AdSpaceId,
						0);
				// Starts hidden until ShowSmartMadAds is called.
				smAdBannerView.setVisibility(View.INVISIBLE);
				if ("top".equals(Gravity)) {
					smAdBannerView.setGravity(android.view.Gravity.TOP|android.view.Gravity.CENTER_HORIZONTAL);
				}
				else {
					smAdBannerView.setGravity(android.view.Gravity.BOTTOM|android.view.Gravity.CENTER_HORIZONTAL);
				}
				fLayout.addView(smAdBannerView, new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
		});
	}
	
	/**
	 * The container fills the screen, and its gravity moves the banner to the chosen edge.
	 */
	private void setupView(String Align) {
		fLayout =new LinearLayout(activity.getApplicationContext());
		fLayout.setOrientation(LinearLayout.VERTICAL);
		if ("top".equals(Align))
			fLayout.setGravity(android.view.Gravity.TOP|android.view.Gravity.CENTER_HORIZONTAL);
		else
			fLayout.setGravity(android.view.Gravity.BOTTOM|android.view.Gravity.CENTER_HORIZONTAL);
		activity.addContentView(fLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
}
