/*
 * Deletes the app's internal cache directory and, when external storage is mounted, its external
 * cache directory too. deleteRecursively walks each tree depth-first, deleting children before
 * their parent, because a directory can only be deleted once it is empty.
 */
package www.wm.com.callphone_virtual.Tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheCleaner {

    // 清除应用缓存
    public static void clearCache(Context context) {
        deleteRecursively(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            deleteRecursively(context.getExternalCacheDir());
    }

    // 递归删除
    private static boolean deleteRecursively(File f) {
        boolean flag = true;
        // The first child that fails stops the walk and returns false, leaving the rest and the
        // directory itself in place; a null file counts as success.
        if (null != f && f.isDirectory()) {
            String[] children = f.list();
            if (children != null) {
                for (int i = 0, len = children.length; i < len; i++)
                    if (!deleteRecursively(new File(f, children[i])))
                        return false;
            }
        }
        if (null != f)
            flag = f.delete();

        return flag;
    }

}
