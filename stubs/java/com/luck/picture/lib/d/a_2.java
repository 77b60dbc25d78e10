/*
 * Stand-in for the picture picker's media types (com.luck.picture.lib): b() is images.
 */
package com.luck.picture.lib.d;

public class a_2 {

    public static int b() {
        return 1;
    }
}
