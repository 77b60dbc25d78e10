/*
 * Presents a fake ringing call screen that wakes the display and shows over the lock screen, with
 * the caller name and location taken from the private "save" preferences. onCreate runs
 * loadSettings before showCallerInfo and bindButtons, because both read the fields it fills. Only
 * then does it start the looping ringtone and the vibration, according to the stored switches.
 * bindButtons sizes four composite item views in dp and fills in their icons and labels. Answer
 * and reject each stop the ring and vibration first, then either move to the answer screen or go
 * to the launcher, and finish.
 */
package www.wm.com.callphone_virtual.CallerID;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liubowang.fakecall.R;

import java.io.IOException;

import www.wm.com.callphone_virtual.Tools.CallerId_Answer_default_item;
import www.wm.com.callphone_virtual.Tools.MediaPathHelper;

public class CallerID_oppo extends AppCompatActivity{

    /**
     * Opened in onCreate with the name "save"; loadSettings reads every setting this screen uses
     * through it.
     */
    private SharedPreferences prefs;
    private String callerName;
    private String callAttribution;
    private String callerImgPath;
    private boolean musicEnabled;
    private boolean vibrateEnabled;
    /**
     * Remains null unless startVibration ran, so each cancel call is guarded.
     */
    private Vibrator vibrator;


    /**
     * Held by this activity from startMusic until stopMusic releases it and sets it back to null.
     */
    private MediaPlayer player;

    private String musicPath; //铃声地址


    /**
     * Adds or removes only the translucent status-bar bit and writes the attributes back so the
     * window applies it; onCreate calls it with true only on KitKat or later.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = this.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }



    /** Convert dp to px */
    public int dpToPx(Context context, float dp) {
        // Multiplies by the display density and adds 0.5 before truncating, which rounds a
        // positive result to the nearest pixel. For example, 62 dp at density 2.75 is 170.5, plus
        // 0.5 gives 171 px, and 22 dp at density 1.5 is 33, plus 0.5 gives 33.5, truncated to 33
        // px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * The button's parent must be a LinearLayout, or the cast throws ClassCastException. Width
     * and height both receive the pixel value of size.
     */
    public void styleButton(ImageButton button, float size) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button
                .getLayoutParams();
        layoutParams.width = dpToPx(CallerID_oppo.this, size);
        layoutParams.height = dpToPx(CallerID_oppo.this, size);
        // setLayoutParams makes the parent lay the view out again with the new size; changing the
        // fields of the params object alone does not request a new layout.
        button.setLayoutParams(layoutParams);
        // CENTER_CROP scales the icon to fill the square box, cropping what overflows instead of
        // stretching it.
        button.setScaleType(ImageView.ScaleType.CENTER_CROP);
        button.setAdjustViewBounds(true);
    }


    public void showCallerInfo() {
        //姓名
        TextView name = (TextView) findViewById(R.id.TextVeiw_tellPhone_numble_oppo);
        name.setText(callerName);

        //归属地
        TextView attribution = (TextView) findViewById(R.id.TextVeiw_tellPhone_attribution_oppo);
        attribution.setText(callAttribution);

    }


    /**
     * Each item view exposes an inner answerButton image and an answerText label. The two small
     * items get 22 dp squares and the answer and reject items get 62 dp squares, converted to
     * pixels through dpToPx. Must run after setContentView, because every lookup here depends on
     * the inflated layout.
     */
    public void bindButtons() {
        CallerId_Answer_default_item Jingyin = (CallerId_Answer_default_item) findViewById(R.id.Button_jingyin_oppo);
        CallerId_Answer_default_item Duanxin = (CallerId_Answer_default_item) findViewById(R.id.Button_duanxin_oppo);
        CallerId_Answer_default_item answerButton = (CallerId_Answer_default_item) findViewById(R.id.Button_Answer_oppo);
        CallerId_Answer_default_item unanswerButton = (CallerId_Answer_default_item) findViewById(R.id.Button_UNAnswer_oppo);


        styleButton(Jingyin.answerButton, 22);
        styleButton(Duanxin.answerButton, 22);

        styleButton(answerButton.answerButton, 62);
        styleButton(unanswerButton.answerButton, 62);

        Jingyin.answerButton.setImageResource(R.drawable.jingyin);
        Duanxin.answerButton.setImageResource(R.drawable.duanxin);
        unanswerButton.answerButton.setImageResource(R.drawable.jujue);
        answerButton.answerButton.setImageResource(R.drawable.jieting);

        Jingyin.answerText.setText("静音");
        Duanxin.answerText.setText("短信");
        unanswerButton.answerText.setText("拒绝");
        answerButton.answerText.setText("接听");


        // Handlers go on the inner image button, so only taps on the icon, not on its label,
        // answer or reject.
        answerButton.answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Guarded by the same switches that started ring and vibration in onCreate.
                if(musicEnabled){
                    stopMusic();
                }

                if(vibrateEnabled){
                    stopVibration();
                }

                Intent intent = new Intent();
                intent.setClass(CallerID_oppo.this,CallerID_Answer_oppo.class); //跳转到接听页面
                startActivity(intent);
                // Finishing right after startActivity removes the ringing screen, so Back from the
                // answer screen does not bring it back.
                finish();
            }
        });

        unanswerButton.answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(musicEnabled){
                    stopMusic();
                }

                if(vibrateEnabled){
                    stopVibration();
                }

                // The launcher is opened before finish, so rejecting lands on the home screen
                // instead of the activity below this one.
                goHome();
                finish();
            }
        });
    }

    /**
     * An ACTION_MAIN intent with CATEGORY_HOME resolves to the device launcher.
     */
    public void goHome(){

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    public void startVibration() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        //第一个入参：    等待与振动交替的时长（毫秒）
        //第二个入参：    从该下标开始循环，-1 即不循环
        long[] pattern = { 1000, 1500, 1000, 1500 };
        // Index 2 makes the device loop over the last two entries after the first pass, so it
        // waits 1000 ms and vibrates 1500 ms over and over until cancel.
        vibrator.vibrate( pattern,2);
    }

    public void stopVibration() {
        if(vibrator != null)
        {
            vibrator.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the content view exists so the window can show over the keyguard and turn the
        // screen on when started on a locked device.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.activity_caller_id_oppo);

        //获取SharedPreferences对象
        prefs  = getSharedPreferences("save",MODE_PRIVATE);

        // The three calls that follow rely on the fields this one fills, so it must run first.
        loadSettings();

        showCallerInfo();

        bindButtons();

        if(musicEnabled){
            startMusic();
        }

        if(vibrateEnabled){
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
        // Runs regardless of musicEnabled, since stopMusic returns quietly when player is null.
        stopMusic();
        if(vibrator != null)
        {
            vibrator.cancel();
        }
    }

    /** 该方法是获取系统默认铃声的Uri的方法
     */
    public Uri getDefaultRingtoneUri()
    {
        return RingtoneManager.getActualDefaultRingtoneUri(this,RingtoneManager.TYPE_RINGTONE);
    }

    public void startMusic()
    {

        // A new player per call, looping until stopMusic. prepare blocks until the source is
        // ready. If setup throws one of the two caught exceptions, the trace is printed and the
        // activity carries on silently, with player still set so it can be released later.
        player = new MediaPlayer();
        player.setLooping(true);// 设置单曲循环
        try{

            player.setDataSource(this, MediaPathHelper.toUri(musicPath));

            player.prepare();// 预加载音频
            player.start();// 播放
        }
        catch(IllegalStateException e1)
        {
            e1.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

    }

    public void stopMusic()
    {
        // Pause if playing, then release any existing player and null the field, which makes
        // repeated calls do nothing.
        if(player != null && player.isPlaying())
        {
            player.pause();
            player.setOnCompletionListener(null);
        }
        if(player != null)
        {
            player.release();
            player = null;
        }
    }

    /**
     * Values not yet saved fall back to defaults: fixed strings for name and location, an empty
     * photo path, true for both switches, and the system default ringtone, turned into a path by
     * MediaPathHelper, for the ring.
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
        musicPath =prefs.getString("MusicPath",MediaPathHelper.getPath(CallerID_oppo.this, getDefaultRingtoneUri()));

    }

    /**
     * API 12 to 18 hides the navigation bar until the next touch; API 19 and later use immersive
     * sticky mode, so the bars reappear only briefly after an edge swipe; API 11 and below keep
     * their system bars.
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
