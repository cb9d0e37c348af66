/*
 * Shared set-up for the SDK tests. Before each test it starts and resets the recording ad API
 * server, clears the static flags and icon state the SDK keeps between calls, and builds a plain
 * activity. sdkStarted then writes the preferences, provider values and flags a finished
 * initialization leaves, so tests skip the network start-up. await is how tests let main-thread
 * work run, and install adds packages to the shadow package manager.
 */
package jp.co.obmelin.game.selection;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import adapi.AdApiServer;

import com.galridex.superknock.GameTestRunner;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.controller.GameSelectionContainer;
import jp.co.obmelin.game.selection.controller.GameSelectionIconContainer;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The cross-promotion SDK's tests: an activity, and the ad server stand-in with nothing recorded. */
@RunWith(GameTestRunner.class)
public abstract class SdkTestBase {

	/**
	 * Tests compare loaded URLs and pages against these values. INTERSTITIAL_URL carries a query,
	 * so ids are joined to it with &.
	 */
	protected static final String WALL_URL = "https://gamewall.example/wall/index.html";
	protected static final String INTERSTITIAL_URL = "https://gamewall.example/interstitial/index.html?size=full";
	protected static final String ICON_BANNER_URL = "https://gamewall.example/iconbanner/index.html";
	protected static final String LOADING_HTML = "<html>loading</html>";
	protected static final String ERROR_HTML = "<html>error</html>";

	protected AdApiServer server;
	protected Activity activity;

	@Before
	public void startServerAndActivity() throws Exception {
		server = AdApiServer.start();
		server.reset();
		// These container flags are static and outlive a single test, so each test starts with
		// none of them set.
		GameSelectionContainer.isSuccessInitialize = false;
		GameSelectionContainer.isUIID = false;
		GameSelectionContainer.isAppliciaitonId = false;
		GameSelectionContainer.isSuccessGetAppliciaitonInfo = false;
		GameSelectionIconContainer.resetIconAd();
		// An empty icon info list keeps counts from an earlier test from leaking in.
		GameSelectionIconContainer.setmIconInfo(new ArrayList<>());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** What a finished gameSelectionInitialize leaves behind: ids, URLs and pages. */
	protected void sdkStarted() throws Exception {
		GameSelectionUtility prefs = new GameSelectionUtility(activity);
		prefs.savePreferenceApplicationId("1001");
		prefs.savePreferenceWallUrl(WALL_URL);
		prefs.savePreferenceInterStitialUrl(INTERSTITIAL_URL);
		prefs.savePreferenceIconBannerUrl(ICON_BANNER_URL);
		ContentProviderWrapper provider = new ContentProviderWrapper();
		provider.writeUiid(activity, "KEPT-UIID");
		provider.writeLoadingHTML(activity, LOADING_HTML);
		provider.writeErrorHTML(activity, ERROR_HTML);
		// The flags are set by hand because no initialization request runs; isSuccessInitialize
		// stays false.
		GameSelectionContainer.isAppliciaitonId = true;
		GameSelectionContainer.isUIID = true;
		GameSelectionContainer.isSuccessGetAppliciaitonInfo = true;
	}

	/** Runs the main looper until the condition holds, as the app's main thread would. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 20 seconds. Each round idles the main looper, checks the condition, then
		// sleeps 20 ms so background threads can progress.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		// fail throws, so reaching this point ends the test.
		fail("timed out");
	}

	/** Installs another app of the cross-promotion list on the device. */
	protected void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Only the package name is set, which is enough for lookups by name.
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/** Another installed app's provider, holding the uiid that app was given. */
	public static class OtherAppProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns one row with the single uiid column, whatever the URI or
			// selection.
			MatrixCursor cursor = new MatrixCursor(new String[] {"uiid"});
			cursor.addRow(new Object[] {"OTHER-APP-UIID"});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes are ignored: insert returns null, and delete and update report zero rows changed.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
