/*
 * Tests the AdstirWebView ad view. Once it is attached and the window reports visible, it creates
 * a child WebView that loads generated HTML carrying the app id, ad spot, origin, a uid and the
 * refresh interval, with a base URL built from the package name. Detaching the view or hiding the
 * window removes that WebView. Further tests cover XML attributes, the interval rules, and links
 * opening outside the app with a listener call.
 */
package com.jalreza.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galridex.superknock.GameTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

@RunWith(GameTestRunner.class)
public class AdstirWebViewTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private String shownPage(AdstirWebView ad) {
		if (ad.getParent() == null) {
			// Attaches only when the view has no parent, so calling shownPage again on the same
			// view does not add it twice.
			activity.addContentView(ad, ad.getLayoutParams());
		}
		// Robolectric's window never turns visible by itself: tell the views, as the system does.
		activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		// Child 0 is the WebView made on becoming visible; its last loadDataWithBaseURL call holds
		// the page.
		WebView web = (WebView) ad.getChildAt(0);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
		assertEquals("http://" + activity.getPackageName() + "/", page.baseUrl);
		return page.data;
	}

	@Test
	public void loadsItsAdPageWhenShownAndStopsWhenDetached() throws Exception {
		AdstirWebView ad = new AdstirWebView(activity, "MEDIA-1", 3);
		String page = shownPage(ad);

		assertTrue(page.contains("app_id:\"MEDIA-1\""));
		assertTrue(page.contains("ad_spot:3,"));
		assertTrue(page.contains("origin:\"" + activity.getPackageName() + "\""));
		assertTrue(page.contains("interval:60,"));
		// The uid is 36 lowercase hex digits and dashes, the length of a UUID string.
		assertTrue(page.matches("(?s).*uid:\"[0-9a-f-]{36}\",.*"));
		// The ad script comes over TLS: a network on the way can't swap it.
		assertTrue(page.contains("<script type=\"text/javascript\" src=\"https://js.ad-stir.com/js/adstir.js"));

		((ViewGroup) ad.getParent()).removeView(ad);
		// Removing the view from its parent drops the inner WebView.
		assertEquals(0, ad.getChildCount());
	}

	@Test
	public void xmlAttributesAndTheRefreshIntervalRules() {
		// The XML layout gives the media id, spot 7 and interval 45.
		String page = shownPage(fromXml());
		assertTrue(page.contains("app_id:\"XML-MEDIA\""));
		assertTrue(page.contains("ad_spot:7,"));
		assertTrue(page.contains("interval:45,"));

		// An interval of 10 comes out as 30, SSP_INTERVAL also gives 30, and NO_INTERVAL leaves
		// the interval key out of the page.
		assertTrue(shownPage(new AdstirWebView(activity, "M", 1, 10)).contains("interval:30,"));
		assertTrue(shownPage(new AdstirWebView(activity, "M", 1, AdstirWebView.SSP_INTERVAL)).contains("interval:30,"));
		assertFalse(shownPage(new AdstirWebView(activity, "M", 1, AdstirWebView.NO_INTERVAL)).contains("interval:"));
	}

	private AdstirWebView fromXml() {
		int layout = activity.getResources().getIdentifier("z_test_ad_views", "layout", activity.getPackageName());
		activity.setContentView(layout);
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (AdstirWebView) root.getChildAt(0);
	}

	@Test
	public void aLinkOpensOutsideAndTellsTheListener() {
		AdstirWebView ad = new AdstirWebView(activity, "MEDIA-1", 1, 0);
		AdstirWebView[] left = new AdstirWebView[1];
		ad.setListener(new AdstirWebView.Listener() {
			public void onLeaveApplication(AdstirWebView view) {
				left[0] = view;
			}
		});
		shownPage(ad);
		WebView web = (WebView) ad.getChildAt(0);

		// Returning true means the WebView does not load the link itself; the listener gets this
		// view and an ACTION_VIEW intent for the same URL is started.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://ads.example/landing"));
		assertSame(ad, left[0]);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://ads.example/landing", opened.getDataString());

		// A window turning GONE removes the WebView just as detaching does.
		activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.GONE);
		assertEquals(0, ad.getChildCount());
	}
}
