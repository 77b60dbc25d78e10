/*
 * Stand-in for the maker's base activity (com.lafonapps.common), which shows ad banners in the
 * container a screen hands it. Ads are not rebuilt here: this is a plain AppCompatActivity that
 * shows none.
 */
package com.lafonapps.common.base;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

public class BaseActivity extends AppCompatActivity {

    /**
     * The container a screen shows its banner in; this stand-in puts nothing there.
     */
    public ViewGroup getBannerContainer() {
        return null;
    }
}
