/*
 * Drives VideoDialog under Robolectric's ShadowMediaPlayer. Each test registers media info, shows
 * the dialog, and then checks the player state and whether the dialog is still showing.
 * MediaInfo(1000, 0) describes a 1000 ms clip with no preparation delay, so the player can be
 * STARTED by the time show returns.
 */
package weldefen.android.platform.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import weldefen.android.bean.util.RUtils;
import weldefen.android.platform.clickalot.ClickalotConnection;

@RunWith(RobolectricTestRunner.class)
public class VideoDialogTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// init loads the manifest game code "koi", which appears in the expected path
		// /data/work/koi/res/intro.mp4: the work folder, then the game code, then res, then the
		// name.
		new ClickalotConnection().init(activity);
	}

	/** Shows the dialog and creates its surface, as the system would. */
	private VideoDialog show(String name) {
		// "/data/work" is the work folder, and the dialog style is looked up by name.
		VideoDialog dialog = new VideoDialog(activity, "/data/work", name, RUtils.getStyle("koi_dialog"));
		dialog.show();
		SurfaceView surface = dialog.findViewById(RUtils.getViewId("surface"));
		dialog.surfaceCreated(surface.getHolder());
		return dialog;
	}

	private static ShadowMediaPlayer player(VideoDialog dialog) {
		// This reads the private field mMediaPlayer by reflection, so renaming that field breaks
		// these tests.
		MediaPlayer player = ReflectionHelpers.getField(dialog, "mMediaPlayer");
		return shadowOf(player);
	}

	@Test
	public void playsFromTheWorkFolderAndClosesAtCompletion() {
		// The info is registered only for this exact path, so a file looked up anywhere else gets
		// no media info.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/data/work/koi/res/intro.mp4"), new MediaInfo(1000, 0));
		VideoDialog dialog = show("intro.mp4");
		ShadowMediaPlayer player = player(dialog);
		assertEquals(State.STARTED, player.getState());
		assertTrue(dialog.isShowing());

		// Idling for 2 seconds passes the 1000 ms end, so completion runs. END means the player
		// was released, and the dialog must be dismissed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(State.END, player.getState());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void playsTheBundledAssetForGundam() {
		// The provider answers for every source, since the asset's source is a file descriptor
		// that is not known in advance.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		VideoDialog dialog = show("gundam.mp4");
		// gundam.mp4 must come from the app's assets and not from the work folder. A positive
		// length shows that the asset was found.
		AssetFileDescriptor asset = ReflectionHelpers.getField(dialog, "fileDescriptor");
		assertTrue(asset.getLength() > 0);
		ShadowMediaPlayer player = player(dialog);
		// The player must read the descriptor at the asset's start offset and length, because an
		// asset can sit inside a larger file.
		assertEquals(DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength()),
				player.getDataSource());
		assertEquals(State.STARTED, player.getState());
	}

	@Test
	public void aTapStopsReleasesAndCloses() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		VideoDialog dialog = show("intro.mp4");
		ShadowMediaPlayer player = player(dialog);
		dialog.findViewById(RUtils.getViewId("surface")).performClick();
		// END, not just STOPPED, means the tap also released the player.
		assertEquals(State.END, player.getState());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theBackKeyClosesAndReleasesThePlayer() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		VideoDialog dialog = show("intro.mp4");
		ShadowMediaPlayer player = player(dialog);
		SurfaceView surface = dialog.findViewById(RUtils.getViewId("surface"));
		dialog.onBackPressed();
		// The test destroys the surface itself after the back key, as the closing window would.
		// Together the two calls must leave the dialog closed and the player released.
		dialog.surfaceDestroyed(surface.getHolder());
		assertFalse(dialog.isShowing());
		assertEquals(State.END, player.getState());
	}
}
