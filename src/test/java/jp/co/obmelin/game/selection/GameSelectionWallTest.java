/*
 * Checks the game-selection wall under Robolectric, using the ids, URLs and pages that sdkStarted
 * saves and the looper pumping that await provides. The GameSelection entry points must start
 * GameSelectionWebViewActivity, carrying the optional tracking name as an extra, unless the
 * disable flag has been saved. The wall is then built with full activity setup, and its two
 * WebViews are read through their shadows: the page is content child 0 and the loading overlay is
 * child 1. Its JavaScript bridges are called directly to drive the redirect, store-link, error and
 * reload paths.
 */
package jp.co.obmelin.game.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.co.obmelin.game.selection.activity.GameSelectionWebViewActivity;
import jp.co.obmelin.game.selection.controller.GameSelection;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GameSelectionWallTest extends SdkTestBase {

	/**
	 * Takes the next activity the test activity started and fails unless it is the wall. Each call
	 * consumes one queued intent, so calls must follow the order in which the wall was opened.
	 */
	private Intent nextWall() {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameSelectionWebViewActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void everyWallCallOpensTheWallUnlessDisabled() {
		GameSelection selection = new GameSelection(activity);
		View button = new View(activity);

		// The plain and named calls open the wall at once. The touch-view variants only register a
		// click handler, so performClick is what starts the wall. A null extra means no tracking
		// name was given.
		selection.callGameSelectionWall();
		assertNull(nextWall().getStringExtra("trackingName"));
		selection.callGameSelectionWall("menu");
		assertEquals("menu", nextWall().getStringExtra("trackingName"));
		selection.callGameSelectionWallTouchView(button);
		button.performClick();
		assertNull(nextWall().getStringExtra("trackingName"));
		selection.callGameSelectionWallTouchView(button, "touch");
		button.performClick();
		assertEquals("touch", nextWall().getStringExtra("trackingName"));

		// Once the flag is saved, neither direct calls nor the already registered button start
		// anything, so one null check covers all three.
		new GameSelectionUtility(activity).savePreferenceDisableFlag(true);
		selection.callGameSelectionWall();
		selection.callGameSelectionWall("menu");
		button.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * setup() runs create, start and resume, so the wall has built its views from the intent
	 * before the test reads them.
	 */
	private GameSelectionWebViewActivity wall(Intent intent) {
		return Robolectric.buildActivity(GameSelectionWebViewActivity.class, intent).setup().get();
	}

	/**
	 * Relies on the wall adding the page first and the loading overlay second to the content
	 * frame.
	 */
	private static WebView child(GameSelectionWebViewActivity wall, int index) {
		return (WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(index);
	}

	/**
	 * Throws a NullPointerException if nothing has gone through loadDataWithBaseURL yet, so use it
	 * only once a page is expected.
	 */
	private static String shownData(WebView view) {
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void theWallLoadsItsUrlUnderTheLoadingPageAndAnswersItsScript() throws Exception {
		sdkStarted();
		GameSelectionWebViewActivity wall = wall(new Intent(activity, GameSelectionWebViewActivity.class)
				.putExtra("trackingName", "top menu"));
		WebView page = child(wall, 0);
		WebView loading = child(wall, 1);
		// The tracking name becomes buttonName, with the space encoded as %20. mediaAppId and uiid
		// come from sdkStarted and are joined with ? because the stored wall URL has no query.
		assertEquals(WALL_URL + "?mediaAppId=1001&uiid=KEPT-UIID&buttonName=top%20menu", shadowOf(page).getLastLoadedUrl());
		assertEquals(LOADING_HTML, shownData(loading));

		GameSelectionWebViewActivity.GameSelectionScheme script =
				(GameSelectionWebViewActivity.GameSelectionScheme) shadowOf(page).getJavascriptInterface("GameSelection");
		script.redirectCallFromJS("https://games.example/a");
		Intent redirect = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, redirect.getAction());
		assertEquals("https://games.example/a", redirect.getDataString());
		script.externalBrowserCallFromJS("https://games.example/b");
		assertEquals("https://games.example/b", shadowOf(wall).getNextStartedActivity().getDataString());
		// The store link's id parameter is carried into a market URI, and the hl parameter is
		// dropped.
		script.installCallFromJS("https://store.example/details?id=com.example.knockrace&hl=ja");
		assertEquals("market://details?id=com.example.knockrace", shadowOf(wall).getNextStartedActivity().getDataString());

		// The error and update calls replace the page with the stored error and loading HTML
		// instead of loading a URL.
		script.errorViewCallFromJS();
		assertEquals(ERROR_HTML, shownData(page));
		script.updateCallFromJS();
		assertEquals(LOADING_HTML, shownData(page));
		script.log("shown");
		// The page's script calls in on its own thread, which has no looper.
		Thread bridge = new Thread(() -> script.closeLoadingWebViewFromJS(10));
		bridge.start();
		bridge.join();
		// await keeps idling the main looper until the overlay is GONE, which allows for any delay
		// the close call schedules.
		await(() -> loading.getVisibility() == View.GONE);

		// Any received error replaces the page with the stored error HTML.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", WALL_URL);
		assertEquals(ERROR_HTML, shownData(page));
		// The client claims a mailto link (returns true) and sends it on as a SENDTO intent
		// instead of loading it in the page.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@games.example"));
		assertEquals(Intent.ACTION_SENDTO, shadowOf(wall).getNextStartedActivity().getAction());

		// Reloading starts the wall again as a new activity and finishes the current one.
		script.reloadWebViewFromJS(0);
		assertEquals(GameSelectionWebViewActivity.class.getName(),
				shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
		assertTrue(wall.isFinishing());
	}

	@Test
	public void aWallUrlWithAQueryIsJoinedWithAnAmpersandAndTheLoadingPageCloses() throws Exception {
		sdkStarted();
		// Overrides the query-free wall URL that sdkStarted saved.
		new GameSelectionUtility(activity).savePreferenceWallUrl(WALL_URL + "?lang=ja");
		GameSelectionWebViewActivity wall = wall(new Intent(activity, GameSelectionWebViewActivity.class));
		// Because the stored URL already has a query, the ids follow an &. No buttonName is added
		// when the intent has no tracking name.
		assertEquals(WALL_URL + "?lang=ja&mediaAppId=1001&uiid=KEPT-UIID", shadowOf(child(wall, 0)).getLastLoadedUrl());

		((GameSelectionWebViewActivity.GameSelectionLoadingScheme) shadowOf(child(wall, 1))
				.getJavascriptInterface("GameSelectionLoading")).closeCallFromJS();
		// The loading page's close bridge finishes the whole wall, not just the overlay.
		assertTrue(wall.isFinishing());
	}

	@Test
	public void withNoIdsTheWallShowsTheStoredErrorPage() throws Exception {
		sdkStarted();
		// Clears the saved application id and asks the app's own provider to delete at its root
		// URI, so the wall starts without ids.
		new GameSelectionUtility(activity).savePreferenceApplicationId(null);
		activity.getContentResolver().delete(android.net.Uri.parse("content://" + activity.getPackageName() + "/"), null, null);

		GameSelectionWebViewActivity wall = wall(new Intent(activity, GameSelectionWebViewActivity.class));
		WebView page = child(wall, 0);
		// The error page is written only after the wall is up, so the wall must look for it again
		// later rather than only at start.
		new jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper().writeErrorHTML(activity, ERROR_HTML);
		// The wall finds the page on its next look, a second on; WebView is used on the main thread
		// only, so the page waits for that thread to run.
		Thread.sleep(1500);
		// Sleeping does not run the main looper, so even after the wall's later look, nothing has
		// reached the WebView yet.
		assertNull(shadowOf(page).getLastLoadDataWithBaseURL());
		await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertEquals(ERROR_HTML, shownData(page));
		// Without ids no URL is ever loaded, and the wall stays open showing the error page.
		assertNull(shadowOf(page).getLastLoadedUrl());
		assertFalse(wall.isFinishing());
	}
}
