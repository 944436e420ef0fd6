package common;

import android.app.Activity;

/**
 * A weather sound played at a chosen volume (through {@link unnamed.SoundPlayer}).
 */
public class SoundPlayer {
    private final unnamed.SoundPlayer player;

    private SoundPlayer(unnamed.SoundPlayer player) {
        this.player = player;
    }

    /** The sound playing from assets/sounds, or null when it cannot be played. */
    public static SoundPlayer create(Activity activity, String file) {
        unnamed.SoundPlayer player = unnamed.SoundPlayer.play(activity, file);
        return player == null ? null : new SoundPlayer(player);
    }

    /** The volume in percent. */
    public void setVolume(int percent) {
        player.setVolume(percent);
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
    }
}
