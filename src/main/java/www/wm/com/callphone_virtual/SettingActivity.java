/*
 * Settings screen with three rows: feedback, app rating and a questionnaire. onCreate reads from
 * the shared "save" preferences whether the questionnaire is done and stores the activity as
 * context. It then builds the title bar and the list, and the adapter uses that flag to pick the
 * questionnaire icon. Tapping a row opens the feedback activity, a market page for this package,
 * or the questionnaire, whose submit callback stores the finished flag and refreshes the list on
 * the main thread. The status bar is tinted on KitKat and later.
 */
package www.wm.com.callphone_virtual;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.liubowang.fakecall.R;
import com.lafonapps.common.base.BaseActivity;
import com.netpower.rb_common.WenJuan.WenjuanActivity;

public class SettingActivity extends BaseActivity {

    /**
     * Mirror of the stored questionnaire flag; false gives row 2 the red icon.
     */
    private boolean wenjuanFinished;
    private ListView listView;
    /**
     * Set to this in onCreate before initList, which uses it in the delayed layout task, the
     * questionnaire launch and the submit toast.
     */
    private Context context;
    private SharedPreferences preferences;
    private LinearLayout bannerLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        preferences = getSharedPreferences("save", Context.MODE_PRIVATE);
        // preferences must be assigned first, since loadWenjuanState reads it.
        loadWenjuanState();

        context = this;

        initTitleBar();
        initList();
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
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initList() {
        listView = (ListView) findViewById(R.id.listView_setting);

        //解决开始时ListView数据不能居中显示的问题
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs from the main message queue after onCreate returns and sizes the list from
                // the screen in pixels. On a 1080-pixel-wide screen the width becomes 733 px and
                // the list moves about 178 px right, and the height and vertical shift scale the
                // same way from the screen height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (getScreenSize(context)[0] * 0.67906976f), (int) (getScreenSize(context)[1] * 0.6848958f));
                listView.setLayoutParams(params);
                listView.setTranslationX(getScreenSize(context)[0] * 0.16465116f);
                listView.setTranslationY(getScreenSize(context)[1] * 0.17708333f);
            }
        }, 1);

        listView.setAdapter(new SettingAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions match the adapter rows: 0 is feedback, 1 is rating and 2 is the
                // questionnaire.
                switch (i){
                    case 0:
                        Intent intent = new Intent();
                        intent.setClass(SettingActivity.this,FeedBackActivity.class);
                        startActivity(intent);
                        // Called right after startActivity so the transition applies to this
                        // launch.
                        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
                        break;
                    case 1:
                        openMarket();
                        break;
                    case 2:
                        WenjuanActivity.start(context, "https://www.wenjuan.in/s/3eeY7n6/");
                        WenjuanActivity.setOnSubmitListener(new WenjuanActivity.OnSubmitListener() {
                            @Override
                            public void onSubmit(WenjuanActivity activity) {
                                // Posts to the main looper so the toast and list refresh run on
                                // the UI thread, whatever thread calls onSubmit.
                                Handler mainThread = new Handler(Looper.getMainLooper());
                                mainThread.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                                        // Stores true under IsFinish_WenJuan, which
                                        // loadWenjuanState reads in onCreate, so the red icon
                                        // stays cleared on later visits.
                                        saveWenjuanFinished(true);
                                        ((SettingAdapter)listView.getAdapter()).notifyDataSetChanged();
                                        loadWenjuanState();
                                        Log.v("打印",wenjuanFinished+"存储");
                                    }
                                });
                            }
                        });
                    default:
                        break;
                }
            }
        });
    }

    public void saveWenjuanFinished(boolean finished){
        // Written with commit, which blocks until the value is saved.
        preferences.edit().putBoolean("IsFinish_WenJuan",finished).commit();
    }

    private class SettingAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Three fixed rows; getItem and getItemId return placeholders, so each row's content
            // comes only from its position.
            return 3;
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
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_setting,null);
            TextView textView = (TextView) view.findViewById(R.id.item_textview_subTitle_setting);
            ImageView imageViewGengduo = (ImageView) view.findViewById(R.id.item_imageview_gengduo_setting);
            // The arrow image is hidden on every row, so the drawables set on it below do not
            // show.
            imageViewGengduo.setVisibility(View.GONE);
            ImageView settingImage = (ImageView) view.findViewById(R.id.item_imageview_setting);

            switch (position){
                case 0:
                    textView.setText("意见反馈");
                    imageViewGengduo.setImageResource(R.drawable.gengduo);
                    settingImage.setImageResource(R.drawable.icon1);
                    break;
                case 1:
                    textView.setText("给我评分");
                    imageViewGengduo.setImageResource(R.drawable.gengduo);
                    settingImage.setImageResource(R.drawable.icon2);
                    break;
                case 2:
                    textView.setText("问卷调查");
                    imageViewGengduo.setImageResource(R.drawable.gengduo);
                    // Row 2 shows the red icon until the questionnaire is marked finished.
                    if (wenjuanFinished==false)
                        settingImage.setImageResource(R.drawable.icon3red);
                    else
                        settingImage.setImageResource(R.drawable.icon3);
                    break;
                default:
                    break;
            }

            return view;
        }
    }

    private void openMarket(){
        // Builds a market: URI from this app's own package name.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(SettingActivity.this,"您没有安装任何应用市场",Toast.LENGTH_SHORT).show();
        }
    }

    private int[] getScreenSize(Context context){
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills the metrics of the default display; the returned array holds width, then height,
        // in pixels.
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixel = displayMetrics.widthPixels;
        int heightPixel = displayMetrics.heightPixels;
        return new int[]{widthPixel,heightPixel};
    }

    public void initTitleBar() {
        ImageButton leftBtn = (ImageButton) findViewById(R.id.barLeftButton);
        ImageButton rightBtn = (ImageButton) findViewById(R.id.barRightButton);
        TextView leftText = (TextView) findViewById(R.id.barLeftTextView);
        TextView rightText = (TextView) findViewById(R.id.barRightTextView);
        TextView title = (TextView) findViewById(R.id.bartitleText);

        title.setText("设置");
        // Only the left button and its text stay visible, and each finishes the activity with the
        // in_from_right / out_from_left transition.
        leftBtn.setImageResource(R.drawable.fanhui);
        rightBtn.setVisibility(View.GONE);
        leftText.setText("返回");
        leftText.setTextColor(Color.WHITE);
        rightText.setVisibility(View.GONE);
        title.setText("设置");

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
            }
        });
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
            }
        });
    }

    public void loadWenjuanState(){
        // A missing key reads as false, so a fresh install shows the red questionnaire icon.
        wenjuanFinished = preferences.getBoolean("IsFinish_WenJuan",false);
    }

    public LinearLayout getBannerLayout() {
        // Looked up once and cached for getBannerContainer.
        if (bannerLayout == null) {
            bannerLayout = (LinearLayout) findViewById(R.id.banner_SettingActivity);
        }
        return bannerLayout;
    }
}
