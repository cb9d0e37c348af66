/*
 * Exercises the icon ad controller and the icon banner WebView against the recording ad API
 * server. Icons are created, sized, positioned and attached to a frame under the activity's
 * content view. Starting one icon fetches info for both, drawing loads their images as
 * backgrounds, and a touch opens the item and reports a click-through. The banner must wait for
 * the ids, stay invisible until its page finishes, and open links and store pages through its
 * JavaScript bridge.
 */
package jp.co.obmelin.game.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import adapi.AdApiServer;

import jp.co.obmelin.game.selection.controller.GameSelectionIconAdController;
import jp.co.obmelin.game.selection.controller.GameSelectionIconContainer;
import jp.co.obmelin.game.selection.view.GameSelectionIconAdView;
import jp.co.obmelin.game.selection.view.GameSelectionIconBannerAdView;

import org.junit.Test;

public class IconAdTest extends SdkTestBase {

	/**
	 * A single ACTION_DOWN at (5, 5) is enough for an icon to treat it as a touch; no UP event is
	 * sent.
	 */
	private static void touch(View view) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	@Test
	public void iconsAreLaidOutShownAndTouched() throws Exception {
		sdkStarted();
		// The icon view set-up and the layout are made before any icon is created, and the
		// returned frame is where the icons are added.
		GameSelectionIconAdController.InitializeIconView(activity);
		FrameLayout root = GameSelectionIconAdController.InitializeLayout(activity);
		GameSelectionIconAdView first = GameSelectionIconAdController.createIconAd();
		GameSelectionIconAdView second = GameSelectionIconAdController.createIconAd();
		for (GameSelectionIconAdView icon : new GameSelectionIconAdView[] {first, second}) {
			GameSelectionIconAdController.setIconSize(icon, 96, 96);
			GameSelectionIconAdController.addIconView(root, icon);
		}
		// The translation is stored as top-left gravity with margins, so (120, 40) becomes
		// leftMargin 120 and topMargin 40.
		GameSelectionIconAdController.setIconTranslation(second, 120, 40, root);
		GameSelectionIconAdController.setIconAdLayout(activity, root);
		FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) second.getLayoutParams();
		assertEquals(Gravity.TOP | Gravity.LEFT, at.gravity);
		assertEquals(120, at.leftMargin);
		assertEquals(40, at.topMargin);
		assertEquals(96, at.width);
		// setIconAdLayout attaches the icon frame directly under the activity's content view.
		assertSame(activity.findViewById(android.R.id.content), root.getParent());

		first.startIconAd();
		// Starting the first icon requests info for every added icon: the request asks for
		// iconCount 2, and the container ends up with two entries.
		await(() -> GameSelectionIconContainer.getmIconInfo().size() == 2);
		AdApiServer.Call info = server.calls("/api/getIconInfo").get(0);
		assertEquals("2", info.param("iconCount"));
		assertEquals("KEPT-UIID", info.param("uiid"));
		assertEquals(0, GameSelectionIconContainer.getIconADCount());

		// Drawing is what starts the image load; the 96 by 96 bitmap only gives draw a target the
		// size of the icons.
		Canvas canvas = new Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
		first.draw(canvas);
		second.draw(canvas);
		await(() -> first.getBackground() instanceof BitmapDrawable && second.getBackground() instanceof BitmapDrawable);

		touch(first);
		// The first icon opens its tracking link, and the second a market URI built from its store
		// id, so both kinds of item are covered.
		assertEquals("https://gamewall.example/track/c1", shadowOf(activity).getNextStartedActivity().getDataString());
		touch(second);
		assertEquals("market://details?id=com.example.runpuzzle", shadowOf(activity).getNextStartedActivity().getDataString());
		await(() -> server.calls("/api/clickThrough").size() == 2);
		AdApiServer.Call click = server.calls("/api/clickThrough").get(1);
		assertEquals("c2", click.param("creativeId"));
		// itemNumber is the icon's zero-based position, so the second icon reports 1.
		assertEquals("1", click.param("itemNumber"));
		assertEquals("1001", click.param("applicationId"));

		// Removing one icon leaves the other in the frame.
		GameSelectionIconAdController.removeIconViews(activity, root, first);
		assertEquals(1, root.getChildCount());
		GameSelectionIconAdController.removeAllIconViews(activity, root);
		assertEquals(0, root.getChildCount());
	}

	@Test
	public void theIconBannerLoadsOnceTheIdsAreKnown() throws Exception {
		sdkStarted();
		GameSelectionIconBannerAdView banner = new GameSelectionIconBannerAdView(activity);
		String url = ICON_BANNER_URL + "?mediaAppId=1001&uiid=KEPT-UIID";
		// await idles the main looper until the banner has loaded its URL with both ids appended.
		await(() -> url.equals(shadowOf(banner).getLastLoadedUrl()));
		assertEquals(View.INVISIBLE, banner.getVisibility());
		shadowOf(banner).getWebViewClient().onPageFinished(banner, url);
		assertEquals(View.VISIBLE, banner.getVisibility());

		GameSelectionIconBannerAdView.GameSelectionIconBannerScheme script = (GameSelectionIconBannerAdView.GameSelectionIconBannerScheme)
				shadowOf(banner).getJavascriptInterface("GameSelectionIconBanner");
		script.externalBrowserCallFromJS("https://games.example/d");
		assertEquals("https://games.example/d", shadowOf(activity).getNextStartedActivity().getDataString());
		script.installCallFromJS("https://store.example/details?id=com.example.knockrace");
		assertEquals("market://details?id=com.example.knockrace", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
