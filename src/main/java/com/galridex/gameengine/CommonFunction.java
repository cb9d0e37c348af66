package com.galridex.gameengine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvanix.MyBelvanix;
import com.galridex.superknock.R;
import com.obteria.MyPlayServices;

/**
 * Joins the game's activity to the in-game page, Play Games and the ranking, and hands the
 * activity's lifecycle on to them.
 */
public class CommonFunction {
	/**
	 * Set by init and read by every other method here, so init must run before onCreate or the
	 * lifecycle calls.
	 */
	private static Activity myActivity;

	public static void init(Activity activity) {
		myActivity = activity;
	}

	/**
	 * The in-game page, Play Games and the ranking are set up in this order, all on the activity
	 * that init stored.
	 */
	public static void onCreate(Bundle savedInstanceState) {
		new MyWebView(myActivity).init(myActivity);
		// getInstance first: init hands the instance to the helper as its listener.
		MyPlayServices.getInstance();
		MyPlayServices.init(myActivity);
		MyBelvanix.getInstance().init(myActivity, myActivity.getString(R.string.belvanix_id));
	}

	public static void onStart() {
		MyPlayServices.getInstance().onStart();
	}

	public static void onStop() {
		MyPlayServices.getInstance().onStop();
	}

	public static void onActivityResult(int request, int response, Intent data) {
		MyPlayServices.getInstance().onActivityResult(request, response, data);
	}
}
