/*
 * Runs as a foreground service that waits for a broadcast carrying a delay and, when the delay has
 * passed, wakes the screen and opens one of five CallerID activities, picked by the style saved in
 * preferences. onCreate registers DelayedCallReceiver for the action string and onDestroy
 * unregisters it, so broadcasts are only heard while the service exists; onStartCommand posts the
 * ongoing notification. Each broadcast goes to scheduleCall, which posts one shared Runnable on a
 * Handler; the Runnable takes the wake lock, reads SelectStyle through loadStyle and passes it to
 * startStyleActivity. A new broadcast replaces any pending schedule rather than adding a second
 * one.
 */
package www.wm.com.callphone_virtual.Service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.liubowang.fakecall.R;

import www.wm.com.callphone_virtual.CallerID.CallerID_default;
import www.wm.com.callphone_virtual.CallerID.CallerID_generic;
import www.wm.com.callphone_virtual.CallerID.CallerID_huawei;
import www.wm.com.callphone_virtual.CallerID.CallerID_oppo;
import www.wm.com.callphone_virtual.CallerID.CallerID_vivo;
import www.wm.com.callphone_virtual.MainActivity;

public class MyService extends Service {
    /**
     * Makes scheduleCall build the Handler and Runnable only once, so every later call reuses the
     * same Runnable instance, which removeCallbacks needs in order to find and cancel the pending
     * post.
     */
    private boolean isFirst = true;

    private Handler handler;
    private Runnable runnable;
    /**
     * A single Intent is reused for every launch, so its target class carries over from one launch
     * to the next.
     */
    private Intent intent = new Intent();
    private SharedPreferences sp;
    private int selectstyle;
    private DelayedCallReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("打印", "开启服务2");

        sp = getSharedPreferences("save", MODE_PRIVATE); //初始化SP

        IntentFilter mycall = new IntentFilter("android.kaishimoni.CallPhone_virtual"); //意图名称
        receiver = new DelayedCallReceiver();
        registerReceiver(receiver, mycall);//注册动态广播
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.v("打印", "开启服务1");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("打印", "开启服务");

        // startForeground runs on every start command; notification id 1 stays the same, so
        // repeated starts update one notification instead of stacking several.
        showForegroundNotification();

        return super.onStartCommand(intent, flags, startId); //一定要调用父类
    }

    public class DelayedCallReceiver extends BroadcastReceiver {
        String action = "android.kaishimoni.CallPhone_virtual"; //监听的意图

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(action)) {
                // Without the extra, the delay falls back to Integer.MAX_VALUE ms, which is about
                // 24.8 days, so the call effectively never fires.
                int time = intent.getIntExtra("time_Broadcast", Integer.MAX_VALUE);
                scheduleCall(time);
            }
        }
    }

    private void showForegroundNotification() {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_round);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText("");

        Intent mainIntent = new Intent(this, MainActivity.class);
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this,
                0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        startForeground(1, notificationBuilder.build());
    }

    @SuppressLint({"InvalidWakeLockTag", "WakelockTimeout"})
    private void acquireWakeLock() {
        String TAG = "WakeLock";
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, so the call screen
        // appears on a dark device. The lock is held for one minute, about as long as a call rings.
        @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.FULL_WAKE_LOCK,
                TAG);
        wl.acquire(60 * 1000L);
    }

    private void startStyleActivity(int selectstyle) {
        // Styles 0 to 4 map to the five activities; any other value sets no class, so the shared
        // intent keeps whichever class an earlier launch gave it.
        switch (selectstyle) {
            case 0: // 默认样式
                intent.setClass(this, CallerID_generic.class);
                break;
            case 1:
                intent.setClass(this, CallerID_default.class);
                break;
            case 2:
                intent.setClass(this, CallerID_huawei.class);
                break;
            case 3:
                intent.setClass(this, CallerID_vivo.class);
                break;
            case 4:
                intent.setClass(this, CallerID_oppo.class);
                break;
        }
        // Starting an activity from a Service context needs NEW_TASK, since there is no calling
        // task; without it startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 获取启动栈（开启activity）
        startActivity(intent);
    }

    public void loadStyle() {
        selectstyle = sp.getInt("SelectStyle", 0);
    }

    public void scheduleCall(int time) {
        if (isFirst) {
            // Handler() binds to the looper of the calling thread; scheduleCall is reached from
            // onReceive, which runs on the main thread, so the Runnable runs there too.
            handler = new Handler();
            runnable = new Runnable() { //run()默认运行在主线程
                @Override
                public void run() {

                    acquireWakeLock();

                    loadStyle();
                    startStyleActivity(selectstyle);

                }
            };
            isFirst = false;
        }

        // Only the latest delay counts: a broadcast with 10000 followed by one with 3000 fires
        // once, 3000 ms after the second.
        handler.removeCallbacks(runnable);   //先取消再重新开启防止重复
        handler.postDelayed(runnable, time);//这里的延时单位ms
    }

}
