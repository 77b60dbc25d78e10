package www.wm.com.callphone_virtual;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records microphone audio to one file. setOutput must be called before startRecording.
 */
public class AudioRecorder {

    public MediaRecorder recorder;
    private Context context;
    private boolean recording = false;
    private File outputFile;

    //初始化设置
    public void startRecording() {
        recorder = new MediaRecorder();

        // Any old file is removed so each recording starts empty.
        if (outputFile.exists())
            outputFile.delete();

        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        Log.v("打印", "其他+成功");
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        recorder.setOutputFile(outputFile.getAbsolutePath());

        try {
            recorder.prepare();
            recorder.start();
            // Set only after start succeeds, so a failed prepare or start turns stopRecording into
            // a no-op. That failure releases the recorder and is thrown on to the caller.
            recording = true;
        } catch (IllegalStateException e) {
            recorder.release();
            throw e;
        } catch (IOException e) {
            recorder.release();
            throw new IllegalStateException(e);
        }
    }

    public void setOutput(File outputFile, Context context) {//记录存储路径
        this.outputFile = outputFile;
        this.context = context;
    }

    public void stopRecording() {
        if (recording) {
            // The recorder is released after stopping. startRecording creates a new one each time.
            recorder.stop();
            recorder.release();
            recording = false;
        }
    }
}
