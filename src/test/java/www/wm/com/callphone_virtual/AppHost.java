/*
 * Starts the app under Robolectric the way a phone would and prints what appears, without
 * asserting. It resolves the launcher intent, builds MainActivity through its full start, and
 * takes the service intent MainActivity issued. It drives MyService through create and start, then
 * prints the foreground notification title, the main page's title, list rows, tab labels and
 * start-button text.
 */
package www.wm.com.callphone_virtual;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.liubowang.fakecall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import www.wm.com.callphone_virtual.Service.MyService;

/**
 * Starts the app in Robolectric as the phone would: the launcher opens MainActivity, the service
 * it asks for is created and started, and what the main page shows is printed.
 * Run: mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() {
        // Resolving the launcher intent checks that MainActivity is the manifest's launch entry
        // rather than naming it directly.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Returns the intent MainActivity.onCreate passed to startService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) passes flags 0 and start id 1, as the system would for a first start.
        MyService running = Robolectric.buildService(MyService.class, service).create().startCommand(0, 1).get();
        System.out.println("service: " + service.getComponent().getClassName() + ", foreground notification: "
                + shadowOf(shadowOf(running).getLastForegroundNotification()).getContentTitle());

        System.out.println("title: " + ((TextView) activity.findViewById(R.id.bartitleText)).getText());
        ListView list = activity.findViewById(R.id.List_view);
        // getChildCount counts only rows already laid out on screen, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("row " + i + ": " + ((TextView) row.findViewById(R.id.item_textView)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.item_textView2)).getText());
        }
        // The tabs are read as the siblings of tab_main, and each child is cast to TextView.
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tab_main).getParent();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.append(' ').append(((TextView) tabs.getChildAt(i)).getText());
        }
        System.out.println("tabs:" + names);
        System.out.println("button: " + ((TextView) activity.findViewById(R.id.startButton_mock_default)).getText());
    }
}
