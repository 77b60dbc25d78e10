/*
 * Lists device audio as ringtone choices, with the system default ringtone pinned as row 0 and the
 * queried songs shifted down by one. The chosen file path is kept in the "save" preferences under
 * "MusicPath" and read back into selectedPath. Each row compares selectedPath with its own path to
 * show the check mark. A row's preview button plays that sound in a looping MediaPlayer and
 * records the row in playingPosition so only that row animates; onPause releases the player and
 * clears the marker.
 */
package www.wm.com.callphone_virtual.main;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.liubowang.fakecall.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import www.wm.com.callphone_virtual.Tools.MediaPathHelper;
import www.wm.com.callphone_virtual.Tools.MusicUtils;
import www.wm.com.callphone_virtual.Tools.RatingDialog;
import www.wm.com.callphone_virtual.Tools.SongInfo;

public class RingtoneFragment extends Fragment {
	
	private ListView listView;

	private List<SongInfo> ringtoneList;
	/******* 界面组件*********/
	private RatingDialog ratingDialog;								//顶部工具栏帮助辅助操作

	private Context context;
	private MediaPlayer player;
	private SharedPreferences prefs;
	/**
	 * Integer.MAX_VALUE matches no row, so no animation runs until a preview is started.
	 */
	private int playingPosition = Integer.MAX_VALUE;	// 标记处于播放状态的列表项（默认不为0）
	/**
	 * Holds the stored path, or the default ringtone's file path when nothing has been saved.
	 */
	private String selectedPath;

	private void initListView(View contentView){
		listView = (ListView) contentView.findViewById(R.id.music_listview);

		// Empty until the query finishes; without storage permission the list gets no adapter and
		// stays blank.
		ringtoneList = new ArrayList<>();

		if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(getActivity(), "无SD卡读取权限", Toast.LENGTH_SHORT).show();
		} else {

			Handler h = new Handler();
			// A zero delay defers the media query and adapter setup until after onCreateView
			// returns, still on the main thread.
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					ringtoneList = MusicUtils.queryMusicList(context);
					listView.setAdapter(new RingtoneAdapter());
					listView.setOnItemClickListener(new ItemClickListener());
				}
			}, 0);

		}
	}
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Row 0 is the default ringtone, so row n maps to ringtoneList index n-1; for example,
			// row 3 saves the third song's path.
			if(position==0)
				saveSelectedPath(MediaPathHelper.getPath(getActivity(),getDefaultRingtoneUri()));
			else
				saveSelectedPath(ringtoneList.get(position-1).path);

			// Re-reading from preferences keeps selectedPath equal to what was stored, then the
			// redraw moves the check mark.
			loadSelectedPath();

			Log.v("111",MediaPathHelper.getPath(getActivity(),getDefaultRingtoneUri())+"=="+selectedPath);

			((RingtoneAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	public void loadSelectedPath() {
		// The default is computed on each call, so with nothing saved it follows the current
		// system ringtone.
		selectedPath = prefs.getString("MusicPath",MediaPathHelper.getPath(getActivity(),getDefaultRingtoneUri()));
	}

	public void saveSelectedPath(String path) {
		// commit writes synchronously, so a loadSelectedPath call right after sees the new value.
		prefs.edit().putString("MusicPath", path).commit();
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

			textView.setText(getString(R.string.caller_laidianlingsheng));

			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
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

    public Uri getDefaultRingtoneUri() {
    	//返回默认铃声
		return RingtoneManager.getActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_RINGTONE);
	}	
    
	/**
	 * Reuses an existing player, reset first, otherwise creates one. Playback loops until
	 * stopPlayback is called; a file that can't be opened plays nothing.
	 */
	public void playRingtone(String path) {
		if(player == null){
			player = new MediaPlayer();
		}
		// Reset returns a reused player to its idle state so setDataSource is accepted.
		player.reset();
		Log.v("打印错误",player+""+getDefaultRingtoneUri());
		player.setLooping(true);
		try {
			player.setDataSource(getActivity(), MediaPathHelper.toUri(path));
			player.prepare();
			player.start();
			Log.v("打印错误1","");
		} catch (IllegalStateException e) {
			Log.v("打印错误2","");
			e.printStackTrace();
		} catch (IOException e) {
			Log.v("打印错误3","");
			e.printStackTrace();
		}
	}
	
	public void stopPlayback() {
		if (player != null) {
			// Pausing and dropping the completion listener happen only while sound is playing;
			// release follows whenever a player exists, so the next playRingtone creates a new
			// one.
			if(player.isPlaying()){
				player.pause();
				player.setOnCompletionListener(null);
			}	
		}
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_callring, container, false);
		this.context = this.getActivity();
		prefs = getActivity().getSharedPreferences("save", Context.MODE_PRIVATE);
		loadSelectedPath();
		Log.v("打印",selectedPath);
		initTitleBar(contentView);
		initListView(contentView);
		ratingDialog=new RatingDialog(this.getActivity());
		return contentView;
	}

	@Override
	public void onPause() {
		super.onPause();

		stopPlayback();
		// Clears the row marker so no row animates when the list is shown again.
		playingPosition = Integer.MAX_VALUE;
	}

	class ViewHolder {
		TextView songName;
		TextView singerName;
		TextView durationText;
		ImageView selectIcon;

		ImageButton previewButton;
		ImageView playAnimation;
	}

	class RingtoneAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra row for the default ringtone at position 0.
			return ringtoneList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Row 0 has no SongInfo behind it, so it returns null.
			return position == 0 ? null : ringtoneList.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_music,
						parent, false);
				viewHolder.songName = (TextView) convertView.findViewById(R.id.item_mymusic_song);
				viewHolder.singerName = (TextView) convertView
						.findViewById(R.id.item_mymusic_singer);
				viewHolder.durationText = (TextView) convertView
						.findViewById(R.id.item_mymusic_duration);
				viewHolder.selectIcon = (ImageView) convertView
						.findViewById(R.id.item_mymusic_select);
				viewHolder.previewButton = (ImageButton) convertView
						.findViewById(R.id.item_mymusic_shiting);
				viewHolder.playAnimation = (ImageView) convertView
						.findViewById(R.id.item_image_playAnimation);
				convertView.setTag(viewHolder);
			} else {
				// A recycled row reuses its holder; the text, check mark and animation below are
				// set again on each bind.
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (position == 0) {
				viewHolder.songName.setText("默认");
				viewHolder.singerName.setText("真实铃声");
				viewHolder.durationText.setVisibility(View.GONE);
				// Row 0 is checked when the saved path equals the default ringtone's current file
				// path.
				if (selectedPath.equals(MediaPathHelper.getPath(context, getDefaultRingtoneUri())))
					viewHolder.selectIcon.setVisibility(View.VISIBLE);
				else  viewHolder.selectIcon.setVisibility(View.GONE);

			} else {
				viewHolder.songName.setText(ringtoneList.get(position - 1).title.toString());
				viewHolder.singerName.setText(ringtoneList.get(position - 1).artist.toString());
				String totalTime = MusicUtils.formatDuration(ringtoneList.get(position-1).duration);
				viewHolder.durationText.setText(totalTime);
				if (selectedPath.equals(ringtoneList.get(position - 1).path.toString()))
					viewHolder.selectIcon.setVisibility(View.VISIBLE);
				else  viewHolder.selectIcon.setVisibility(View.GONE);
				Log.v("打印-",ringtoneList.get(position - 1).path.toString());
			}

			// Setting the image again before the check below means only the row equal to
			// playingPosition starts its animation.
			viewHolder.playAnimation.setImageResource(R.drawable.frames_animation);
			AnimationDrawable playAnimation = (AnimationDrawable) viewHolder.playAnimation.getDrawable();
			if (playingPosition == position) {
				playAnimation.start();
			}

			viewHolder.previewButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Recording the row before notifyDataSetChanged makes the redraw animate this
					// row and not the previous one.
					playingPosition = position;
					if (position == 0) {//默认：不区别是否按的是同一个
						// Stopping releases the old player, so playRingtone builds a new one;
						// pressing the same row again restarts it from the beginning.
						if (player != null&&player.isPlaying()) {
							//停掉上一个播放
							stopPlayback();
						}

						playRingtone(MediaPathHelper.getPath(getActivity(), getDefaultRingtoneUri()));
					} else {//播放列表中的铃声
						if (player != null&&player.isPlaying()) {
							//停掉上一个播放
							stopPlayback();
						}

						playRingtone(ringtoneList.get(position - 1).path);
					}
					((RingtoneAdapter)listView.getAdapter()).notifyDataSetChanged();
				}
			});

			return convertView;
		}

	}
}
