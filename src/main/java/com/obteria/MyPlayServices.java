/*
 * Connects the game to Google Play Games through a GameHelper: sign-in, score and achievement
 * submission, and the built-in leaderboard and achievement screens. The shared instance comes from
 * getInstance. Because all state is static, init must run before any other method and registers
 * the current instance as the helper's listener. The host activity's onStart, onStop and
 * onActivityResult must be forwarded so the helper can track the connection and finish sign-in.
 * Each UI action runs on the UI thread and checks sign-in first.
 */
package com.obteria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galridex.superknock.R;

public class MyPlayServices implements GameHelper.GameHelperListener {

	/**
	 * Client flags are bits: games 1, plus 2 and app state 4, so CLIENT_ALL (7) is all three
	 * combined.
	 */
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_ALL = 7;
	public static final int CLIENT_APPSTATE = 4;
	final int RC_RESOLVE = 5000;
	/**
	 * Request code for the leaderboard and achievement screens, whose results are not read here.
	 */
	final int RC_UNUSED = 5001;
	public static MyPlayServices _instance = null;
	protected static GameHelper mHelper;
	static Context myContext=null;
	/**
	 * Only the games client is requested by default.
	 */
	protected static int mRequestedClients = CLIENT_GAMES;
	private static String[] mAdditionalScopes = null;

	public static MyPlayServices getInstance() {
		if (_instance != null)
			return _instance;
		else {
			_instance = new MyPlayServices();
			return _instance;
		}
	}

	/**
	 * Uses the current _instance as the listener, so getInstance should be called first.
	 */
	public static void init(Activity context) {
		myContext = context;
		mHelper = new GameHelper(context);	
		mHelper.setup(_instance, mRequestedClients, mAdditionalScopes);
	}
	
	
	public boolean isSignedInPlayServices(){
		return mHelper.isSignedIn();
	}
	public void signInPlayServices() {
		mHelper.beginUserInitiatedSignIn();
	}
	public void signOutPlayServices() {
		mHelper.signOut();

	}
	public void onStart() {
		mHelper.onStart((Activity) myContext);

	}
	public void onStop(){
		mHelper.onStop();
	}
	@Override
	public void onSignInSucceeded() {
		 
	}

	@Override
	public void onSignInFailed() {
	}
	
	/**
	 * Must receive the activity's results so the helper can complete a sign-in resolution.
	 */
	public void onActivityResult(int request,int response,Intent data){
		mHelper.onActivityResult(request, response, data);
	}

	/**
	 * With no network it shows an alert. When signed out it only starts sign-in, so the user has
	 * to open the board again afterwards.
	 */
	public void showLeaderboard(final Activity activity)
	{
	   
	    activity.runOnUiThread(new Runnable() {

	      @Override
	      public void run()
	      {
	        if(!checkNetworkConnection())
	        {
	          mHelper.showAlert(activity.getString(R.string.leaderboards_no_connection));
	        }
	        else
	        {
	          if(isSignedInPlayServices())
	          {
	            activity.startActivityForResult(mHelper.getGamesClient().getAllLeaderboardsIntent(), RC_UNUSED);
	          }
	          else
	          {
	            signInPlayServices();
	          }
	        }
	      }
	    });
	}
	
	/**
	 * Scores sent while signed out are dropped and not queued.
	 */
	public void addRanking(final Activity activity,final int score,final String leaderBoardId)
	{
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				if(isSignedInPlayServices())
				{
					mHelper.getGamesClient().submitScore(leaderBoardId,score);
				}
			}
		});
	}
	
	public void showAchievements(final Activity activity)
	{

		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run()
			{
				if(!checkNetworkConnection())
				{
					mHelper.showAlert(activity.getString(R.string.achievements_no_connection));
				}
				else
				{
					if(isSignedInPlayServices())
					{

						activity.startActivityForResult(mHelper.getGamesClient().getAchievementsIntent(), RC_UNUSED);
					}
					else
					{

						signInPlayServices();
					}
				}
			}
		});
	}
	
	public void addAchievement(final Activity activity,final String achievementId)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(isSignedInPlayServices())
				{
					mHelper.getGamesClient().unlockAchievement(achievementId);
				}
			}
		});
	}
	
	/**
	 * Sets the absolute step count of an incremental achievement, not an increment.
	 */
	public void addAchievementWithPercentage(final Activity activity,final String achievementId,final int setSteps)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (isSignedInPlayServices()) {
					mHelper.getGamesClient().setAchievementSteps(achievementId, setSteps);
				}
			}
		});
	}
	
	/**
	 * True when an active network exists and is connected or connecting. Needs init to have set
	 * myContext.
	 */
	private static boolean checkNetworkConnection() {

		ConnectivityManager cm = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnectedOrConnecting()) 
		{
			return false;
		}
		return true;
	}
	
	
}
