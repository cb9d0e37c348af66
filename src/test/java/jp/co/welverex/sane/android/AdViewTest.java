/*
 * Tests AdView and its AdManager. They cover how the ad page is built from the ad id and
 * attributes and later refreshed by javascript: calls, and how ad ids and attribute keys are
 * checked. They also cover how XML attributes and window visibility drive loading, how links in
 * the page are routed, and how Reachability names the connection. Each test starts from a plain
 * activity whose active network is Wi-Fi with a type name set, because the view and Reachability
 * read it.
 */
package jp.co.welverex.sane.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galridex.superknock.GameTestRunner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(GameTestRunner.class)
public class AdViewTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The network is set before any view is created, so code that reads it at construction
		// sees a connection.
		online("WIFI", "");
	}

	/** Robolectric's default network has no type name: give it one, as a device does. */
	private void online(String type, String subtype) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type and subtype names are private fields with no setter, so reflection writes them;
		// Reachability's answers depend on these strings.
		ReflectionHelpers.setField(info, "mTypeName", type);
		ReflectionHelpers.setField(info, "mSubtypeName", subtype);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/**
	 * The first load is full HTML through loadDataWithBaseURL, while later refreshes go through
	 * loadUrl with javascript:. The two helpers therefore read different shadow records.
	 */
	private static String page(AdView view) {
		return shadowOf(view.getWebView()).getLastLoadDataWithBaseURL().data;
	}

	private static String script(AdView view) {
		return shadowOf(view.getWebView()).getLastLoadedUrl();
	}

	@Test
	public void loadsThePageOnceThenReloadsByScript() throws Exception {
		AdView view = new AdView(activity);
		AdManager manager = view.getAdManager();
		// From spe12345_1 the page takes spe123 into the script host and SPE12345 into the file
		// name, and uses the whole id as the div id.
		manager.setAdId("spe12345_1");
		manager.setAttribute("age", "20 years");
		manager.startLoadAd();

		String html = page(view);
		assertTrue(html.contains("src=\"http://spe123.ads.example/cfdrM/cfdrMdef0_SPE12345_min.js\""));
		assertTrue(html.contains("<div id=\"spe12345_1\">"));
		// Attribute values are form-encoded, so the space in "20 years" becomes +, and the
		// attributes are grouped under the ad id.
		assertTrue(html.contains("cw.genApPrms = {\"spe12345_1\":{\"age\":\"20+years\"}};"));

		// After the first load, startLoadAd no longer reloads HTML. It runs a script that pauses
		// RTT, swaps genApPrms, reinvokes, resumes and calls adInvokeRst for this id.
		manager.removeAllAttributes();
		// A key with a space and ! is dropped without an exception, leaving genApPrms empty.
		manager.setAttribute("bad key!", "x");
		manager.startLoadAd();
		assertEquals("javascript:cw.RTTavailable=false;cw.genApPrms={};cw.reinvoke();cw.RTTavailable=true;"
				+ "cw.adInvokeRst(\"spe12345_1\");", script(view));
		manager.setAttribute("age", "20 years");
		manager.setAttribute("sex", "f");
		manager.startLoadAd();
		// Cuts out the JSON between genApPrms= and ;cw.reinvoke so its content is checked
		// regardless of key order.
		JSONObject attributes = new JSONObject(script(view).split("genApPrms=")[1].split(";cw.reinvoke")[0]);
		assertEquals(1, attributes.length());
		assertEquals("20+years", attributes.getJSONObject("spe12345_1").getString("age"));
		assertEquals("f", attributes.getJSONObject("spe12345_1").getString("sex"));

		// Stopping only turns RTTavailable off and reinvokes.
		manager.stopLoadAd();
		assertEquals("javascript:cw.RTTavailable=false;cw.reinvoke();", script(view));
		// destroy drops the WebView, so getWebView returns null afterwards.
		view.destroy();
		assertNull(view.getWebView());
	}

	@Test
	public void adIdsAndAttributesAreChecked() throws Exception {
		AdManager manager = new AdView(activity).getAdManager();
		try {
			// startLoadAd with no id set throws, with this message.
			manager.startLoadAd();
			fail("no ad id");
		} catch (Exception e) {
			assertEquals("AD ID isn't set.", e.getMessage());
		}
		// Each of these ids is rejected with the same message, while spe00000_9 is accepted.
		for (String bad : new String[] {"spe12340_1", "abc12345_1", "spe1234_1"}) {
			try {
				manager.setAdId(bad);
				fail(bad);
			} catch (Exception e) {
				assertEquals("Unsupported AD ID.", e.getMessage());
			}
		}
		manager.setAdId("spe00000_9");

		// With no id set in code, the view takes its id from the application's CWADID meta-data
		// entry.
		Bundle metaData = new Bundle();
		metaData.putString("CWADID", "spe54321_0");
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData = metaData;
		AdView fromManifest = new AdView(activity);
		fromManifest.getAdManager().startLoadAd();
		assertTrue(page(fromManifest).contains("<div id=\"spe54321_0\">"));

		// Key checks reject empty, null and a key with a double quote, while letters, digits and
		// underscore pass.
		assertTrue(Resources.isValidKeyString("user_age1"));
		assertFalse(Resources.isValidKeyString(""));
		assertFalse(Resources.isValidKeyString(null));
		assertFalse(Resources.isValidKeyString("a\"b"));

		AdView view = new AdView(activity);
		view.getAdManager().setAdId("spe12345_1");
		view.getAdManager().startLoadAd();
		// 1100 x characters. The length check fires on the refresh load that follows and raises
		// IllegalCharacterException.
		view.getAdManager().setAttribute("long", new String(new char[1100]).replace('\0', 'x'));
		try {
			view.getAdManager().startLoadAd();
			fail("too long");
		} catch (IllegalCharacterException e) {
			assertEquals("Attribute is too long", e.getMessage());
		}
	}

	@Test
	public void xmlSetsTheIdTemplateAndColourAndLoadsWhenShown() throws Exception {
		// The layout is looked up by name, so the test needs no generated resource reference. Its
		// second child is the AdView whose XML sets the background colour and the id seen in the
		// script source.
		int layout = activity.getResources().getIdentifier("z_test_ad_views", "layout", activity.getPackageName());
		activity.setContentView(layout);
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		AdView view = (AdView) root.getChildAt(1);
		assertEquals(Color.parseColor("#112233"), view.getBackgroundColor());

		// The view loads when its window becomes visible, and on GONE it sends the same stop
		// script as stopLoadAd.
		activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		assertTrue(page(view).contains("src=\"http://spe000.xml.example/SPE00000.js\""));
		activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.GONE);
		assertEquals("javascript:cw.RTTavailable=false;cw.reinvoke();", script(view));
	}

	@Test
	public void saneLinksRedirectAndCountClicks() throws Exception {
		AdView view = new AdView(activity);
		WebView web = view.getWebView();
		WebViewClient client = shadowOf(web).getWebViewClient();

		assertTrue(client.shouldOverrideUrlLoading(web, "sane://redirect"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(web, "sane://clickURL?http://click.example/count"));
		// Everything after the first ? is the target, including its own query, and it opens as a
		// browsable VIEW intent.
		assertTrue(client.shouldOverrideUrlLoading(web, "sane://redirect?https://shop.example/item?id=3"));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://shop.example/item?id=3", opened.getDataString());
		assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));

		// A plain https link is also claimed and opened outside the WebView.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://plain.example/"));
		assertEquals("https://plain.example/", shadowOf(activity).getNextStartedActivity().getDataString());

		// A link no app on the device opens is let go.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web, "sane://redirect?noapp://item/3"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void reachabilityTellsTheConnectionType() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each case is type name, subtype name and expected result. EDGE counts as 2G, EvDo rev. A
		// as 3G, HSPA+ and LTE as 4G, and NR falls to unknown.
		String[][] cases = {
				{"WIFI", "", Reachability.TYPE_WIFI}, {"MOBILE", "EDGE", Reachability.TYPE_2G},
				{"MOBILE", "CDMA - EvDo rev. A", Reachability.TYPE_3G}, {"MOBILE", "HSPA+", Reachability.TYPE_4G},
				{"MOBILE", "LTE", Reachability.TYPE_4G}, {"ETHERNET", "", Reachability.TYPE_ETHERNET},
				{"MOBILE", "NR", Reachability.TYPE_UNKNOWN}};
		for (String[] c : cases) {
			online(c[0], c[1]);
			assertEquals(c[0] + "/" + c[1], c[2], new Reachability(activity).getConnectionInfo());
		}
		assertFalse(new Reachability(activity).isReachability());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(Reachability.TYPE_NONE, new Reachability(activity).getConnectionInfo());
		assertFalse(new Reachability(activity).isReachability());

		// With INTERNET as the only requested permission, getConnectionInfo reports the
		// no-permission type even with no active network, so the permission check comes first.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.requestedPermissions = new String[] {android.Manifest.permission.INTERNET};
		assertEquals(Reachability.TYPE_NO_PERMISSSION, new Reachability(activity).getConnectionInfo());
	}
}
