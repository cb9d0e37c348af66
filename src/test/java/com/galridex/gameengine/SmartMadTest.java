/*
 * Checks that Smart_Mad places its banner in a layout added as the activity's first content child,
 * starts it invisible, shows and hides it on request, and positions it from the static Gravity
 * setting. Because Gravity and fLayout are static, the @After method sets Gravity back to "bottom"
 * for later tests.
 */
package com.galridex.gameengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import cn.smartmad.ads.android.SMAdBannerView;

import com.galridex.superknock.GameTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(GameTestRunner.class)
public class SmartMadTest {

	@After
	public void bottomAgain() {
		// Shared static state: a value left at "top" would change the layout of any later
		// initSmartMad call.
		Smart_Mad.Gravity = "bottom";
	}

	@Test
	public void theBannerStartsHiddenAtTheBottomAndShowsWhenAsked() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Smart_Mad ads = new Smart_Mad();
		ads.initSmartMad("app", "space", activity, false);

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) == Smart_Mad.fLayout);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Smart_Mad.fLayout.getGravity());
		View banner = Smart_Mad.fLayout.getChildAt(0);
		assertTrue(banner instanceof SMAdBannerView);
		assertEquals(View.INVISIBLE, banner.getVisibility());

		ads.ShowSmartMadAds();
		assertEquals(View.VISIBLE, banner.getVisibility());
		ads.hideAds();
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}

	@Test
	public void topGravityPutsTheBannerAtTheTop() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Set before initSmartMad, which builds the views the gravity is checked on.
		Smart_Mad.Gravity = "top";
		new Smart_Mad().initSmartMad("app", "space", activity, true);

		// "top" applies to both the wrapping layout and the banner view itself.
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, Smart_Mad.fLayout.getGravity());
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				((SMAdBannerView) Smart_Mad.fLayout.getChildAt(0)).getGravity());
	}
}
