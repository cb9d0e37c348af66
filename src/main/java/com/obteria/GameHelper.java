package com.obteria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gms.games.GamesClient;

/**
 * Signs the player in to Play Games and out again, and tells the listener how sign-in went.
 * Sign-in asks the player through the client's sign-in screen; its result comes back through
 * onActivityResult.
 */
public class GameHelper {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/**
	 * Request code for the sign-in screen. onActivityResult ignores results that carry any other
	 * code.
	 */
	static final int RC_RESOLVE = 9001;

	private Activity mActivity;
	private GameHelperListener mListener;
	private GamesClient mGamesClient;
	/** Set once the player has signed in and cleared on sign-out, so onStart signs in again. */
	private boolean mConnectOnStart = false;

	public GameHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * The games client is made only when clientsToUse has the CLIENT_GAMES bit. Without it,
	 * getGamesClient throws and isSignedIn is always false.
	 */
	public void setup(GameHelperListener listener, int clientsToUse, String[] additionalScopes) {
		mListener = listener;
		if ((clientsToUse & MyPlayServices.CLIENT_GAMES) != 0) {
			mGamesClient = new GamesClient(mActivity);
		}
	}

	public GamesClient getGamesClient() {
		if (mGamesClient == null) {
			throw new IllegalStateException("No GamesClient. Did you request it at setup?");
		}
		return mGamesClient;
	}

	public boolean isSignedIn() {
		return mGamesClient != null && mGamesClient.isConnected();
	}

	/**
	 * When already connected, this reports success at once and shows no sign-in screen.
	 */
	public void beginUserInitiatedSignIn() {
		if (isSignedIn()) {
			mListener.onSignInSucceeded();
			return;
		}
		mActivity.startActivityForResult(getGamesClient().getSignInIntent(), RC_RESOLVE);
	}

	public void signOut() {
		mConnectOnStart = false;
		if (isSignedIn()) {
			mGamesClient.disconnect();
		}
	}

	/**
	 * Takes the new activity so that later dialogs and sign-in screens use it. It reconnects only
	 * after an earlier sign-in with no sign-out since.
	 */
	public void onStart(Activity activity) {
		mActivity = activity;
		if (mConnectOnStart && !isSignedIn()) {
			connect();
		}
	}

	/**
	 * Keeps mConnectOnStart as it is, so the next onStart connects again.
	 */
	public void onStop() {
		if (isSignedIn()) {
			mGamesClient.disconnect();
		}
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_RESOLVE) {
			return;
		}
		if (responseCode == Activity.RESULT_OK) {
			connect();
		} else {
			mListener.onSignInFailed();
		}
	}

	public void showAlert(String message) {
		new AlertDialog.Builder(mActivity).setMessage(message)
				.setNeutralButton(android.R.string.ok, null).create().show();
	}

	/**
	 * Sets mConnectOnStart so that a stop and start reconnects without asking the player again.
	 */
	private void connect() {
		getGamesClient().connect();
		mConnectOnStart = true;
		mListener.onSignInSucceeded();
	}
}
