/*
 * Checks each of the five answer screens in turn. The saved caller name must appear and the single
 * saved recording must play in in-call audio mode. The timer must read 00:03 after 3.5 seconds.
 * Hang-up must stop playback, open home and finish, and destroy must release the player, restore
 * normal mode and stop the timer. A second test pins the call-time and track-length formats.
 * players, prefs, recording, idle, app and assertHome are inherited from AppTestBase.
 */
package www.wm.com.callphone_virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.liubowang.fakecall.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import www.wm.com.callphone_virtual.CallerID.CallerID_Answer_default;
import www.wm.com.callphone_virtual.CallerID.CallerID_Answer_generic;
import www.wm.com.callphone_virtual.CallerID.CallerID_Answer_huawei;
import www.wm.com.callphone_virtual.CallerID.CallerID_Answer_oppo;
import www.wm.com.callphone_virtual.CallerID.CallerID_Answer_vivo;
import www.wm.com.callphone_virtual.Tools.CallerId_Answer_default_item;
import www.wm.com.callphone_virtual.Tools.MusicUtils;

/** The five answered-call screens: call time, the chosen recording in call mode, and hang-up. */
public class AnswerScreensTest extends AppTestBase {

    @Test
    public void everyAnswerScreenCountsPlaysTheRecordingAndHangsUpHome() throws Exception {
        recording("a.amr");
        // With one file, item 1 gives index 1 - 1 = 0, the only file, which the data-source check
        // below expects.
        prefs().edit().putString("CallerName", "王五").putInt("IncomingSelectItem", 1).commit();
        List<Class<? extends Activity>> screens = Arrays.asList(CallerID_Answer_generic.class, CallerID_Answer_default.class,
                CallerID_Answer_huawei.class, CallerID_Answer_vivo.class, CallerID_Answer_oppo.class);
        String[] names = {"generic", "default", "huawei", "vivo", "oppo"};
        for (int i = 0; i < names.length; i++) {
            // Cleared for each screen so that players.get(0) is the player this screen created.
            players.clear();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screens.get(i)).setup();
            Activity screen = controller.get();
            // View ids are found by reflection on R.id from the screen's suffix, so every layout
            // must follow this id naming pattern.
            int id = R.id.class.getField("textview_numble_answer" + names[i]).getInt(null);
            assertEquals("王五", ((TextView) screen.findViewById(id)).getText().toString());
            File played = app.getExternalFilesDir("RecordingFiles").listFiles()[0];
            assertEquals(DataSource.toDataSource(app, Uri.fromFile(played)), shadowOf(players.get(0)).getDataSource());
            assertTrue(players.get(0).isPlaying());
            AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());

            // 3.5 seconds covers three one-second ticks but not a fourth, so the display is 00:03.
            idle(3_500);
            id = R.id.class.getField("timerTextView_" + names[i]).getInt(null);
            assertEquals("00:03", ((TextView) screen.findViewById(id)).getText().toString());

            View stop = screen.findViewById(R.id.class.getField("btn_Stop_" + names[i]).getInt(null));
            // On screens whose stop button is the compound item, the click goes to its inner
            // answerButton, which holds the listener.
            if (stop instanceof CallerId_Answer_default_item) {
                stop = ((CallerId_Answer_default_item) stop).answerButton;
            }
            stop.performClick();
            assertFalse(players.get(0).isPlaying());
            assertHome();
            assertTrue(screen.isFinishing());

            controller.pause().stop().destroy();
            // END is the player state after release().
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
            assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
            // Two more idle seconds with the text unchanged show that the timer runnable was
            // removed.
            idle(2_000);
            assertEquals("00:03", ((TextView) screen.findViewById(id)).getText().toString());
        }
    }

    @Test
    public void callTimesAndDurationsAreFormatted() {
        // Below an hour only minutes and seconds appear; 3725 is 1 h 2 min 5 s, giving 01:02:05.
        // Hours are not capped, so 360000 gives 100:00:00.
        int[] seconds = {0, 9, 10, 59, 60, 65, 599, 600, 3599, 3600, 3725, 36000, 360000};
        String[] expected = {"00:00", "00:09", "00:10", "00:59", "01:00", "01:05", "09:59", "10:00", "59:59",
                "01:00:00", "01:02:05", "10:00:00", "100:00:00"};
        for (int i = 0; i < seconds.length; i++) {
            assertEquals(expected[i], CallerID_Answer_generic.formatTime(seconds[i]));
            assertEquals(expected[i], CallerID_Answer_huawei.formatTime(seconds[i]));
            assertEquals(expected[i], CallerID_Answer_oppo.formatTime(seconds[i]));
            assertEquals(expected[i], CallerID_Answer_vivo.formatDuration(seconds[i]));
        }
        // MusicUtils takes milliseconds and drops the remainder: 408995 ms is 408 s, 6:48, and 999
        // ms is 0:00. Minutes never roll into hours, so 3700 s gives 61:40.
        assertEquals("6:48", MusicUtils.formatDuration(408_995));
        assertEquals("1:05", MusicUtils.formatDuration(65_000));
        assertEquals("0:00", MusicUtils.formatDuration(999));
        assertEquals("61:40", MusicUtils.formatDuration(3_700_000));
    }
}
