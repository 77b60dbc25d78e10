/*
 * Drives the ringtone tab against a fake media store. Media serves a static table of audio rows
 * under the media authority, and the @Before method refills that table. Each test opens the tab
 * and checks the list, the saved MusicPath preference and the media players the app creates.
 * callScreenRingtone builds the generic call screen and reports what its first player was given,
 * so a chosen row is followed through to what actually rings.
 */
package www.wm.com.callphone_virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;

import com.liubowang.fakecall.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import www.wm.com.callphone_virtual.CallerID.CallerID_generic;
import www.wm.com.callphone_virtual.Tools.MusicUtils;
import www.wm.com.callphone_virtual.Tools.SongInfo;

/** 来电铃声: the phone's music, the chosen ringtone and its preview, and the call screen that rings it. */
public class RingtoneFragmentTest extends AppTestBase {

    /** The phone's media store: audio rows of id, title, artist, path, duration and size. */
    public static class Media extends ContentProvider {
        /**
         * Static, so Robolectric's provider instance and the tests share one table; the values in
         * each row follow COLUMNS order.
         */
        static final List<Object[]> rows = new ArrayList<>();
        static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection == null ? COLUMNS : projection;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                // The collection URI ends in the segment media and matches every row, while an
                // item URI such as .../media/1 matches only the row with that id. Selection and
                // order are ignored, so rows come back unfiltered in the order they were added.
                if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(row[0].toString())) {
                    Object[] values = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        // Each requested column is found by name in COLUMNS; a column not listed
                        // there gives index -1 and the lookup throws, so only these six may be
                        // projected.
                        values[i] = row[Arrays.asList(COLUMNS).indexOf(columns[i])];
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void phoneMusic() {
        // Reset before each test because the table is static. The beep, at exactly 800,000 bytes,
        // sits just under the size the list keeps, and Song, at 800,001, sits just over it.
        Media.rows.clear();
        Media.rows.add(new Object[]{1, "Jay-晴天", "<unknown>", "/sdcard/Music/qingtian.mp3", 269_000, 5_000_000L});
        Media.rows.add(new Object[]{2, "短提示音", "系统", "/sdcard/Music/beep.mp3", 1_000, 800_000L});
        Media.rows.add(new Object[]{3, "Song", "Band", "/sdcard/Music/song.mp3", 65_000, 800_001L});
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
    }

    private ListView openRingtones() {
        MainActivity main = startApp().get();
        click(main, R.id.tab_ringtone);
        return main.findViewById(R.id.music_listview);
    }

    private DataSource callScreenRingtone() {
        // Cleared first so that index 0 is the call screen's player and not a leftover preview; if
        // that screen creates no player, get(0) throws.
        players.clear();
        Robolectric.buildActivity(CallerID_generic.class).setup();
        return shadowOf(players.get(0)).getDataSource();
    }

    @Test
    public void chosenMusicIsSavedMarkedPreviewedAndRungByTheCallScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView list = openRingtones();
        // The fixed 默认 row comes first, then 晴天 and Song; the 800,000-byte beep is left out.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("默认", rowText(list, 0, R.id.item_mymusic_song));
        assertEquals("晴天", rowText(list, 1, R.id.item_mymusic_song));
        assertEquals("Jay", rowText(list, 1, R.id.item_mymusic_singer));
        // 269,000 ms is 269 s, which shows as 4:29.
        assertEquals("4:29", rowText(list, 1, R.id.item_mymusic_duration));
        assertEquals("Band", rowText(list, 2, R.id.item_mymusic_singer));

        // Choosing a row saves its path and moves the single check mark off the default row.
        clickRow(list, 2);
        assertEquals("/sdcard/Music/song.mp3", prefs().getString("MusicPath", ""));
        assertTrue(rowShows(list, 2, R.id.item_mymusic_select));
        assertFalse(rowShows(list, 0, R.id.item_mymusic_select));

        // Previewing uses a separate button, so MusicPath stays song.mp3 for the call screen
        // checked below.
        list.getChildAt(1).findViewById(R.id.item_mymusic_shiting).performClick();
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(new File("/sdcard/Music/qingtian.mp3"))),
                shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        // A freshly bound row is read, so the check follows the adapter's current state rather
        // than what the on-screen child last drew.
        ImageView playing = list.getAdapter().getView(1, null, list).findViewById(R.id.item_image_playAnimation);
        assertTrue(((AnimationDrawable) playing.getDrawable()).isRunning());

        assertEquals(DataSource.toDataSource(app, Uri.fromFile(new File("/sdcard/Music/song.mp3"))),
                callScreenRingtone());
    }

    @Test
    public void withoutStoragePermissionTheListStaysEmpty() {
        ListView list = openRingtones();
        assertEquals("无SD卡读取权限", toast());
        idle(0);
        assertNull(list.getAdapter());
    }

    @Test
    public void defaultRowWorksWithAndWithoutADefaultRingtone() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With nothing saved, the default row is the checked one, and the call screen falls back
        // to the system default ringtone URI.
        assertTrue(rowShows(openRingtones(), 0, R.id.item_mymusic_select));
        assertEquals(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI), callScreenRingtone());

        // Points the default ringtone at media item 1, which Media.query answers through its id
        // branch.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1));
        // Choosing 默认 now saves the file behind that default, so the call screen plays
        // qingtian.mp3 directly.
        clickRow(openRingtones(), 0);
        assertEquals("/sdcard/Music/qingtian.mp3", prefs().getString("MusicPath", ""));
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(new File("/sdcard/Music/qingtian.mp3"))),
                callScreenRingtone());
    }

    @Test
    public void musicListKeepsFilesOver800KBAndSplitsArtistFromTitle() {
        // Both new rows are 900,000 bytes, so together with Jay-晴天 and Song four songs are kept.
        Media.rows.add(new Object[]{4, "A - B - C", "x", "/sdcard/Music/abc.mp3", 1, 900_000L});
        Media.rows.add(new Object[]{5, "Jay-", "x", "/sdcard/Music/jay.mp3", 1, 900_000L});
        List<SongInfo> songs = MusicUtils.queryMusicList(app);
        assertEquals(4, songs.size());
        assertEquals("Jay", songs.get(0).artist);
        assertEquals("晴天", songs.get(0).title);
        assertEquals("Song", songs.get(1).title);
        assertEquals("Band", songs.get(1).artist);
        // With several dashes, the text before the first dash is the artist and the text up to the
        // second dash is the title, spaces kept, so A - B - C gives A and B, each with its spaces.
        assertEquals("A ", songs.get(2).artist);
        assertEquals(" B ", songs.get(2).title);
        assertEquals("Jay", songs.get(3).artist);
        assertEquals("", songs.get(3).title);
    }

    @Test
    public void aPreviewThatCannotBeReadPlaysNothingAndTheNextPreviewPlays() {
        // Makes opening qingtian.mp3 throw, so its preview fails while song.mp3 still opens.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.fromFile(new File("/sdcard/Music/qingtian.mp3"))),
                new IOException());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView list = openRingtones();
        idle(0);
        list.getChildAt(1).findViewById(R.id.item_mymusic_shiting).performClick();
        assertFalse(players.get(0).isPlaying());
        list.getChildAt(2).findViewById(R.id.item_mymusic_shiting).performClick();
        // The last player is read because the second preview may run on a fresh player rather than
        // the failed one.
        assertTrue(players.get(players.size() - 1).isPlaying());
    }
}
