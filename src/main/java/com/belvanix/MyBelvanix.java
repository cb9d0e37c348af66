/*
 * Name entry and score submission for an online ranking service, kept in one lazily created shared
 * instance. init stores the app id and reads a saved player name and name flag, and setCount sizes
 * the per-mode score arrays that setScore fills. While the name flag is 0, sendScore and
 * showLeaderboard open a name dialog that the host activity builds through setBuilder. Once the
 * flag is set, scores go to the background service as intent extras and the leaderboard opens in a
 * browser. The dialog's click handler saves the name and flag and replays each recorded score.
 */
package com.belvanix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.galridex.superknock.R;
import com.belvanix.service.BelvaNixService;
import com.belvanix.util.BelvaNixDataManager;

public class MyBelvanix {
	public static MyBelvanix _instance = null;
	public static String BELVANIX_ID;
	Context myContext=null;
	public static int BELVANIX_DIALOG_ID = 2001;
	/**
	 * Mode ids sent with each replayed score, filled by setCount as 1..count.
	 */
	public static int[] BELVANIX_LEADERBOARD_MODE;
	private MyBelvanixDialog dialogBelvanix= null;
	public  int myRankingBoardCount;
	/**
	 * Last score per mode, indexed from 0; it stays null until setCount runs.
	 */
	public static long[] myScoreRecorded;
	public String myUserName;
	/**
	 * 0 means the name dialog has not been answered yet; the dialog sets it to 1 after Back or
	 * after OK with a name.
	 */
	public int myUserNameInputFlag=0;
	/**
	 * Tells the dialog whether to open the ranking page after it closes: showLeaderboard sets it
	 * true and sendScore sets it false.
	 */
	public boolean myShowLeaderboardFlag=false;
	
	
	
	public static MyBelvanix getInstance() {
		if (_instance != null)
			return _instance;
		else {
			_instance = new MyBelvanix();
			return _instance;
		}
	}
	/**
	 * With the name flag still 0 this only shows the name dialog, and the page opens after the
	 * dialog closes; otherwise it opens the page at once. A non-numeric modeId makes parseInt
	 * throw NumberFormatException.
	 */
	public void showLeaderboard(final Activity activity,String modeId){
		myContext=activity;
		if (myUserNameInputFlag==0 )
		{
			activity.runOnUiThread(new Runnable() {
				public void run() {
					myShowLeaderboardFlag=true;
					activity.showDialog(BELVANIX_DIALOG_ID);
				}
			});
		}
		else {
			Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse(getUrl()));
			if (modeId != null && !modeId.trim().equals("")) {
				BelvaNixDataManager rpdm = BelvaNixDataManager.getInstance();
				Integer modeInt = Integer.parseInt(modeId);
				intent =new Intent(Intent.ACTION_VIEW,Uri.parse(rpdm.getRankingPageUrl(BELVANIX_ID,modeInt)));
			}
			
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent); 
		}
	}

	/**
	 * Reads the same "name" preferences file and keys that the dialog writes, so a saved name and
	 * flag survive restarts.
	 */
	public void init(Context context,String id) {
		BELVANIX_ID=id;
		myContext = context;
		context.startService(new Intent(context, BelvaNixService.class));
		SharedPreferences userSettings=context.getSharedPreferences("name", Context.MODE_PRIVATE);
		myUserName =userSettings.getString("name", "");
		myUserNameInputFlag = userSettings.getInt("nameFlag", 0);
	}

	/**
	 * Drops the last path segment of the mode-0 ranking URL, so ".../rank/0" becomes ".../rank". A
	 * URL without "/" makes lastIndexOf return -1 and substring throw.
	 */
	public String getUrl() {
		BelvaNixDataManager rpdm = BelvaNixDataManager.getInstance();
		String url=rpdm.getRankingPageUrl(BELVANIX_ID,0);
		int i=url.lastIndexOf("/");
		return url.substring(0, i);
	}
	/**
	 * m is the 0-based mode index, so setCount must run first with a count above m.
	 */
	public void setScore(int m,int score){
		myScoreRecorded[m]=score;
	}
	/**
	 * For count 3 the mode ids become [1, 2, 3] and myScoreRecorded gets three zero slots.
	 */
	public void setCount(int count){
		myRankingBoardCount = count;
		BELVANIX_LEADERBOARD_MODE = new int[count];
		for (int i=0;i< count;i++){
			BELVANIX_LEADERBOARD_MODE[i]=i+1;
		}
		myScoreRecorded = new long[count];
	}
	/**
	 * Without a name the score is not sent here; it must already be stored through setScore,
	 * because the dialog's OK button replays those stored values.
	 */
	public void sendScore(long score, long mode) {
		if (myUserNameInputFlag==0) 
		{
			myShowLeaderboardFlag=false;
			((Activity) myContext).runOnUiThread(new Runnable() {
				public void run() {
					((Activity) myContext).showDialog(BELVANIX_DIALOG_ID);
				}
			});
		}else{
			Intent rankingIntent = new Intent(myContext, BelvaNixService.class);
			rankingIntent.putExtra("appKey", BELVANIX_ID);
	        rankingIntent.putExtra("userName", myUserName);
	        rankingIntent.putExtra("mode", mode);
	        rankingIntent.putExtra("score", score);
	        rankingIntent.putExtra("comment", "");
	        myContext.startService(rankingIntent);
		}
	}
	/**
	 * Creates the dialog once and reuses it; each call reapplies the layout and wires all three
	 * buttons to the dialog's own click handler.
	 */
	public Dialog setBuilder(int dialogID) {
		Dialog dialog = null;
		if (dialogID == BELVANIX_DIALOG_ID) {
			if (dialogBelvanix == null) {
				dialogBelvanix = new MyBelvanixDialog(this .myContext);
			}
			dialog = dialogBelvanix;
			dialogBelvanix.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogBelvanix.setContentView(R.layout.edit_name_dialog_belvanix);
			
			
			Button btnLogin = (Button) dialogBelvanix.findViewById(R.id.dialog_btn_ok);
			btnLogin.setOnClickListener(dialogBelvanix);
			Button btnLater = (Button) dialogBelvanix.findViewById(R.id.dialog_btn_later);
			btnLater.setOnClickListener(dialogBelvanix);
			Button btnBack = (Button) dialogBelvanix.findViewById(R.id.dialog_btn_back);
			btnBack.setOnClickListener(dialogBelvanix);
		}
		return dialog;
	}
	
	class MyBelvanixDialog extends Dialog implements View.OnClickListener
	{
		public MyBelvanixDialog(Context c) {
			super(c);
			// Also replaces the outer instance's context with the one this dialog was built with.
			myContext = c;
		}

		@Override
		public void onClick(View v) 
		{
			EditText t = (EditText) findViewById(R.id.input_name_field);
			Button btnOK = (Button) findViewById(R.id.dialog_btn_ok);
			Button btnBack = (Button) findViewById(R.id.dialog_btn_back);
			
			// Back sets the flag without a name, so the dialog is not shown again, and the code
			// below skips the ranking page.
			if (v == btnBack) {
				myUserNameInputFlag=1;
			} 
			else if (v == btnOK)
			{
				if (t.getText().length()>0) 
				{
					myUserName = t.getText().toString();
					myUserNameInputFlag=1;
					// The flag is already 1 at this point, so each sendScore call starts the
					// service instead of reopening the dialog.
					for (int i=0;i<myRankingBoardCount;i++){
						sendScore(myScoreRecorded[i], BELVANIX_LEADERBOARD_MODE[i]);
					}
					
				}
			}
			
			// Runs for every button, including the "later" button, which leaves the flag unchanged
			// and only closes the dialog.
			SharedPreferences userSettings=myContext.getSharedPreferences("name", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = userSettings.edit();
			editor.putInt("nameFlag", myUserNameInputFlag);
			editor.putString("name",myUserName);
			editor.commit();
			
			if (dialogBelvanix !=null)
				dialogBelvanix.dismiss();
			
			// The "later" button and OK both reach the mode-1 ranking page when the dialog came
			// from showLeaderboard.
			if (v!= btnBack)
				if (myShowLeaderboardFlag) {
					BelvaNixDataManager rpdm = BelvaNixDataManager.getInstance();
					Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse(rpdm.getRankingPageUrl(BELVANIX_ID,1)));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					((Activity) myContext).startActivity(intent); 
				}
		}

		@Override
		public void onStop() {
		}
	}

}
