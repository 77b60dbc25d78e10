/*
 * Follows one recording from the list that main-list row 3 opens to the generic answer screen.
 * Three empty recordings are created. The list must show a no-voice row first, then the files in
 * the reverse of listFiles order. Clicking a row previews it, releases the previous preview, saves
 * its position under IncomingSelectItem, and animates its icon until playback ends. Reopening the
 * list keeps the mark, and the answer screen then plays that same file.
 */
package www.wm.com.callphone_virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.liubowang.fakecall.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import www.wm.com.callphone_virtual.CallerID.CallerID_Answer_generic;

/** 来电语音内容: the recording chosen here, row k, is files[length - k], the one the answer screen plays. */
public class IncomingvoiceActivityTest extends AppTestBase {

    @Test
    public void chosenRecordingIsPreviewedMarkedAndPlayedByTheAnswerScreen() throws Exception {
        recording("2026-12-01-10-00-00.amr");
        recording("2026-12-01-11-00-00.amr");
        recording("2026-12-01-12-00-00.amr");
        // The expected rows come from listFiles itself, so row k must show files[length - k] in
        // whatever order that returns. With three files, row 1 shows files[2].
        File[] files = app.getExternalFilesDir("RecordingFiles").listFiles();
        ListView menu = startApp().get().findViewById(R.id.List_view);
        clickRow(menu, 3);
        ListView list = open(IncomingvoiceActivity.class).findViewById(R.id.ListView_timeChoose);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("无语音", rowText(list, 0, R.id.item_textView));
        for (int k = 1; k <= 3; k++) {
            assertEquals(files[files.length - k].getName(), rowText(list, k, R.id.item_textView));
        }
        assertTrue(rowShows(list, 0, R.id.item_image2));

        clickRow(list, 1);
        clickRow(list, 2);
        // Choosing row 2 released the player that was previewing row 1.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // The stored value is the clicked list position, 2.
        assertEquals(2, prefs().getInt("IncomingSelectItem", 0));
        File chosen = files[files.length - 2];
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(chosen)), shadowOf(players.get(1)).getDataSource());
        ImageView icon = list.getAdapter().getView(2, null, list).findViewById(R.id.item_image);
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        // Sixty seconds is the duration every player reports, so the preview completes and the
        // icon stops animating.
        idle(60_000);
        icon = list.getAdapter().getView(2, null, list).findViewById(R.id.item_image);
        assertFalse(icon.getDrawable() instanceof AnimationDrawable);

        clickRow(menu, 3);
        list = open(IncomingvoiceActivity.class).findViewById(R.id.ListView_timeChoose);
        assertTrue(rowShows(list, 2, R.id.item_image2));
        assertFalse(rowShows(list, 0, R.id.item_image2));

        // Cleared so that index 0 holds the answer screen's player.
        players.clear();
        Robolectric.buildActivity(CallerID_Answer_generic.class).setup();
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(chosen)), shadowOf(players.get(0)).getDataSource());
    }
}
