/*
 * Stand-in for the survey page of com.netpower.rb_common: it shows the survey's web page and,
 * when the user taps 提交 (submit), tells the listener and closes.
 */
package com.netpower.rb_common.WenJuan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

public class WenjuanActivity extends Activity {

    public interface OnSubmitListener {
        void onSubmit(WenjuanActivity activity);
    }

    private static OnSubmitListener onSubmitListener;

    public static void start(Context context, String url) {
        context.startActivity(new Intent(context, WenjuanActivity.class).putExtra("url", url));
    }

    public static void setOnSubmitListener(OnSubmitListener listener) {
        onSubmitListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button submit = new Button(this);
        submit.setText("提交");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(WenjuanActivity.this);
                }
                finish();
            }
        });
        WebView page = new WebView(this);
        page.setWebViewClient(new WebViewClient());
        page.getSettings().setJavaScriptEnabled(true);
        page.loadUrl(getIntent().getStringExtra("url"));
        layout.addView(submit);
        layout.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }
}
