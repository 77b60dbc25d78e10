/*
 * Feedback screen with three actions dispatched on view id by one click listener: open a chat app,
 * send an email through FeedbackHelper, or submit the typed name, phone and feedback text through
 * SdkInitializer. onCreate stores the activity as context, then sets up the title bar and binds
 * the views, which the listener reads on each click. The send button is disabled once a submission
 * starts and is re-enabled by either the success or the failure callback.
 */
package www.wm.com.callphone_virtual;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.liubowang.fakecall.R;

import www.wm.com.callphone_virtual.device.FeedbackHelper;
import www.wm.com.callphone_virtual.device.SdkInitializer;

public class FeedBackActivity extends AppCompatActivity {
    Button sendButton;
    EditText nameEdit;
    EditText phoneEdit;
    EditText feedbackEdit;

    /**
     * Set to this in onCreate and used by the listener for toasts and for building FeedbackHelper.
     */
    private Context context;

    /**
     * Toggles only FLAG_TRANSLUCENT_STATUS on a copy of the window attributes, then applies that
     * copy with setAttributes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    //标题栏
    private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.bartitleText);
        ImageButton leftButton = (ImageButton) findViewById(R.id.barLeftButton);
        // Only the enlarged back button and the title stay visible; both right buttons and both
        // side texts are hidden.
        leftButton.setScaleX(1.3f);
        leftButton.setScaleY(1.3f);
        ImageButton rightButton = (ImageButton) findViewById(R.id.barRightButton);
        rightButton.setVisibility(View.GONE);
        ImageButton Rbutton2 = (ImageButton) findViewById(R.id.barRightButton2);
        Rbutton2.setVisibility(View.GONE);
        TextView leftText = (TextView) findViewById(R.id.barLeftTextView);
        leftText.setVisibility(View.GONE);
        TextView rightText = (TextView) findViewById(R.id.barRightTextView);
        rightText.setVisibility(View.GONE);

        leftButton.setImageResource(R.drawable.fanhui);
        rightButton.setImageResource(R.mipmap.ic_launcher_round);
        rightButton.setVisibility(View.GONE);
        tv_title.setText("意见反馈");

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish() so that the exit uses the in_from_right and
                // out_from_left animations.
                FeedBackActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

            }
        });


    }




    /**
     * 初始化界面
     */
    private void initViews() {
        View qqContacView = findViewById(R.id.qqContact);
        View emailContactView = findViewById(R.id.emailContact);
        sendButton = (Button) findViewById(R.id.send);

        // Each view gets its own instance, which keeps no state, so all three share the same
        // dispatch by id.
        qqContacView.setOnClickListener(new ContactClickListener());
        emailContactView.setOnClickListener(new ContactClickListener());

        sendButton.setOnClickListener(new ContactClickListener());

        nameEdit = (EditText) findViewById(R.id.editText_name);
        phoneEdit = (EditText) findViewById(R.id.editText_tellphone);
        feedbackEdit = (EditText) findViewById(R.id.editText_feedback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        context = this;

        initTitleBar();

        initViews();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            StatusBarHelper systemBarTintManager = new StatusBarHelper(this);
            systemBarTintManager.setTintEnabled(true);
            systemBarTintManager.setTintResource(R.drawable.daohang);
        }
    }


    private class ContactClickListener implements View.OnClickListener {
        @Override

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.qqContact:
                    FeedbackHelper helper = new FeedbackHelper(context);
                    // A new helper is built per click, and the app is opened only when
                    // isQQInstalled reports it present; otherwise a toast is shown.
                    if (FeedbackHelper.isQQInstalled(context)) {
                        helper.openQQ();
                    } else {
                        Toast.makeText(context, "未找到QQ应用", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.emailContact:
                    helper = new FeedbackHelper(context);
                    // Any exception from sendEmail is caught and reported with a single "no email
                    // app" toast.
                    try {
                        helper.sendEmail();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "未找到Email应用", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.send:
                    String test = feedbackEdit.getText().toString();
                    Log.v("打印", test);
                    // A fresh SdkInitializer is built per click, and its callback is set before
                    // submit so the result reaches the toasts and the button.
                    SdkInitializer initializer = new SdkInitializer();
                    initializer.setCallback(new SdkInitializer.Callback() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(context, "意见反馈 提交成功!", Toast.LENGTH_SHORT).show();
                            sendButton.setEnabled(true);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            Toast.makeText(context, "意见反馈 提交失败!", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            sendButton.setEnabled(true);
                        }
                    });
                    // Empty feedback text shows a toast and submits nothing, leaving the button
                    // enabled; name and phone may be empty.
                    if (TextUtils.isEmpty(feedbackEdit.getText().toString()
                    )) {
                        Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();

                    } else {
                        initializer.setName(nameEdit.getText().toString())
                                .setPhone(phoneEdit.getText().toString())
                                .setContent(feedbackEdit.getText().toString())
                                .submit();

                        // Disabled after submit() to block repeat sends; only the two callbacks
                        // enable it again, so if neither runs, it stays disabled.
                        sendButton.setEnabled(false);
                    }
            }
        }
    }
}
