/*
 * Lets the user edit the caller name, attribution text and avatar used for a simulated incoming
 * call, keeping them in the private "save" SharedPreferences file. onCreate opens the preferences,
 * then builds the title bar and the form; initViews fills the form from loadPrefs, with fallbacks
 * for an empty name or avatar path. Picked images and picked contacts come back through
 * onActivityResult under request codes 188 and 999. The chosen avatar path waits in imagePath, and
 * the save button writes the name, path and attribution together.
 */
package www.wm.com.callphone_virtual;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lafonapps.common.base.BaseActivity;
import com.liubowang.fakecall.R;

import java.util.List;

import www.wm.com.callphone_virtual.Tools.CacheCleaner;

public class CallerActivity extends BaseActivity {

    private LinearLayout bannerView;
    /**
     * Holds the first item of the latest image-picker result; it is only read inside
     * onActivityResult.
     */
    private com.luck.picture.lib.f.b_2 selectedMedia;
    private EditText nameEdit;
    private EditText attributionEdit;
    private ImageView avatarView;
    private String callerName;
    /**
     * Avatar file path: loaded from preferences, replaced by a picked image, nulled by the delete
     * button, and persisted only when the save button is pressed.
     */
    private String imagePath;
    private String attribution;
    /**
     * Assigned in onCreate before initBar and initViews run; loadPrefs and every save or clear
     * method go through it, so those calls must come after that assignment.
     */
    private SharedPreferences prefs;


    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS with a bitwise OR or AND-NOT, keeping the other
     * window flags; setAttributes applies the changed copy back to the window.
     */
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

    //清空头像路径
    public void clearImagePath() {
        // Removes only the avatar key; commit() writes synchronously, so the key is gone before
        // the method returns.
        prefs.edit().remove("CallerImgPath").commit();
    }

    public LinearLayout getBannerView() {
        // Looks the banner up once and caches it; getBannerContainer hands the same view to the
        // base activity.
        if (bannerView == null) {
            bannerView = (LinearLayout) findViewById(R.id.banner_CallerActivity);
        }
        return bannerView;
    }

    //保存来电页面信息
    public void saveCaller(String Name, String imgPath, String Attribution) {
        // Each key is committed in its own synchronous write; a null imgPath, left by the delete
        // button, goes through putString(null), which the preferences editor treats as removing
        // the key.
        prefs.edit().putString("CallerName", Name).commit();
        prefs.edit().putString("CallerImgPath", imgPath).commit();
        prefs.edit().putString("CallAttribution", Attribution).commit();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 999 is the contact picker opened by Rbutton2; every other code goes to the switch,
        // where only 188, the image picker, is handled.
        if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                ContentResolver contentResolver = getContentResolver();
                Uri contactData = data.getData();
                // The first row at the picked contact's URI supplies both the display name and the
                // _ID used for the phone query.
                Cursor cursor = managedQuery(contactData, null, null, null, null);
                cursor.moveToFirst();
                String username = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                String contactsId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // The contact _ID is joined into the selection to fetch that contact's phone rows;
                // nameEdit is set once per row, so a contact with no phone rows leaves the name
                // unchanged.
                Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactsId, null, null);
                while (phone.moveToNext()) {
                    String userphonenumber=phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    nameEdit.setText(username);
                }
                phone.close();
            }
        } else {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 188:
                        // 图片选择结果回调
                        List<com.luck.picture.lib.f.b_2> selectList = com.luck.picture.lib.b_2.a(data);
                        // Only the first selected item is used, since the picker is opened from
                        // initViews.
                        selectedMedia = selectList.get(0);
                        // The path comes from one of three accessors, chosen by two boolean checks
                        // tried in order, with the first true check winning.
                        String path = "";
                        if (selectedMedia.i()) {
                            path = selectedMedia.c();
                        } else if (selectedMedia.f()) {
                            path = selectedMedia.d();
                        } else {
                            path = selectedMedia.b();
                        }
                        // decodeFile returns null for a file it cannot decode, and the view then
                        // shows no image.
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        avatarView.setImageBitmap(bitmap);
                        // Kept in memory only; the path reaches preferences only when the save
                        // button runs saveCaller.
                        imagePath = path;
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caller);
        // Must come before initBar and initViews, whose handlers and loadPrefs read prefs.
        prefs = getSharedPreferences("save", MODE_PRIVATE);
        initBar();
        initViews();

        //点击空白处隐藏软键盘
        findViewById(R.id.callerActivity_XML).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the root layout hides the soft keyboard using the tapped view's window
                // token.
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // From KitKat on, the status bar is made translucent and tinted with the daohang drawable
        // through StatusBarHelper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            StatusBarHelper systemBarTintManager = new StatusBarHelper(this);
            systemBarTintManager.setTintEnabled(true);
            systemBarTintManager.setTintResource(R.drawable.daohang);
        }

    }

    @Override
    public ViewGroup getBannerContainer() {
        return getBannerView();
    }

    /**
     * Wires the title bar: the left button and left text close the screen, Rbutton saves the form,
     * and Rbutton2 opens the contact picker.
     */
    public void initBar() {
        // 头部标题栏
        ImageButton leftButton = (ImageButton) findViewById(R.id.barLeftButton);
        ImageButton Rbutton = (ImageButton) findViewById(R.id.barRightButton);
        ImageButton Rbutton2 = (ImageButton) findViewById(R.id.barRightButton2);


        TextView leftText = (TextView) findViewById(R.id.barLeftTextView);
        TextView rightText = (TextView) findViewById(R.id.barRightTextView);
        TextView textTitle = (TextView) findViewById(R.id.bartitleText);

        leftButton.setImageResource(R.drawable.fanhui);
        Rbutton.setImageResource(R.drawable.baocun);
        leftText.setText(getString(R.string.Caller_Analogcalls));
        rightText.setVisibility(View.GONE);
        textTitle.setVisibility(View.GONE);
        Rbutton2.setImageResource(R.drawable.addperson);

        Rbutton2.setVisibility(View.VISIBLE);
        Rbutton2.setScaleX(1.2f);
        Rbutton2.setScaleY(1.2f);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Rbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存修改的参数
                String CallerName = nameEdit.getText().toString();
                String CallAttribution = attributionEdit.getText().toString();
                // The name and avatar keys are cleared before saveCaller rewrites all three keys;
                // closing through the left button or text saves nothing.
                clearCallerName();
                clearImagePath();
                saveCaller(CallerName, imagePath, CallAttribution);
                finish();
            }

        });
        Rbutton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact picker opens only when READ_CONTACTS, which the phone query needs, is
                // granted. Otherwise a toast is shown.
                if (ContextCompat.checkSelfPermission(CallerActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // Request code 999 is the value onActivityResult checks for a contact pick.
                    startActivityForResult(intent, 999);
                } else {
                    Toast.makeText(CallerActivity.this, "无读取通讯录权限", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    public void initViews() {
        ImageButton add_caller = (ImageButton) findViewById(R.id.addImgButton_caller);
        ImageButton del_caller = (ImageButton) findViewById(R.id.removeImgButton_caller);
        nameEdit = (EditText) findViewById(R.id.EditText_caller);
        avatarView = (ImageView) findViewById(R.id.imageview_caller);
        attributionEdit = (EditText) findViewById(R.id.EditText_CallAttribution);



        // Opens the image picker, passing 188 in the last builder call, the code onActivityResult
        // handles as an image pick.
        add_caller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //图片选择
                com.luck.picture.lib.b_2.a(CallerActivity.this)
                        .a(com.luck.picture.lib.d.a_2.b())
                        .a(R.style.picture_default_style)
                        .c(1)
                        .d(1)
                        .e(4)
                        .b(1)
                        .j(true)
                        .k(false)
                        .b(false)
                        .i(false)
                        .g(true)
                        .a(0.5f)
                        .a("/CustomPath")
                        .a(true)
                        .e(true)
                        .d(true)
                        .f(true)
                        .c(true)
                        .l(false)
                        .h(true)
                        .f(188);

            }
        });
        // Resets the avatar to the default drawable and removes the stored path at once, unlike
        // other edits that wait for save; imagePath becomes null, so a later save stores no path.
        del_caller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avatarView.setImageResource(R.drawable.morentouxiangjiemian3);
                clearImagePath();
                CacheCleaner.clearCache(getApplicationContext());
                imagePath = null;
            }
        });
        // Must run before the checks below, which read the fields it fills.
        loadPrefs();
        //初始化参数
        if (!TextUtils.isEmpty(callerName)) {
            nameEdit.setText(callerName);
        } else {
            // An empty stored name falls back to this fixed number.
            nameEdit.setText("10086");
        }
        if (!TextUtils.isEmpty(imagePath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            avatarView.setImageBitmap(bitmap);
        } else {
            avatarView.setImageResource(R.drawable.morentouxiangjiemian3);
        }
        // Set without a check, since loadPrefs already supplies a fixed default when no
        // attribution is stored.
        attributionEdit.setText(attribution);

    }

    /**
     * 从偏好设置中读来电信息
     */
    public void loadPrefs() {
        // The name and path default to empty strings, which TextUtils.isEmpty in initViews treats
        // as unset.
        callerName = prefs.getString("CallerName", "");
        //默认来电信息
        attribution = prefs.getString("CallAttribution", "湖北武汉 移动");
        imagePath = prefs.getString("CallerImgPath", "");
    }

    //清除来电人姓名
    public void clearCallerName() {
        // Removes only the name key, synchronously through commit().
        prefs.edit().remove("CallerName").commit();
    }


}
