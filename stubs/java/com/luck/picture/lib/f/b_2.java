/*
 * Stand-in for the picture picker's picked item (com.luck.picture.lib): b() is the image's path;
 * nothing is compressed (i()) or cropped (f()), so c() and d() are that path too.
 */
package com.luck.picture.lib.f;

public class b_2 {

    private final String path;

    public b_2(String path) {
        this.path = path;
    }

    public String b() {
        return path;
    }

    public boolean i() {
        return false;
    }

    public String c() {
        return path;
    }

    public boolean f() {
        return false;
    }

    public String d() {
        return path;
    }
}
