/*
 * Drives the interstitial through GameSelection. Once the controller's page has loaded, its
 * WebView and Dialog are read by reflection and Robolectric is told the page finished. A show runs
 * the page's onShown script and shows the dialog; dismissing the dialog makes the page load again.
 * Per-tag counts decide when a tagged show is skipped, and the disable flag stops all showing. The
 * second test calls each JavaScript bridge method and checks the script sent back or the activity
 * started.
 */
package jp.co.obmelin.game.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import jp.co.obmelin.game.selection.controller.GameSelection;
import jp.co.obmelin.game.selection.controller.InterstitialController;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class InterstitialTest extends SdkTestBase {

	/**
	 * The stored interstitial URL already has a query, so the ids follow an &.
	 */
	private static final String PAGE = INTERSTITIAL_URL + "&mediaAppId=1001&uiid=KEPT-UIID";

	private GameSelection selection;
	private WebView web;
	private Dialog dialog;

	/** The interstitial's page has been loaded into its WebView; Robolectric runs no page, so say it finished. */
	private void pageLoaded() throws InterruptedException {
		// Fields are read by their names through reflection, so renaming them in the controller
		// breaks these tests.
		InterstitialController controller = ReflectionHelpers.getField(selection, "interstitial");
		web = ReflectionHelpers.getField(controller, "mInterstitialWebview");
		dialog = ReflectionHelpers.getField(controller, "mInterstitialDialog");
		// Sets web and dialog for the other helpers, so it must run before shown, closed or
		// notShown.
		await(() -> PAGE.equals(shadowOf(web).getLastLoadedUrl()));
		shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
	}

	private void closed() throws InterruptedException {
		dialog.dismiss();
		// Dismissing the dialog makes the controller load its page again, and marking that load
		// finished readies it for the next show.
		await(() -> PAGE.equals(shadowOf(web).getLastLoadedUrl()));
		shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
	}

	private void shown(String onShown) throws InterruptedException {
		await(() -> dialog.isShowing());
		assertEquals(onShown, shadowOf(web).getLastLoadedUrl());
	}

	private void notShown() throws InterruptedException {
		// Sleeping and then idling once gives a delayed show time to happen before asserting that
		// none did.
		Thread.sleep(700);
		await(() -> true);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void showsOnceLoadedAndCountsPerTag() throws Exception {
		sdkStarted();
		selection = new GameSelection(activity);
		selection.showInterstitial();
		pageLoaded();
		shown("javascript:onShown();");
		closed();

		// With tag stage and 2, the first call shows and the second is skipped. The finish variant
		// then shows again and passes "back" to onShown.
		selection.showInterstitial("stage", 2);
		shown("javascript:onShown();");
		closed();
		selection.showInterstitial("stage", 2);
		notShown();
		selection.showInterstitialFinish("stage", 2);
		shown("javascript:onShown(\"back\");");
		closed();
		// The GSPreference preferences count the calls per tag: three calls under stage leave 3.
		assertEquals(3, activity.getSharedPreferences("GSPreference", 0).getInt("stage", 0));

		// The untagged finish variant also passes "back" to onShown.
		selection.showInterstitialFinish();
		shown("javascript:onShown(\"back\");");
		closed();

		new GameSelectionUtility(activity).savePreferenceDisableFlag(true);
		selection.showInterstitial();
		notShown();
	}

	@Test
	public void itsScriptCallsWork() throws Exception {
		sdkStarted();
		selection = new GameSelection(activity);
		selection.gameSelectionInitialize();
		pageLoaded();
		InterstitialController.GameSelectionInterstitialScheme script =
				(InterstitialController.GameSelectionInterstitialScheme) shadowOf(web).getJavascriptInterface("GameSelectionInterstitial");

		// Each getter answers by loading a javascript: URL that calls the page's setter with the
		// saved value.
		script.getApplicaitonIdCallFromJS();
		assertEquals("javascript:setApplicationIdFromAndroidSdk(\"1001\");", shadowOf(web).getLastLoadedUrl());
		script.getUiidCallFromJS();
		assertEquals("javascript:setUiidFromAndroidSdk(\"KEPT-UIID\");", shadowOf(web).getLastLoadedUrl());
		script.externalBrowserCallFromJS("https://games.example/c");
		assertEquals("https://games.example/c", shadowOf(activity).getNextStartedActivity().getDataString());
		script.installCallFromJS("https://store.example/details?id=com.example.runpuzzle&hl=ja");
		assertEquals("market://details?id=com.example.runpuzzle", shadowOf(activity).getNextStartedActivity().getDataString());
		script.log("hello");
		// log shows its message as a toast.
		assertEquals("hello", ShadowToast.getTextOfLatestToast());

		selection.showInterstitial();
		shown("javascript:onShown();");
		// closeCallFromJS only dismisses the dialog; closed() then waits for the reload so the
		// next show works.
		script.closeCallFromJS();
		assertFalse(dialog.isShowing());
		closed();
		selection.showInterstitial();
		shown("javascript:onShown();");
		// Closing the application both dismisses the dialog and moves the activity's task to the
		// back.
		script.closeAppliciatonCallFromJS();
		assertFalse(dialog.isShowing());
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}
}
