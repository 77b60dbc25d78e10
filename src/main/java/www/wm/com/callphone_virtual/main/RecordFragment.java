/*
 * Records microphone audio into an app-specific external folder and draws the live level on a wave
 * view. Three buttons share one ControlClickListener. Start creates a timestamped .amr file,
 * starts AudioRecorder, takes its MediaRecorder through initRecorder and begins a 100 ms polling
 * loop. Stop ends the recording and the loop, and the list button opens the recordings screen. The
 * recording and capturing flags tie these steps together, and onPause and onDestroy end recording
 * and release the recorder when the fragment goes away.
 */
package www.wm.com.callphone_virtual.main;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.liubowang.fakecall.R;

import java.io.File;
import java.text.SimpleDateFormat;

import www.wm.com.callphone_virtual.AudioRecorder;
import www.wm.com.callphone_virtual.IncomingvoiceActivity;
import www.wm.com.callphone_virtual.Tools.RatingDialog;

public class RecordFragment extends Fragment{
	
	/******* 界面组件*********/
	private VoiceLineView voiceLine;								//实时音波图形
	private ImageButton pauseButton,stopButton,listButton;								//录音中的的基本操作按钮
	private RatingDialog ratingDialog;								//顶部工具栏帮助辅助操作
	
	/******* 录音相关成员*********/
	private MediaRecorder mediaRecorder;							//录音设备
	private AudioRecorder recorder;							    	//录音工具类
	private boolean recording = false;								//记录是否正在录音
	
	private Context context;
	public String createFileName() {
		// Names have one-second resolution, so two recordings started within the same second get
		// the same file name.
		final long timeMillis = System.currentTimeMillis();
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd-HH-mm-ss");
		return simpleDateFormat.format(timeMillis);
	}
	
	public void initTitleBar(View contentView){
		final ImageButton leftButton = (ImageButton) contentView
				.findViewById(R.id.barLeftButton);
		final ImageButton rightButton = (ImageButton) contentView
				.findViewById(R.id.barRightButton);
		final TextView leftTextView = (TextView) contentView
				.findViewById(R.id.barLeftTextView);
		final TextView rightTextView = (TextView) contentView
				.findViewById(R.id.barRightTextView);
		final TextView textView = (TextView) contentView
				.findViewById(R.id.bartitleText);

		leftButton.setImageResource(R.drawable.score);
		leftButton.setScaleX(0.6f);
		leftButton.setScaleY(0.6f);
		rightButton.setVisibility(View.GONE);
		leftTextView.setVisibility(View.GONE);
		rightTextView.setVisibility(View.GONE);

		textView.setText(getString(R.string.caller_luzhiyuyin));

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ratingDialog is created in onCreateView after this method runs; it is only read
				// when the button is clicked.
				ratingDialog.show();
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("打印","右");

			}
		});
		
	}

	private boolean capturing = true;								//正在捕捉音量大小线程标记
	private Handler volumeHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);
			// Same level conversion as volumeUpdater, applied when a message with what 0 arrives.
			if (m.what == 0 && mediaRecorder != null) {
				double ratio = (double) mediaRecorder.getMaxAmplitude() / 100;
				double db = 0;// 分贝
				if (ratio > 1)
					db = 20 * Math.log10(ratio);
				voiceLine.setVolume((int) db);
			}
		}
	};
	
	private Runnable volumeUpdater = new Runnable() {
		@Override
		public void run() {
			if (capturing && mediaRecorder != null) {
				// Amplitude is divided by 100 before the log, so 10000 gives ratio 100 and 40 dB,
				// while any amplitude up to 100 yields 0.
				double ratio = (double) mediaRecorder.getMaxAmplitude() / 100;
				double db = 0;// 分贝
				if (ratio > 1)
					db = 20 * Math.log10(ratio);
				voiceLine.setVolume((int) db);
				// Reposts itself every 100 ms; the loop ends on the first run after capturing is
				// false or mediaRecorder is null.
				voiceLine.postDelayed(volumeUpdater, 100);
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_callrecord, container, false);
		voiceLine = (VoiceLineView) contentView.findViewById(R.id.voicLine);
		this.context = this.getActivity();
		
		initTitleBar(contentView);
		

		pauseButton = (ImageButton) contentView.findViewById(R.id.btn_Begin_PauseRecoder);
		stopButton = (ImageButton) contentView.findViewById(R.id.btn_StopRecoder);
		listButton = (ImageButton) contentView.findViewById(R.id.btn_ListRecoder);
		
		pauseButton.setOnClickListener(new ControlClickListener());
		stopButton.setOnClickListener(new ControlClickListener());
		listButton.setOnClickListener(new ControlClickListener());
		
		// Stop selected marks the idle state; the two buttons swap selection on start and stop.
		stopButton.setSelected(true);
		
		recorder = new AudioRecorder();
		ratingDialog = new RatingDialog(this.getActivity());


		return contentView;
	}

	@Override
	public void onDestroy() {
		this.capturing = false;
		// Releases the MediaRecorder taken from AudioRecorder and clears the reference, which also
		// ends the volume loop on its next run.
		if (null != mediaRecorder) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (recording){
			// Leaving the foreground ends an active recording through the same stop path as the
			// button.
			stopButton.performClick();
		}
		super.onPause();
	}
	
	public void initRecorder(){
		// Called after startRecording, so the field refers to the recorder AudioRecorder holds for
		// this recording.
		this.mediaRecorder = this.recorder.recorder;
	}
	

	public class ControlClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
		
			case R.id.btn_StopRecoder:
				stopButton.setSelected(true);
				pauseButton.setSelected(false);
				if (recording) {
					recording = false;
					// Clearing capturing ends the volume loop.
					capturing = false;
					recorder.stopRecording();
					Toast.makeText(getActivity(), "停止录音", Toast.LENGTH_SHORT).show();
				}
				break;
				
			case R.id.btn_Begin_PauseRecoder:
				if (!recording) {
					recording = true;
					stopButton.setSelected(false);
					pauseButton.setSelected(true);
					// The file goes in the app's RecordingFiles folder on external storage, named
					// by createFileName plus .amr.
					File storePath = new File(getActivity().getExternalFilesDir("RecordingFiles"),createFileName()+".amr");
					recorder.setOutput(storePath, context);
					try {
						recorder.startRecording();
						Toast.makeText(getActivity(), "开始录音", Toast.LENGTH_SHORT).show();
						initRecorder();
						// The first poll runs 100 ms later on the main thread, after capturing is
						// set true below, so these two lines can stay in this order.
						voiceLine.postDelayed(volumeUpdater, 100);
						capturing = true;
					} catch (Exception e) {
						// recording is already true here, so the simulated click runs the full
						// stop branch and resets the buttons and flags.
						stopButton.performClick();
						Toast.makeText(getActivity(), "无录音权限", Toast.LENGTH_SHORT).show();
					}
				}
				break;
				case R.id.btn_ListRecoder:
					Intent intent=new Intent();
					intent.setClass(getActivity(), IncomingvoiceActivity.class);
					getActivity().startActivity(intent);
					break;
				default:
					break;
			}
		}

	}
}
