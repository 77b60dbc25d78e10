/*
 * Sends feedback through the real screen path: the main page, settings row 0, then
 * FeedBackActivity. The receiver is a FeedbackServer started on a free port, and its address is
 * saved under the FeedbackServer preference before the app starts. The reply arrives
 * asynchronously, so awaitAnswer sleeps and runs the looper until a toast appears. stopService
 * shuts the server after each test; the failure test stops it earlier too.
 */
package www.wm.com.callphone_virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.liubowang.fakecall.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import feedbackserver.FeedbackServer;

/** 意见反馈 sent to the feedback service (its stand-in, on loopback). */
public class FeedBackActivityTest extends AppTestBase {

    private FeedbackServer server;
    private FeedBackActivity feedback;

    @Before
    public void openFeedback() throws Exception {
        // Port 0 lets the server take any free port, which port() then reports.
        server = new FeedbackServer(0);
        prefs().edit().putString("FeedbackServer", "http://localhost:" + server.port() + "/feedback").commit();
        click(startApp().get(), R.id.barLeftButton2);
        clickRow(open(SettingActivity.class).findViewById(R.id.listView_setting), 0);
        feedback = open(FeedBackActivity.class);
    }

    @After
    public void stopService() {
        server.stop();
    }

    private void send(String name, String phone, String content) throws InterruptedException {
        ((EditText) feedback.findViewById(R.id.editText_name)).setText(name);
        ((EditText) feedback.findViewById(R.id.editText_tellphone)).setText(phone);
        ((EditText) feedback.findViewById(R.id.editText_feedback)).setText(content);
        // Reset so that awaitAnswer waits for this send's toast, not for one from earlier.
        ShadowToast.reset();
        feedback.findViewById(R.id.send).performClick();
    }

    private void awaitAnswer() throws InterruptedException {
        // Waits at most 200 × 25 ms = 5 s. The sleep gives the request real time to finish off the
        // main thread, and idle(0) runs anything it posted back.
        for (int i = 0; i < 200 && toast() == null; i++) {
            Thread.sleep(25);
            idle(0);
        }
    }

    @Test
    public void messageReachesTheServiceWithTheDeviceDetails() throws Exception {
        send("张三", "13800000000", "很好用");
        awaitAnswer();
        assertEquals("意见反馈 提交成功!", toast());
        assertEquals(1, server.received.size());
        Map<String, String> message = server.received.get(0);
        assertEquals("张三", message.get("name"));
        assertEquals("13800000000", message.get("phone"));
        assertEquals("很好用", message.get("content"));
        // The device details must include the app's package name.
        assertTrue(message.get("device").contains("com.liubowang.fakecall"));
        assertTrue(feedback.findViewById(R.id.send).isEnabled());
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        send("张三", "", "");
        assertEquals("内容不能为空", toast());
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void failureIsShownAndSendWorksAgainWhenTheServiceIsDown() throws Exception {
        server.stop();
        send("", "", "很好用");
        // The button is disabled right after the click, while the send is still in flight.
        assertFalse(feedback.findViewById(R.id.send).isEnabled());
        awaitAnswer();
        assertEquals("意见反馈 提交失败!", toast());
        assertTrue(feedback.findViewById(R.id.send).isEnabled());
    }
}
