/*
 * Lets the user pick one of ten call delays and stores the chosen label and its index in the
 * shared "save" preferences. onCreate opens the preferences, sets up the title bar and builds the
 * labels. It then loads the stored index and hands it to the adapter, which shows a check mark on
 * the row at that index. A tap installs a new adapter marked at the tapped row and saves that
 * row's label under CallTime and its position under SelectItem. The status bar is tinted on KitKat
 * and later.
 */
package www.wm.com.callphone_virtual;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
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

import com.liubowang.fakecall.R;
import com.lafonapps.common.base.BaseActivity;

import java.util.ArrayList;

public class TimeChooseActivity extends BaseActivity {

    private ListView listView;
    /**
     * Holds the ten localized labels in display order; a label's position is the index stored as
     * SelectItem.
     */
    private ArrayList<String> timeLabels;

    private String callTime;
    /**
     * Stored row index, or 100 when nothing was saved; 100 matches none of the ten rows, so no
     * check mark shows.
     */
    private int selectedItem;
    private SharedPreferences preferences;
    private LinearLayout bannerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_choose);

        // Must be set before initListView, which calls loadSettings.
        preferences=getSharedPreferences("save", MODE_PRIVATE);//初始化

        initTitleBar();

        initTimeLabels();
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
        // Sets or clears only the translucent-status bit in the window flags.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public void initTitleBar() {
        ImageButton leftBtn = (ImageButton) findViewById(R.id.barLeftButton);
        ImageButton rightBtn = (ImageButton) findViewById(R.id.barRightButton);
        TextView leftText = (TextView) findViewById(R.id.barLeftTextView);
        TextView rightText = (TextView) findViewById(R.id.barRightTextView);
        TextView title = (TextView) findViewById(R.id.bartitleText);

        leftBtn.setImageResource(R.drawable.fanhui);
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

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    public void initTimeLabels(){
        // Anonymous ArrayList subclass with an instance initializer; getString resolves to the
        // enclosing activity's method.
        timeLabels = new ArrayList<String>(){
            {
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
            }
        };
    }

    public void initListView(){
        loadSettings();

        listView = (ListView) findViewById(R.id.ListView_timeChoose);
        // The adapter receives the index loaded just above, so the stored choice is marked on
        // first display.
        listView.setAdapter(new TimeAdapter(timeLabels,selectedItem));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Marks the row first, then saves; the label is taken by the same index, so
                // CallTime and SelectItem stay paired.
                markSelectedItem(i, view);
                loadSettings();
                saveSelection(timeLabels.get(i),i);
            }
        });
    }

    public void markSelectedItem(int index,View view){
        ImageView imageView2 = (ImageView) view.findViewById(R.id.item_image2);
        // Shows the mark on the tapped view at once, and the new adapter then rebuilds every row
        // with only index marked.
        imageView2.setVisibility(View.VISIBLE);
        TimeAdapter timeAdapter = new TimeAdapter(timeLabels,index);
        listView.setAdapter(timeAdapter);
        timeAdapter.notifyDataSetChanged();
    }

    public void saveSelection(String time,int selection){
        // Two separate commits, one per key, each written synchronously.
        preferences.edit().putString("CallTime",time).commit();
        preferences.edit().putInt("SelectItem",selection).commit();
    }

    public void loadSettings(){
        callTime = preferences.getString("CallTime","");
        // Defaults are an empty label and index 100, which the adapter treats as no selection.
        selectedItem = preferences.getInt("SelectItem",100);
    }

    public class TimeAdapter extends BaseAdapter {

        private ArrayList<String> labels;
        /**
         * Row to mark; any value outside 0 to size-1 leaves every mark hidden.
         */
        private int selectedPosition;

        public TimeAdapter(ArrayList<String> labels,int selectedPosition){
            this.labels=labels;
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            // Row count follows the label list, which holds ten entries after initTimeLabels.
            return labels.size();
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_item,null);
            ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
            ImageView imageView2 = (ImageView) view.findViewById(R.id.item_image2);
            TextView textView1 = (TextView) view.findViewById(R.id.item_textView);
            TextView textView2 = (TextView) view.findViewById(R.id.item_textView2);

            imageView.setImageResource(R.drawable.shijianduan);
            imageView2.setImageResource(R.drawable.xuanze);
            // The mark is hidden first and shown only for the selected row, since each call
            // inflates a new row.
            imageView2.setVisibility(View.GONE);
            if (position==selectedPosition)
                imageView2.setVisibility(View.VISIBLE);

            textView1.setText(labels.get(position));
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
            textView2.setVisibility(View.GONE);

            return view;
        }
    }

    public LinearLayout getBannerLayout() {
        // Found once and then reused.
        if (bannerLayout == null) {
            bannerLayout = (LinearLayout) findViewById(R.id.banner_TimeChooseActivity);
        }
        return bannerLayout;
    }
}
