/*
 * Builds a full-screen, bottom-anchored dialog that asks whether the user likes the app. Liking
 * opens the app's store page through openMarket, disliking opens FeedBackActivity, and lifting a
 * finger outside the background image closes it; each path ends in dismiss. The dialog is built
 * once in the constructor, so show and dismiss can be called repeatedly on the same instance.
 * Every dismissal, whichever way it happens, goes through one OnDismissListener, which forwards to
 * dismissListener when one is set.
 */
package www.wm.com.callphone_virtual.Tools;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.liubowang.fakecall.R;

import www.wm.com.callphone_virtual.FeedBackActivity;

public class RatingDialog {

    private Context context;
    private Dialog dialog;
    private View contentView;
    private ImageButton dislikeButton, likeButton;
    private ImageView background; //本体

    public RatingDialog(Context context) {
        this.context = context;
        setUpDialog();
    }



    /*判断触摸点是否在view内*/
    private boolean isTouchInside(View v, int x, int y) {
        if (v != null) {
            int[] loc = new int[2];
            v.getLocationOnScreen(loc);
            final int left = loc[0];
            final int top = loc[1];
            int right = left + v.getMeasuredWidth();
            int bottom = top + v.getMeasuredHeight();
            if (y >= top && y <= bottom && x >= left && x <= right) {
                return true;
            }
        }
        return false;
    }


    /**
     * Reads the full display size in pixels, which the layout code below uses to make the window
     * fill the screen.
     */
    private int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return new int[]{outMetrics.widthPixels, outMetrics.heightPixels};
    }


    private DismissListener dismissListener;

    private void openMarket() {
        // The market scheme lets any installed store app handle the request; the package name
        // keeps the link pointing at this app.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "您没有安装任何应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    public void setUpDialog() {
        //创建dialog
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        //加载ActionSheet的layout作为dialog的内容视图View
        contentView = LayoutInflater.from(context).inflate(R.layout.mydialog_layout, null);
        //加载layout中的按钮，设置其点击事件
        dislikeButton = contentView.findViewById(R.id.btn_buxihuan_fenliu);
        likeButton = contentView.findViewById(R.id.btn_xihuan_fenliu);
        background = contentView.findViewById(R.id.backgroud_fenliu);

        likeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openMarket();  //跳转应用市场
                dismiss();
            }
        });
        dislikeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, FeedBackActivity.class);
                // No NEW_TASK flag is set here, unlike in openMarket, so context is expected to be
                // an Activity.
                context.startActivity(intent);
                dismiss();
            }
        });

        // Because the window fills the screen, taps outside the card land on contentView;
        // returning true consumes every event reaching this listener, and only ACTION_UP outside
        // the background closes the dialog.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        int x = (int) motionEvent.getRawX();
                        int y = (int) motionEvent.getRawY();
                        if (!isTouchInside(background, x, y)) {
                           //点击外部,关闭
                            dismiss();
                        }
                        break;
                }
                return true;
            }
        });
        //将布局设置给Dialog
        dialog.setContentView(contentView);
        //获取Dialog所在的窗体
        Window dialogWindow = dialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //窗口的宽度充满全屏
        lp.width = getScreenSize(context)[0];
        //窗口的高度充满全屏
        lp.height = getScreenSize(context)[1];
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);


        // Fires for button presses, outside taps and the back key alike, since each of them ends
        // in a dialog dismissal.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dismissListener != null) {
                    dismissListener.onDismissed();
                }
            }
        });

    }


    /**
     * dialog关闭时的回调
     */
    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Shows the dialog built in the constructor; no layout work is repeated.
     */
    public void show() {
        dialog.show();

    }

    public void dismiss() {
        dialog.dismiss();
    }

}
