/*
 * Tests MyPlayServices, the Play Games wrapper set up by the game activity. Sign-in is an activity
 * for result whose outcome decides isSignedInPlayServices. Leaderboards and achievements show a
 * no-connection alert when there is no active network, ask for sign-in when signed out, and open
 * their screens once signed in. Scores and achievements reach the games client only while signed
 * in. Each test clears both singletons before starting the activity.
 */
package com.obteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvanix.MyBelvanix;
import com.galridex.superknock.GameTestRunner;
import com.galridex.superknock.R;
import com.galridex.superknock.SuperKnockAndRun;
import com.google.android.gms.games.GamesClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(GameTestRunner.class)
public class MyPlayServicesTest {

	private SuperKnockAndRun game;
	private MyPlayServices play;
	private ShadowActivity shadow;

	@Before
	public void startGame() {
		MyBelvanix._instance = null;
		MyPlayServices._instance = null;
		game = Robolectric.buildActivity(SuperKnockAndRun.class).setup().get();
		play = MyPlayServices.getInstance();
		shadow = shadowOf(game);
	}

	/**
	 * Checks that an ACTION_SIGN_IN activity was started, then returns the given result code to
	 * the activity, which sets the sign-in state.
	 */
	private void signIn(int result) {
		play.signInPlayServices();
		ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
		assertEquals(GamesClient.ACTION_SIGN_IN, asked.intent.getAction());
		shadow.receiveResult(asked.intent, result, null);
	}

	@Test
	public void signsInAndOut() {
		assertFalse(play.isSignedInPlayServices());
		// A canceled result leaves the player signed out.
		signIn(Activity.RESULT_CANCELED);
		assertFalse(play.isSignedInPlayServices());

		signIn(Activity.RESULT_OK);
		assertTrue(play.isSignedInPlayServices());
		// Already signed in, asking again starts no activity.
		play.signInPlayServices();
		assertNull(shadow.getNextStartedActivityForResult());

		play.signOutPlayServices();
		assertFalse(play.isSignedInPlayServices());
	}

	@Test
	public void leaderboardsAndAchievementsNeedANetworkThenASignIn() {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the current network so it can be restored after the offline half.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network counts as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		play.showLeaderboard(game);
		// Alerts go through the main looper, so it is idled before reading the latest alert.
		ShadowLooper.idleMainLooper();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.leaderboards_no_connection), shadowOf(alert).getMessage());
		play.showAchievements(game);
		ShadowLooper.idleMainLooper();
		assertEquals(game.getString(R.string.achievements_no_connection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Offline, neither call started sign-in or a screen.
		assertNull(shadow.getNextStartedActivityForResult());

		shadowOf(cm).setActiveNetworkInfo(online);
		play.showLeaderboard(game);
		// Online but signed out, showLeaderboard starts sign-in rather than the board.
		ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
		assertEquals(GamesClient.ACTION_SIGN_IN, asked.intent.getAction());
		shadow.receiveResult(asked.intent, Activity.RESULT_OK, null);

		play.showLeaderboard(game);
		ShadowActivity.IntentForResult shown = shadow.getNextStartedActivityForResult();
		assertEquals(GamesClient.ACTION_LEADERBOARDS, shown.intent.getAction());
		// Screens open with RC_UNUSED as the request code.
		assertEquals(play.RC_UNUSED, shown.requestCode);
		play.showAchievements(game);
		assertEquals(GamesClient.ACTION_ACHIEVEMENTS, shadow.getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void scoresAndAchievementsReachTheClientOnlyWhenSignedIn() {
		// The client is read through this one object both before and after sign-in.
		GamesClient client = MyPlayServices.mHelper.getGamesClient();
		play.addRanking(game, 500, "board");
		play.addAchievement(game, "first");
		play.addAchievementWithPercentage(game, "steps", 3);
		// While signed out, all three calls leave the client untouched: no score, no unlock, no
		// steps.
		assertNull(client.getScore("board"));
		assertFalse(client.isUnlocked("first"));
		assertNull(client.getAchievementSteps("steps"));

		signIn(Activity.RESULT_OK);
		play.addRanking(game, 500, "board");
		play.addAchievement(game, "first");
		play.addAchievementWithPercentage(game, "steps", 3);
		// Signed in, the score 500, the unlock and the 3 steps all arrive as given.
		assertEquals(Long.valueOf(500), client.getScore("board"));
		assertTrue(client.isUnlocked("first"));
		assertEquals(Integer.valueOf(3), client.getAchievementSteps("steps"));
	}
}
