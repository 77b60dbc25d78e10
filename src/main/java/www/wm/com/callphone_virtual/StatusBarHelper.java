/*
 * Wraps SystemBarTintManager for one activity and adds a shorter name for turning the status-bar
 * tint on or off.
 */
package www.wm.com.callphone_virtual;

import android.app.Activity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Tints the translucent status bar of an activity with a drawable, through SystemBarTintManager.
 */
public class StatusBarHelper extends SystemBarTintManager {

    public StatusBarHelper(Activity activity) {
        super(activity);
    }

    /**
     * Passes the flag straight to setStatusBarTintEnabled.
     */
    public void setTintEnabled(boolean enabled) {
        setStatusBarTintEnabled(enabled);
    }
}
