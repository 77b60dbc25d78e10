package www.wm.com.callphone_virtual.Tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class MusicUtils {


    /**
     * 把 408995ms 转换成 6:48的格式
     */
    public static String formatDuration(int duration) {
        // Converts ms to m:ss with zero-padded seconds. Examples: 408995 gives "6:48" and 65000
        // gives "1:05". Minutes never roll into hours, so 3700000 gives "61:40".
        return duration / 1000 % 60 < 10 ? duration / 1000 / 60 + ":" + "0" + duration / 1000 % 60 : duration / 1000 / 60 + ":" + duration / 1000 % 60;

    }

    /**
     * 从存储设备里面读取音乐
     */
    public static List<SongInfo> queryMusicList(Context context) {
        List<SongInfo> list = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Only rows that the media store marks as music are read.
        Cursor cursor = contentResolver.query(uri, null, MediaStore.Audio.AudioColumns.IS_MUSIC + " = ?",
                new String[]{"1"}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SongInfo info = new SongInfo();
                info.title = cursor.getString(
                        cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
                info.artist = cursor.getString(
                        cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
                info.path = cursor.getString(
                        cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
                info.duration = cursor.getInt(
                        cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
                info.size = cursor.getLong(
                        cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
                // Only files larger than 800000 bytes are kept. Smaller ones are skipped entirely.
                if (info.size > 800000L) { // 过滤掉不大于800000字节的文件
                    if (info.title.contains("-")) {
                        // For "Artist - Title" names, the text before the first dash becomes the
                        // artist and the text up to the next dash becomes the title. Spaces around
                        // the dash are kept, and a title that ends in its only dash becomes empty.
                        String str[] = info.title.split("-", -1);
                        info.artist = str[0];
                        info.title = str[1];
                    }
                    list.add(info);
                }
            }
            cursor.close();
        }
        return list;
    }

}
