/*
 * Base for the SDK's screens that removes the window title bar before the activity builds its
 * content.
 */
package jp.co.obmelin.game.selection.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * ゲーム選定SDKの画面の基底Activity. タイトルバーなしで表示する
 */
public class GameSelectionBaseActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs first;
		// subclasses set their layout after calling super.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
