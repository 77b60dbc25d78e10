/*
 * Follows the settings list that opens from the main bar. Row 0 opens feedback, and row 1 hands a
 * market link to an installed store or toasts when none exists. Row 2 opens the survey, and
 * submitting it must save IsFinish_WenJuan and swap the red icons back on both the list row and
 * the main bar.
 */
package www.wm.com.callphone_virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.liubowang.fakecall.R;
import com.netpower.rb_common.WenJuan.WenjuanActivity;

import org.junit.Test;

/** The settings list: feedback, rating in a store, and the survey whose red marks go once submitted. */
public class SettingActivityTest extends AppTestBase {

    /**
     * Gives the resource id the drawable was inflated from, so it can be compared against
     * R.drawable values.
     */
    private static int iconOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void feedbackRowOpensFeedbackAndRatingRowOpensAStoreWhenThereIsOne() {
        click(startApp().get(), R.id.barLeftButton2);
        ListView list = open(SettingActivity.class).findViewById(R.id.listView_setting);
        clickRow(list, 0);
        open(FeedBackActivity.class);

        // With activity checking on, an intent that no activity resolves makes startActivity
        // throw, which is how the no-store toast is reached.
        shadowOf(app).checkActivities(true);
        clickRow(list, 1);
        assertEquals("您没有安装任何应用市场", toast());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.liubowang.fakecall"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        // A resolver for exactly this market link lets the second click start it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        clickRow(list, 1);
        assertEquals(market.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void submittedSurveyClearsTheRedMarks() {
        MainActivity main = startApp().get();
        ImageView settingsButton = main.findViewById(R.id.barLeftButton2);
        assertEquals(R.drawable.setred, iconOf(settingsButton));
        click(main, R.id.barLeftButton2);
        ListView list = open(SettingActivity.class).findViewById(R.id.listView_setting);
        assertEquals(R.drawable.icon3red, iconOf(list.getChildAt(2).findViewById(R.id.item_imageview_setting)));

        clickRow(list, 2);
        WenjuanActivity survey = open(WenjuanActivity.class);
        assertEquals("https://www.wenjuan.in/s/3eeY7n6/", survey.getIntent().getStringExtra("url"));
        ViewGroup page = (ViewGroup) ((ViewGroup) survey.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("提交", ((Button) page.getChildAt(0)).getText().toString());
        page.getChildAt(0).performClick();
        idle(0);

        assertEquals("提交成功", toast());
        assertTrue(survey.isFinishing());
        assertTrue(prefs().getBoolean("IsFinish_WenJuan", false));
        // The row is rebound from the adapter to read its current state. The bar button is the
        // same view as before, so it must have been updated in place.
        assertEquals(R.drawable.icon3, iconOf(list.getAdapter().getView(2, null, list).findViewById(R.id.item_imageview_setting)));
        assertEquals(R.drawable.set, iconOf(settingsButton));
    }
}
