/*
 * Hosts three pages in main_container and swaps them when a tab is tapped. onCreate wires the tabs
 * and shows the main page on a first start. It also stores the application context for
 * SdkInitializer, starts MyService and asks for the permissions the pages use.
 */
package www.wm.com.callphone_virtual;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.liubowang.fakecall.R;

import www.wm.com.callphone_virtual.Service.MyService;
import www.wm.com.callphone_virtual.device.SdkInitializer;
import www.wm.com.callphone_virtual.main.MainFragment;
import www.wm.com.callphone_virtual.main.RecordFragment;
import www.wm.com.callphone_virtual.main.RingtoneFragment;

/**
 * Start screen: the three pages 模拟来电, 录制语音 and 来电铃声 behind a row of tabs. It starts
 * MyService, whose receiver waits for the start button's broadcast.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.tab_main).setOnClickListener(this);
        findViewById(R.id.tab_record).setOnClickListener(this);
        findViewById(R.id.tab_ringtone).setOnClickListener(this);
        // When there is a saved state, the fragment manager restores the page that was showing, so
        // the main page is added only on a first start.
        if (savedInstanceState == null) {
            onClick(findViewById(R.id.tab_main));
        }

        // Must run before any feedback is sent, because SdkInitializer.submit reads preferences
        // and strings through this stored context.
        SdkInitializer.init(getApplicationContext());
        startService(new Intent(this, MyService.class));
        // The pages check these: storage for the music list, the microphone for recording and
        // contacts for picking a caller.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS}, 1);
    }

    // 切换页面
    @Override
    public void onClick(View v) {
        Fragment page;
        switch (v.getId()) {
            case R.id.tab_record:
                page = new RecordFragment();
                break;
            case R.id.tab_ringtone:
                page = new RingtoneFragment();
                break;
            // Covers tab_main and any other view passed in, so the main page is the fallback.
            default:
                page = new MainFragment();
                break;
        }
        // replace removes the current page. With no back-stack entry, Back leaves the activity
        // instead of returning to the previous tab.
        getFragmentManager().beginTransaction().replace(R.id.main_container, page).commit();
    }
}
