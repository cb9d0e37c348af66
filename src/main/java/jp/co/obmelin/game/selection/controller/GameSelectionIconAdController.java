/*
 * Static helpers build a transparent full-screen FrameLayout, size and place icon views inside it,
 * lay it over an Activity's content and later remove icons from it. The constructor stores its
 * Context in a static field, so InitializeIconView must run before createIconAd, which builds
 * views from that shared Context. The methods that attach or remove views post the work with
 * runOnUiThread, so their Context must be an Activity.
 */
package jp.co.obmelin.game.selection.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.obmelin.game.selection.view.GameSelectionIconAdView;

public class GameSelectionIconAdController {

	/************************************************************************************************
	 * 変数定義
	 ************************************************************************************************/
	static Context mContext;

	GameSelectionIconAdView adView;

	/**
	 * Overwrites the shared static context on every construction, so createIconAd uses the context
	 * of the most recent controller.
	 */
	public GameSelectionIconAdController(Context context) {
		mContext = context;
	}

	public static FrameLayout InitializeLayout(Context context) {

		FrameLayout ll_root = new FrameLayout(context);

		ll_root.setLayoutParams(new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT));

		// Alpha 0 makes the root fully transparent, so the content underneath shows wherever no
		// icon is drawn.
		ll_root.setBackgroundColor(Color.argb(0, 0, 0, 0));

		return ll_root;

	}

	/**
	 * Places the view by margins from the top-left corner; for example, translationX 40 and
	 * translationY 100 put it 40 px from the left and 100 px from the top. The cast needs
	 * FrameLayout.LayoutParams, which a FrameLayout parent supplies when the view is added to it,
	 * so call this after addIconView.
	 */
	public static View setIconTranslation(View view, int translationX,
			int translationY, FrameLayout rootLayout) {

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view
				.getLayoutParams();

		params.gravity = Gravity.TOP | Gravity.LEFT;

		params.leftMargin = translationX;
		params.topMargin = translationY;

		view.setLayoutParams(params);

		return view;
	}

	/**
	 * Replaces the view's layout params, margins included, so set the size first and the position
	 * afterwards; width and height are pixels or the MATCH_PARENT/WRAP_CONTENT constants.
	 */
	public static View setIconSize(View view, int width, int height) {
		view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		return view;
	}

	public static void addIconView(FrameLayout rootLayout, View iconView) {
		rootLayout.addView(iconView);

	}

	public static GameSelectionIconAdController InitializeIconView(
			Context context) {

		GameSelectionIconAdController adController = new GameSelectionIconAdController(
				context);

		return adController;
	}

	public static GameSelectionIconAdView createIconAd() {

		GameSelectionIconAdView createIconAd = new GameSelectionIconAdView(
				mContext);

		return createIconAd;
	}

	/**
	 * Adds the root as an extra content layer above the Activity's existing views, posted to the
	 * UI thread because view changes must happen there.
	 */
	public static void setIconAdLayout(final Context context,
			final FrameLayout rootLayout) {

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				((Activity) context).addContentView(
						rootLayout,
						new WindowManager.LayoutParams(
								WindowManager.LayoutParams.FILL_PARENT,
								WindowManager.LayoutParams.FILL_PARENT));
			}
		});

	}

	/**
	 * Clears every icon but leaves the root attached, so later icons can be added to the same
	 * layer.
	 */
	public static void removeAllIconViews(Context context,
			final FrameLayout rootLayout) {

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				rootLayout.removeAllViews();

			}
		});
	}

	/**
	 * Removes only the given icon; if it is not a child of the root, removeView leaves the layout
	 * unchanged.
	 */
	public static void removeIconViews(Context context,
			final FrameLayout rootLayout, final GameSelectionIconAdView createIconAd) {

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				rootLayout.removeView(createIconAd);

			}
		});
	}
}
