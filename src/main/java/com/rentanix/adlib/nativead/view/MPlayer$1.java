package com.rentanix.adlib.nativead.view;

import android.media.MediaPlayer;

final class MPlayer$1 implements MediaPlayer.OnPreparedListener {
    final MPlayer player;

    MPlayer$1(MPlayer player) {
        this.player = player;
    }

    @Override
	public final void onPrepared(MediaPlayer mp) {
		if (player.mediaPlayer != null) {
			// log(1) is 0, so logVolume is 0 and the unmuted branch would set full volume 1.0.
			float logVolume = (float) (Math.log(1) / Math.log(100));
			// isMute is always true here, so playback always starts silent.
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
