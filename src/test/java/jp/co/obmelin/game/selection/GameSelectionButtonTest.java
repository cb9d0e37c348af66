/*
 * Tests game-selection buttons drawn into a LinearLayout from an image URL answered by a stub
 * server. GIF data becomes a GifDecoderView, and other images become ImageViews with bitmap
 * drawables. A fetched GIF is stored as a blob with a fetch time, so the next button within that
 * time reads it from SQLite. A download cut off halfway is neither shown nor stored. The "new"
 * badge image is fetched when it is due. The tests poll with await and count server calls, and
 * check that clicks open GameSelectionWebViewActivity unless the disable flag is set.
 */
package jp.co.obmelin.game.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jp.co.obmelin.game.selection.activity.GameSelectionWebViewActivity;
import jp.co.obmelin.game.selection.conserved.database.ImageButtonDao;
import jp.co.obmelin.game.selection.controller.GameSelection;
import jp.co.obmelin.game.selection.util.GameSelectionTimeManagerUtitlity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;
import jp.co.obmelin.game.selection.view.GifDecoderView;

import org.junit.Test;

public class GameSelectionButtonTest extends SdkTestBase {

	private static final String GIF = "https://gamewall.example/img/button.gif";
	private static final String PNG = "https://gamewall.example/img/icon.png";

	private LinearLayout button() {
		return new LinearLayout(activity);
	}

	private static void shows(LinearLayout button) throws InterruptedException {
		// A button counts as shown once its one child view has been added.
		await(() -> button.getChildCount() == 1);
	}

	@Test
	public void aGifButtonIsFetchedStoredThenTakenFromSqlite() throws Exception {
		sdkStarted();
		GameSelection selection = new GameSelection(activity);
		LinearLayout fetched = button();
		selection.setGameSelectionButton(fetched, GIF);
		shows(fetched);
		assertTrue(fetched.getChildAt(0) instanceof GifDecoderView);
		GameSelectionTimeManagerUtitlity times = new GameSelectionTimeManagerUtitlity(activity);
		// The stored time is in Unix seconds and lies ahead of now, marking the cached image as
		// valid until then.
		assertTrue(times.getImageGetUnixTimeForPreference() > System.currentTimeMillis() / 1000);
		byte[] gif = Files.readAllBytes(new File("stubs/adapi/button.gif").toPath());
		await(() -> {
			try {
				// Polls until the blob under key "1" equals the served file byte for byte; getBlob
				// throwing before the row exists counts as not yet.
				return Arrays.equals(gif, ImageButtonDao.getBlob(activity, "1"));
			} catch (Exception e) {
				return false;
			}
		});
		fetched.performClick();
		assertEquals(GameSelectionWebViewActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		LinearLayout stored = button();
		// Within the cache time the second button is drawn from the stored blob: the server still
		// shows one call for the GIF.
		selection.setGameSelectionButton(stored, GIF, "title");
		shows(stored);
		assertTrue(stored.getChildAt(0) instanceof GifDecoderView);
		assertEquals(1, server.calls("/img/button.gif").size());
		stored.performClick();
		Intent wall = shadowOf(activity).getNextStartedActivity();
		assertEquals("title", wall.getStringExtra("trackingName"));
		assertEquals(GIF, wall.getStringExtra("mImageUrl"));

		// With the disable flag set, a click opens nothing.
		new GameSelectionUtility(activity).savePreferenceDisableFlag(true);
		stored.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aValidCacheWithNoStoredImageFetchesItOnce() throws Exception {
		sdkStarted();
		GameSelectionTimeManagerUtitlity times = new GameSelectionTimeManagerUtitlity(activity);
		// A valid cache time but no stored image, so the button must still fetch the image.
		times.setImageGetUnixTimeToPreference(times.getUnixTimeAddMinits());
		LinearLayout button = button();
		new GameSelection(activity).setGameSelectionButton(button, GIF);
		await(() -> server.calls("/img/button.gif").size() > 0 && button.getChildCount() > 0);
		// Waits longer so a second fetch, if one happened, would be counted before the final
		// checks.
		Thread.sleep(500);
		await(() -> true);
		assertEquals(1, server.calls("/img/button.gif").size());
		assertEquals(1, button.getChildCount());
	}

	@Test
	public void anImageCutOffHalfwayIsNeitherStoredNorShown() throws Exception {
		sdkStarted();
		// answerCut makes the server stop partway through the image body.
		server.answerCut("/img/button.gif");
		LinearLayout button = button();
		new GameSelection(activity).setGameSelectionButton(button, GIF);
		await(() -> server.calls("/img/button.gif").size() == 1);
		Thread.sleep(500);
		await(() -> true);
		assertEquals(0, button.getChildCount());
		// A fetch time of 0 means the cache was never marked valid.
		assertEquals(0, new GameSelectionTimeManagerUtitlity(activity).getImageGetUnixTimeForPreference());
		try {
			ImageButtonDao.getBlob(activity, "1");
			fail("stored");
		} catch (Exception e) {
			// getBlob throws with this message when no row exists for the key.
			assertEquals("no button image 1", e.getMessage());
		}
	}

	@Test
	public void otherImagesShowAsBitmapsAndTheNewBadgeIsFetchedWhenDue() throws Exception {
		sdkStarted();
		GameSelection selection = new GameSelection(activity);
		LinearLayout badge = button();
		selection.setGameSelectionButtonNewBadge(badge, GIF, PNG);
		shows(badge);
		// With the badge due, the badge image is fetched and shown as a bitmap.
		assertTrue(((ImageView) badge.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		assertEquals(1, server.calls("/img/icon.png").size());

		// The cache is still valid but the badge is due: the badge image is fetched again.
		LinearLayout due = button();
		selection.setGameSelectionButtonNewBadge(due, GIF, PNG, "title");
		shows(due);
		assertEquals(2, server.calls("/img/icon.png").size());

		GameSelectionTimeManagerUtitlity times = new GameSelectionTimeManagerUtitlity(activity);
		// Moving the boot time a day ahead means no further image is fetched: the icon count stays
		// at 2 and the GIF URL is never requested, yet a bitmap is still shown.
		times.setAppBootUnixTimeToPreference(times.getUnixTimeAdd1Day());
		LinearLayout plain = button();
		selection.setGameSelectionButtonNewBadge(plain, GIF, PNG);
		shows(plain);
		assertTrue(((ImageView) plain.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		assertEquals(2, server.calls("/img/icon.png").size());
		assertEquals(0, server.calls("/img/button.gif").size());
	}

	@Test
	public void gifFramesAreCountedFromTheData() throws Exception {
		byte[] gif = Files.readAllBytes(new File("stubs/adapi/button.gif").toPath());
		byte[] png = Files.readAllBytes(new File("stubs/adapi/icon.png").toPath());
		// The sample GIF has two frames; PNG data counts 0.
		assertEquals(2, new GifDecoderView(activity, new ByteArrayInputStream(gif)).returnflameCount());
		assertEquals(0, new GifDecoderView(activity, new ByteArrayInputStream(png)).returnflameCount());
		// The first frame alone, then the trailer: a still GIF.
		int second = 0;
		// Looks for the second graphic control extension, bytes 0x21 0xF9, which begins the second
		// frame.
		for (int i = 0, frames = 0; i < gif.length; i++) {
			if (gif[i] == 0x21 && gif[i + 1] == (byte) 0xF9 && ++frames == 2) {
				second = i;
				break;
			}
		}
		byte[] still = Arrays.copyOf(gif, second + 1);
		// Writing the GIF trailer byte 0x3B there ends the file after the first frame, and a
		// single-frame GIF counts as 0.
		still[second] = 0x3B;
		assertEquals(0, new GifDecoderView(activity, new ByteArrayInputStream(still)).returnflameCount());
	}
}
