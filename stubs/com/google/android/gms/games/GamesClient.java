/*
 * Stand-in for the Play Games client (a sign-in service: nothing goes over the network). It
 * signs in and out when asked and keeps the scores, unlocked achievements and achievement steps
 * it is sent.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GamesClient {

	public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";
	public static final String ACTION_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
	public static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

	private final Context context;
	private boolean connected;
	private final Map<String, Long> scores = new HashMap<String, Long>();
	private final Set<String> unlocked = new HashSet<String>();
	private final Map<String, Integer> steps = new HashMap<String, Integer>();

	public GamesClient(Context context) {
		this.context = context;
	}

	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN).setPackage(context.getPackageName());
	}

	/**
	 * Connected at once, unlike Play Games, which connects asynchronously and reports through
	 * connection callbacks.
	 */
	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Keeps the last score, unlike Play Games, which ignores a score worse than an earlier one.
	 */
	public void submitScore(String leaderboardId, long score) {
		scores.put(leaderboardId, score);
	}

	public void unlockAchievement(String achievementId) {
		unlocked.add(achievementId);
	}

	public void setAchievementSteps(String achievementId, int numSteps) {
		steps.put(achievementId, numSteps);
	}

	public Intent getAllLeaderboardsIntent() {
		return new Intent(ACTION_LEADERBOARDS);
	}

	public Intent getAchievementsIntent() {
		return new Intent(ACTION_ACHIEVEMENTS);
	}

	public Long getScore(String leaderboardId) {
		return scores.get(leaderboardId);
	}

	public boolean isUnlocked(String achievementId) {
		return unlocked.contains(achievementId);
	}

	public Integer getAchievementSteps(String achievementId) {
		return steps.get(achievementId);
	}
}
