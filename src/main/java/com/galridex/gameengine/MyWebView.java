/*
 * Shows web pages in one WebView that is laid over the activity. The constructor registers the
 * instance that getInstance returns, and init must run before the other methods. openURL loads a
 * page and shows the view, and removeView only hides it, so later calls reuse the same view.
 */
package com.galridex.gameengine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class MyWebView {
	private static MyWebView _instance=null;
	private Activity myMainActivity;
	public WebView myWebView;
	
	public static MyWebView getInstance()
	{
		return _instance;
	}

	public MyWebView(Context context) {
		_instance=this;
	}
	
	public void init(Activity mainActivity) {
		myMainActivity=mainActivity;
		myWebView= new WebView(myMainActivity);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		myWebView.setVisibility(View.INVISIBLE);
		// Returning false keeps link navigation inside this WebView rather than handing it to
		// another app.
		myWebView.setWebViewClient(new WebViewClient() {
			@Override  
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				return false;
			}   
		});
	}
	
	/**
	 * Adds the view only when it has no parent, because adding a view that already has one throws.
	 */
	public void addView(View v){
		if (v.getParent()== null)
			myMainActivity.addContentView(v,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	}
	
	public void removeView(){
		myMainActivity.runOnUiThread(new Runnable() {
			public void run() {
				myWebView.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Runs on the UI thread because WebView calls must happen there. Any exception is printed and
	 * otherwise ignored.
	 */
	public void openURL(final String url){
		myMainActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					myWebView.loadUrl(url);
					addView(myWebView);
					myWebView.setVisibility(View.VISIBLE);
					WebSettings webSettings =myWebView.getSettings();
					webSettings.setJavaScriptEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
}
