/*
 * Robolectric tests of the game activity SuperKnockAndRun. They check that onCreate wires up the
 * GL surface view, the plugin context, the web view, the ranking id and the launch counter. They
 * also check that back closes an open web page before leaving, that only the ranking dialog id
 * yields a dialog, and that lifecycle steps reach Play Games sign-in and stop the ranking service.
 * The @Before method clears both singletons so each test's activity creates its own.
 */
package com.galridex.superknock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvanix.MyBelvanix;
import com.belvanix.service.BelvaNixService;
import com.galridex.gameengine.MyWebView;
import com.obteria.MyPlayServices;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(GameTestRunner.class)
public class SuperKnockAndRunTest {

	@Before
	public void freshSingletons() {
		// Without this, getInstance could return objects bound to a previous test's activity.
		MyBelvanix._instance = null;
		MyPlayServices._instance = null;
	}

	@Test
	public void startsThroughItsOwnOnCreate() {
		SuperKnockAndRun game = Robolectric.buildActivity(SuperKnockAndRun.class).setup().get();

		ViewGroup content = game.findViewById(android.R.id.content);
		assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
		assertSame(game, PluginWrapper.getContext());
		assertSame(Cocos2dxGLSurfaceView.getInstance(), PluginWrapper.getGLSurfaceView());
		assertNotNull(MyWebView.getInstance().myWebView);
		assertEquals("superknock", MyBelvanix.BELVANIX_ID);
		// The appirater preferences count launches; one setup gives a count of 1.
		assertEquals(1, game.getSharedPreferences("appirater", 0).getInt("launch_count", 0));
		// Prints a one-line summary of what started, for reading in the test log; nothing is
		// asserted here.
		System.out.println("Started " + game.getClass().getSimpleName() + " (" + game.getString(R.string.app_name)
				+ "): content " + content.getChildAt(0).getClass().getSimpleName()
				+ ", MyWebView " + MyWebView.getInstance().myWebView.getClass().getSimpleName()
				+ ", MyPlayServices " + (MyPlayServices.getInstance() != null ? "set up" : "missing")
				+ ", MyBelvanix ranking " + MyBelvanix.BELVANIX_ID);
	}

	@Test
	public void backClosesAnOpenPageAndOtherwiseLeaves() {
		SuperKnockAndRun game = Robolectric.buildActivity(SuperKnockAndRun.class).setup().get();
		WebView page = MyWebView.getInstance().myWebView;

		// After two opens the web view is visible, has loaded the second URL, and the content
		// holds a second child besides the GL view.
		MyWebView.getInstance().openURL("https://example.org/first");
		MyWebView.getInstance().openURL("https://example.org/second");
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals("https://example.org/second", shadowOf(page).getLastLoadedUrl());
		ViewGroup content = game.findViewById(android.R.id.content);
		assertEquals(2, content.getChildCount());

		// While a page is visible, back hides it, gives focus back to the GL view and keeps the
		// activity running.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.INVISIBLE, page.getVisibility());
		assertTrue(Cocos2dxGLSurfaceView.getInstance().isFocused());
		assertFalse(game.isFinishing());

		// With no page visible, a full down-and-up back press sent through dispatchKeyEvent
		// finishes the activity.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
	}

	@Test
	public void onlyTheRankingDialogIdGivesADialog() {
		SuperKnockAndRun game = Robolectric.buildActivity(SuperKnockAndRun.class).setup().get();

		Dialog dialog = game.onCreateDialog(MyBelvanix.BELVANIX_DIALOG_ID);
		assertNotNull(dialog.findViewById(R.id.input_name_field));
		// Any other id, such as the ranking id plus one, gives null.
		assertNull(game.onCreateDialog(MyBelvanix.BELVANIX_DIALOG_ID + 1));
	}

	@Test
	public void lifecycleReachesPlayGamesAndDestroyStopsTheRanking() {
		ActivityController<SuperKnockAndRun> controller = Robolectric.buildActivity(SuperKnockAndRun.class).setup();
		SuperKnockAndRun game = controller.get();
		ShadowActivity shadow = shadowOf(game);

		// Sign-in runs as an activity for result; feeding RESULT_OK back through the shadow
		// completes it.
		MyPlayServices.getInstance().signInPlayServices();
		ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
		shadow.receiveResult(signIn.intent, Activity.RESULT_OK, null);
		assertTrue(MyPlayServices.getInstance().isSignedInPlayServices());

		// Stopping signs out, and restarting signs back in without a new result, so sign-in state
		// follows the start and stop calls.
		controller.pause().stop();
		assertFalse(MyPlayServices.getInstance().isSignedInPlayServices());
		controller.restart().start().resume();
		assertTrue(MyPlayServices.getInstance().isSignedInPlayServices());

		// Destroy stops BelvaNixService, seen as the next stopped service on the application.
		controller.pause().stop().destroy();
		Intent stopped = shadowOf(game.getApplication()).getNextStoppedService();
		assertEquals(BelvaNixService.class.getName(), stopped.getComponent().getClassName());
	}
}
