/*
 * Tests gameSelectionInitialize against the stub ad API server. On first boot the app sends a boot
 * notice with no uiid and ends up with a stored uiid. It stores the loading and error pages
 * through the content provider, saves the app id and URLs in preferences, and stores the
 * application list in SQLite. Then it sends a conversion naming the installed apps from that list.
 * Further tests cover an advertising id withheld by the limit-tracking setting, a uiid kept
 * earlier, one taken over from another installed app, a provider that cannot store, and retry
 * limits when calls fail. The helpers stored and storedList read back what was persisted.
 */
package jp.co.obmelin.game.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import adapi.AdApiServer;

import java.util.Arrays;
import java.util.List;

import jp.co.obmelin.game.selection.conserved.database.ApplicaionListDBHelper;
import jp.co.obmelin.game.selection.conserved.database.ApplicaitonListDao;
import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.controller.ApplicationStartsLogic;
import jp.co.obmelin.game.selection.controller.GameSelection;
import jp.co.obmelin.game.selection.controller.GameSelectionContainer;
import jp.co.obmelin.game.selection.entity.ApplicationListEntity;
import jp.co.obmelin.game.selection.util.GameSelectionTimeManagerUtitlity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GameSelectionStartTest extends SdkTestBase {

	private static final String LOADING = "/html/wall/loading_next_android.html";
	private static final String ERROR = "/html/error/wall_error01_and.html";

	/**
	 * "uiid" and "loading" pick their loaders and any other value loads the error page; a load
	 * that throws reads as null, which the awaits treat as not yet stored.
	 */
	private String stored(String what) {
		try {
			ContentProviderWrapper provider = new ContentProviderWrapper();
			return what.equals("uiid") ? provider.loadUiid(activity)
					: what.equals("loading") ? provider.loadLoadingHTML(activity) : provider.loadErrorHTML(activity);
		} catch (Exception e) {
			return null;
		}
	}

	private List<ApplicationListEntity> storedList() {
		// Closed in finally so repeated polling does not leave databases open.
		ApplicaionListDBHelper helper = new ApplicaionListDBHelper(activity, null, 1);
		try {
			return new ApplicaitonListDao(helper.getReadableDatabase()).findAll();
		} finally {
			helper.close();
		}
	}

	@Test
	public void firstBootGetsAUiidAndStoresWhatTheServerSays() throws Exception {
		new GameSelection(activity).gameSelectionInitialize();
		// Waits for all of: one conversion call, the uiid flag, both pages stored and three list
		// entries.
		await(() -> server.calls("/api/conversion").size() == 1 && GameSelectionContainer.isUIID
				&& stored("loading") != null && stored("error") != null && storedList().size() == 3);

		GameSelectionUtility prefs = new GameSelectionUtility(activity);
		String adId = prefs.getAndroidAdvertisingIDForPreference();
		// 36 characters, the length of a UUID string.
		assertEquals(36, adId.length());
		assertEquals("1001", prefs.getApplicationIdForPreference());
		assertEquals("https://gamewall.example/wall/index.html", prefs.getWallUrlForPreference());
		assertEquals("https://gamewall.example/interstitial/index.html?size=full", prefs.getInterStitialUrlForPreference());
		assertEquals("https://gamewall.example/iconbanner/index.html", prefs.getIconBannerUrlForPreference());
		assertFalse(prefs.getPreferenceDisableFlag());
		assertTrue(GameSelectionContainer.isSuccessGetAppliciaitonInfo);
		assertEquals("com.example.knockrace", storedList().get(1).getBundleId());

		AdApiServer.Call boot = server.calls("/api/bootNotify").get(0);
		assertEquals("POST", boot.method);
		// The first boot notice carries no uiid, and its trigger and count headers are both "0".
		assertNull(boot.param("uiid"));
		assertEquals("1001", boot.param("applicationId"));
		assertEquals(adId, boot.param("currentIdfa"));
		assertEquals("0", boot.headers.get("x-request-trigger"));
		assertEquals("0", boot.headers.get("x-request-count"));
		assertEquals(activity.getPackageName(), boot.headers.get("x-app-package-name"));
		AdApiServer.Call conversion = server.calls("/api/conversion").get(0);
		assertEquals(stored("uiid"), conversion.param("uiid"));
		// With no other listed app installed, the id array holds one empty string rather than
		// being empty.
		assertEquals(Arrays.asList(""), conversion.params.get("applicationIdArray"));
		AdApiServer.Call info = server.calls("/api/getApplicationInfo").get(0);
		assertEquals(activity.getPackageName(), info.param("bundleId"));
		// The application info call carries no trigger header.
		assertNull(info.headers.get("x-request-trigger"));

		assertEquals("<html><body>Loading the games...</body></html>", stored("loading"));
		assertEquals("<html><body>The games could not be shown.</body></html>", stored("error"));
		// A boot time above 0 shows it was recorded.
		assertTrue(new GameSelectionTimeManagerUtitlity(activity).getAppBootUnixTimeForPreference() > 0);
	}

	@Test
	public void aUserWhoOptedOutOfAdTrackingSendsNoAdvertisingId() throws Exception {
		// The limit_ad_tracking flag in the "advertising_id" preferences makes both the saved id
		// and the sent currentIdfa empty strings.
		activity.getSharedPreferences("advertising_id", 0).edit().putBoolean("limit_ad_tracking", true).commit();
		new GameSelection(activity).gameSelectionInitialize();
		await(() -> server.calls("/api/bootNotify").size() == 1);
		assertEquals("", new GameSelectionUtility(activity).getAndroidAdvertisingIDForPreference());
		assertEquals("", server.calls("/api/bootNotify").get(0).param("currentIdfa"));
	}

	/** This app's own provider where storage fails: it holds nothing and takes nothing. */
	public static class FailingProvider extends OtherAppProvider {
		/**
		 * An empty cursor with only a uiid column reads as no uiid stored.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new MatrixCursor(new String[] {"uiid"});
		}

		/**
		 * Every write fails as a full database would.
		 */
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			throw new SQLiteFullException("database or disk is full");
		}
	}

	@Test
	public void aUiidThatCannotBeStoredIsNotTakenAsStored() throws Exception {
		// Registers the failing provider with this app's own package name as authority.
		Robolectric.setupContentProvider(FailingProvider.class, activity.getPackageName());
		new GameSelection(activity).gameSelectionInitialize();
		await(() -> server.calls("/api/conversion").size() == 1);
		// One more await lets pending work settle before the flag is read.
		await(() -> true);
		// The uiid could not be written, so the flag stays false.
		assertFalse(GameSelectionContainer.isUIID);
	}

	@Test
	public void aKeptUiidIsNotifiedOnceADayThenInstalledAppsAreConverted() throws Exception {
		// Seeds a uiid and marks two listed apps as installed.
		new ContentProviderWrapper().writeUiid(activity, "KEPT-UIID");
		install("com.example.knockrace");
		install("com.example.runpuzzle");
		GameSelectionTimeManagerUtitlity times = new GameSelectionTimeManagerUtitlity(activity);
		// True before the first boot notice of the day and false after it, as the check at the end
		// of this block shows.
		assertTrue(times.isSendBootNotify());

		new GameSelection(activity).gameSelectionInitialize();
		await(() -> server.calls("/api/conversion").size() == 1);
		AdApiServer.Call boot = server.calls("/api/bootNotify").get(0);
		assertEquals("KEPT-UIID", boot.param("uiid"));
		AdApiServer.Call conversion = server.calls("/api/conversion").get(0);
		assertEquals("KEPT-UIID", conversion.param("uiid"));
		// The installed apps' ids go out as 1002 then 1003.
		assertEquals(Arrays.asList("1002", "1003"), conversion.params.get("applicationIdArray"));
		assertFalse(times.isSendBootNotify());

		// Running the boot logic again with the stored list sends a second conversion with the
		// same ids but no new boot notice.
		new ApplicationStartsLogic().bootApplicaition(activity, new java.util.ArrayList<>(storedList()));
		await(() -> server.calls("/api/conversion").size() == 2);
		assertEquals(1, server.calls("/api/bootNotify").size());
		assertEquals(Arrays.asList("1002", "1003"), server.calls("/api/conversion").get(1).params.get("applicationIdArray"));
	}

	@Test
	public void aKeptUiidWithNoOtherListedAppInstalledStillConverts() throws Exception {
		new ContentProviderWrapper().writeUiid(activity, "KEPT-UIID");
		new GameSelection(activity).gameSelectionInitialize();
		await(() -> server.calls("/api/conversion").size() == 1);
		assertEquals(Arrays.asList(""), server.calls("/api/conversion").get(0).params.get("applicationIdArray"));
	}

	@Test
	public void aUiidFromAnotherInstalledAppIsTakenOver() throws Exception {
		install("com.example.knockrace");
		// The other app's provider supplies OTHER-APP-UIID, which is copied into this app's
		// storage and used in both calls.
		Robolectric.setupContentProvider(OtherAppProvider.class, "com.example.knockrace");

		new GameSelection(activity).gameSelectionInitialize();
		await(() -> server.calls("/api/conversion").size() == 1);
		assertEquals("OTHER-APP-UIID", stored("uiid"));
		assertEquals("OTHER-APP-UIID", server.calls("/api/bootNotify").get(0).param("uiid"));
		assertEquals(Arrays.asList("1002"), server.calls("/api/conversion").get(0).params.get("applicationIdArray"));
	}

	@Test
	public void failedCallsAreTriedFiveTimesAndPagesFallBackToTheAssets() throws Exception {
		// bootNotify answers with a failure result, and the two pages with HTTP errors.
		server.answerFailure("/api/bootNotify", "NG");
		server.answerStatus(LOADING, 500);
		server.answerStatus(ERROR, 503);

		new GameSelection(activity).gameSelectionInitialize();
		// The x-request-count header of the five boot attempts counts up from 0 to 4.
		await(() -> server.calls("/api/bootNotify").size() == 5 && stored("loading") != null && stored("error") != null);
		List<AdApiServer.Call> boots = server.calls("/api/bootNotify");
		for (int i = 0; i < 5; i++) {
			assertEquals(String.valueOf(i), boots.get(i).headers.get("x-request-count"));
		}
		// Each page is requested six times before the fallback is kept.
		assertEquals(6, server.calls(LOADING).size());
		assertEquals(6, server.calls(ERROR).size());
		// The stored pages are the bundled fallbacks, whose text differs from the served pages.
		assertTrue(stored("loading").contains("Loading..."));
		assertTrue(stored("error").contains("The page could not be loaded."));
		// Waits longer to check that no sixth boot attempt follows.
		Thread.sleep(300);
		await(() -> true);
		assertEquals(5, server.calls("/api/bootNotify").size());
		// With every boot notice failed, no uiid is stored and no conversion is sent.
		assertNull(stored("uiid"));
		assertEquals(0, server.calls("/api/conversion").size());
	}

	@Test
	public void aFailingListIsTriedFiveTimesAndNothingIsStored() throws Exception {
		// The list call returns 500; the wait below also needs the application info flag to be
		// set.
		server.answerStatus("/api/getApplicationList", 500);
		new GameSelection(activity).gameSelectionInitialize();
		await(() -> server.calls("/api/getApplicationList").size() == 5 && GameSelectionContainer.isSuccessGetAppliciaitonInfo);
		Thread.sleep(300);
		await(() -> true);
		assertEquals(5, server.calls("/api/getApplicationList").size());
		// After five failed list calls no application id is saved, no boot notice is sent and the
		// list table stays empty.
		assertNull(new GameSelectionUtility(activity).getApplicationIdForPreference());
		assertEquals(0, server.calls("/api/bootNotify").size());
		assertEquals(0, storedList().size());
	}
}
