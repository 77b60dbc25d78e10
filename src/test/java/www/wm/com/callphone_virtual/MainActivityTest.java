/*
 * Tests MainActivity launched directly. On first setup it must ask for four permissions and host
 * three fragments that the tab buttons switch. It must also start MyService, which has to run in
 * the foreground with a notification that reopens MainActivity. The other tests launch through
 * startApp and drive the bar buttons. They cover the rating dialog from every tab, with its two
 * choices and dismissal by touch, and the help dialog.
 */
package www.wm.com.callphone_virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.liubowang.fakecall.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import www.wm.com.callphone_virtual.Service.MyService;
import www.wm.com.callphone_virtual.main.MainFragment;
import www.wm.com.callphone_virtual.main.RecordFragment;
import www.wm.com.callphone_virtual.main.RingtoneFragment;

public class MainActivityTest extends AppTestBase {

    @Test
    public void opensThreePagesAndStartsTheServiceInTheForeground() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // requestPermissions shows up as a started activity with the platform's request action,
        // and the permission names must arrive in exactly this order.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS),
                Arrays.asList(ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_container) instanceof MainFragment);
        click(main, R.id.tab_record);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_container) instanceof RecordFragment);
        assertEquals("录制语音", ((TextView) main.findViewById(R.id.bartitleText)).getText().toString());
        click(main, R.id.tab_ringtone);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_container) instanceof RingtoneFragment);
        click(main, R.id.tab_main);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_container) instanceof MainFragment);

        // Built by hand because Robolectric only records the start request for the service.
        MyService service = Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The service must post its foreground notification with id 1 and this title.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("模拟来电", shadowOf(notification).getContentTitle().toString());
        // The notification's content intent must lead back to MainActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void scoreButtonOnEveryPageOpensTheRatingDialog() {
        MainActivity main = startApp().get();
        for (int tab : new int[]{R.id.tab_main, R.id.tab_record, R.id.tab_ringtone}) {
            click(main, tab);
            click(main, R.id.barLeftButton);
            // Each tab's left bar button must show a dialog, which is dismissed before the next
            // tab is tried.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }

        click(main, R.id.barLeftButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The btn_buxihuan_fenliu choice closes the dialog and leads to FeedBackActivity.
        dialog.findViewById(R.id.btn_buxihuan_fenliu).performClick();
        assertFalse(dialog.isShowing());
        open(FeedBackActivity.class);

        dialog.show();
        // The btn_xihuan_fenliu choice closes the dialog and starts a market details intent for
        // the app's package.
        dialog.findViewById(R.id.btn_xihuan_fenliu).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=com.liubowang.fakecall",
                shadowOf(app).getNextStartedActivity().getData().toString());

        // The same dialog is shown again to test closing it by touch, and idle(0) lets it settle
        // first.
        dialog.show();
        idle(0);
        long now = SystemClock.uptimeMillis();
        ((View) dialog.findViewById(R.id.backgroud_fenliu).getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void helpButtonShowsTheHelpDialog() {
        MainActivity main = startApp().get();
        click(main, R.id.barRightButton);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // The help dialog's message must mention 自启.
        assertTrue(((TextView) help.findViewById(android.R.id.message)).getText().toString().contains("自启"));
    }
}
