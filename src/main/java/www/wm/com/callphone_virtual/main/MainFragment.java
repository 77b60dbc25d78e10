/*
 * Builds the main screen of a simulated incoming call. It shows five settings rows, each opening
 * its own activity, and a start button that broadcasts the chosen style index and delay in
 * milliseconds. The current values come from the "save" preferences file. They are read in
 * onCreateView, re-read by a change listener, and read again inside getView, while onResume
 * redraws the list. The title bar opens a rating dialog, the settings activity and a help dialog.
 * onCreateView must load preferences, menu items, delay options and style names before anything
 * reads them.
 */
package www.wm.com.callphone_virtual.main;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.liubowang.fakecall.R;

import java.util.ArrayList;

import www.wm.com.callphone_virtual.CallerActivity;
import www.wm.com.callphone_virtual.IncomingvoiceActivity;
import www.wm.com.callphone_virtual.RingtonesActivity;
import www.wm.com.callphone_virtual.SettingActivity;
import www.wm.com.callphone_virtual.TimeChooseActivity;
import www.wm.com.callphone_virtual.Tools.RatingDialog;
import www.wm.com.callphone_virtual.wallpaperActivity;

public class MainFragment extends Fragment {
    /**
     * Any preference change reloads every cached field, so a later start broadcast uses current
     * values. Only a change to the survey key, when it is true, swaps the settings icon to the
     * plain one. SharedPreferences holds registered listeners weakly, so keeping it in this field
     * keeps it registered for the fragment's lifetime.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            loadPreferences();
            if (key.equals("IsFinish_WenJuan") && prefs.getBoolean("IsFinish_WenJuan", false)) {
                settingsButton.setImageResource(R.drawable.set);
            }
        }
    };
    /**
     * Assigned in onCreateView; every method that reads preferences depends on that having run
     * first.
     */
    private SharedPreferences prefs;

    private String callerName;
    private String callTime;
    /**
     * Index into styleNames, also sent as the style extra of the start broadcast.
     */
    private int selectStyle;

    /**
     * Order matters: getDelayMillis turns the matching index into milliseconds.
     */
    private ArrayList<String> delayOptions;
    private ArrayList<String> menuItems;
    private ArrayList<String> styleNames;
    /**
     * One Intent is reused for every list click; each click only changes its target class.
     */
    private Intent intent;

    private ListView listView;
    private boolean surveyFinished;
    private ImageButton settingsButton;

    private RatingDialog ratingDialog;

    /**
     * Converts by multiplying by the screen density and rounding half up, e.g. 60 dip at density
     * 2.0 gives 120.5, cast to 120; at 2.75 it gives 165.5, cast to 165.
     */
    public int dipToPixels(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    // 加载菜单项
    public void loadMenuItems() {
        // This order fixes the row positions that both the click switch in setupList and the icon
        // switch in getView depend on; reordering must be mirrored in both.
        menuItems = new ArrayList<>();
        menuItems.add(getString(R.string.Caller_time));
        menuItems.add(getString(R.string.Caller_Caller));
        menuItems.add(getString(R.string.Caller_Ringtones_and_vibrations));
        menuItems.add(getString(R.string.Caller_Incoming_voice_content));
        menuItems.add(getString(R.string.Caller_wallpaper));
    }

    // 设置标题栏按钮
    public void setupTitleBar(View rootView) {
        ImageButton barLeftButton = (ImageButton) rootView.findViewById(R.id.barLeftButton);
        settingsButton = (ImageButton) rootView.findViewById(R.id.barLeftButton2); // 设置按钮加个小红点(wenjuan)
        ImageButton barRightButton = (ImageButton) rootView.findViewById(R.id.barRightButton);
        TextView leftTextView = (TextView) rootView.findViewById(R.id.barLeftTextView);
        TextView rightTextView = (TextView) rootView.findViewById(R.id.barRightTextView);
        TextView titleTextView = (TextView) rootView.findViewById(R.id.bartitleText);

        barLeftButton.setImageResource(R.drawable.score);
        barLeftButton.setScaleX(0.60f);
        barLeftButton.setScaleY(0.60f);

        // surveyFinished comes from loadPreferences, so that call must precede this method.
        if (!surveyFinished) {
            settingsButton.setImageResource(R.drawable.setred); // 未完成问卷
        } else {
            settingsButton.setImageResource(R.drawable.set); // 完成问卷,去掉小红点
        }
        settingsButton.setVisibility(View.VISIBLE);

        barRightButton.setImageResource(R.drawable.ic_help_white_24dp);
        barRightButton.setScaleX(1.2f);
        barRightButton.setScaleY(1.2f);

        leftTextView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);

        titleTextView.setText(getString(R.string.Caller_Analogcalls));

        barLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                ratingDialog.show();

            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_setting = new Intent();
                intent_setting.setClass(getActivity(), SettingActivity.class);
                startActivity(intent_setting);
                // Called right after startActivity so the custom animations apply to this
                // transition.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
            }
        });

        barRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both button listeners are empty, so pressing either button just dismisses the
                // dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle("帮助")
                        .setMessage("部分手机由于系统原因,如果进入后台后无法模拟,请为软件打开自启权限.\n例如 OPPO手机:\n手机管家--权限隐私--自启管理--开启自启")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNegativeButton("", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });
    }

    // 加载延迟选项
    public void loadDelayOptions() {
        // The text must equal the stored CallTime string, because getDelayMillis matches by string
        // equality. A value saved under a different language resolves to no entry. Double-brace
        // initialization makes an anonymous ArrayList subclass that holds a reference to this
        // fragment.
        delayOptions = new ArrayList<String>() {{
            add(getString(R.string.Caller_After_3_seconds));
            add(getString(R.string.Caller_After_10_seconds));
            add(getString(R.string.Caller_After_30_seconds));
            add(getString(R.string.Caller_After_1_minute));
            add(getString(R.string.Caller_After_2_minute));
            add(getString(R.string.Caller_After_5_minute));
            add(getString(R.string.Caller_After_12_minute));
            add(getString(R.string.Caller_After_20_minute));
            add(getString(R.string.Caller_After_30_minute));
            add(getString(R.string.Caller_1_hour_later));
        }};
    }

    // 设置列表
    public void setupList(View rootView) {
        // 建立意图对象
        intent = new Intent();

        // The adapter receives menuItems, so loadMenuItems must already have run.
        listView = (ListView) rootView.findViewById(R.id.List_view);
        listView.setAdapter(new ItemAdapter(menuItems));
        // 添加点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the menuItems order; any other position does nothing.
                switch (position) {
                    case 0: // 时间
                        Log.v("打印","时间");
                        intent.setClass(getActivity(), TimeChooseActivity.class);
                        startActivity(intent);
                        break;
                    case 1: // 选择来电者
                        Log.v("打印","来电者");
                        intent.setClass(getActivity(), CallerActivity.class);
                        startActivity(intent);
                        break;
                    case 2: // 铃声和震动
                        Log.v("打印","铃声和振动");
                        intent.setClass(getActivity(), RingtonesActivity.class);
                        startActivity(intent);
                        break;
                    case 3: // 来电语音内容
                        Log.v("打印","来电语音内容");
                        intent.setClass(getActivity(), IncomingvoiceActivity.class);
                        startActivity(intent);
                        break;
                    case 4: // 壁纸
                        Log.v("打印","壁纸");
                        intent.setClass(getActivity(), wallpaperActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    // 加载样式名称
    public void loadStyleNames() {
        // Position in this list is the stored SelectStyle value. A stored value outside 0 to 4
        // makes row 4 in getView throw IndexOutOfBoundsException.
        styleNames = new ArrayList<String>() {{
            add(getString(R.string.Caller_Universal));
            add(getString(R.string.Caller_Millet));
            add(getString(R.string.Caller_Huawei));
            add("vivo");
            add("OPPO");
        }};
    }

    // item列表适配器
    public class ItemAdapter extends BaseAdapter {

        /**
         * The labels shown per row. getCount reads the fragment's menuItems, which is the same
         * list setupList passes in here.
         */
        private ArrayList<String> items;

        public ItemAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Item and id are never used; the click listener works from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A fresh row is inflated on every call, so convertView is never reused. Rows 0, 1 and 4
         * re-read preferences here, which is why notifyDataSetChanged in onResume shows values
         * changed by other activities.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 把XML文件转为View对象，方便后续取控件进行设置
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item, null);
            // 获取两个控件对象
            ImageView itemImage = (ImageView) view.findViewById(R.id.item_image);
            TextView itemTextView = (TextView) view.findViewById(R.id.item_textView);
            // 设置值
            itemTextView.setText(items.get(position));

            itemTextView.setTextColor(0xff4B5065);
            itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemTextView.getLayoutParams();
            // Row text height is fixed at 60 dip, converted through dipToPixels using the hosting
            // activity's density.
            params.height = dipToPixels(getActivity(), 60);
            itemTextView.setLayoutParams(params);

            TextView itemTextView2 = (TextView) view.findViewById(R.id.item_textView2);
            ImageView itemImage2 = (ImageView) view.findViewById(R.id.item_image2);
            itemImage2.setImageResource(R.drawable.gengduo);
            // 判断一个位置赋予一个图标
            switch (position) {
                // Example: with CallTime stored as the three-seconds text, row 0 shows that text
                // beside the clock icon.
                case 0:
                    loadPreferences();
                    itemTextView2.setText(callTime); // 时间选项
                    itemImage.setImageResource(R.drawable.shijian);
                    break;
                case 1:
                    loadPreferences();
                    itemTextView2.setText(callerName); // 来电者选项
                    itemImage.setImageResource(R.drawable.laidianzhe);
                    break;
                case 2:
                    // Rows 2 and 3 show no current value, only their icon.
                    itemTextView2.setText(""); // 铃声和震动选项
                    itemImage.setImageResource(R.drawable.lingsheng);
                    break;
                case 3:
                    itemTextView2.setText(""); // 来电语音内容选项
                    itemImage.setImageResource(R.drawable.yuyin);
                    break;
                case 4:
                    loadPreferences();
                    itemTextView2.setText(styleNames.get(selectStyle)); // 壁纸选项
                    itemImage.setImageResource(R.drawable.bizhi);
                    break;
            }
            return view;
        }

    }


    // 开始按钮监听
    public class StartClickListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                // The listener is attached only to this button, so this is the one case that runs.
                case R.id.startButton_mock_default: // 开始模拟
                    Log.v("打印","点击开始模拟按钮");
                    // 建立发送到后台监听Broadcast的意图对象
                    Intent intent2 = new Intent("android.kaishimoni.CallPhone_virtual");
                    // This toast is shown before the delay is computed. If no time matches, the
                    // "not set" toast from getDelayMillis also appears, and the broadcast is still
                    // sent with Integer.MAX_VALUE.
                    Toast.makeText(getActivity(), getString(R.string.Caller_Start_the_simulation), Toast.LENGTH_SHORT).show();
                    // 取得目前所选的风格
                    intent2.putExtra("style_Broadcast", selectStyle);
                    // 取得目前设置的时间延迟
                    intent2.putExtra("time_Broadcast", getDelayMillis());
                    // 发送意图
                    getActivity().sendBroadcast(intent2);
                    break;
            }
        }
    }

    // 获取延迟毫秒
    public int getDelayMillis() {
        // Integer.MAX_VALUE marks "no option matched" and is returned unchanged in that case.
        int delayMillis = Integer.MAX_VALUE;
        // The loop does not break, so if two options had identical text, the later index would
        // win. For example, callTime equal to delayOptions.get(3) gives 60_000 ms.
        for (int i = 0; i < delayOptions.size(); i++) {
            if (delayOptions.get(i).equals(callTime)) {
                switch (i) {
                    case 0:
                        delayMillis = 3_000;
                        break;
                    case 1:
                        delayMillis = 10_000;
                        break;
                    case 2:
                        delayMillis = 30_000;
                        break;
                    case 3:
                        delayMillis = 60_000;
                        break;
                    case 4:
                        delayMillis = 120_000;
                        break;
                    case 5:
                        delayMillis = 300_000;
                        break;
                    case 6:
                        delayMillis = 720_000;
                        break;
                    case 7:
                        delayMillis = 1_200_000;
                        break;
                    case 8:
                        delayMillis = 1_800_000;
                        break;
                    case 9:
                        delayMillis = 3_600_000;
                        break;
                }
            }
        }
        // An empty or unknown callTime ends here, for example the "" default from loadPreferences.
        if (delayMillis == Integer.MAX_VALUE) {
            Toast.makeText(getActivity(), getString(R.string.Caller_Start_time_not_set), Toast.LENGTH_SHORT).show();
        }
        return delayMillis;
    }

    // 加载偏好设置
    public void loadPreferences() {
        // Defaults apply when a key is absent: empty name and time, style 0, survey not finished.
        callerName = prefs.getString("CallerName", "");
        callTime = prefs.getString("CallTime", "");
        selectStyle = prefs.getInt("SelectStyle", 0);
        surveyFinished = prefs.getBoolean("IsFinish_WenJuan", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // The file name "save" must be the one used wherever these keys are written.
        prefs = getActivity().getSharedPreferences("save", Context.MODE_PRIVATE);
        // Fields are loaded before the listener is registered, so they are filled even if no
        // change ever fires.
        loadPreferences();
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);

        // These lists must exist before setupList and before the first getView, which read
        // menuItems and styleNames; getDelayMillis reads delayOptions.
        loadMenuItems();  // 加载菜单项
        loadDelayOptions();  // 加载延迟选项
        loadStyleNames();  // 加载样式名

        setupTitleBar(rootView);  // 设置标题栏
        setupList(rootView);  // 设置列表
        setupStartButton(rootView);  // 设置开始按钮监听

        // Created after setupTitleBar. That works because ratingDialog is only read inside the
        // click handler, which runs after onCreateView returns.
        ratingDialog = new RatingDialog(getActivity());

        return rootView;
    }

    // 设置开始按钮监听
    public void setupStartButton(View rootView) {
        Button btnStartMock = (Button) rootView.findViewById(R.id.startButton_mock_default);
        btnStartMock.setOnClickListener(new StartClickListener());
    }

    // 刷新列表
    @Override
    public void onResume() {
        // Runs on return from any settings activity; redrawing makes getView re-read the
        // preferences.
        super.onResume();
        // 更新适配器
        ((ItemAdapter) listView.getAdapter()).notifyDataSetChanged();
    }
}
