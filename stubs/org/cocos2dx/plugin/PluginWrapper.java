/*
 * Stand-in for the cocos2d-x plugin-x PluginWrapper: keeps the activity and the GL view that
 * the game hands it, for the engine's plug-ins.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public class PluginWrapper {

	private static Activity context;
	private static GLSurfaceView glSurfaceView;

	public static void init(Activity activity) {
		context = activity;
	}

	public static void setGLSurfaceView(GLSurfaceView view) {
		glSurfaceView = view;
	}

	public static Activity getContext() {
		return context;
	}

	public static GLSurfaceView getGLSurfaceView() {
		return glSurfaceView;
	}
}
