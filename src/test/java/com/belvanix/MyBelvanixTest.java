/*
 * Robolectric tests of the ranking singleton MyBelvanix inside the SuperKnockAndRun activity.
 * Sending a score asks for a player name through a dialog, and the name is kept in the "name"
 * preferences. Score intents started for BelvaNixService are replayed through that service so the
 * stored JSON array can be checked. Each test clears the singleton and the saved data before
 * starting the activity, so scores kept by one test do not carry into the next. Other tests cover
 * the ranking page URLs opened by showLeaderboard and reading a saved name back on a new start.
 */
package com.belvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.belvanix.service.BelvaNixService;
import com.belvanix.util.BelvaNixDataManager;
import com.galridex.superknock.GameTestRunner;
import com.galridex.superknock.R;
import com.galridex.superknock.SuperKnockAndRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(GameTestRunner.class)
public class MyBelvanixTest {

	private SuperKnockAndRun game;
	private MyBelvanix ranking;

	@Before
	public void startGame() {
		// Clearing the singleton makes activity setup build a fresh MyBelvanix instead of reusing
		// one from an earlier test.
		MyBelvanix._instance = null;
		// An empty JSON array, so scoresKept starts from zero entries.
		BelvaNixDataManager.getInstance().getSaveDataUtil().save("[]");
		game = Robolectric.buildActivity(SuperKnockAndRun.class).setup().get();
		ranking = MyBelvanix.getInstance();
		// Drops service starts made during setup, so scoresKept replays only the intents the test
		// itself caused.
		shadowOf(game.getApplication()).clearStartedServices();
	}

	private Dialog nameDialog() {
		// Runs pending main-looper work so the dialog shown by sendScore or showLeaderboard exists
		// before it is fetched.
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private void answer(Dialog dialog, String name, int button) {
		((EditText) dialog.findViewById(R.id.input_name_field)).setText(name);
		dialog.findViewById(button).performClick();
	}

	/** Runs each score intent sent to the ranking service through it, as the system would. */
	private JSONArray scoresKept() throws Exception {
		ShadowApplication app = shadowOf(game.getApplication());
		// The loop ends when the queue returns null; drained intents are not run twice by later
		// calls.
		for (Intent sent; (sent = app.getNextStartedService()) != null;) {
			Robolectric.buildService(BelvaNixService.class, sent).create().startCommand(0, 1);
		}
		return new JSONArray(BelvaNixDataManager.getInstance().getSaveDataUtil().load());
	}

	@Test
	public void theNameDialogSendsTheKeptScoresWithTheName() throws Exception {
		// With a count of 2, the kept scores 120 and 80 are what gets sent after the name is
		// given, not the 50 passed to sendScore; the asserts show index 0 going out as mode 1 and
		// index 1 as mode 2.
		ranking.setCount(2);
		ranking.setScore(0, 120);
		ranking.setScore(1, 80);

		ranking.sendScore(50, 1);
		answer(nameDialog(), "Aki", R.id.dialog_btn_ok);

		SharedPreferences names = game.getSharedPreferences("name", 0);
		assertEquals("Aki", names.getString("name", null));
		assertEquals(1, names.getInt("nameFlag", 0));
		JSONArray scores = scoresKept();
		assertEquals(2, scores.length());
		JSONObject first = scores.getJSONObject(0);
		assertEquals("superknock", first.getString("appKey"));
		assertEquals("Aki", first.getString("userName"));
		assertEquals(1, first.getLong("mode"));
		assertEquals(120, first.getLong("score"));
		assertEquals(80, scores.getJSONObject(1).getLong("score"));
		assertEquals(2, scores.getJSONObject(1).getLong("mode"));

		// With a name already set no dialog appears: the score goes out at once and becomes the
		// third entry, index 2.
		ranking.sendScore(300, 2);
		JSONObject sent = scoresKept().getJSONObject(2);
		assertEquals(300, sent.getLong("score"));
		assertEquals("Aki", sent.getString("userName"));
	}

	@Test
	public void anEmptyNameKeepsAskingAndBackOrLaterClose() throws Exception {
		ranking.setCount(1);

		ranking.sendScore(10, 1);
		Dialog dialog = nameDialog();
		// OK with an empty name closes the dialog but leaves myUserNameInputFlag at 0, so the next
		// sendScore asks again.
		answer(dialog, "", R.id.dialog_btn_ok);
		assertFalse(dialog.isShowing());
		assertEquals(0, ranking.myUserNameInputFlag);

		ranking.sendScore(10, 1);
		answer(nameDialog(), "", R.id.dialog_btn_later);
		assertEquals(0, ranking.myUserNameInputFlag);
		// Neither closing sent anything, so no score is kept yet.
		assertEquals(0, scoresKept().length());

		ranking.sendScore(10, 1);
		// Back stores nameFlag 1 without saving the typed text and starts no activity; the next
		// sendScore then goes out at once with an empty userName.
		answer(nameDialog(), "ignored", R.id.dialog_btn_back);
		assertEquals(1, game.getSharedPreferences("name", 0).getInt("nameFlag", 0));
		assertNull(shadowOf(game).getNextStartedActivity());

		ranking.sendScore(20, 1);
		JSONArray scores = scoresKept();
		assertEquals(1, scores.length());
		assertEquals("", scores.getJSONObject(0).getString("userName"));
	}

	@Test
	public void showLeaderboardAsksForANameThenOpensTheRankingPages() {
		// Without a name, showLeaderboard first shows the name dialog; after OK the page opened is
		// the one for mode 1.
		ranking.showLeaderboard(game, "2");
		answer(nameDialog(), "Mio", R.id.dialog_btn_ok);
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(ranking_page("1"), page.getDataString());

		ranking.showLeaderboard(game, "2");
		assertEquals(ranking_page("2"), shadowOf(game).getNextStartedActivity().getDataString());
		// A blank mode opens getUrl(), and a null mode opens the base ranking URL with no mode
		// suffix.
		ranking.showLeaderboard(game, " ");
		assertEquals(ranking.getUrl(), shadowOf(game).getNextStartedActivity().getDataString());
		ranking.showLeaderboard(game, null);
		assertEquals("https://rank-plat.example/ranking/superknock", shadowOf(game).getNextStartedActivity().getDataString());
	}

	private static String ranking_page(String mode) {
		return "https://rank-plat.example/ranking/superknock/" + mode;
	}

	@Test
	public void aNameSavedEarlierIsReadBackOnTheNextStart() {
		game.getSharedPreferences("name", 0).edit().putString("name", "Ren").putInt("nameFlag", 1).commit();
		// Clears the singleton and sets up a second activity so the instance is built again and
		// reads the name from preferences.
		MyBelvanix._instance = null;
		Robolectric.buildActivity(SuperKnockAndRun.class).setup();

		assertEquals("Ren", MyBelvanix.getInstance().myUserName);
		// Clears the starts from the second setup so the next queued intent is the score just
		// sent.
		shadowOf(game.getApplication()).clearStartedServices();
		MyBelvanix.getInstance().sendScore(7, 1);
		Intent sent = shadowOf(game.getApplication()).getNextStartedService();
		assertEquals("Ren", sent.getStringExtra("userName"));
		assertEquals(7, sent.getLongExtra("score", 0));
	}
}
