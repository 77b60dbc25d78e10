/*
 * Shows an incoming-call screen that the user answers or declines by dragging a button. onCreate
 * loads the caller details, ring and vibrate switches and the ringtone path from the "save"
 * preferences. It fills the caller views, starts the looping ringtone and vibration as enabled,
 * and hides the system bars. A shared DragTouchListener moves whichever button is touched inside
 * its parent container. When the button is released at or above the container's top, the listener
 * stops the ringtone and vibration, then either opens CallerID_Answer_default or goes home, and
 * finishes. Released anywhere else, the button returns to its laid-out position.
 */
package www.wm.com.callphone_virtual.CallerID;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liubowang.fakecall.R;

import java.io.IOException;

import www.wm.com.callphone_virtual.Tools.MediaPathHelper;

/**
 * 来电界面
 */

public class CallerID_default extends AppCompatActivity {

    /**
     * Both buttons are kept as fields because the drag listener reads their layout params at
     * touch-down.
     */
    private ImageButton answerButton;
    private ImageButton declineButton;
    private SharedPreferences prefs;
    private String callerName;
    private String callerAttribution;
    private String callerImgPath;

    /**
     * Decides whether onCreate starts the ringtone and whether a successful drag stops it.
     */
    private boolean musicEnabled;

    private boolean vibrateEnabled;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;

    /**
     * A stored path, converted by MediaPathHelper.toUri when the ringtone starts.
     */
    private String musicPath;

    /**
     * The pressed button's layout params, captured at touch-down. On a short release, reapplying
     * them requests a new layout, which puts the button back where they place it and undoes the
     * v.layout moves.
     */
    private RelativeLayout.LayoutParams dragLayoutParams;

    /**
     * The container whose width and height bound a drag. It is picked per button at touch-down and
     * invalidated after every event.
     */
    private ViewGroup dragParent;

    /**
     * Raw screen coordinates of the previous touch event, so each move applies only the change
     * since the last event.
     */
    private int lastX;
    private int lastY;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean enable) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (enable) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            winParams.flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        win.setAttributes(winParams);
    }

    public void initViews() {
        TextView callerName_view = (TextView) findViewById(R.id.TextVeiw_tellPhone_numble);
        callerName_view.setText(callerName);
        TextView callerAttribution_view = (TextView) findViewById(R.id.TextVeiw_tellPhone_attribution);
        callerAttribution_view.setText(callerAttribution);

        ImageView callerImg_view = (ImageView) findViewById(R.id.ImageView_tellPhone_image);
        // With an empty stored path a built-in drawable is shown instead of decoding a file.
        if (!TextUtils.isEmpty(callerImgPath)) {
            callerImg_view.setImageBitmap(BitmapFactory.decodeFile(callerImgPath));
        } else {
            callerImg_view.setImageResource(R.drawable.xiaomiweijietongtouxiang);
        }

    }

    public void initButtons() {
        answerButton = (ImageButton) findViewById(R.id.Button_Answer);
        declineButton = (ImageButton) findViewById(R.id.Button_UNAnswer);

        answerButton.setOnTouchListener(new DragTouchListener());
        declineButton.setOnTouchListener(new DragTouchListener());
    }

    public void goHome() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * The pattern alternates off and on durations in milliseconds. Repeat index 2 means that after
     * one full pass it loops from the third entry, so the device waits 1 s and vibrates 1.5 s
     * indefinitely until cancel.
     */
    public void startVibrate() {
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        long[] pattern = {1000, 1500, 1000, 1500}; // OFF/ON/OFF/ON...
        vibrator.vibrate(pattern, 2);
    }

    public void stopVibrate() {
        // vibrator stays null when vibration was never started, so this is a no-op in that case.
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_caller_id_default);
        prefs = getSharedPreferences("save", MODE_PRIVATE);
        loadSettings();
        initViews();
        initButtons();

        // Both depend on loadSettings having filled musicEnabled, vibrateEnabled and musicPath.
        if (musicEnabled) {
            startRingtone();
        }
        if (vibrateEnabled) {
            startVibrate();
        }
        hideSystemUi();

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
        }

    }

    /**
     * stopRingtone and the null check both tolerate a player or vibrator that was never started or
     * was already stopped by a release on the top edge.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRingtone();
        if (vibrator != null) vibrator.cancel();
    }

    public Uri getDefaultRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
    }

    /**
     * Looping is set before the player is prepared, and prepare() blocks until the file is ready.
     * On an IllegalStateException or IOException the stack trace is printed and the screen stays
     * silent. The player stays non-null in that case, so stopRingtone still releases it.
     */
    public void startRingtone() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(true);
        try {
            mediaPlayer.setDataSource(CallerID_default.this, MediaPathHelper.toUri(musicPath));
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pausing only applies while playing, but release always runs and the field is nulled. A
     * second call, for example onDestroy after a drag release, does nothing.
     */
    public void stopRingtone() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.setOnCompletionListener(null);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void loadSettings() {
        callerName = prefs.getString("CallerName", "10086");
        callerAttribution = prefs.getString("CallAttribution", "湖北武汉 移动");
        callerImgPath = prefs.getString("CallerImgPath", "");
        musicEnabled = prefs.getBoolean("OpenMusic", true);
        vibrateEnabled = prefs.getBoolean("OpenVibrate", true);
        // Java evaluates the default argument first, so the system ringtone path is looked up even
        // when "MusicPath" is already stored.
        musicPath = prefs.getString("MusicPath", MediaPathHelper.getPath(this, getDefaultRingtoneUri()));
    }

    protected void hideSystemUi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Each button gets its own instance, but all drag state lives in the activity's fields and is
     * reset on every touch-down.
     */
    class DragTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                    lastY = (int) event.getRawY();

                    //判断拖动的是哪个按钮
                    if (v.getId() == R.id.Button_Answer) {
                        dragLayoutParams = (RelativeLayout.LayoutParams) answerButton.getLayoutParams();
                        dragParent = (ViewGroup) findViewById(R.id.root_xiamiAnswer);
                    } else if (v.getId() == R.id.Button_UNAnswer) {
                        dragLayoutParams = (RelativeLayout.LayoutParams) declineButton.getLayoutParams();
                        dragParent = (ViewGroup) findViewById(R.id.root_xiamiUNAnswer);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;

                    int left = v.getLeft();
                    int right = v.getRight();
                    int top = v.getTop();
                    int bottom = v.getBottom();

                    // Edge rules are checked in order. If the top is already at or above minus the
                    // view's height and the finger moves up, only horizontal motion applies. At
                    // the left edge moving left, or the right edge moving right, only vertical
                    // motion applies. At the bottom edge moving down, only horizontal motion
                    // applies. For example, with a height of 100, top -100 and dy -5, top stays
                    // -100 while left and right shift by dx.
                    if (top <= -v.getHeight() && dy <= 0) {
                        left += dx;
                        top += 0;
                        right += dx;
                        bottom += 0;
                    } else if (left <= 0 && dx <= 0) {
                        left += 0;
                        top += dy;
                        right += 0;
                        bottom += dy;
                    } else if (right >= dragParent.getWidth() && dx >= 0) {
                        left += 0;
                        top += dy;
                        right += 0;
                        bottom += dy;
                    } else if (bottom >= dragParent.getHeight() && dy >= 0) {
                        left += dx;
                        top += 0;
                        right += dx;
                        bottom += 0;
                    } else {
                        left += dx;
                        top += dy;
                        right += dx;
                        bottom += dy;
                    }
                    // layout() moves the view without changing its layout params, which is why
                    // dragLayoutParams can restore the original position.
                    v.layout(left, top, right, bottom);
                    lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // A release with the view's Y at or above the parent's top counts as a
                    // completed swipe.
                    if (v.getY() <= 0) {
                        if (musicEnabled) {
                            stopRingtone();
                        }
                        if (vibrateEnabled) {
                            stopVibrate();
                        }
                        if (v.getId() == R.id.Button_Answer) {
                            Intent intent = new Intent();
                            intent.setClass(CallerID_default.this, CallerID_Answer_default.class);
                            startActivity(intent);
                            finish();
                        } else if (v.getId() == R.id.Button_UNAnswer) {
                            goHome();
                            finish();
                        }
                    } else {
                        v.setLayoutParams(dragLayoutParams);
                    }
                    break;
            }
            // Returning true consumes ACTION_DOWN, so the same view keeps receiving the MOVE and
            // UP events of the gesture.
            dragParent.invalidate();
            return true;
        }
    }


}
