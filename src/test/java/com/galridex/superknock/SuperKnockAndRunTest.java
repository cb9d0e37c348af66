package com.galridex.superknock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import com.belvanix.MyBelvanix;
import com.galridex.gameengine.MyWebView;
import com.obteria.MyPlayServices;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(GameTestRunner.class)
public class SuperKnockAndRunTest {

	@Test
	public void startsThroughItsOwnOnCreate() {
		SuperKnockAndRun game = Robolectric.buildActivity(SuperKnockAndRun.class).setup().get();

		ViewGroup content = game.findViewById(android.R.id.content);
		assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
		assertSame(game, PluginWrapper.getContext());
		assertSame(Cocos2dxGLSurfaceView.getInstance(), PluginWrapper.getGLSurfaceView());
		assertNotNull(MyWebView.getInstance().myWebView);
		assertEquals("superknock", MyBelvanix.BELVANIX_ID);
		assertEquals(1, game.getSharedPreferences("appirater", 0).getInt("launch_count", 0));
		System.out.println("Started " + game.getClass().getSimpleName() + " (" + game.getString(R.string.app_name)
				+ "): content " + content.getChildAt(0).getClass().getSimpleName()
				+ ", MyWebView " + MyWebView.getInstance().myWebView.getClass().getSimpleName()
				+ ", MyPlayServices " + (MyPlayServices.getInstance() != null ? "set up" : "missing")
				+ ", MyBelvanix ranking " + MyBelvanix.BELVANIX_ID);
	}
}
