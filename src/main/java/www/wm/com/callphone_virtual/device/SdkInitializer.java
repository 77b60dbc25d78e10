/*
 * Collects a feedback message through chained setters and posts it as a URL-encoded form on a new
 * background thread. It then reports success or failure to the callback on the main thread. init
 * must have stored a context first, since submit reads preferences and strings from it. A callback
 * must be set before submit, because the result is always delivered to it.
 */
package www.wm.com.callphone_virtual.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.liubowang.fakecall.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a feedback message (name, phone, content and the DeviceInfo details) to the feedback
 * service, off the main thread, and reports back on the main thread. The service's address is the
 * "FeedbackServer" preference of "save", by default the string feedback_server.
 */
public class SdkInitializer {

    public interface Callback {
        void onSuccess();

        void onFailure(Exception e);
    }

    /**
     * Shared by every instance and set once by MainActivity.onCreate.
     */
    private static Context appContext;

    private Callback callback;
    /**
     * Empty defaults mean an unset field is sent as an empty value.
     */
    private String name = "";
    private String phone = "";
    private String content = "";

    /**
     * Called once at start with the application context.
     */
    public static void init(Context context) {
        appContext = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public SdkInitializer setName(String name) {
        this.name = name;
        return this;
    }

    public SdkInitializer setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public SdkInitializer setContent(String content) {
        this.content = content;
        return this;
    }

    public void submit() {
        // The server address and device details are read on the calling thread, before the
        // background thread starts.
        final String server = appContext.getSharedPreferences("save", Context.MODE_PRIVATE)
                .getString("FeedbackServer", appContext.getString(R.string.feedback_server));
        final String device = FeedbackHelper.deviceDetails(appContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    // Each value is encoded on its own, so an & or = inside it cannot split the
                    // form. For example, "a b&c" becomes "a+b%26c".
                    post(server, "name=" + URLEncoder.encode(name, "UTF-8")
                            + "&phone=" + URLEncoder.encode(phone, "UTF-8")
                            + "&content=" + URLEncoder.encode(content, "UTF-8")
                            + "&device=" + URLEncoder.encode(device, "UTF-8"));
                } catch (IOException e) {
                    // Only IOException is caught; the encoding's UnsupportedEncodingException is
                    // one too, so it also reaches onFailure.
                    error = e;
                }
                // Copied into a final local so the main-thread runnable can read it.
                final Exception result = error;
                // A Handler on the main looper runs the callback on the UI thread, so it may touch
                // views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static void post(String server, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
        try {
            // Ten-second limits for connecting and for reading. A timeout raises an IOException
            // that ends in onFailure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Writing a body through getOutputStream with doOutput set makes the request a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            // Only status 200 counts as success; any other status, including other 2xx codes,
            // becomes an IOException.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("feedback service answered " + code);
            }
        } finally {
            // Runs on success and on failure, so the connection is always released.
            connection.disconnect();
        }
    }
}
