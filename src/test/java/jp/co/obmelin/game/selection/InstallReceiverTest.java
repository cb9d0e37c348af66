/*
 * Checks that installing an app from the cross-promotion list sends exactly one conversion. The
 * list is written straight into the SDK's database and the uiid into its provider. The
 * package-added broadcast is then delivered by hand to the receiver the manifest declares, and the
 * recording server shows which application ids were reported.
 */
package jp.co.obmelin.game.selection;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import adapi.AdApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.obmelin.game.selection.conserved.database.ApplicaionListDBHelper;
import jp.co.obmelin.game.selection.conserved.database.DbaccessController;
import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.entity.ApplicationListEntity;

import org.junit.Test;

public class InstallReceiverTest extends SdkTestBase {

	private static ApplicationListEntity listed(String id, String bundle) {
		ApplicationListEntity entity = new ApplicationListEntity();
		entity.setApplicationId(id);
		entity.setBundleId(bundle);
		return entity;
	}

	/**
	 * Delivers the package-added broadcast to the receivers the manifest declares for it (Robolectric's
	 * own delivery drops the receiver's data scheme).
	 */
	private void added(String packageName) throws Exception {
		// The data must be a package: URI, matching the scheme the receiver's filter declares.
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		List<ResolveInfo> receivers = activity.getPackageManager().queryBroadcastReceivers(added, 0);
		// Exactly one manifest receiver must match. Building it by class name and calling
		// onReceive directly bypasses Robolectric's broadcast delivery.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
				.onReceive(activity.getApplicationContext(), added);
	}

	@Test
	public void installingAListedAppSendsAConversion() throws Exception {
		ApplicaionListDBHelper helper = new ApplicaionListDBHelper(activity, null, 1);
		// The app's own package is listed as id 1001, next to the target app, 1002.
		new DbaccessController().addData(new ArrayList<>(Arrays.asList(listed("1001", activity.getPackageName()),
				listed("1002", "com.example.knockrace"))), helper.getWritableDatabase());
		helper.close();
		new ContentProviderWrapper().writeUiid(activity, "KEPT-UIID");

		// An unlisted package is broadcast too, to show that it produces no conversion.
		install("com.example.unlisted");
		added("com.example.unlisted");
		install("com.example.knockrace");
		added("com.example.knockrace");

		await(() -> server.calls("/api/conversion").size() == 1);
		AdApiServer.Call conversion = server.calls("/api/conversion").get(0);
		assertEquals("KEPT-UIID", conversion.param("uiid"));
		// Only the listed app's id, 1002, is in the array, and the request carries
		// x-request-trigger 1.
		assertEquals(Arrays.asList("1002"), conversion.params.get("applicationIdArray"));
		assertEquals("1", conversion.headers.get("x-request-trigger"));
		// Sleeping and then idling once more gives a late second conversion time to show up before
		// the count is checked.
		Thread.sleep(300);
		await(() -> true);
		assertEquals(1, server.calls("/api/conversion").size());
	}
}
