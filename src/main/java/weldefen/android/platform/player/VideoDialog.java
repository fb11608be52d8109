/*
 * Plays one video inside a dialog, read either from an asset named after HMetaData.GameCode or
 * from a file under workDir/<GameCode>/res. Playback follows the surface lifecycle: onCreate
 * inflates the layout and registers the dialog as the holder callback, surfaceCreated builds,
 * prepares and starts the MediaPlayer, and surfaceDestroyed releases it.
 */
package weldefen.android.platform.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import weldefen.android.bean.util.RUtils;
import weldefen.android.sdk.HMetaData;

import java.io.IOException;

/**
 * Dialog that plays one video on a SurfaceView. A tap stops it and completion closes it; in both
 * cases, and when the surface goes (the back key, the app going to the background), the player
 * is released.
 */
public class VideoDialog extends Dialog implements SurfaceHolder.Callback, View.OnClickListener, MediaPlayer.OnCompletionListener {
	
	private Context context;
	private MediaPlayer mMediaPlayer;
	private AssetFileDescriptor fileDescriptor;
	private String workDir;
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurfaceView;
	private String videoName;
	
	/**
	 * This constructor leaves videoName null and sets no owner activity.
	 */
	public VideoDialog(Context context, String workDir) {
		super(context);
		this.context = context;
		this.workDir = workDir;
	}
	
	public VideoDialog(Context context, String workDir, String videoName,int theme) {
		super(context,theme);
		this.context = context;
		this.workDir = workDir;
		this.videoName = videoName;
		// context must be an Activity, or this cast throws ClassCastException.
		setOwnerActivity((Activity) context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RUtils.getLayoutId("videoplayer"));		
		initUI();
	}

	private void initUI() {
		try {
			mSurfaceView = findViewById(RUtils.getViewId("surface"));
			// Only a videoName of gundam.mp4, in any case, reads an asset, and that asset is
			// GameCode + ".mp4", not a file called gundam.mp4; for every other name fileDescriptor
			// stays null.
			if ("gundam.mp4".equalsIgnoreCase(videoName)) {
			fileDescriptor = context.getAssets().openFd(HMetaData.GameCode+".mp4");
			}
			mSurfaceHolder = mSurfaceView.getHolder();
			mSurfaceHolder.addCallback(this);
			// The surface buffer is fixed at 320 by 240 whatever size the view is laid out at.
			mSurfaceHolder.setFixedSize(320, 240);
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mSurfaceView.setOnClickListener(this);
		} catch (IOException e) {
			// A missing asset skips the lines after openFd, so no holder callback is registered
			// and nothing plays.
			e.printStackTrace();
		}
	}

	/**
	 * setDataSource and prepare run on every surfaceCreated call. surfaceDestroyed releases the
	 * player, so a recreated surface gets a new player and the video plays again.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (this.mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer
					.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setOnCompletionListener(this);			
		}
		try {
			if ("gundam.mp4".equalsIgnoreCase(videoName)) {
				mMediaPlayer.setDataSource(
						fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			} else {
				// For example, workDir /data/x, GameCode abc and videoName intro.mp4 give
				// /data/x/abc/res/intro.mp4.
				mMediaPlayer.setDataSource(workDir+"/" + HMetaData.GameCode
						+ "/res/"+videoName);
			}
			// prepare is synchronous and blocks this callback until the source can play.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onClick(View v) {
		mMediaPlayer.stop();
		mMediaPlayer.release();
		this.dismiss();

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mMediaPlayer.release();
		this.dismiss();
	}

}
