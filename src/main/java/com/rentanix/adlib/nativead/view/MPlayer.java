/*
 * Shows a looping video on a TextureView. A source path is first mapped through the media cache.
 * If there is no cached copy, a download task is started. If there is one, playback is prepared
 * once the surface texture is available. preparePlayback needs both a ready surface and a resolved
 * path. It builds a new MediaPlayer, registers it with the cache manager and starts it muted when
 * preparation finishes. Destroying the surface unregisters the player.
 */
package com.rentanix.adlib.nativead.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import com.rentanix.adlib.nativead.MediaCacheManager;
import com.rentanix.adlib.nativead.util.VideoDownloadTask;
import com.rentanix.adlib.util.LogUtil;

public class MPlayer extends TextureView implements TextureView.SurfaceTextureListener {

	MediaPlayer mediaPlayer;
	private SurfaceTexture surfaceTexture;
    /**
     * Set when the texture becomes available and cleared when it is destroyed. preparePlayback
     * does nothing while this is false.
     */
    private Boolean surfaceReady = false;
        
	/**
	 * sourcePath is the path as given. videoPath is the cached or resolved path that playback
	 * reads.
	 */
	public String sourcePath = null;
	public String videoPath = null;

	/**
	 * Recorded only in the availability callback. The size-change callback leaves them unchanged.
	 */
	int surfaceWidth = 0;
	int surfaceHeight = 0;
	
	public MPlayer(Context context) {
		super(context);
		setSurfaceTextureListener(this);
	}
	
	private void releasePlayer() {
		if (mediaPlayer != null) {
			MediaCacheManager.getInstance().removePlayer(mediaPlayer);
		}
		mediaPlayer = null;
	}

	/**
	 * Any exception from opening an asset or setting the data source is caught and logged, not
	 * thrown.
	 */
	public final void preparePlayback() {
		try {
			if (surfaceReady && surfaceTexture != null) {
				if (videoPath == null) {
					LogUtil.getInstance().logError(getClass(), "vpath cannot be null.");
					return;
				}
				
				Surface surface = new Surface(surfaceTexture);
				// The previous player is unregistered from the cache manager before a new one
				// replaces it.
				if (mediaPlayer != null) {
					releasePlayer();
				}

				mediaPlayer = new MediaPlayer();
				mediaPlayer.setSurface(surface);
				// The player holds its own reference, so this one is released.
				surface.release();
				
				MediaCacheManager.getInstance().addPlayer(mediaPlayer);

				// remote URL, bundled asset or absolute file path
				if (videoPath.startsWith("http://") || videoPath.startsWith("https://")) {
					mediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(videoPath));
				} else if (!videoPath.startsWith("/")) {
					AssetFileDescriptor afd = getContext().getAssets().openFd(videoPath);
					mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
				} else {
					mediaPlayer.setDataSource(videoPath);
				}

				mediaPlayer.setLooping(true);
				// Preparation runs asynchronously. The prepared listener starts playback.
				mediaPlayer.prepareAsync();

				mediaPlayer.setOnPreparedListener(new PreparedListener(this));

				mediaPlayer.setOnErrorListener(new ErrorListener(this));
			}
		} catch (Exception e) {
			LogUtil.getInstance().logException(getClass(), e);
		}
	}

	// SurfaceTextureListener

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		this.surfaceTexture = surfaceTexture;
        surfaceReady = true;

		surfaceWidth = width;
		surfaceHeight = height;
		
        // When a source was set before the surface existed, a cache hit plays at once. A miss
        // starts a download task that is given this view.
        if (sourcePath != null) { 
            videoPath = MediaCacheManager.getInstance().getCachedPath(sourcePath);
			if (videoPath == null) {
                new VideoDownloadTask(MPlayer.this).execute(sourcePath);
			} else {
                preparePlayback();
			}
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Clearing the flag stops later preparePlayback calls from building a player for the
        // destroyed surface.
        surfaceReady = false;
        releasePlayer();
		// true lets the view release the texture, which nothing else does.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	public void setVideoPath(String vPath) {
		sourcePath = vPath;

		// Only resolves the cached path or starts a download. Playback waits for the surface
		// callback or an explicit preparePlayback.
		videoPath = MediaCacheManager.getInstance().getCachedPath(sourcePath);
		if (videoPath == null) {
			new VideoDownloadTask().execute(sourcePath);
		}
	}

	static final class PreparedListener implements MediaPlayer.OnPreparedListener {
		final MPlayer player;

		PreparedListener(MPlayer player) {
			this.player = player;
		}

		@Override
		public final void onPrepared(MediaPlayer mp) {
			// isMute is set to true here, so the volume becomes zero. logVolume is zero, because
			// log(1) is zero.
			if (player.mediaPlayer != null) {
				float logVolume = (float) (Math.log(1) / Math.log(100));
				Boolean isMute = true;
				if (isMute) {
					player.mediaPlayer.setVolume(0, 0);
				}
				else {
					player.mediaPlayer.setVolume(1 - logVolume, 1 - logVolume);
				}
			}

			mp.start();
		}
	}

	static final class ErrorListener implements MediaPlayer.OnErrorListener {
		final MPlayer player;

		ErrorListener(MPlayer player) {
			this.player = player;
		}

		@Override
		public final boolean onError(MediaPlayer mp, int what, int extra) {
			LogUtil.getInstance().logWarning(getClass(), "MediaPlayer onError - what:" + what + ", extra:" + extra);
			// Returning false makes MediaPlayer go on to call its completion listener, as the
			// platform defines for unhandled errors.
			return false;
		}
	}
}
