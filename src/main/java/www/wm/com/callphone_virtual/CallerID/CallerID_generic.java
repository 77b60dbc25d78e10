/*
 * Shows an incoming-call screen that is answered or declined with a single tap. onCreate reads the
 * caller details, ring and vibrate switches and the ringtone path from the "save" preferences. It
 * fills the caller views, starts the looping ringtone and vibration when enabled, and hides the
 * system bars. Answering stops the sound and opens CallerID_Answer_generic; declining stops it and
 * goes to the home screen. Both paths finish the activity, and onDestroy releases whatever is
 * still active.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.liubowang.fakecall.R;

import java.io.IOException;

import www.wm.com.callphone_virtual.Tools.MediaPathHelper;

/**
 * 来电界面
 */

public class CallerID_generic extends AppCompatActivity {

    private SharedPreferences prefs;
    private String callerName;
    private String callerAttribution;
    private String callerImgPath;

    /**
     * Read by onCreate to start the ringtone and by both click handlers to stop it.
     */
    private boolean musicEnabled;

    private boolean vibrateEnabled;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;

    private String musicPath;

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
        TextView callerName_view = (TextView) findViewById(R.id.TextVeiw_tellPhone_numble_generic);
        callerName_view.setText(callerName);
        TextView callerAttribution_view = (TextView) findViewById(R.id.TextVeiw_tellPhone_attribution_generic);
        callerAttribution_view.setText(callerAttribution);

        ImageView callerImg_view = (ImageView) findViewById(R.id.ImageView_tellPhone_image_generic);
        // With an empty stored path a built-in drawable is shown instead of decoding a file.
        if (!TextUtils.isEmpty(callerImgPath)) {
            callerImg_view.setImageBitmap(BitmapFactory.decodeFile(callerImgPath));
        } else {
            callerImg_view.setImageResource(R.drawable.touxiang);
        }

    }

    public void initButtons() {
        ImageButton answerButton = (ImageButton) findViewById(R.id.Button_Answer_generic);
        ImageButton declineButton = (ImageButton) findViewById(R.id.Button_UNAnswer_generic);

        // Sound and vibration stop at the moment of the tap. onDestroy's later cleanup finds the
        // player already nulled and does nothing more.
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicEnabled) {
                    stopRingtone();
                }
                if (vibrateEnabled) {
                    stopVibrate();
                }
                Intent intent = new Intent();
                intent.setClass(CallerID_generic.this, CallerID_Answer_generic.class);
                startActivity(intent);
                finish();
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicEnabled) {
                    stopRingtone();
                }
                if (vibrateEnabled) {
                    stopVibrate();
                }
                //跳到手机桌面的代码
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

    /**
     * Off/on durations in milliseconds. Repeat index 2 loops from the third entry, giving 1 s
     * pauses between 1.5 s vibrations until cancel.
     */
    public void startVibrate() {
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        long[] pattern = {1000, 1500, 1000, 1500}; // OFF/ON/OFF/ON...
        vibrator.vibrate(pattern, 2);
    }

    public void stopVibrate() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // setContentView must precede loadSettings' consumers initViews and initButtons, and
        // loadSettings must precede startRingtone, which needs musicPath.
        setContentView(R.layout.activity_caller_id_generic);
        prefs = getSharedPreferences("save", MODE_PRIVATE);
        loadSettings();
        initViews();
        initButtons();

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
     * Both steps are null-safe, so they also work when the ringtone or vibration was never
     * started.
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
     * prepare() is synchronous. On an IOException or IllegalStateException the trace is printed,
     * the screen stays silent and the unstarted player is left for stopRingtone to release.
     */
    public void startRingtone() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(true);
        try {
            mediaPlayer.setDataSource(CallerID_generic.this, MediaPathHelper.toUri(musicPath));
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Release always runs and the field is cleared, so a later call from onDestroy after a click
     * does nothing.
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
        // The fallback ringtone path is computed before the lookup, even when "MusicPath" already
        // holds a value.
        musicPath = prefs.getString("MusicPath", MediaPathHelper.getPath(this, getDefaultRingtoneUri()));
    }

    /**
     * From KITKAT the sticky immersive flag lets a swipe reveal the bars briefly. Between
     * HONEYCOMB and KITKAT only the navigation bar is hidden, and older releases are left
     * unchanged.
     */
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
}
