/*
 * Runs the five incoming-call activities against one caller saved in preferences before each test:
 * a name, an attribution, an avatar PNG and a ringtone path. Each test builds a screen, then
 * checks that it shows the caller and that ringing started, meaning one MediaPlayer on the
 * ringtone and a running vibrator. It then answers or declines by a click or by dragging a button.
 * assertStopped checks that sound and vibration ended and the screen is finishing. open() confirms
 * the matching answer activity was started, and assertHome confirms a decline.
 */
package www.wm.com.callphone_virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.liubowang.fakecall.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import www.wm.com.callphone_virtual.CallerID.CallerID_Answer_default;
import www.wm.com.callphone_virtual.CallerID.CallerID_Answer_generic;
import www.wm.com.callphone_virtual.CallerID.CallerID_Answer_oppo;
import www.wm.com.callphone_virtual.CallerID.CallerID_Answer_vivo;
import www.wm.com.callphone_virtual.CallerID.CallerID_default;
import www.wm.com.callphone_virtual.CallerID.CallerID_generic;
import www.wm.com.callphone_virtual.CallerID.CallerID_huawei;
import www.wm.com.callphone_virtual.CallerID.CallerID_oppo;
import www.wm.com.callphone_virtual.CallerID.CallerID_vivo;
import www.wm.com.callphone_virtual.Tools.CallerId_Answer_default_item;

/** The five incoming-call screens: caller, ringtone and vibration, then answer or decline. */
public class CallScreensTest extends AppTestBase {

    /**
     * No file is created at this path; the media info provider answers for any source, so the
     * player can still play it.
     */
    private final String ringtone = "/sdcard/Music/ring.mp3";
    private File face;

    @Before
    public void savedCaller() throws Exception {
        face = new File(app.getCacheDir(), "face.png");
        // A real PNG is needed so the screens can decode the saved avatar path into a bitmap.
        Files.copy(Paths.get("src/main/res/drawable/touxiang.png"), face.toPath());
        // commit() writes synchronously, so these values are stored before any screen in the test
        // is built.
        prefs().edit().putString("CallerName", "王五").putString("CallAttribution", "上海 电信")
                .putString("CallerImgPath", face.getPath()).putString("MusicPath", ringtone).commit();
    }

    private Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void assertRinging() {
        // Exactly one player is allowed. A screen that created a second would fail here, and index
        // 0 is then the ringtone player.
        assertEquals(1, players.size());
        // The screen's data source must equal the one Robolectric derives from a file Uri of the
        // ringtone path.
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(new File(ringtone))),
                shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        assertTrue(shadowOf(vibrator()).isVibrating());
    }

    private void assertStopped(Activity screen) {
        // END is the state after release(), so a screen that only stopped the player fails this
        // check.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertTrue(screen.isFinishing());
    }

    private static void drag(View button, int dy) {
        // All three events share one timestamp and x. Only y moves, from 300 to 300 + dy, so a
        // negative dy drags the button up.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
        // Runs whatever the button posted when the touch was released, before the caller asserts.
        idle(0);
    }

    @Test
    public void genericShowsTheCallerAndAnswersWithItsButton() {
        CallerID_generic screen = Robolectric.buildActivity(CallerID_generic.class).setup().get();
        assertEquals("王五", ((TextView) screen.findViewById(R.id.TextVeiw_tellPhone_numble_generic)).getText().toString());
        assertEquals("上海 电信", ((TextView) screen.findViewById(R.id.TextVeiw_tellPhone_attribution_generic)).getText().toString());
        ImageView avatar = screen.findViewById(R.id.ImageView_tellPhone_image_generic);
        // The saved image path must yield a bitmap on the avatar view.
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
        assertRinging();

        click(screen, R.id.Button_Answer_generic);
        assertStopped(screen);
        open(CallerID_Answer_generic.class);
    }

    @Test
    public void huaweiDeclinesHomeAndKeepsSilentWhenTheSwitchesAreOff() {
        // With both switches off, the screen must create no player at all and leave the vibrator
        // idle.
        prefs().edit().putBoolean("OpenMusic", false).putBoolean("OpenVibrate", false).commit();
        CallerID_huawei screen = Robolectric.buildActivity(CallerID_huawei.class).setup().get();
        assertEquals("王五", ((TextView) screen.findViewById(R.id.TextVeiw_tellPhone_numble_huawei)).getText().toString());
        assertTrue(players.isEmpty());
        assertFalse(shadowOf(vibrator()).isVibrating());

        click(screen, R.id.Button_UNAnswer_huawei);
        assertHome();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void oppoAnswersWithItsItem() {
        CallerID_oppo screen = Robolectric.buildActivity(CallerID_oppo.class).setup().get();
        assertEquals("上海 电信", ((TextView) screen.findViewById(R.id.TextVeiw_tellPhone_attribution_oppo)).getText().toString());
        assertRinging();
        List<Activity> stopped = new ArrayList<>();
        // Collects every activity that reaches onStop. Nothing in the test drives the screen to
        // onStop, so an entry would have to come from the screen's own code.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityStopped(Activity activity) { stopped.add(activity); }
            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
        ((CallerId_Answer_default_item) screen.findViewById(R.id.Button_Answer_oppo)).answerButton.performClick();
        assertStopped(screen);
        assertTrue("only the system stops the screen", stopped.isEmpty());
        open(CallerID_Answer_oppo.class);
    }

    @Test
    public void everyCallScreenStillOpensAndVibratesWhenItsRingtoneCannotBeRead() {
        // Every load of the ringtone now throws IOException. Each screen must absorb it, leave its
        // player not playing, and still vibrate.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.fromFile(new File(ringtone))), new IOException());
        for (Class<? extends Activity> screen : Arrays.asList(CallerID_generic.class, CallerID_default.class,
                CallerID_huawei.class, CallerID_vivo.class, CallerID_oppo.class)) {
            Robolectric.buildActivity(screen).setup();
            // players keeps growing across the loop, so the last entry is the player this screen
            // just created.
            assertFalse(players.get(players.size() - 1).isPlaying());
            assertTrue(shadowOf(vibrator()).isVibrating());
        }
    }

    @Test
    public void xiaomiAnswersWhenDraggedUpToItsTopAndItsAnswerScreenCounts() {
        CallerID_default screen = Robolectric.buildActivity(CallerID_default.class).setup().get();
        assertRinging();
        View answer = screen.findViewById(R.id.Button_Answer);
        View decline = screen.findViewById(R.id.Button_UNAnswer);
        // A short drag on decline must leave the two buttons holding distinct LayoutParams
        // objects.
        drag(decline, -20);
        assertNotSame(answer.getLayoutParams(), decline.getLayoutParams());
        // A 20 px upward drag of answer is too short to answer, so no activity may be started.
        drag(answer, -20);
        assertNull(shadowOf(app).getNextStartedActivity());

        // A drag of 2000 px up from y 300 carries the button past the top, which answers.
        drag(answer, -2000);
        assertStopped(screen);
        CallerID_Answer_default talking = open(CallerID_Answer_default.class);
        assertEquals("王五", ((TextView) talking.findViewById(R.id.textview_numble_answerdefault)).getText().toString());
        // Two seconds of looper time must move the call timer to 00:02, so the timer ticks on the
        // main looper.
        idle(2_000);
        assertEquals("00:02", ((TextView) talking.findViewById(R.id.timerTextView_default)).getText().toString());
    }

    @Test
    public void vivoDeclinesInTheTopQuarterAndAnswersInTheBottomQuarter() {
        CallerID_vivo screen = Robolectric.buildActivity(CallerID_vivo.class).setup().get();
        assertRinging();
        // Starting at y 300, a dy of -300 releases at y 0, inside the top quarter, which declines.
        drag(screen.findViewById(R.id.Button_moveAnswer_vivo), -300);
        assertStopped(screen);
        assertHome();

        // Cleared so that assertRinging and assertStopped see the second screen's player at index
        // 0.
        players.clear();
        screen = Robolectric.buildActivity(CallerID_vivo.class).setup().get();
        View move = screen.findViewById(R.id.Button_moveAnswer_vivo);
        // 300 + (height - 300) releases at the root's full height, inside the bottom quarter,
        // which answers.
        drag(move, screen.findViewById(R.id.root).getHeight() - 300);
        assertStopped(screen);
        open(CallerID_Answer_vivo.class);
    }
}
