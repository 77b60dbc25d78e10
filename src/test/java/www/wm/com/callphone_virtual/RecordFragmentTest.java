/*
 * Drives the record tab's start, stop and list buttons against a MediaRecorder shadow, Microphone.
 * It throws from setAudioSource unless RECORD_AUDIO is granted, and always reports an amplitude of
 * 10 000. The first test grants the permission. It checks that a recording goes to RecordingFiles
 * under a timestamped name, that the volume line redraws while recording, and that stopping
 * releases the recorder. The second test leaves the permission denied and expects a toast instead
 * of a recording.
 */
package www.wm.com.callphone_virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.view.View;

import com.liubowang.fakecall.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;

/** 录制语音 on a phone whose microphone refuses apps without the microphone permission. */
@Config(shadows = RecordFragmentTest.Microphone.class)
public class RecordFragmentTest extends AppTestBase {

    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Set on each setAudioSource call, so the test can inspect the recorder the fragment
         * created.
         */
        static Microphone last;

        @Implementation
        protected void setAudioSource(int source) {
            last = this;
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                // Thrown before the real shadow runs, so the recorder never records, and the
                // fragment has to absorb the exception and report it.
                throw new RuntimeException("setAudioSource failed.");
            }
            super.setAudioSource(source);
        }

        @Implementation
        protected int getMaxAmplitude() {
            // A fixed nonzero level, so the volume line always has something to draw while
            // polling.
            return 10_000;
        }
    }

    @Test
    public void recordsIntoRecordingFilesWithTheVolumeLineMovingUntilStopped() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = startApp().get();
        click(main, R.id.tab_record);
        click(main, R.id.btn_Begin_PauseRecoder);
        assertEquals("开始录音", toast());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, Microphone.last.getState());
        File output = new File(Microphone.last.getOutputPath());
        assertEquals(app.getExternalFilesDir("RecordingFiles"), output.getParentFile());
        // Expects a four-digit field and then five two-digit fields, all joined by dashes, with
        // the .amr extension.
        assertTrue(output.getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.amr"));
        assertTrue(main.findViewById(R.id.btn_Begin_PauseRecoder).isSelected());

        View line = main.findViewById(R.id.voicLine);
        // Cleared first, so that the check after the 100 ms idle proves a redraw during that time.
        shadowOf(line).clearWasInvalidated();
        idle(100);
        assertTrue(shadowOf(line).wasInvalidated());

        click(main, R.id.btn_StopRecoder);
        assertEquals("停止录音", toast());
        // Stopping must release the recorder, not just stop it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.last.getState());
        assertTrue(main.findViewById(R.id.btn_StopRecoder).isSelected());

        click(main, R.id.btn_ListRecoder);
        open(IncomingvoiceActivity.class);
    }

    @Test
    public void withoutTheMicrophonePermissionItSaysSo() {
        MainActivity main = startApp().get();
        click(main, R.id.tab_record);
        click(main, R.id.btn_Begin_PauseRecoder);
        assertEquals("无录音权限", toast());
        // After a failed start, the stop button is left selected.
        assertTrue(main.findViewById(R.id.btn_StopRecoder).isSelected());
    }
}
