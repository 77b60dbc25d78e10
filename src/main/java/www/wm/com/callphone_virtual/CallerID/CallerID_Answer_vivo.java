/*
 * Runs the in-call screen that follows an answered call. onCreate reads the caller's name,
 * attribution and a recording index from the "save" preferences and fills the labels. It styles
 * eight button views, starts a one-second counter shown in timerTextView, and plays a file from
 * the app's external RecordingFiles folder with the audio mode set to in-call. playRecording is
 * the last step of onCreate and is where audioPlayer is created; stopPlayback and onDestroy both
 * use that player. The hang-up button is the only view given a listener: it opens the home screen
 * and finishes the activity, which leads to onDestroy's cleanup.
 */
package www.wm.com.callphone_virtual.CallerID;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.liubowang.fakecall.R;

import java.io.File;

import www.wm.com.callphone_virtual.AudioPlayer;
import www.wm.com.callphone_virtual.Tools.CallerId_Answer_default_item;

/**
 * 通话中界面
 */
public class CallerID_Answer_vivo extends AppCompatActivity {
    /**
     * Opened in onCreate before loadSettings reads from it; the "save" file holds the same keys
     * the incoming-call screens read.
     */
    private SharedPreferences prefs;
    private String callerName;
    private String callerAttribution;
    private String callerImgPath;
    private TextView timerTextView;
    /**
     * Elapsed call time in whole seconds. timerRunnable increments it once per tick and shows it
     * through formatDuration.
     */
    private int seconds = 0;
    /**
     * Created in startTimer on the main thread. timerRunnable reposts itself on this handler, and
     * onDestroy removes the runnable from it.
     */
    private Handler handler;

    private AudioPlayer audioPlayer;
    /**
     * Listing of the RecordingFiles folder, or an empty array when external storage is not mounted
     * or the folder cannot be obtained. It is indexed from its end by incomingSelectItem.
     */
    File[] recordingFiles;

    /**
     * Zero means no recording is played and hang-up skips stopPlayback. A value n selects
     * recordingFiles[length - n]; with 3 files, n = 1 picks index 2 and n = 3 picks index 0.
     */
    private int incomingSelectItem;

    /**
     * Must run after setContentView and loadSettings. It caches timerTextView, which timerRunnable
     * writes to on every tick.
     */
    public void initCallerViews() {
        timerTextView = (TextView) findViewById(R.id.timerTextView_vivo);
        TextView callerName_view = (TextView) findViewById(R.id.textview_numble_answervivo);
        callerName_view.setText(callerName);
        TextView callerAttribution_view = (TextView) findViewById(R.id.textview_attribution_answervivo);
        callerAttribution_view.setText(callerAttribution);
    }

    /**
     * Each CallerId_Answer_default_item exposes an answerButton image and an answerText label,
     * which are set here per role.
     */
    public void initButtons() {

        final CallerId_Answer_default_item keyPad = (CallerId_Answer_default_item) findViewById(R.id.btn_jianpan_vivo);
        CallerId_Answer_default_item record = (CallerId_Answer_default_item) findViewById(R.id.btn_luyin_vivo);
        CallerId_Answer_default_item hold = (CallerId_Answer_default_item) findViewById(R.id.btn_baochi_vivo);
        CallerId_Answer_default_item mute = (CallerId_Answer_default_item) findViewById(R.id.btn_jingyin_vivo);
        CallerId_Answer_default_item addphone = (CallerId_Answer_default_item) findViewById(R.id.btn_tianjiatonghua_vivo);
        CallerId_Answer_default_item contacts = (CallerId_Answer_default_item) findViewById(R.id.btn_lianxiren_vivo);
        CallerId_Answer_default_item speaker = (CallerId_Answer_default_item) findViewById(R.id.btn_mianti_vivo);
        CallerId_Answer_default_item hangup = (CallerId_Answer_default_item) findViewById(R.id.btn_Stop_vivo);

        keyPad.answerButton.setImageResource(R.drawable.vivojianpan);
        record.answerButton.setImageResource(R.drawable.vivoluyin);
        hold.answerButton.setImageResource(R.drawable.vivobaochi);
        mute.answerButton.setImageResource(R.drawable.vivojingyin);
        addphone.answerButton.setImageResource(R.drawable.vivotianjiatonghua);
        contacts.answerButton.setImageResource(R.drawable.vivolianxiren);
        speaker.answerButton.setImageResource(R.drawable.vivomianti);
        hangup.answerButton.setImageResource(R.drawable.vivoguanduan);
        // The hang-up item shows only its icon, so its label is hidden.
        hangup.answerText.setVisibility(View.GONE);

        keyPad.answerText.setText("键盘");
        record.answerText.setText("录音");
        hold.answerText.setText("保持");
        mute.answerText.setText("静音");
        addphone.answerText.setText("添加通话");
        contacts.answerText.setText("联系人");
        speaker.answerText.setText("免提");

        //按键缩小为原来的0.7
        keyPad.answerButton.setScaleX(0.7f);
        keyPad.answerButton.setScaleY(0.7f);
        record.answerButton.setScaleX(0.7f);
        record.answerButton.setScaleY(0.7f);
        hold.answerButton.setScaleX(0.7f);
        hold.answerButton.setScaleY(0.7f);
        mute.answerButton.setScaleX(0.7f);
        mute.answerButton.setScaleY(0.7f);
        addphone.answerButton.setScaleX(0.7f);
        addphone.answerButton.setScaleY(0.7f);
        contacts.answerButton.setScaleX(0.7f);
        contacts.answerButton.setScaleY(0.7f);
        speaker.answerButton.setScaleX(0.7f);
        speaker.answerButton.setScaleY(0.7f);
        hangup.answerButton.setScaleX(0.7f);
        hangup.answerButton.setScaleY(0.7f);

        // Only hang-up gets a listener; the other seven items are display only.
        hangup.answerButton.setOnClickListener(new HangUpClickListener());
        hangup.answerText.setVisibility(View.GONE);
    }

    public class HangUpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Playback is paused only when a recording was selected. Any exception is swallowed so
            // that going home and finishing still happen.
            if (incomingSelectItem != 0) {
                try {
                    stopPlayback();
                } catch (Exception e) {
                }
            }
            goHome();
            finish();
        }
    }

    /**
     * Sets or clears only the translucent-status bit in the window's flags, leaving the other bits
     * as they were, then reapplies the attributes so the change takes effect.
     */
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

    /**
     * Sends the user to the launcher; callers pair it with finish() so this screen does not stay
     * in the back stack.
     */
    public void goHome() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Each value falls back to its default when the key has never been written.
     */
    public void loadSettings() {
        callerName = prefs.getString("CallerName", "10086");
        callerAttribution = prefs.getString("CallAttribution", "湖北武汉 移动");
        callerImgPath = prefs.getString("CallerImgPath", "");
        incomingSelectItem = prefs.getInt("IncomingSelectItem", 0);
    }

    /**
     * Formats elapsed seconds as MM:SS below one hour and as HH:MM:SS from one hour up, padding
     * any field under 10 with a leading zero. Hours of 100 or more print in full. For example, 9
     * gives "00:09", 75 gives minutes 1 and second 15, so "01:15", and 3725 gives hour 1, minutes
     * (3725 - 3600) / 60 = 2 and second 5, so "01:02:05".
     */
    public static String formatDuration(int seconds) {
        String formattedTime = "";
        if (seconds < 10) {
            formattedTime = "00:0" + seconds;
        } else if (seconds < 60) {
            formattedTime = "00:" + seconds;
        } else if (seconds < 60 * 60) {
            int minutes = seconds / 60;
            int second = seconds - (minutes * 60);
            if (minutes < 10) {
                if (second < 10) {
                    formattedTime = "0" + minutes + ":0" + second;
                } else {
                    formattedTime = "0" + minutes + ":" + second;
                }
            } else {
                if (second < 10) {
                    formattedTime = minutes + ":0" + second;
                } else {
                    formattedTime = minutes + ":" + second;
                }
            }
        } else {
            // From one hour up, minutes and seconds are the remainders left after removing whole
            // hours and then whole minutes.
            int hour = seconds / (60 * 60);
            int minutes = (seconds - (hour * 60 * 60)) / 60;
            int second = seconds - (hour * 60 * 60) - (minutes * 60);
            if (hour < 10) {
                if (minutes < 10) {
                    if (second < 10) {
                        formattedTime = "0" + hour + ":0" + minutes + ":0" + second;
                    } else {
                        formattedTime = "0" + hour + ":0" + minutes + ":" + second;
                    }
                } else {
                    if (second < 10) {
                        formattedTime = "0" + hour + ":" + minutes + ":0" + second;
                    } else {
                        formattedTime = "0" + hour + ":" + minutes + ":" + second;
                    }
                }
            } else {
                if (minutes < 10) {
                    if (second < 10) {
                        formattedTime = hour + ":0" + minutes + ":0" + second;
                    } else {
                        formattedTime = hour + ":0" + minutes + ":" + second;
                    }
                } else {
                    if (second < 10) {
                        formattedTime = hour + ":" + minutes + ":0" + second;
                    } else {
                        formattedTime = hour + ":" + minutes + ":" + second;
                    }
                }

            }
        }
        return formattedTime;
    }

    /**
     * The first tick comes one second after the call screen opens, so the display first changes at
     * "00:01".
     */
    public void startTimer() {
        handler = new Handler();
        handler.postDelayed(timerRunnable, 1000);
    }

    /**
     * It runs on the main thread through handler, so it may update the TextView directly. It keeps
     * rescheduling itself every second until onDestroy removes it.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            seconds += 1;
            timerTextView.setText(formatDuration(seconds));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caller_id__answer_vivo);
        // prefs must be set before loadSettings. loadSettings must run before initCallerViews,
        // which displays the loaded values, and before playRecording, which reads
        // incomingSelectItem.
        prefs = getSharedPreferences("save", MODE_PRIVATE);
        loadSettings();
        initCallerViews();
        initButtons();
        startTimer();
        hideSystemUi();
        // These flags let this window appear over the lock screen and turn the display on.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
        }

        playRecording();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the call: the timer stops, the recording's player is released and the audio mode
        // goes back to normal.
        handler.removeCallbacks(timerRunnable);
        audioPlayer.release();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Between HONEYCOMB and KITKAT (both exclusive) only the navigation bar is hidden. From KITKAT
     * the immersive sticky flag lets a swipe show the bars briefly before they hide again. At
     * HONEYCOMB and below nothing changes.
     */
    protected void hideSystemUi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public void playRecording() {
        //遍历，得到录音文件列表
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.v("打印", "SD卡已装入");
            // getExternalFilesDir returns null when shared storage is unavailable, so the null
            // case falls back to an empty list.
            File recordingFilesFolder = getExternalFilesDir("RecordingFiles");
            if (recordingFilesFolder == null) {
                recordingFiles = new File[0];
            } else {
                recordingFiles = recordingFilesFolder.listFiles();
            }

        } else {
            recordingFiles = new File[0];
        }
        // Created before the audio mode change and before any play call, so onDestroy and
        // stopPlayback always find a player once onCreate has finished.
        audioPlayer = new AudioPlayer(this);

        //设置音频模式为听筒模式
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // onDestroy puts the mode back to MODE_NORMAL.
        audioManager.setMode(AudioManager.MODE_IN_CALL);

        if (incomingSelectItem != 0) {
            try {
                // Any exception from choosing or playing the file is caught, so the call screen
                // stays up without sound.
                audioPlayer.play(recordingFiles[recordingFiles.length - incomingSelectItem]);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Pauses the player; onDestroy releases it.
     */
    private void stopPlayback() {
        audioPlayer.pause();
    }

}
