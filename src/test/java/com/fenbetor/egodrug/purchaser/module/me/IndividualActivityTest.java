/*
 * Covers the profile screens reached from the me tab on a freshly registered account. One test
 * changes the nickname through a dialog and the avatar through a gallery pick and a crop. The
 * Pictures content provider, registered under the "media" authority, serves the test's own PNG to
 * the gallery. The other test enters password changes that each hit one validation message in
 * order, then makes a real change. That change must issue a new token and copy it into
 * BaseApplication.authorization. signedInMeTab() must run first in each test: it fills phone and
 * main, which later steps read, and the back end is shared by the class.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.photo.GalleryGridActivity;
import com.fenbetor.egodrug.purchaser.photo.ShowCropImageActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Robo;
import testsupport.Tap;

@RunWith(RobolectricTestRunner.class)
public class IndividualActivityTest {
    /**
     * Registration and first sign-in use this; the password test leaves the account on "xyz789".
     */
    private static final String PASSWORD = "abc123";
    /**
     * Filled by signedInMeTab(); the profile screen must show it back as the account name.
     */
    private String phone;
    /**
     * Kept as a controller, not the activity, so the nickname test can pause and resume the main
     * screen at the end.
     */
    private ActivityController<MainActivity> main;

    /** The device's picture store, holding the pictures a test puts there. */
    public static class Pictures extends ContentProvider {
        /**
         * Must be set before the gallery queries; the nickname test points it at the PNG it
         * writes.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports a PNG, matching the one picture the test writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not needed by the tests, so they change nothing and report nothing done.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
    }

    /** A new account of this test's own (the profile tests change it), signed in, on the me tab. */
    private MainActivity signedInMeTab() {
        // Each test gets its own account because it changes the nickname, avatar or password,
        // which would leak into other tests using a shared account.
        phone = Accounts.register(PASSWORD);
        Robo.login(phone, PASSWORD);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Robo.settle(100);
        return main.get();
    }

    /**
     * Consumes the next started intent, checks its target, and builds that activity with the same
     * intent so its extras reach the new screen.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void nicknameAndAvatarChangeFromTheProfile() throws Exception {
        MainActivity me = signedInMeTab();
        me.findViewById(R.id.img_layout).performClick();
        IndividualActivity profile = follow(me, IndividualActivity.class);
        assertEquals(phone, ((TextView) profile.findViewById(R.id.address_values)).getText().toString());
        assertEquals("设置昵称", ((TextView) profile.findViewById(R.id.address_values_nicheng)).getText().toString());

        profile.findViewById(R.id.lay_nick).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText(" 小红 ");
        dialog.findViewById(R.id.tv_submit).performClick();
        // Lets the dialog close and the update request go out before waiting for the success
        // toast.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Robo.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小红", UserSession.getInstance().getNickname());

        // a picture on the device, picked in the gallery and cut in the crop screen
        File picture = new File(profile.getExternalFilesDir(null), "me.png");
        // A 400 by 300 picture filled with one colour, written as PNG into the app's external
        // files directory so the provider can hand out its path.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Pictures.path = picture.getAbsolutePath();
        // "media" is the MediaStore authority, so the gallery's picture query reaches Pictures
        // instead of the device store.
        Robolectric.setupContentProvider(Pictures.class, "media");

        profile.findViewById(R.id.lay_head).performClick();
        Tap.text(profile, "从手机相册中选择");
        // The for-result request is peeked before follow() consumes it, because receiveResult must
        // be matched to that same intent.
        Intent galleryIntent = shadowOf(profile).peekNextStartedActivityForResult().intent;
        GalleryGridActivity gallery = follow(profile, GalleryGridActivity.class);
        // The gallery's grid is found by walking its view tree, since the test looks it up by
        // type.
        GridView grid = (GridView) find(gallery.getWindow().getDecorView());
        Robo.waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.id_item_image).performClick();
        // The label reads one picked out of one allowed; tapping it sets the gallery's result.
        Tap.text(gallery, "完成(1/1)");
        // Hands the gallery's result code and data to the profile as the answer to its request,
        // which makes it open the crop screen.
        shadowOf(profile).receiveResult(galleryIntent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        ShowCropImageActivity crop = follow(profile, ShowCropImageActivity.class);
        Tap.text(crop, "确定");
        Robo.waitFor(() -> "更改头像成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = UserSession.getInstance().getUserInfo().getHeadimg();
        // The uploaded avatar must be served from the test back end's files path, so it starts
        // with its base URL plus "files/".
        assertTrue(avatar, avatar.startsWith(Backend.server().baseUrl() + "files/"));
        // the next change starts from no pick
        profile.findViewById(R.id.lay_head).performClick();
        Tap.text(profile, "从手机相册中选择");
        // The count is back to 0/1, so the earlier pick is not carried into a new gallery visit.
        Tap.text(follow(profile, GalleryGridActivity.class), "完成(0/1)");

        // Pausing and resuming the main screen makes the me tab show the changed nickname.
        main.pause().resume();
        assertEquals("小红", ((TextView) me.findViewById(R.id.nickname_xian)).getText().toString());
    }

    /**
     * Depth-first search that returns the first GridView, the view itself included, or null when
     * none is found.
     */
    private static android.view.View find(android.view.View view) {
        if (view instanceof GridView) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Fills old, new and confirm entries, then taps send; each call overwrites all three fields.
     */
    private static void change(SetPswActivity screen, String old, String fresh, String again) {
        ((EditText) screen.findViewById(R.id.et_psw_old)).setText(old);
        ((EditText) screen.findViewById(R.id.et_psw_new)).setText(fresh);
        ((EditText) screen.findViewById(R.id.et_psw_confirm)).setText(again);
        screen.findViewById(R.id.tv_send).performClick();
    }

    @Test
    public void passwordChangeChecksTheEntriesAndRenewsTheSignIn() {
        MainActivity me = signedInMeTab();
        me.findViewById(R.id.img_layout).performClick();
        IndividualActivity profile = follow(me, IndividualActivity.class);
        profile.findViewById(R.id.lay_psw).performClick();
        SetPswActivity screen = follow(profile, SetPswActivity.class);
        String rule = "密码不符合规则（6-20位数字、字母或字符组合）";

        // Each call below leaves one check to fail, so the toasts show the check order: old, new,
        // confirm, length, match, characters, then sameness.
        change(screen, "", "xyz789", "xyz789");
        assertEquals("请先填写原密码", ShadowToast.getTextOfLatestToast());
        change(screen, PASSWORD, "", "xyz789");
        assertEquals("请先填写新密码", ShadowToast.getTextOfLatestToast());
        change(screen, PASSWORD, "xyz789", "");
        assertEquals("请再次填写新密码", ShadowToast.getTextOfLatestToast());
        change(screen, PASSWORD, "xyz78", "xyz78");
        assertEquals(rule, ShadowToast.getTextOfLatestToast());
        // Two Chinese characters count as 4, below the minimum length of 6, so the rule message
        // shows.
        change(screen, PASSWORD, "药店", "药店"); // a Chinese character counts two
        assertEquals(rule, ShadowToast.getTextOfLatestToast());
        // "药店密码" counts 8, so length passes and the differing confirmation is reported.
        change(screen, PASSWORD, "药店密码", "药店密码x");
        assertEquals("两次填写的新密码不一致", ShadowToast.getTextOfLatestToast());
        // Seven characters pass length, so the "#" is what breaks the rule.
        change(screen, PASSWORD, "xyz#789", "xyz#789");
        assertEquals(rule, ShadowToast.getTextOfLatestToast());
        change(screen, PASSWORD, PASSWORD, PASSWORD);
        assertEquals("新密码和旧密码相同", ShadowToast.getTextOfLatestToast());
        // These entries pass every local check; only the back end can reject the old password, so
        // the toast arrives later.
        change(screen, "wrong1", "xyz789", "xyz789");
        Robo.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // Kept to show that a successful change replaces the session token.
        String token = UserSession.getInstance().getToken();
        change(screen, PASSWORD, "xyz789", "xyz789");
        Robo.waitFor(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertNotEquals(token, UserSession.getInstance().getToken());
        // The new token must also reach BaseApplication.authorization, which later requests are
        // expected to send.
        assertEquals(UserSession.getInstance().getToken(), com.fenbetor.android.base.BaseApplication.authorization);
        // Signing in with the new password proves the back end stored it.
        Robo.login(phone, "xyz789");
    }
}
