/*
 * Builds the intents that open a chat with the makers or a prefilled mail. It also formats the
 * device details that both the mail body and SdkInitializer send. An instance keeps the Context it
 * was built with and starts activities from it.
 */
package www.wm.com.callphone_virtual.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.liubowang.fakecall.R;

/**
 * Ways to reach the app's makers from the feedback screen: a QQ chat or a mail carrying the
 * phone's and the app's details. The QQ number and the address are the strings feedback_qq and
 * feedback_email.
 */
public class FeedbackHelper {

    private Context context;

    public FeedbackHelper(Context context) {
        this.context = context;
    }

    /**
     * The package lookup throws NameNotFoundException when the chat app is absent, and that
     * becomes false. Check this before calling openQQ.
     */
    public static boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void openQQ() {
        // The chat number comes from the feedback_qq string and is appended unencoded to the
        // query.
        Uri uri = Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + context.getString(R.string.feedback_qq));
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Throws ActivityNotFoundException when no mail app takes the message.
     */
    public void sendEmail() {
        // SENDTO with a mailto Uri limits the choice to mail apps and fills the recipient from the
        // feedback_email string.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
        // The two leading newlines leave blank lines above the details for the user's own message.
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + deviceDetails(context));
        context.startActivity(intent);
    }

    /**
     * The DeviceInfo details, one "name: value" per line.
     */
    static String deviceDetails(Context context) {
        DeviceInfo info = DeviceInfo.getInstance(context);
        // Produces three lines shaped "应用: name (package) version (code)", "设备: maker brand model"
        // and "系统: Android release (SDK n)".
        return "应用: " + info.getAppName() + " (" + info.getPackageName() + ") " + info.getVersionName()
                + " (" + info.getVersionCode() + ")\n"
                + "设备: " + info.getManufacturer() + " " + info.getBrand() + " " + info.getModel() + "\n"
                + "系统: Android " + info.getReleaseVersion() + " (SDK " + info.getSdkVersion() + ")";
    }
}
