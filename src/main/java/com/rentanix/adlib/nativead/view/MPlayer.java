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
    private Boolean surfaceReady = false;
        
	public String sourcePath = null;
	public String videoPath = null;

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
	 * Does nothing until a surface is available. Any exception is logged and not thrown. The
	 * previous player is released before a new one is registered with the cache manager.
	 */
	public final void preparePlayback() {
		try {
			if (surfaceReady && surfaceTexture != null) {
				if (videoPath == null) {
					LogUtil.getInstance().logError(getClass(), "vpath cannot be null.");
					return;
				}
				
				Surface surface = new Surface(surfaceTexture);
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
				mediaPlayer.prepareAsync();

				mediaPlayer.setOnPreparedListener(new MPlayer$1(this));

				mediaPlayer.setOnErrorListener(new MPlayer$2(this));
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
        surfaceReady = false;
        releasePlayer();
		// true lets the view release the texture, which nothing else does.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	/**
	 * Only records the source and starts a download if nothing is cached. Playback waits for the
	 * surface callback.
	 */
	public void setVideoPath(String vPath) {
		sourcePath = vPath;

		videoPath = MediaCacheManager.getInstance().getCachedPath(sourcePath);
		if (videoPath == null) {
			new VideoDownloadTask().execute(sourcePath);
		}
	}
	
}
