/*
 * Gives every app test one Robolectric phone, prepared again by setUpPhone before each test. That
 * setup fetches the application, mounts external storage, makes every media source report a 60
 * second length, and records each MediaPlayer the app creates. Tests call startApp to launch
 * MainActivity and the service it starts. A click then makes the app start an activity, and open
 * builds that activity from its intent, so the calls go in that order. The static helpers click,
 * clickRow and idle run the main looper so that posted work finishes before any assertion. The row
 * helpers read what a list adapter would draw.
 */
package www.wm.com.callphone_virtual;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import www.wm.com.callphone_virtual.Service.MyService;

/**
 * What the tests share: the app started as the phone starts it, the screens it opens, and a phone
 * with its storage mounted, whose media player plays any file (each player the app creates is kept
 * in {@link #players}).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    /**
     * Filled by the create listener in the order the app creates players. Index 0 is the first
     * player a test causes, and tests that need a later screen's player at index 0 clear the list
     * first.
     */
    protected final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // MediaInfo(60_000, 0) gives any data source a 60 000 ms duration and no preparation
        // delay. A player the app prepares can start at once, and it completes after a minute of
        // looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    protected SharedPreferences prefs() {
        // The tests seed and read the app's settings through this file, opened with mode 0
        // (private).
        return app.getSharedPreferences("save", 0);
    }

    /** The launcher opens MainActivity; the service it starts is created and started. */
    protected ActivityController<MainActivity> startApp() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The launch must have started MyService, and the assertion fails early if it did not.
        // Robolectric only records a started service, so here it is built, created and given one
        // start command with flags 0 and start id 1.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
        // Drops every activity intent queued during launch, such as the permission request, so the
        // next open() sees only what the test's own click started.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** Opens the activity that the app asked for last, checking that it is the expected one. */
    protected <T extends Activity> T open(Class<T> screen) {
        // Building the screen from this same intent gives it the extras the app put in, and the
        // class check catches a wrong destination.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void clickRow(ListView list, int position) {
        // getChildAt counts only laid-out rows, so the adapter position is shifted by the first
        // visible one. For example, position 9 with row 3 first on screen clicks child 6.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        idle(0);
    }

    /** The text of a view in a list row as the adapter draws it. */
    protected static String rowText(ListView list, int position, int id) {
        // A null convertView makes the adapter inflate a fresh row, so this works even for rows
        // that are scrolled off screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    protected static boolean rowShows(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    protected File recording(String name) throws IOException {
        // An empty file in the app's RecordingFiles folder; only its name and presence matter to
        // the tests.
        File file = new File(app.getExternalFilesDir("RecordingFiles"), name);
        new FileOutputStream(file).close();
        return file;
    }

    protected void assertHome() {
        // Declining a call is expected to leave for the home screen, which is an ACTION_MAIN
        // intent carrying CATEGORY_HOME.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertEquals(true, home.hasCategory(Intent.CATEGORY_HOME));
    }
}
