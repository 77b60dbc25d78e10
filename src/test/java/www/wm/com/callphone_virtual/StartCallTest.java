/*
 * Checks the style picker and the delayed start. The picked style is saved as SelectStyle and
 * named in menu row 4. MainFragment turns the CallTime label into milliseconds, and the matching
 * call screen opens only once that time has passed, holding a wake lock for a limited time.
 */
package www.wm.com.callphone_virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.liubowang.fakecall.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

import www.wm.com.callphone_virtual.CallerID.CallerID_vivo;
import www.wm.com.callphone_virtual.main.MainFragment;

/** 来电壁纸 and 开始模拟: the chosen style's call screen opens after the chosen delay. */
public class StartCallTest extends AppTestBase {

    @Test
    public void chosenStyleOpensAfterTheChosenDelay() {
        MainActivity main = startApp().get();
        ListView menu = main.findViewById(R.id.List_view);
        clickRow(menu, 4);
        ListView styles = open(wallpaperActivity.class).findViewById(R.id.ListView_timeChoose);
        clickRow(styles, 3);
        // The row index is saved as is, and row 3 maps to the vivo screen opened below.
        assertEquals(3, prefs().getInt("SelectStyle", 0));
        assertTrue(rowShows(styles, 3, R.id.item_image2));
        assertEquals("vivo", rowText(menu, 4, R.id.item_textView2));

        prefs().edit().putString("CallTime", "3秒后").commit();
        click(main, R.id.startButton_mock_default);
        // After 2,900 ms nothing has started; the remaining 100 ms reaches the 3,000 ms the label
        // gives, and the vivo screen opens.
        idle(2_900);
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(100);
        open(CallerID_vivo.class);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A further 60,000 ms is enough for the wake lock taken by the call screen to be let go.
        idle(60_000);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void withoutADelayNothingIsScheduled() {
        MainActivity main = startApp().get();
        click(main, R.id.startButton_mock_default);
        assertEquals("请先设置来电时间", toast());
        // An hour, the longest label, passes without any screen starting.
        idle(3_600_000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachDelayLabelGivesItsMilliseconds() {
        MainFragment page = (MainFragment) startApp().get().getFragmentManager().findFragmentById(R.id.main_container);
        String[] labels = {"3秒后", "10秒后", "30秒后", "1分钟后", "2分钟后", "5分钟后", "12分钟后", "20分钟后", "30分钟后", "1小时后"};
        int[] millis = {3_000, 10_000, 30_000, 60_000, 120_000, 300_000, 720_000, 1_200_000, 1_800_000, 3_600_000};
        for (int i = 0; i < labels.length; i++) {
            prefs().edit().putString("CallTime", labels[i]).commit();
            assertEquals(millis[i], page.getDelayMillis());
        }
        // Any label outside the ten known ones gives Integer.MAX_VALUE rather than an error.
        prefs().edit().putString("CallTime", "3 seconds").commit();
        assertEquals(Integer.MAX_VALUE, page.getDelayMillis());
    }
}
