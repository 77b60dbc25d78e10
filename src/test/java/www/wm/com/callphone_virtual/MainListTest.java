/*
 * Tests the first three rows of the main list. Each row opens its screen, and the choice made
 * there is saved to preferences. For the first two rows, the row's second text must then show the
 * saved value. The tests pause and resume MainActivity before reading a row, relying on that to
 * refresh the list.
 */
package www.wm.com.callphone_virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.liubowang.fakecall.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The rows of the main list: 来电时间, 来电者 and 铃声和振动, each from the main page and back. */
public class MainListTest extends AppTestBase {

    @Test
    public void chosenDelayIsMarkedSavedAndShownOnTheMainList() {
        ActivityController<MainActivity> main = startApp();
        ListView menu = main.get().findViewById(R.id.List_view);
        clickRow(menu, 0);
        TimeChooseActivity times = open(TimeChooseActivity.class);
        ListView list = times.findViewById(R.id.ListView_timeChoose);
        // Row 9 may lie below the visible rows. setSelection scrolls toward it, and idle(100) lets
        // layout finish so clickRow finds a child for it.
        list.setSelection(9);
        idle(100);
        clickRow(list, 9);

        assertEquals("1小时后", prefs().getString("CallTime", ""));
        // CallTime stores the row's label and SelectItem stores its index, 9.
        assertEquals(9, prefs().getInt("SelectItem", 0));
        assertTrue(rowShows(list, 9, R.id.item_image2));
        assertFalse(rowShows(list, 0, R.id.item_image2));
        main.pause().resume();
        assertEquals("1小时后", rowText(menu, 0, R.id.item_textView2));
    }

    @Test
    public void callerNameAndAttributionAreSavedAndShown() {
        ActivityController<MainActivity> main = startApp();
        ListView menu = main.get().findViewById(R.id.List_view);
        clickRow(menu, 1);
        CallerActivity caller = open(CallerActivity.class);
        // With no name saved, the field starts with this value.
        assertEquals("10086", ((EditText) caller.findViewById(R.id.EditText_caller)).getText().toString());
        ((EditText) caller.findViewById(R.id.EditText_caller)).setText("张三");
        ((EditText) caller.findViewById(R.id.EditText_CallAttribution)).setText("北京 联通");
        click(caller, R.id.barRightButton);

        // Saving with barRightButton also finishes the screen.
        assertTrue(caller.isFinishing());
        assertEquals("张三", prefs().getString("CallerName", ""));
        assertEquals("北京 联通", prefs().getString("CallAttribution", ""));
        main.pause().resume();
        assertEquals("张三", rowText(menu, 1, R.id.item_textView2));
    }

    @Test
    public void ringAndVibrateSwitchesAreSaved() {
        ListView menu = startApp().get().findViewById(R.id.List_view);
        clickRow(menu, 2);
        ListView list = open(RingtonesActivity.class).findViewById(R.id.ListView_Ringtons);
        // Rows 0 and 1 hold the sound and vibration switches, and both start checked.
        CompoundButton sound = list.getChildAt(0).findViewById(R.id.item_switch_Ringtones);
        CompoundButton vibration = list.getChildAt(1).findViewById(R.id.item_switch_Ringtones);
        assertTrue(sound.isChecked() && vibration.isChecked());

        sound.performClick();
        assertFalse(prefs().getBoolean("OpenMusic", true));
        // Each switch writes only its own key, so turning sound off leaves OpenVibrate unset.
        assertFalse(prefs().contains("OpenVibrate"));
        vibration.performClick();
        assertFalse(prefs().getBoolean("OpenVibrate", true));
        // Turning sound back on stores true instead of removing the key.
        sound.performClick();
        assertTrue(prefs().getBoolean("OpenMusic", false));
    }
}
