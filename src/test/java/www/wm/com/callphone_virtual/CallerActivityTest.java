/*
 * Tests the caller-editing screen reached from row 1 of the main list. It covers picking, saving
 * and removing an avatar, and filling the name from a contact only after contacts permission is
 * granted. Contacts is registered as the contacts provider in the second test, so the screen's
 * queries run against one fixed contact. Picker results are delivered with receiveResult, which
 * hands them to the activity's onActivityResult with the request code it used.
 */
package www.wm.com.callphone_virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ImageView;

import com.liubowang.fakecall.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CallerActivityTest extends AppTestBase {

    /** The phone's contacts: one person, 李四, with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Phone-number queries fall under data/phones. The single number is returned only for
            // a selection on contact id 7, so the screen must look numbers up by the id it read
            // from the contact row.
            if (uri.getPath().startsWith("/data/phones")) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = 7").equals(selection)) {
                    phones.addRow(new Object[]{"13800000000"});
                }
                return phones;
            }
            // Every other query, including the picked contact's own Uri, returns the one contact
            // row with id 7.
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME});
            contact.addRow(new Object[]{"7", "李四"});
            return contact;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private CallerActivity openCaller() {
        // Row 1 of the main list leads to CallerActivity.
        clickRow(startApp().get().findViewById(R.id.List_view), 1);
        return open(CallerActivity.class);
    }

    @Test
    public void pickedAvatarShowsAndIsSavedAndDeleteRestoresTheDefault() throws Exception {
        File image = new File(app.getCacheDir(), "face.png");
        Files.copy(Paths.get("src/main/res/drawable/touxiang.png"), image.toPath());
        CallerActivity caller = openCaller();
        click(caller, R.id.addImgButton_caller);
        ShadowActivity.IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result carries a file Uri of a real PNG, so the screen can decode it into the avatar
        // view.
        shadowOf(caller).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        ImageView avatar = caller.findViewById(R.id.imageview_caller);
        assertTrue(((BitmapDrawable) avatar.getDrawable()).getBitmap() != null);
        click(caller, R.id.barRightButton);
        // The stored value must be the plain file path taken from the picked Uri, and it is
        // written when barRightButton saves.
        assertEquals(image.getPath(), prefs().getString("CallerImgPath", ""));

        // Reopened from the main list, so the removal below acts on an avatar that is already
        // saved.
        caller = openCaller();
        click(caller, R.id.removeImgButton_caller);
        avatar = caller.findViewById(R.id.imageview_caller);
        assertEquals(R.drawable.morentouxiangjiemian3, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // Removing deletes the key outright instead of storing an empty path.
        assertFalse(prefs().contains("CallerImgPath"));
    }

    @Test
    public void contactNameIsPickedOnlyWhenContactsAreAllowed() {
        // Registers Contacts under the contacts authority, so ContentResolver queries on contact
        // Uris reach it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        CallerActivity caller = openCaller();
        click(caller, R.id.barRightButton2);
        assertEquals("无读取通讯录权限", toast());
        // Without the permissions the toast is the only response, and no picker is started.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS);
        click(caller, R.id.barRightButton2);
        ShadowActivity.IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
        // The screen must tag the contact picker with request code 999, and receiveResult returns
        // the result under that same code.
        assertEquals(999, pick.requestCode);
        shadowOf(caller).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("李四", ((EditText) caller.findViewById(R.id.EditText_caller)).getText().toString());
    }
}
