/*
 * Shows an answered call. onCreate reads the caller and the recording choice from the "save"
 * preferences, fills the views, starts a one-second timer on the Handler and plays the chosen
 * recording in in-call audio mode. loadSettings must run before initViews and initButtons, because
 * they read the fields it sets. audioPlayer only exists once playRecording has run, and both the
 * hang-up listener and onDestroy use it. Hang-up opens the home screen and finishes; onDestroy
 * then stops the timer, releases the player and puts the audio mode back to normal.
 */
package www.wm.com.callphone_virtual.CallerID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.liubowang.fakecall.R;

import java.io.File;

import www.wm.com.callphone_virtual.AudioPlayer;
import www.wm.com.callphone_virtual.Tools.CallerId_Answer_default_item;

/**
 * Answered-call screen of the 小米 style that CallerID_default opens: the saved caller, a call
 * timer and the chosen recording; hang-up goes to the home screen.
 */
public class CallerID_Answer_default extends AppCompatActivity {
    private SharedPreferences prefs;
    private String callerName, callerAttribution, callerImgPath;
    /**
     * 0 means no recording. A value k of 1 or more picks the k-th file counted from the end of the
     * RecordingFiles listing, the same index IncomingvoiceActivity saves.
     */
    private int incomingSelectItem;

    private Handler handler;
    /**
     * Seconds shown by the timer; the runnable raises it before each display, so the first tick
     * reads 00:01.
     */
    private int seconds = 0;
    private TextView timerTextView;
    private AudioPlayer audioPlayer;

    public void initViews() {
        timerTextView = (TextView) findViewById(R.id.timerTextView_default);
        ((TextView) findViewById(R.id.textview_numble_answerdefault)).setText(callerName);
        ((TextView) findViewById(R.id.textview_attribution_answerdefault)).setText(callerAttribution);
        ImageView callerImage = (ImageView) findViewById(R.id.imageview_callerImage_answerdefault);
        // An empty path, which is the "" default from loadSettings, shows the built-in picture
        // instead of decoding a file.
        if (!TextUtils.isEmpty(callerImgPath)) {
            callerImage.setImageBitmap(BitmapFactory.decodeFile(callerImgPath));
        } else {
            callerImage.setImageResource(R.drawable.xiaomiweijietongtouxiang);
        }
    }

    public void initButtons() {
        CallerId_Answer_default_item record = (CallerId_Answer_default_item) findViewById(R.id.btn_luyin_default);
        CallerId_Answer_default_item mute = (CallerId_Answer_default_item) findViewById(R.id.btn_jingyin_default);
        CallerId_Answer_default_item speaker = (CallerId_Answer_default_item) findViewById(R.id.btn_mianti_default);
        CallerId_Answer_default_item hangup = (CallerId_Answer_default_item) findViewById(R.id.btn_Stop_default);

        record.answerButton.setImageResource(R.drawable.luyin_oppo);
        mute.answerButton.setImageResource(R.drawable.jingyin);
        speaker.answerButton.setImageResource(R.drawable.mianti);
        hangup.answerButton.setImageResource(R.drawable.button_callguaduan);
        record.answerText.setText(getString(R.string.Caller_recording));
        mute.answerText.setText(getString(R.string.Caller_Mute));
        speaker.answerText.setText(getString(R.string.Caller_Hands_free));
        hangup.answerText.setVisibility(View.GONE);

        hangup.answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With item 0 nothing was started, so the pause is skipped; any exception from
                // pausing is dropped so the screen still leaves.
                if (incomingSelectItem != 0) {
                    try {
                        audioPlayer.pause();
                    } catch (Exception e) {
                    }
                }
                // ACTION_MAIN with the HOME category brings up the launcher; finish() then ends
                // this screen, which leads to onDestroy and its cleanup.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                finish();
            }
        });
    }

    public void loadSettings() {
        // These defaults are shown when nothing has been saved yet.
        callerName = prefs.getString("CallerName", "10086");
        callerAttribution = prefs.getString("CallAttribution", "湖北武汉 移动");
        callerImgPath = prefs.getString("CallerImgPath", "");
        incomingSelectItem = prefs.getInt("IncomingSelectItem", 0);
    }

    /**
     * Each run adds one second, formats it with CallerID_Answer_generic.formatTime and reposts
     * itself a second later. It keeps going until onDestroy removes it; after three runs the text
     * reads 00:03.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            seconds++;
            timerTextView.setText(CallerID_Answer_generic.formatTime(seconds));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caller_id__answer_default);
        prefs = getSharedPreferences("save", MODE_PRIVATE);
        loadSettings();
        initViews();
        initButtons();
        handler = new Handler();
        // The first tick comes one second after creation, not at once.
        handler.postDelayed(timerRunnable, 1000);
        // Lets this screen appear over the lock screen and wake the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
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

    public void playRecording() {
        File dir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? getExternalFilesDir("RecordingFiles") : null;
        // Without mounted storage the list is empty. Any nonzero selection then indexes outside
        // it, and the catch below drops that exception.
        File[] recordingFiles = dir == null ? new File[0] : dir.listFiles();
        audioPlayer = new AudioPlayer(this);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);
        // Example: with files [a, b, c] and item 1, the index is 3 - 1 = 2, so c plays; item 3
        // plays a.
        if (incomingSelectItem != 0) {
            try {
                // Item k counts back from the end of the listing, as on the other answer screens.
                audioPlayer.play(recordingFiles[recordingFiles.length - incomingSelectItem]);
            } catch (Exception e) {
            }
        }
    }
}
