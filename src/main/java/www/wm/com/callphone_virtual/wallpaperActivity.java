/*
 * Shows five call-screen styles as a list with a check mark on the saved one, and saves the tapped
 * row's index under "SelectStyle" in the "save" preferences. selectStyle mirrors the saved value.
 * StyleAdapter reads it in getView, so each tap updates the field, commits, then redraws the list.
 * Only the index is stored, so the order of styleNames must stay in step with the order MyService
 * uses to choose a screen.
 */
package www.wm.com.callphone_virtual;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lafonapps.common.base.BaseActivity;
import com.liubowang.fakecall.R;

/**
 * 来电壁纸: picks the call-screen style, saved as "SelectStyle" in the order MyService opens them
 * (通用, 小米, 华为, vivo, OPPO).
 */
public class wallpaperActivity extends BaseActivity {

    private SharedPreferences preferences;
    private ListView listView;
    private String[] styleNames;
    private int selectStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_choose);
        preferences = getSharedPreferences("save", MODE_PRIVATE);
        // Without a saved value, row 0, the first style, is selected.
        selectStyle = preferences.getInt("SelectStyle", 0);
        // Three names come from string resources and the last two are fixed text; their positions
        // 0 to 4 are the values stored.
        styleNames = new String[]{getString(R.string.Caller_Universal), getString(R.string.Caller_Millet),
                getString(R.string.Caller_Huawei), "vivo", "OPPO"};
        initTitleBar();

        listView = (ListView) findViewById(R.id.ListView_timeChoose);
        listView.setAdapter(new StyleAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectStyle = i;
                // commit() writes before returning, so the next call screen reads the new style.
                preferences.edit().putInt("SelectStyle", i).commit();
                ((StyleAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    public void initTitleBar() {
        ImageButton leftBtn = (ImageButton) findViewById(R.id.barLeftButton);
        TextView leftText = (TextView) findViewById(R.id.barLeftTextView);
        leftBtn.setImageResource(R.drawable.fanhui);
        leftText.setText(getString(R.string.Caller_Analogcalls));
        findViewById(R.id.barRightButton).setVisibility(View.GONE);
        findViewById(R.id.barRightTextView).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.bartitleText)).setText(getString(R.string.Caller_wallpaper));

        // Both the back arrow and its label close the screen; the choice is already saved.
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        leftBtn.setOnClickListener(back);
        leftText.setOnClickListener(back);
    }

    public class StyleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the array, so adding a style needs only a new entry here, in
            // the matching position.
            return styleNames.length;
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
            // A fresh row is inflated on every call instead of reusing the recycled view.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_item, null);
            ((ImageView) view.findViewById(R.id.item_image)).setImageResource(R.drawable.bizhi);
            ImageView imageView2 = (ImageView) view.findViewById(R.id.item_image2);
            imageView2.setImageResource(R.drawable.xuanze);
            // Only the row equal to selectStyle shows the check mark; all others hide it.
            imageView2.setVisibility(position == selectStyle ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById(R.id.item_textView)).setText(styleNames[position]);
            // Style rows have one line of text, so the second text view is hidden.
            view.findViewById(R.id.item_textView2).setVisibility(View.GONE);
            return view;
        }
    }
}
