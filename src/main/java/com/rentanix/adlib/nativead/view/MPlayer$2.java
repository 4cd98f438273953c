package com.rentanix.adlib.nativead.view;

import android.media.MediaPlayer;

import com.rentanix.adlib.util.LogUtil;

final class MPlayer$2 implements MediaPlayer.OnErrorListener {
    final MPlayer player;

    MPlayer$2(MPlayer player) {
        this.player = player;
    }

    @Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtil.getInstance().logWarning(getClass(), "MediaPlayer onError - what:" + what + ", extra:" + extra);
		// Returning false marks the error as unhandled, so MediaPlayer then calls its completion
		// listener, if one is set.
		return false;
	}
}
