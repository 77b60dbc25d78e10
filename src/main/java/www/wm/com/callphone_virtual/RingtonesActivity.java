/*
 * Shows two switches, one for sound and one for vibration, and stores each choice under its own
 * boolean key in the "save" preferences file as soon as it is toggled. onCreate opens the
 * preferences and builds the title bar. It then loads both flags and attaches the list adapter,
 * which reads those flags to set each switch. Both keys default to true, so on a first run both
 * switches appear on, and the status bar is tinted on KitKat and later.
 */
package www.wm.com.callphone_virtual;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.liubowang.fakecall.R;
import com.lafonapps.common.base.BaseActivity;

public class RingtonesActivity extends BaseActivity {

    /**
     * Cached copies of the stored flags, filled by loadSettings and updated by the save methods so
     * rebuilt rows show the latest state.
     */
    private boolean musicOn,vibrateOn;
    private SharedPreferences preferences;
    private ListView listView;
    private LinearLayout bannerLayout;

    public void saveMusicSetting(boolean musicOn){
        this.musicOn = musicOn;
        // commit writes synchronously, so the value is stored before the switch handler returns.
        preferences.edit().putBoolean("OpenMusic",musicOn).commit();
    }

    public void saveVibrateSetting(boolean vibrateOn){
        this.vibrateOn = vibrateOn;
        preferences.edit().putBoolean("OpenVibrate",vibrateOn).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtones);

        // Must be assigned before initListView, because loadSettings reads from it.
        preferences=getSharedPreferences("save",Context.MODE_PRIVATE);//初始化
        initTitleBar();
        initListView();

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            setTranslucentStatus(true);
            StatusBarHelper tintManager = new StatusBarHelper(this);
            // 激活状态栏
            tintManager.setTintEnabled(true);
            tintManager.setTintResource(R.drawable.daohang);
        }
    }

    @Override
    public ViewGroup getBannerContainer() {
        return getBannerLayout();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // OR sets the translucent-status bit and AND with its complement clears it, leaving the
        // other window flags as they are.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public int dipToPx(Context context, float dipValue){
        float scale=context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds to the nearest pixel: 65 dip at density
        // 1.5 gives 97.5 + 0.5 = 98 px.
        return (int)(dipValue * scale + 0.5f);
    }

    public void initTitleBar() {
        ImageButton leftBtn = (ImageButton) findViewById(R.id.barLeftButton);
        ImageButton rightBtn = (ImageButton) findViewById(R.id.barRightButton);
        TextView leftText = (TextView) findViewById(R.id.barLeftTextView);
        TextView rightText = (TextView) findViewById(R.id.barRightTextView);
        TextView title = (TextView) findViewById(R.id.bartitleText);

        leftBtn.setImageResource(R.drawable.fanhui);
        // Only the left button and its text stay visible, and both finish the activity.
        rightBtn.setVisibility(View.GONE);
        leftText.setText(getString(R.string.Caller_Analogcalls));
        rightText.setVisibility(View.GONE);
        title.setVisibility(View.GONE);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void initListView(){
        // Loads the flags before the adapter exists, so the first rows already show the stored
        // values.
        loadSettings();

        listView = (ListView) findViewById(R.id.ListView_Ringtons);
        listView.setAdapter(new RingtoneAdapter());

    }

    public class RingtoneAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Fixed rows: position 0 is sound and position 1 is vibration, and any other position
            // falls to the empty default branch.
            return 2;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on each call, so each switch starts with no listener
            // attached.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_item_ringtones,null);
            ImageView imageView = (ImageView) view.findViewById(R.id.item_imageView_Ringtons);
            TextView textView = (TextView) view.findViewById(R.id.item_textView_Ringtones);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();//取控件textView当前的布局参数
            layoutParams.height = dipToPx(RingtonesActivity.this,65);// 控件的高强制设成65
            textView.setLayoutParams(layoutParams);//使设置好的布局参数应用到控件textView上

            Switch aSwitch = (Switch) view.findViewById(R.id.item_switch_Ringtones);
            switch (position){
                case 0:
                    imageView.setImageResource(R.drawable.laidinglingsheng);
                    textView.setText(getString(R.string.Caller_sound));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                    // setChecked runs before the listener is set, so restoring the stored state
                    // does not trigger a save.
                    aSwitch.setChecked(musicOn);
                    aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // Both branches save the new checked value, and the early return keeps
                            // false from being saved after true.
                            if(b){
                                saveMusicSetting(true);
                                return;
                            }
                            saveMusicSetting(false);
                        }
                    });
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.zhendong);
                    textView.setText(getString(R.string.Caller_vibration));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                    aSwitch.setChecked(vibrateOn);
                    aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if(b){
                                saveVibrateSetting(true);
                                return;
                            }
                            saveVibrateSetting(false);
                        }
                    });
                    break;
                default:
                    break;
            }

            return view;
        }
    }

    public void loadSettings(){
        // Missing keys read as true, so both options count as on until the user turns them off.
        musicOn = preferences.getBoolean("OpenMusic",true);
        vibrateOn = preferences.getBoolean("OpenVibrate",true);
    }

    public LinearLayout getBannerLayout() {
        // Looks the banner view up once and reuses it on later calls, including those from
        // getBannerContainer.
        if (bannerLayout == null) {
            bannerLayout = (LinearLayout) findViewById(R.id.banner_RingtonsActivity);
        }
        return bannerLayout;
    }
}
