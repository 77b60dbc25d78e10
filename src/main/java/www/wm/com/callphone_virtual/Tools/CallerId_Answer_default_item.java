/*
 * Compound view that inflates the answer-item layout into itself and exposes its button and label
 * as public fields for the screens that host it. The label is forced to white, and tapping the
 * button only writes a log line.
 */
package www.wm.com.callphone_virtual.Tools;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liubowang.fakecall.R;

public class CallerId_Answer_default_item extends LinearLayout {

    public ImageButton answerButton;
    public TextView answerText;
    public CallerId_Answer_default_item(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated layout as a child, which is what lets the
        // findViewById calls below find its views.
        LayoutInflater.from(context).inflate(R.layout.callerid_answer_default_item,this);

        answerText=findViewById(R.id.textView_answerItem_default);
        answerText.setTextColor(Color.WHITE);
        answerButton=findViewById(R.id.imageview_answerItem_default);
        answerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               Log.v("qqq","qqq");
            }
        });

    }
}
