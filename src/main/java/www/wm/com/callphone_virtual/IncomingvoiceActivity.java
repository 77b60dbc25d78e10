/*
 * Lists the files in the app's RecordingFiles folder behind a "no voice" row, saves the tapped row
 * as "IncomingSelectItem" and previews the chosen file. selectedItem drives the check mark and
 * playingPosition drives the playing animation. VoiceAdapter.getView reads both, so every change
 * to them is followed by notifyDataSetChanged. The preview stops when another row is tapped, when
 * the player reports the end through onPlaybackFinished, or when the screen pauses.
 */
package www.wm.com.callphone_virtual;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lafonapps.common.base.BaseActivity;
import com.liubowang.fakecall.R;

import java.io.File;

/**
 * 来电语音内容: picks the recording that the answer screens play. Row 0 is no voice; row k is
 * recordingFiles[recordingFiles.length - k], the file the answer screens open for
 * "IncomingSelectItem" k. Tapping a recording also plays it as a preview.
 */
public class IncomingvoiceActivity extends BaseActivity implements AudioPlayer.PlaybackListener {

    private SharedPreferences preferences;
    private ListView listView;
    private File[] recordingFiles;
    /**
     * The saved row; it starts from the stored preference, 0 when nothing is stored.
     */
    private int selectedItem;
    /**
     * -1 means no preview is playing; otherwise it is the row whose file is playing.
     */
    private int playingPosition = -1;
    private AudioPlayer audioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_choose);
        preferences = getSharedPreferences("save", MODE_PRIVATE);
        selectedItem = preferences.getInt("IncomingSelectItem", 0);
        initTitleBar();

        File dir = getExternalFilesDir("RecordingFiles");
        File[] files = dir == null ? null : dir.listFiles();
        // A missing folder or a failed listing becomes an empty array, so the list then shows only
        // row 0.
        recordingFiles = files == null ? new File[0] : files;
        audioPlayer = new AudioPlayer(this);
        // The listener lets the player call onPlaybackFinished, which clears the animation when a
        // file ends.
        audioPlayer.setListener(this);

        listView = (ListView) findViewById(R.id.ListView_timeChoose);
        listView.setAdapter(new VoiceAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedItem = i;
                // commit() writes before returning, so an answer screen opened next reads the new
                // choice.
                preferences.edit().putInt("IncomingSelectItem", i).commit();
                // Any earlier preview is paused before the new one starts, so two files never play
                // at once.
                stopPreview();
                if (i != 0) {
                    try {
                        audioPlayer.play(recordingFiles[recordingFiles.length - i]);
                        // Set only after play returns, so a file that fails to open shows no
                        // animation.
                        playingPosition = i;
                    } catch (Exception e) {
                        // A recording the player can't open (an empty file) is not previewed.
                    }
                }
                ((VoiceAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    public void initTitleBar() {
        ImageButton leftBtn = (ImageButton) findViewById(R.id.barLeftButton);
        TextView leftText = (TextView) findViewById(R.id.barLeftTextView);
        leftBtn.setImageResource(R.drawable.fanhui);
        leftText.setText(getString(R.string.Caller_Analogcalls));
        findViewById(R.id.barRightButton).setVisibility(View.GONE);
        findViewById(R.id.barRightTextView).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.bartitleText)).setText(getString(R.string.Caller_Incoming_voice_content));

        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        leftBtn.setOnClickListener(back);
        leftText.setOnClickListener(back);
    }

    /**
     * Pauses only while something plays, then marks nothing as playing.
     */
    private void stopPreview() {
        if (playingPosition != -1) {
            audioPlayer.pause();
            playingPosition = -1;
        }
    }

    @Override
    public void onPlaybackFinished() {
        // Called by the player when a file ends; redrawing swaps the animation back to the still
        // icon.
        playingPosition = -1;
        ((VoiceAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the preview; the saved choice stays.
        stopPreview();
    }

    public class VoiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra row for "no voice", so an empty folder gives a count of 1.
            return recordingFiles.length + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call, so no state from an earlier row carries over.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
            ImageView imageView2 = (ImageView) view.findViewById(R.id.item_image2);
            TextView textView = (TextView) view.findViewById(R.id.item_textView);
            view.findViewById(R.id.item_textView2).setVisibility(View.GONE);

            // Example: with three files, position 1 shows the name of recordingFiles[2], the last
            // entry in the listing.
            textView.setText(position == 0 ? getString(R.string.Caller_no_voice)
                    : recordingFiles[recordingFiles.length - position].getName());
            imageView2.setImageResource(R.drawable.xuanze);
            imageView2.setVisibility(position == selectedItem ? View.VISIBLE : View.GONE);
            if (position == playingPosition) {
                // The animation drawable has to be started explicitly, or it would show only its
                // first frame.
                imageView.setImageResource(R.drawable.frames_animation);
                ((AnimationDrawable) imageView.getDrawable()).start();
            } else {
                imageView.setImageResource(R.drawable.yuyin);
            }
            return view;
        }
    }
}
