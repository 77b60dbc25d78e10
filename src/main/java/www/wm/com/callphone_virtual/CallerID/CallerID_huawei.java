/*
 * Shows a full-screen fake incoming call over the lock screen, with the caller name, location
 * text, photo path, ring and vibrate switches and ringtone path all read from the private "save"
 * preferences. onCreate sets the window flags and the layout, then runs loadSettings. Only after
 * that do showCallerInfo and bindButtons run, since they read the fields loadSettings fills, and
 * then startMusic and startVibration. Answer stops ring and vibration and replaces this screen
 * with the answer screen. Reject stops them, opens the launcher and finishes. onDestroy releases
 * the player and cancels vibration whatever the switches say.
 */
package www.wm.com.callphone_virtual.CallerID;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.liubowang.fakecall.R;

import java.io.IOException;

import www.wm.com.callphone_virtual.Tools.MediaPathHelper;

public class CallerID_huawei extends AppCompatActivity {
    private SharedPreferences prefs;

    private String callerName;
    private String callAttribution;
    private String callerImgPath;
    /**
     * Copied once from preferences in loadSettings; onCreate skips startMusic when false, and both
     * button handlers check it before stopping playback.
     */
    private boolean musicEnabled;
    private boolean vibrateEnabled;
    private String musicPath; //铃声地址


    /**
     * Null until startMusic runs and again after stopMusic releases it; stopMusic checks for null,
     * so it can be called when nothing was started.
     */
    private MediaPlayer player;
    /**
     * Assigned only in startVibration, so it stays null when vibration is off, which is why every
     * cancel path tests it first.
     */
    private Vibrator vibrator;

    /**
     * Sets or clears only the translucent status-bar bit and leaves the other window flags as they
     * were; the attributes must be written back with setAttributes for the change to apply.
     * onCreate calls it only from KitKat on.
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


    public void showCallerInfo() {
        //姓名
        TextView name = (TextView) findViewById(R.id.TextVeiw_tellPhone_numble_huawei);
        name.setText(callerName);

        //归属地
        TextView attribution = (TextView) findViewById(R.id.TextVeiw_tellPhone_attribution_huawei);
        attribution.setText(callAttribution);

        //头像
        ImageView photo = (ImageView) findViewById(R.id.ImageView_tellPhone_image_huawei);

        // An empty or missing path falls back to the bundled default picture; a non-empty path is
        // decoded from the file system, and if decoding fails the returned null leaves the view
        // without an image.
        if (!TextUtils.isEmpty(callerImgPath)) {
            // 第一步读取图片
            Bitmap mBitmap = BitmapFactory.decodeFile(callerImgPath);
            // 设置图片
            photo.setImageBitmap(mBitmap);
        } else{
            photo.setImageResource(R.drawable.touxiang_huawei);
        }
    }

    public void bindButtons() {
        ImageButton answerButton = (ImageButton) findViewById(R.id.Button_Answer_huawei);
        ImageButton unanswerButton = (ImageButton) findViewById(R.id.Button_UNAnswer_huawei);


        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same switches that decided in onCreate whether to ring and vibrate decide
                // here whether to stop.
                if (musicEnabled) {
                    stopMusic();
                }

                if (vibrateEnabled) {
                    stopVibration();
                }

                Intent intent = new Intent();
                intent.setClass(CallerID_huawei.this,CallerID_Answer_huawei.class); //跳转到接听页面
                startActivity(intent);
                // Finishing after startActivity drops the ringing screen from the back stack, so
                // Back from the answer screen does not return to a ringing call.
                finish();

            }
        });

        unanswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (musicEnabled) {
                    stopMusic();
                }

                if (vibrateEnabled) {
                    stopVibration();
                }

                // Going home before finish leaves the user on the launcher rather than on whatever
                // activity sat beneath this one.
                goHome();
                finish();
            }
        });
    }

    public void goHome() {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    public void startVibration() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        //第一个入参：    等待与振动交替的时长（毫秒）
        //第二个入参：    从该下标开始循环，-1 即不循环
        long[] pattern = {1000, 1500, 1000, 1500};
        // With repeat index 2 the device waits 1000 ms, vibrates 1500 ms, waits 1000 ms and
        // vibrates 1500 ms, then loops from the third entry, so 1 s off and 1.5 s on repeats until
        // cancel is called.
        vibrator.vibrate(pattern, 2);
    }

    public void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added before setContentView so the window can appear over the keyguard and wake the
        // display when this screen starts on a locked device.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.activity_caller_id_huawei);

        //获取SharedPreferences对象
        prefs  = getSharedPreferences("save",MODE_PRIVATE);


        // Must follow the prefs assignment, since every value it sets is read through prefs.
        loadSettings();

        showCallerInfo();

        bindButtons();

        // Runs after loadSettings, so the switch holds the stored value or its default of true.
        if (musicEnabled) {
            startMusic();
        }

        if (vibrateEnabled) {
            startVibration();
        }

        hideSystemUi();

        // Show over the lock screen, turn the screen on and, from KitKat on, make the status bar translucent.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called whatever musicEnabled says; stopMusic does nothing when player is already null.
        stopMusic();
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * 该方法是获取系统默认铃声的Uri的方法
     */
    public Uri getDefaultRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
    }

    /**
     * Creates a new player on each call and loops the ringtone until stopMusic. prepare blocks
     * until the file is ready. On IOException or IllegalStateException the error is printed and
     * nothing plays, but player stays set, so stopMusic can still release it.
     */
    public void startMusic() {

        player = new MediaPlayer();
        player.setLooping(true);// 设置单曲循环
        try {

            player.setDataSource(CallerID_huawei.this, MediaPathHelper.toUri(musicPath));

            player.prepare();// 预加载音频
            player.start();// 播放
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void stopMusic() {
        // Pause only while playing, then release any non-null player and clear the field, so a
        // second call does nothing.
        if (player != null && player.isPlaying()) {
            player.pause();
            player.setOnCompletionListener(null);
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Each key has a default used when nothing was saved: the name and location fall back to fixed
     * strings, the photo path to empty, both switches to true, and the ringtone path to the system
     * default ringtone turned into a path by MediaPathHelper.
     */
    public void loadSettings() {
        //姓名
        callerName = prefs.getString("CallerName","10086");
        //归属地
        callAttribution = prefs.getString("CallAttribution","湖北武汉 移动");
        //头像
        callerImgPath = prefs.getString("CallerImgPath","");
        //音乐开关
        musicEnabled = prefs.getBoolean("OpenMusic",true);
        //振动开关
        vibrateEnabled = prefs.getBoolean("OpenVibrate",true);
        //默认音乐
        musicPath =prefs.getString("MusicPath",MediaPathHelper.getPath(CallerID_huawei.this, getDefaultRingtoneUri()));

    }


    /**
     * API 12 to 18 only hides the navigation bar, which comes back at the first touch. API 19 and
     * later use immersive sticky mode, where the bars show only briefly after a swipe. API 11 and
     * below are left unchanged.
     */
    protected void hideSystemUi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View view = getWindow().getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
