/*
 * Plays an audio file through one MediaPlayer held in a static field, so every AudioPlayer
 * instance shares and replaces the same player. play creates and starts a player for an existing
 * file, pause rewinds it if it is playing, release frees it, and the optional listener is told
 * when playback completes.
 */
package www.wm.com.callphone_virtual;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class AudioPlayer {

    interface PlaybackListener {
        public void onPlaybackFinished();
    }

    private Context context;
    private PlaybackListener listener;
    /**
     * Static, so a play call on any instance releases the player that another instance started.
     */
    private static MediaPlayer mediaPlayer;

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    // Pause
    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }

    // Play
    public void play(File file) {
        // A null or missing file leaves the current player untouched.
        if ((file != null) && (file.exists())){

            // 获取文件的Uri
            Uri uri = Uri.fromFile(file);

            // The previous player is released before the shared field takes the new one.
            release();
            mediaPlayer = MediaPlayer.create(context,uri);
            mediaPlayer.start();

            // 播放结束时
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onPlaybackFinished();
                    }
                    Toast.makeText(context,"END",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // Release
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
