/*
 * Main game activity hosting the cocos2d-x GL view and routing platform work to helper classes.
 * onCreate starts the rating prompt, plugin wrapper and CommonFunction, and later lifecycle calls
 * and activity results are forwarded to CommonFunction. Back presses hide a visible web overlay
 * before the engine sees them. The ranking service is stopped and the process ended on destroy.
 */
package com.galridex.superknock;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.galridex.gameengine.CommonFunction;
import com.galridex.gameengine.MyWebView;
import com.belvanix.MyBelvanix;
import com.belvanix.service.BelvaNixService;
import com.sbstrm.appirater.Appirater;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginWrapper;

public class SuperKnockAndRun extends Cocos2dxActivity{
	static {
		// Loads the native game library when the class loads, before any engine code runs.
		System.loadLibrary("cocos2dcpp");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Appirater.appLaunched(this, getString(R.string.app_name), String.format(
				"http://google.com?id=%s", getPackageName()));
		PluginWrapper.init(this);
		PluginWrapper.setGLSurfaceView(Cocos2dxGLSurfaceView.getInstance());
		CommonFunction.init(this);
		CommonFunction.onCreate(savedInstanceState);
	
	}
	@Override
	public Cocos2dxGLSurfaceView onCreateView(){
	    Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
	    // Requests a 16-bit RGB565 colour buffer with no alpha, a 16-bit depth buffer and an 8-bit
	    // stencil buffer.
	    glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
	    return glSurfaceView;
	}  
	
	@Override
    protected Dialog onCreateDialog(int id) 
    {	
    	// Returns null for any dialog id other than the Belvanix name dialog.
    	return MyBelvanix.getInstance().setBuilder(id);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Assumes MyWebView was constructed and initialised; a visible overlay takes the back key
		// first.
		if (keyCode == KeyEvent.KEYCODE_BACK && MyWebView.getInstance().myWebView.getVisibility()==View.VISIBLE) 
		{
			 MyWebView.getInstance().removeView();
			 // Hands input focus back to the game view after the overlay hides.
			 Cocos2dxGLSurfaceView.getInstance().requestFocus();
			 return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			// Regaining window focus, for example after a dialog or overlay, returns key input to
			// the GL view.
			Cocos2dxGLSurfaceView.getInstance().requestFocus();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopService(new Intent(this, BelvaNixService.class));
		// Ends the whole process after the service stops, so no native engine state is left for a
		// later launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		CommonFunction.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		CommonFunction.onStop();
	}
	
	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		super.onActivityResult(request, response, data);
		CommonFunction.onActivityResult(request, response, data);
	}
}
