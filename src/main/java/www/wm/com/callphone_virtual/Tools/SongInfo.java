/*
 * Mutable holder that MusicUtils.queryMusicList fills, one per audio row.
 */
package www.wm.com.callphone_virtual.Tools;

public class SongInfo {
    public String title;
    public String artist;
    public String path;
    public int duration;
    public long size;
}
