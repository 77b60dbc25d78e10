/*
 * Stand-in for the picture picker com.luck.picture.lib, under the names the app calls it by:
 * b_2.a(activity)...f(requestCode) opens the phone's own image picker, and b_2.a(data) turns the
 * image it returns into one item. The chained options only exist: nothing is cropped or
 * compressed.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class b_2 {

    private static Context context;
    private final Activity activity;

    private b_2(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    public static b_2 a(Activity activity) {
        return new b_2(activity);
    }

    /**
     * The picked image as one item whose b() is its file path; empty when nothing came back.
     */
    public static List<com.luck.picture.lib.f.b_2> a(Intent data) {
        List<com.luck.picture.lib.f.b_2> list = new ArrayList<>();
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return list;
        }
        String path = uri.getPath();
        if (!ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        list.add(new com.luck.picture.lib.f.b_2(path));
        return list;
    }

    public b_2 a(int option) {
        return this;
    }

    public b_2 b(int option) {
        return this;
    }

    public b_2 c(int option) {
        return this;
    }

    public b_2 d(int option) {
        return this;
    }

    public b_2 e(int option) {
        return this;
    }

    public b_2 a(float option) {
        return this;
    }

    public b_2 a(String option) {
        return this;
    }

    public b_2 a(boolean option) {
        return this;
    }

    public b_2 b(boolean option) {
        return this;
    }

    public b_2 c(boolean option) {
        return this;
    }

    public b_2 d(boolean option) {
        return this;
    }

    public b_2 e(boolean option) {
        return this;
    }

    public b_2 f(boolean option) {
        return this;
    }

    public b_2 g(boolean option) {
        return this;
    }

    public b_2 h(boolean option) {
        return this;
    }

    public b_2 i(boolean option) {
        return this;
    }

    public b_2 j(boolean option) {
        return this;
    }

    public b_2 k(boolean option) {
        return this;
    }

    public b_2 l(boolean option) {
        return this;
    }

    /**
     * Opens the phone's image picker; its answer comes to onActivityResult under requestCode.
     */
    public void f(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }
}
