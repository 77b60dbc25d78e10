/*
 * Shows a fake incoming call over the lock screen, where the call is taken or declined by dragging
 * a single button instead of tapping. Settings flow from the private "save" preferences through
 * loadSettings into fields that showCallerInfo, startMusic and the touch handler read, so onCreate
 * loads them before it displays, binds or rings. DragTouchListener moves the button with each
 * finger movement and stops the outward axis once an edge is reached. On release it decides by
 * position: the top quarter declines and goes home, the bottom quarter opens the answer screen,
 * and anywhere else snaps the button back. Both outcomes stop ring and vibration first and finish.
 */
package www.wm.com.callphone_virtual.CallerID;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liubowang.fakecall.R;

import java.io.IOException;

import www.wm.com.callphone_virtual.Tools.MediaPathHelper;

public class CallerID_vivo extends AppCompatActivity {
    private SharedPreferences prefs;
    private String callerName;
    private String callAttribution;
    private String callerImgPath;
    private boolean musicEnabled;
    private boolean vibrateEnabled;
    private String musicPath; //铃声地址


    private ImageButton moveButton, answerButton, unanswerButton;
    /**
     * Its width and height limit the drag and set the quarter-height zones checked on release.
     */
    private ViewGroup rootView;
    /**
     * The button's params as inflated, kept so that ACTION_UP can restore the start position;
     * layout() moves the view without touching these params.
     */
    private RelativeLayout.LayoutParams moveLayoutParams;
    /**
     * Raw screen coordinates of the previous touch event. They are refreshed on every move, so
     * each delta is measured from the last event rather than from the first press.
     */
    private int downX, downY;

    private MediaPlayer player;
    private Vibrator vibrator;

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



    public void showCallerInfo() {
        //姓名
        TextView name = (TextView) findViewById(R.id.TextVeiw_tellPhone_numble_vivo);
        name.setText(callerName);

        //归属地
        TextView attribution = (TextView) findViewById(R.id.TextVeiw_tellPhone_attribution_vivo);
        attribution.setText(callAttribution);
    }

    /**
     * Must run after setContentView, since every lookup needs the inflated layout; the params
     * captured here are the ones restored when a drag ends outside both zones.
     */
    public void bindButtons() {
        answerButton = (ImageButton) findViewById(R.id.Button_Answer_vivo);
        unanswerButton = (ImageButton) findViewById(R.id.Button_UNAnswer_vivo);
        moveButton = (ImageButton) findViewById(R.id.Button_moveAnswer_vivo);


        moveLayoutParams = (RelativeLayout.LayoutParams) moveButton.getLayoutParams();
        rootView = (ViewGroup) findViewById(R.id.root);
        moveButton.setOnTouchListener(new DragTouchListener());

    }

    /**
     * ACTION_MAIN with CATEGORY_HOME opens the launcher, so a declined call leaves the user on the
     * home screen.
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
        // Repeat index 2 loops over the last pair after the first pass, so the device waits 1000
        // ms and vibrates 1500 ms again and again until cancel.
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

        // Set before the content view so the window can appear over the keyguard and wake the
        // display on a locked device.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.activity_caller_id_vivo);

        //获取SharedPreferences对象
        prefs  = getSharedPreferences("save",MODE_PRIVATE);

        // The touch handler's stop calls and startMusic both depend on the switches and the path
        // loaded here, so this must come first.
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
        // Always called; stopMusic skips work when player is already null.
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

        // Each call builds a fresh looping player. If setDataSource or the blocking prepare throws
        // IOException or IllegalStateException, the trace is printed and nothing plays, but player
        // stays non-null so stopMusic can still release it.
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
        // Pause only a playing player, then release whatever is set and clear the field so later
        // calls are no-ops.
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
     * Unsaved keys fall back to defaults: fixed name and location strings, an empty photo path,
     * true for both switches, and the system default ringtone, turned into a path by
     * MediaPathHelper.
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
        musicPath =prefs.getString("MusicPath",MediaPathHelper.getPath(CallerID_vivo.this, getDefaultRingtoneUri()));

    }


    /**
     * API 12 to 18 hides the navigation bar until the next touch; API 19 and later use immersive
     * sticky mode; API 11 and below are unchanged.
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


    /**
     * Returns true for every event, so the button keeps the whole gesture, and after each event it
     * invalidates the root view so it redraws with the button's new position.
     */
    class DragTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // 记录按下时的屏幕坐标
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) event.getRawX();
                    int moveY = (int) event.getRawY();

                    // 计算view移动的距离
                    int deltaX = moveX - downX;
                    int deltaY = moveY - downY;

                    // view 四个边的位置
                    int l = v.getLeft();
                    int r = v.getRight();
                    int t = v.getTop();
                    int b = v.getBottom();

                    // 判断 v 是否拖动到边缘
                    if (t <= 0 && deltaY <= 0) {
                        // 到上边缘：只水平移动
                        v.layout(l + deltaX, t, r + deltaX, b);
                    } else if (l <= 0 && deltaX <= 0) {
                        // 到左边缘：只垂直移动
                        v.layout(l, t + deltaY, r, b + deltaY);
                    } else if (r >= rootView.getWidth() && deltaX >= 0) {
                        // 到右边缘：只垂直移动
                        v.layout(l, t + deltaY, r, b + deltaY);
                    } else if (b >= rootView.getHeight() && deltaY >= 0) {
                        // 到下边缘：只水平移动
                        v.layout(l + deltaX, t, r + deltaX, b);
                    } else {
                        // view 四个边都不贴边
                        v.layout(l + deltaX, t + deltaY, r + deltaX, b + deltaY);
                    }

                    // 重新移动起始坐标
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    break;

                case MotionEvent.ACTION_UP:
                    // 拖到上方四分之一处：拒绝
                    if (moveButton.getY() <= rootView.getHeight() / 4) {
                        // need reset position before finish

                        v.layout((rootView.getWidth() - v.getWidth()) / 2, 0,
                                (rootView.getWidth() + v.getWidth()) / 2, v.getHeight());

                        if (musicEnabled) {
                            stopMusic();
                        }

                        if (vibrateEnabled) {
                            stopVibration();
                        }

                        // The launcher opens before finish, so declining leaves the user on the
                        // home screen.
                        goHome();
                        finish();

                    } else if (moveButton.getY() + moveButton.getHeight() >= (rootView.getHeight() * 3 / 4) ) {
                        // 拖到下方四分之一处：接听
                        v.layout((rootView.getWidth() - v.getWidth()) / 2, rootView.getHeight() - v.getHeight(),
                                (rootView.getWidth() + v.getWidth()) / 2, rootView.getHeight());

                        if (musicEnabled) {
                            stopMusic();
                        }

                        if (vibrateEnabled) {
                            stopVibration();
                        }
                        Intent intent = new Intent();
                        intent.setClass(CallerID_vivo.this, CallerID_Answer_vivo.class);
                        startActivity(intent);
                        // Finishing after startActivity removes the ringing screen, so Back from
                        // the answer screen does not return to it.
                        finish();
                    } else {
                        // Reapplying the saved params requests a new layout pass, which puts the
                        // button back at its inflated position and discards the offsets applied
                        // with layout().
                        moveButton.setLayoutParams(moveLayoutParams);
                    }
                    break;
            }

            rootView.invalidate();
            return true;
        }

    }

}
