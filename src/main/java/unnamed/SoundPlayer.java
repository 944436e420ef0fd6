package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays an ambient sound from assets/sounds in a loop.
 */
public class SoundPlayer {
    public final MediaPlayer player;

    public SoundPlayer(MediaPlayer player) {
        this.player = player;
    }

    /** The playing sound, or null when the file cannot be played. */
    public static SoundPlayer play(Context context, String file) {
        MediaPlayer player = new MediaPlayer();
        try (AssetFileDescriptor fd = context.getAssets().openFd("sounds/" + file)) {
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            player.setLooping(true);
            player.prepare();
            SoundPlayer sound = new SoundPlayer(player);
            sound.setVolume(common.ThemeManager.GeneralPrefs.getSoundVolume(context));
            player.start();
            return sound;
        } catch (IOException | RuntimeException e) {
            player.release();
            return null;
        }
    }

    /** The volume in percent (the settings' sound volume). */
    public void setVolume(int percent) {
        player.setVolume(percent / 100f, percent / 100f);
    }

    public void stop() {
        if (player.isPlaying()) {
            player.stop();
        }
    }

    public void release() {
        player.release();
    }
}
