/*
 * Shows a simulated in-call screen in a Huawei-named layout. onCreate reads the caller's details
 * and a recording choice from the "save" preferences, fills the name, attribution and picture,
 * styles the row of call buttons, starts a one-second timer, shows the window over the lock screen
 * and plays the chosen recording in in-call audio mode. preferences must be set before
 * loadPreferences, which must run before initViews, and loadRecordings must run before the stop
 * button or onDestroy touch audioPlayer. Only the stop button gets a click listener: it pauses
 * playback, opens the home screen and finishes, after which onDestroy stops the timer, releases
 * the player and resets the audio mode.
 */
package www.wm.com.callphone_virtual.CallerID;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liubowang.fakecall.R;

import java.io.File;

import www.wm.com.callphone_virtual.AudioPlayer;
import www.wm.com.callphone_virtual.Tools.CallerId_Answer_default_item;

public class CallerID_Answer_huawei extends AppCompatActivity {
    private SharedPreferences preferences;
    private String callerName, callerAttribution, callerImagePath;
    /**
     * 0 plays nothing. A positive value counts back from the end of recordingFiles, so 2 picks the
     * second to last file.
     */
    private int incomingSelectItem;
    private Handler handler;
    /**
     * Goes up once per tick; the first label shown reads 00:01.
     */
    private int elapsedSeconds = 0;
    private TextView timerView;
    private AudioPlayer audioPlayer;
    /**
     * Set by loadRecordings to the listed files, or to an empty array when storage or the
     * directory is unavailable.
     */
    File[] recordingFiles;


    //启用透明状态栏的代码
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean enable) {
        Window window = getWindow();//通过Window设置属性
        WindowManager.LayoutParams layoutParams = window.getAttributes();//获取属性
        if (enable){
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;//修改属性
        }else {
            layoutParams.flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//清除该值
        }
        // The changed flag applies only once the params are written back.
        window.setAttributes(layoutParams);//设置属性
    }

    //将int型的time转换成string型
    public static String formatTime(int seconds) {
        // Returns mm:ss below one hour and hh:mm:ss from 3600 seconds, padding each part under 10
        // with a zero. For example, 59 gives "00:59", 61 gives "01:01", and 7322 gives 2 hours, 2
        // minutes and 2 seconds, so "02:02:02".
        String formattedTime = "";
        if (seconds < 10) {
            formattedTime = "00:0" + seconds;
        } else if (seconds < 60) {
            formattedTime = "00:" + seconds;
        } else if (seconds < 3600) {
            int minutes = seconds / 60;
            int secs = seconds - minutes*60;
            if (minutes < 10 ) {
                if (secs < 10)
                    formattedTime = "0" + minutes + ":0" + secs;
                else
                    formattedTime = "0" + minutes + ":" + secs;
            } else {
                if (secs < 10)
                    formattedTime = minutes + ":0" + secs;
                else
                    formattedTime = minutes + ":" + secs;
            }
        } else {
            // Hours come from whole divisions by 3600, minutes from the rest divided by 60, and
            // seconds from what is left. For 3725 that gives 1, 2 and 5.
            int hours = seconds / 3600;
            int minutes = (seconds - hours*3600) / 60;
            int secs = seconds - hours*3600 - minutes*60;
            if (hours < 10) {
                if (minutes < 10) {
                    if (secs < 10)
                        formattedTime = "0" + hours + ":0" + minutes + ":0" + secs;
                    else
                        formattedTime = "0" + hours + ":0" + minutes + ":" + secs;
                } else {
                    if (secs < 10)
                        formattedTime = "0" + hours + ":" + minutes + ":0" + secs;
                    else
                        formattedTime = "0" + hours + ":" + minutes + ":" + secs;
                }
            }
            else {
                if (minutes < 10) {
                    if (secs < 10)
                        formattedTime = hours + ":0" + minutes + ":0" + secs;
                    else
                        formattedTime = hours + ":0" + minutes + ":" + secs;
                } else {
                    if (secs < 10)
                        formattedTime = hours + ":" + minutes + ":0" + secs;
                    else
                        formattedTime = hours + ":" + minutes + ":" + secs;
                }
            }
        }
        return formattedTime;
    }

    //停止播放
    private void stopPlayback(){
        // Pauses only; release happens in onDestroy.
        audioPlayer.pause();
    }

    public int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        // Scales by the display density and adds 0.5 so the cast rounds to the nearest pixel. At
        // density 3.0, 62 dp gives 186 + 0.5, which becomes 186.
        return (int) (r.getDisplayMetrics().density * dp + 0.5f);
    }

    public void setButtonSize(ImageButton imageButton, float dp){
        // The cast requires the button's parent to be a LinearLayout; any other parent type throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageButton.getLayoutParams();
        // Width and height get the same value, so the button becomes square at that size.
        layoutParams.width = dpToPx(this, dp);
        layoutParams.height = dpToPx(this, dp);
        imageButton.setLayoutParams(layoutParams);
        // CENTER_CROP fills the square and crops any overflow, so the image is not stretched.
        imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageButton.setAdjustViewBounds(true);
    }

    //初始化Views
    public void initViews() {
        // Needs to exist before the first tick, which is why initViews is called ahead of
        // startTimer.
        timerView = (TextView)findViewById(R.id.timerTextView_huawei);
        TextView name = (TextView) findViewById(R.id.textview_numble_answerhuawei);
        name.setText(callerName);
        TextView attribution = (TextView) findViewById(R.id.textview_attribution_answerhuawei);
        attribution.setText(callerAttribution);
        ImageView callerimage = (ImageView) findViewById(R.id.imageview_callerImage_answerhuawei);
        // A non-empty path is decoded from the file system; an empty one shows the bundled default
        // picture.
        if(!TextUtils.isEmpty(callerImagePath))
            callerimage.setImageBitmap(BitmapFactory.decodeFile(callerImagePath));
        else {
            callerimage.setImageResource(R.drawable.touxiang_huawei);
        }
    }

    //初始化按钮
    public void initButtons() {
        // Each item exposes an answerText label and an answerButton image. The labels here get the
        // ARGB colour 0x88FFFFFF, whose alpha of 0x88 makes them partly see-through.
        CallerId_Answer_default_item btnSilent = (CallerId_Answer_default_item) findViewById(R.id.btn_silent_huawei);
        btnSilent.answerText.setText(getString(R.string.Caller_Mute));
        btnSilent.answerText.setTextColor(0x88FFFFFF);
        btnSilent.answerButton.setImageResource(R.drawable.jingyin_huawei);
        CallerId_Answer_default_item btnWait = (CallerId_Answer_default_item) findViewById(R.id.btn_suspend_call_huawei);
        btnWait.answerText.setText(getString(R.string.Caller_wait));
        btnWait.answerText.setTextColor(0x88FFFFFF);
        btnWait.answerButton.setImageResource(R.drawable.dengdai_huawei);
        CallerId_Answer_default_item btnNote = (CallerId_Answer_default_item) findViewById(R.id.btn_Notes_huawei);
        btnNote.answerText.setText(getString(R.string.Caller_memorandum));
        btnNote.answerText.setTextColor(0x88FFFFFF);
        btnNote.answerButton.setImageResource(R.drawable.beiwanglu_huawei);
        CallerId_Answer_default_item btnAddressBook = (CallerId_Answer_default_item) findViewById(R.id.btn_AddressBook_huawei);
        btnAddressBook.answerText.setText(getString(R.string.set_call_contact));
        btnAddressBook.answerText.setTextColor(0x88FFFFFF);
        btnAddressBook.answerButton.setImageResource(R.drawable.lianxiren_huawei);
        CallerId_Answer_default_item btnAddCall = (CallerId_Answer_default_item) findViewById(R.id.btn_Addcall_huawei);
        btnAddCall.answerText.setText(getString(R.string.Caller_Add_call));
        btnAddCall.answerText.setTextColor(0x88FFFFFF);
        btnAddCall.answerButton.setImageResource(R.drawable.tianjiatonghua_huawei);
        CallerId_Answer_default_item recordingButton = (CallerId_Answer_default_item) findViewById(R.id.btn_recording_huawei);
        recordingButton.answerText.setText(getString(R.string.Caller_recording));
        recordingButton.answerText.setTextColor(0x88FFFFFF);
        recordingButton.answerButton.setImageResource(R.drawable.luyin_huawei);
        // Hands-free gets a label text, but the label is hidden, so only its image shows.
        CallerId_Answer_default_item btnHandsFree = (CallerId_Answer_default_item) findViewById(R.id.btn_Hands_free_huawei);
        btnHandsFree.answerText.setText(getString(R.string.Caller_Hands_free));
        btnHandsFree.answerText.setVisibility(View.GONE);
        btnHandsFree.answerButton.setImageResource(R.drawable.tonghuashengyin_huawei);
        // The stop item hides its label, gets a 62 dp square button and is the only item wired to
        // a click handler.
        CallerId_Answer_default_item stopbutton = (CallerId_Answer_default_item) findViewById(R.id.btn_Stop_huawei);
        stopbutton.answerText.setVisibility(View.GONE);
        stopbutton.answerButton.setImageResource(R.drawable.button_callguaduan);
        setButtonSize(stopbutton.answerButton, 62f);
        stopbutton.answerButton.setOnClickListener(new StopClickListener());
        // As with hands-free, the keyboard label text is set but hidden with GONE.
        CallerId_Answer_default_item btnJianpan = (CallerId_Answer_default_item) findViewById(R.id.btn_keyboard_huawei);
        btnJianpan.answerText.setText(getString(R.string.Caller_keyboard));
        btnJianpan.answerText.setVisibility(View.GONE);
        btnJianpan.answerButton.setImageResource(R.drawable.tonghuajianpan_huawei);
    }

    //返回桌面
    public void goHome() {
        // The home screen is what stays visible after finish.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    //读取保存的参数
    public void loadPreferences(){
        // Missing keys use these defaults. An empty picture path selects the bundled picture, and
        // 0 means no recording.
        callerName = preferences.getString("CallerName", "10086");
        callerAttribution = preferences.getString("CallAttribution", "湖北武汉 移动");
        callerImagePath = preferences.getString("CallerImgPath", "");
        incomingSelectItem = preferences.getInt("IncomingSelectItem", 0);
    }

    //开启计时器
    public void startTimer() {
        // The Handler binds to the current thread's looper, so ticks run on the UI thread and can
        // set timerView directly.
        handler = new Handler();
        handler.postDelayed(timerRunnable, 1000);
    }

    //计时器
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable re-posts itself every second until onDestroy removes it.
            elapsedSeconds++;
            // 更新UI上的计时器Label
            timerView.setText(formatTime(elapsedSeconds));
            // 递归调用自己，每隔一秒执行一次
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caller_id__answer_huawei);
        //初始化1：读取preferences
        preferences = this.getSharedPreferences("save", MODE_PRIVATE);
        //加载Views
        loadPreferences();
        // Uses the caller fields that loadPreferences has just filled.
        initViews();
        //初始化按钮
        initButtons();
        //开始计时
        startTimer();
        // Hides the navigation bar as far as the running API level allows.
        setImmersiveMode();
        //点亮屏幕并在锁屏上显示
        Window window = getWindow();
        // Turns the screen on and shows this window above the lock screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        //启用透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // Creates audioPlayer last; the stop button and onDestroy rely on it existing.
        loadRecordings();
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

    //进入全屏模式
    protected void setImmersiveMode() {
        // API 12 to 18 hides the navigation bar until the next touch. API 19 and up adds the
        // sticky flag so it hides again after a swipe. Older APIs are not changed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    //读取录音文件
    public void loadRecordings() {
        File dirFiles;
        //检查SD卡是否已装入
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.v("打印", "SD卡已装入");
            //得到文件列表
            dirFiles = getExternalFilesDir("RecordingFiles");
            // getExternalFilesDir returns null when the storage cannot be used; an empty array is
            // kept instead.
            if (dirFiles == null) {
                recordingFiles = new File[0];
            } else {
                // listFiles can return null. Reading its length later then throws inside the try,
                // and nothing plays.
                recordingFiles = dirFiles.listFiles();
            }
        }
        else{
            recordingFiles = new File[0];
        }
        //播放录音的音频播放器
        audioPlayer = new AudioPlayer(this);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // In-call mode is set before play; onDestroy returns it to normal.
        audioManager.setMode(AudioManager.MODE_IN_CALL);//音频模式：在通话中
        if(incomingSelectItem != 0){
            try {
                // The index counts back from the end of the array: 4 files and a choice of 1 give
                // index 3. listFiles order is not sorted. A choice above the file count gives a
                // negative index, and that exception is swallowed, leaving the call screen silent.
                audioPlayer.play(recordingFiles[recordingFiles.length - incomingSelectItem]);
            }
            catch (Exception e)
            {
            }
        }
    }

    public class StopClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v){
            // Pauses only if something was chosen to play, and ignores any failure so the call
            // still ends.
            if (incomingSelectItem != 0) {
                try {
                    stopPlayback();
                } catch (Exception e) {
                }
            }
            // After finish, onDestroy releases the player and restores normal audio mode.
            goHome();
            finish();
        }
    }
}
