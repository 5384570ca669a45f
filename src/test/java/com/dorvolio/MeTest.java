/*
 * Drives the me tab end to end under Robolectric against the app's own network calls. Each test
 * signs in a user through Host, launches or starts a screen, clicks views, and lets Host.runUntil
 * step the main looper until the expected screen or state appears. When a screen started for a
 * result finishes, returnResult hands its result code and data to the caller the way the system
 * would, so the caller's result handling runs. Server state is read back afterwards with
 * serverUser, and files on disk are checked by decoding their bounds. Each test signs in with its
 * own phone number, so server-side users do not mix between tests.
 */
package com.dorvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvolio.base.AccountUtils;
import com.dorvolio.editPersonalMsg.PersonalMsgEditActivity;
import com.dorvolio.login.LoginActivity;
import com.dorvolio.main.MainActivity;
import com.dorvolio.network.HttpUtil;
import com.dorvolio.network.PrprConstants;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.setting.PrprSettingsActivity;
import com.dorvolio.utils.GetPictureActivity;
import com.dorvolio.utils.PictureUploadUtil;
import com.dorvolio.utils.SDUtil;
import com.dorvolio.views.PersonalMsgDetailItemEditActivity;
import com.dorvolio.views.PrprAboutUsActivity;
import com.dorvolio.views.PrprWebViewActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** The me tab: the profile, editing it, settings and signing out, about, sharing. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /** Launches the signed-in app and opens the me tab. */
    private static Activity meTab() {
        Host.launch();
        // The launch can pass through other screens before the main one, so the wait follows them
        // for up to eight seconds; the assert fails if MainActivity never came.
        Activity main = Host.runUntil(() -> Host.current() instanceof MainActivity, 8000);
        assertEquals(MainActivity.class, main.getClass());
        // The me tab opens inside the same main activity, so that activity is what the tests keep
        // using for its views.
        main.findViewById(R.id.rb_me).performClick();
        return main;
    }

    /** Clicks the view and waits for the screen it opens. */
    private static Activity open(Activity from, int id, Class<? extends Activity> next) {
        Activity before = Host.current();
        from.findViewById(id).performClick();
        // The wait needs both a change of screen and the right class. In the about test, the
        // second page opens while a PrprWebViewActivity from the first page is still current, so
        // checking the class alone would end the wait at once.
        Activity shown = Host.runUntil(() -> Host.current() != before && next.isInstance(Host.current()), 3000);
        // runUntil returns the current screen even on timeout, so this assert is what fails when
        // the expected screen never opened.
        assertEquals(next, shown.getClass());
        return shown;
    }

    /** Hands the finished callee's result back to the caller, as the system does. */
    private static void returnResult(Activity caller, Activity callee) {
        // receiveResult matches the callee's own intent against the caller's requests for a result
        // to find the request code. That only works if the callee was started from that intent and
        // has finished with its result set.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
    }

    /** Saves in an editor and hands its result to the edit screen. */
    private static void save(Activity edit, Activity editor) {
        editor.findViewById(R.id.title_bar_right_btn).performClick();
        // The save can take several looper steps before the editor finishes, so the result is read
        // only after it does.
        Host.runUntil(editor::isFinishing, 5000);
        returnResult(edit, editor);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user as the server keeps it. */
    private static JSONObject serverUser(String id) {
        Map<String, String> para = new HashMap<>();
        para.put("userID", id);
        try {
            // Reads data.user from the account-detail answer. A JSON error becomes an unchecked
            // exception, so this helper can be called inside the BooleanSupplier lambdas passed to
            // runUntil.
            return new JSONObject(HttpUtil.postRequest(PrprConstants.PRPR_URL_GET_ACCOUNT_DETAIL, para))
                    .getJSONObject("data").getJSONObject("user");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JPEG picture of the given size, written to a file. */
    private static File picture(int width, int height) throws Exception {
        // The file sits in the app's cache dir, where the picture flow under test can read it.
        File file = File.createTempFile("me-picture", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB bitmap compressed to JPEG at quality 90. Only its width and height
            // matter, which size() later reads back.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Signs in with an avatar uploaded to the server. */
    private static MyInfo signInWithAvatar(String phone, String name, File avatar) throws Exception {
        MyInfo info = Host.signIn(phone, name);
        // Uploads the picture and takes the image URL out of the upload answer as the user's
        // figureurl.
        info.setFigureurl(PictureUploadUtil.getImageUrlFromResult(
                HttpUtil.uploadPicture(PrprConstants.PRPR_URL_UPLOAD_IMG, avatar)));
        // Stores the account again so the app starts with the avatar URL set.
        AccountUtils.getInstance().setMyInfo(info);
        return info;
    }

    /** Whether the me tab's portrait asks for this image. */
    private static boolean shows(Activity main, String url) {
        // Relies on the controller's string form listing its image as "uri=<url>,". The trailing
        // comma stops a URL that is only a prefix of the wanted one from matching.
        return String.valueOf(((SimpleDraweeView) main.findViewById(R.id.me_portrait)).getController())
                .contains("uri=" + url + ",");
    }

    private static String size(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight without
        // decoding pixels. A 300 by 200 JPEG therefore gives "300x200".
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outWidth + "x" + options.outHeight;
    }

    @Test
    public void meTabShowsProfileAndDownloadsAvatar() throws Exception {
        MyInfo info = signInWithAvatar("1398800001", "MeOne", picture(300, 200));
        // File.length is 0 while the file is missing or empty, so the wait below ends only once
        // the download has written bytes here.
        File avatar = new File(SDUtil.getFileDir(), "avatar.jpg");
        Activity main = meTab();
        assertEquals("MeOne", text(main, R.id.tv_nick_name));
        assertEquals(info.getUserid(), text(main, R.id.tv_dorvolio_number));
        assertTrue(shows(main, info.getFigureurl()));
        Host.runUntil(() -> avatar.length() > 0, 5000);
        // The downloaded avatar keeps the 300 by 200 size of the picture uploaded at sign-in.
        assertEquals("300x200", size(avatar));
        // The download must have closed its file once the bytes were written.
        assertFalse(heldOpen(avatar));
    }

    /** Whether this process still holds the file open, as Linux lists under /proc/self/fd. */
    private static boolean heldOpen(File file) throws Exception {
        // Resolving the real path makes the comparison work even if the cache path runs through a
        // symbolic link.
        Path target = file.toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    // Each entry under /proc/self/fd is a link to the file that descriptor has
                    // open.
                    return Files.readSymbolicLink(fd).equals(target);
                } catch (Exception e) {
                    // A descriptor that closes while being listed, or cannot be read, counts as
                    // not holding the file.
                    return false;
                }
            });
        }
    }

    @Test
    public void editingEachFieldSavesItOnServerAndScreens() throws Exception {
        // Host.signIn sets the nickname and stores the gender as male and the birthday as
        // 1990-01-01, which the edit screen and each editor show first.
        MyInfo info = Host.signIn("1398800002", "MeTwo");
        Activity main = meTab();
        Activity edit = open(main, R.id.rl_my_info, PersonalMsgEditActivity.class);
        assertEquals("MeTwo", text(edit, R.id.user_nickname));
        assertEquals(info.getUserid(), text(edit, R.id.user_id));
        assertEquals("1990-01-01", text(edit, R.id.user_age));

        // Each editor is opened from the edit screen and saved through save(), which hands its
        // result back so the edit screen can refresh.
        Activity editor = open(edit, R.id.content_set_nickname, PersonalMsgDetailItemEditActivity.class);
        EditText field = editor.findViewById(R.id.edit_field);
        assertEquals("MeTwo", field.getText().toString());
        field.setText("MeTwoB");
        save(edit, editor);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("MeTwoB", text(edit, R.id.user_nickname));
        // The new nickname must also reach the me tab behind the edit screen, not only the edit
        // screen.
        assertEquals("MeTwoB", text(main, R.id.tv_nick_name));

        editor = open(edit, R.id.content_set_gender, PersonalMsgDetailItemEditActivity.class);
        // The male tag is visible because signIn set the gender to male.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.male_selected_tag).getVisibility());
        editor.findViewById(R.id.female_content).performClick();
        save(edit, editor);
        ImageView gender = edit.findViewById(R.id.user_gender);
        // getCreatedFromResId tells which drawable resource the icon came from, so the female icon
        // is checked without comparing bitmaps.
        assertEquals(R.drawable.gender_female, shadowOf(gender.getDrawable()).getCreatedFromResId());

        editor = open(edit, R.id.content_set_age, PersonalMsgDetailItemEditActivity.class);
        DatePicker date = editor.findViewById(R.id.date_picker);
        // DatePicker months count from 0, so the stored 1990-01-01 reads as 1990-0-1 here.
        assertEquals("1990-0-1", date.getYear() + "-" + date.getMonth() + "-" + date.getDayOfMonth());
        // Month 4 is May, so after saving, the edit screen shows 1992-5-7 with no zero padding.
        date.updateDate(1992, 4, 7);
        save(edit, editor);
        assertEquals("1992-5-7", text(edit, R.id.user_age));

        // Reading the user back from the server shows all three edits were stored there, not only
        // on screen; the server names the nickname field nick.
        JSONObject user = serverUser(info.getUserid());
        assertEquals("MeTwoB", user.getString("nick"));
        assertEquals("female", user.getString("gender"));
        assertEquals("1992-5-7", user.getString("birthday"));
    }

    @Test
    public void genderAndBirthdayEditorsOpenWhenNoDetailIsCached() throws Exception {
        Host.signIn("1398800008", "MeEight"); // signed in, no user detail fetched yet
        // The edit screen is started directly rather than through the me tab, so no user detail
        // has been fetched. The editors must still open, and they are told apart by their title
        // text.
        Activity edit = Host.start(new Intent(RuntimeEnvironment.getApplication(), PersonalMsgEditActivity.class));
        Activity editor = open(edit, R.id.content_set_age, PersonalMsgDetailItemEditActivity.class);
        assertEquals("生日", text(editor, R.id.title_bar_text));
        // The gender editor is opened second, from the same edit screen, after the birthday
        // editor.
        editor = open(edit, R.id.content_set_gender, PersonalMsgDetailItemEditActivity.class);
        assertEquals("性别", text(editor, R.id.title_bar_text));
    }

    @Test
    public void newAvatarGoesThroughPictureFlowAndUpload() throws Exception {
        MyInfo info = Host.signIn("1398800003", "MeThree");
        Activity main = meTab();
        Activity edit = open(main, R.id.rl_my_info, PersonalMsgEditActivity.class);
        edit.findViewById(R.id.content_set_avatar).performClick();
        // Item 1 of the avatar dialog is the album choice; the camera test below uses item 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Activity album = Host.runUntil(() -> Host.current() instanceof GetPictureActivity, 3000);
        // The album screen starts the system picker for a result. The test answers it by hand with
        // a file URI for an 800 by 600 picture.
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(800, 600))));
        // Returning the album's result to the edit screen is expected to open a second
        // GetPictureActivity for cropping.
        returnResult(edit, album);

        // Waits for any screen other than the album; the next line checks that it is again
        // GetPictureActivity.
        Activity crop = Host.runUntil(() -> Host.current() != album, 3000);
        assertEquals(GetPictureActivity.class, crop.getClass());
        returnResult(edit, crop);
        // The crop's result carries the cropped file's path in its path extra. From 800x600 in,
        // the crop yields a square 600x600.
        assertEquals("600x600", size(new File(shadowOf(crop).getResultIntent().getStringExtra("path"))));
        // The upload runs after the crop result. The wait ends once the account's figureurl is
        // set, and that same URL must then be on the server and in the me tab's portrait.
        Host.runUntil(() -> !AccountUtils.getInstance().getMyInfo().getFigureurl().isEmpty(), 5000);
        String url = AccountUtils.getInstance().getMyInfo().getFigureurl();
        assertEquals(url, serverUser(info.getUserid()).getString("figureurl"));
        assertEquals("头像已更新", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(main, url));
    }

    @Test
    public void cameraAsksPermissionFirstAndCapturesOnlyWhenGranted() throws Exception {
        Host.signIn("1398800007", "MeSeven");
        Activity edit = Host.start(new Intent(RuntimeEnvironment.getApplication(), PersonalMsgEditActivity.class));
        edit.findViewById(R.id.content_set_avatar).performClick();
        // Item 0 picks the camera, which first asks for a permission under request code 10001. The
        // test answers that request itself by calling onRequestPermissionsResult.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        assertEquals(10001, asked.requestCode);
        edit.onRequestPermissionsResult(10001, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // On a denial, a toast is shown instead of starting a capture.
        assertEquals("申请权限失败", ShadowToast.getTextOfLatestToast());
        assertEquals(10001, shadowOf(edit).getNextStartedActivityForResult().requestCode); // the request
        // Nothing was started after the permission request, so a denial never opens the capture
        // screen.
        assertNull(shadowOf(edit).getNextStartedActivityForResult());

        edit.onRequestPermissionsResult(10001, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, GetPictureActivity is started for a result with request code 100 and the
        // camera image type.
        ShadowActivity.IntentForResult capture = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(100, capture.requestCode);
        assertEquals(GetPictureActivity.class.getName(), capture.intent.getComponent().getClassName());
        assertEquals(GetPictureActivity.TYPE_CAMERA, capture.intent.getIntExtra("image_type", 0));
    }

    @Test
    public void editorsRefuseWhatTheyCheck() throws Exception {
        Host.signIn("1398800004", "MeFour");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalMsgDetailItemEditActivity.class);
        // ACTION 10001 opens the text editor on the nickname. The copied intent leaves the base
        // intent without the extra for the last case below.
        Activity editor = Host.start(new Intent(intent).putExtra("ACTION", 10001));
        EditText field = editor.findViewById(R.id.edit_field);
        // Text of spaces only counts as empty, so it is refused with a toast.
        field.setText("  ");
        editor.findViewById(R.id.title_bar_right_btn).performClick();
        assertEquals("请输入内容.", ShadowToast.getTextOfLatestToast());
        field.setText("MeFour");
        editor.findViewById(R.id.title_bar_right_btn).performClick();
        // Text equal to the current nickname, MeFour, is refused as no change, and the editor
        // stays open.
        assertEquals("没有修改任何内容..", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        MyInfo ghost = new MyInfo();
        ghost.setUserid("987654321");
        ghost.setNickname("Ghost");
        // A local account whose user id the server has no record of, so the save reaches the
        // server and is refused there.
        AccountUtils.getInstance().setMyInfo(ghost);
        Activity refused = Host.start(new Intent(intent).putExtra("ACTION", 10001));
        ((EditText) refused.findViewById(R.id.edit_field)).setText("Ghost2");
        refused.findViewById(R.id.title_bar_right_btn).performClick();
        // The no-change toast from before is still the latest until the server answers, so the
        // wait ends when the toast text changes.
        Host.runUntil(() -> !"没有修改任何内容..".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("unknown user 987654321", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());
        // After the refusal, the editor stays open and the local nickname is still Ghost.
        assertEquals("Ghost", AccountUtils.getInstance().getNickName());

        Activity bare = Host.start(intent);
        // With no ACTION extra, the editor shows an error toast and finishes as soon as it starts.
        assertEquals("参数错误,请重试.", ShadowToast.getTextOfLatestToast());
        assertTrue(bare.isFinishing());
    }

    @Test
    public void settingsOpenAboutAndSignOut() throws Exception {
        MyInfo info = Host.signIn("1398800005", "MeFive");
        // The server marks the user online after sign-in, which signing out must undo.
        assertTrue(serverUser(info.getUserid()).optBoolean("online"));
        Activity main = meTab();
        Activity settings = open(main, R.id.rl_me_setting, PrprSettingsActivity.class);
        open(settings, R.id.about_us, PrprAboutUsActivity.class);

        settings.findViewById(R.id.login_out).performClick();
        Host.runUntil(() -> Host.current() instanceof LoginActivity, 3000);
        // Signing out finishes both the main and the settings screens on the way to login, and
        // clears the stored user id.
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        assertNull(AccountUtils.getInstance().getUserId());
        // The server's online flag can clear after the local sign-out, so it is polled; serverUser
        // throws only unchecked exceptions, which lets it run inside this lambda.
        Host.runUntil(() -> !serverUser(info.getUserid()).optBoolean("online"), 3000);
        assertFalse(serverUser(info.getUserid()).optBoolean("online"));

        // With no user stored, a fresh launch must end on login again.
        Host.launch();
        assertEquals(LoginActivity.class, Host.runUntil(() -> Host.current() instanceof LoginActivity, 5000).getClass());
    }

    @Test
    public void aboutShowsVersionAndOpensEachPage() {
        Activity about = Host.start(new Intent(RuntimeEnvironment.getApplication(), PrprAboutUsActivity.class));
        assertEquals("版本号:1.3.5", text(about, R.id.app_version));
        assertEquals("渠道号:official", text(about, R.id.app_channel));
        assertEquals("正式版", text(about, R.id.app_server));
        // Each row holds the view to click, the expected page title and the address the web view
        // must load.
        Object[][] pages = {
                {R.id.service_agreement, "服务协议", "http://vendor-site.example/privacyservice.html"},
                {R.id.privacy_policies, "隐私政策", "http://vendor-site.example/privacypolicy.html"},
                {R.id.contact_us, "联系我们", "http://vendor-site.example/contactus.html"}};
        for (Object[] page : pages) {
            // The about activity object is clicked directly each time, so a web page left open
            // from the previous row does not get in the way.
            Activity web = open(about, (Integer) page[0], PrprWebViewActivity.class);
            assertEquals(page[1], text(web, R.id.title_bar_text));
            // getLastLoadedUrl reports the last address passed to the shadow WebView's loadUrl.
            assertEquals(page[2], shadowOf((WebView) web.findViewById(R.id.prpr_web_view)).getLastLoadedUrl());
        }
    }

    @Test
    public void shareHandsProfileToTheShareService() throws Exception {
        signInWithAvatar("1398800006", "MeSix", picture(200, 200));
        File avatar = new File(SDUtil.getFileDir(), "avatar.jpg");
        Activity main = meTab();
        // The share message ends with the downloaded avatar's path, so the share waits for that
        // file to be written.
        Host.runUntil(() -> avatar.length() > 0, 5000);
        main.findViewById(R.id.rl_me_share).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The share dialog offers three targets; item 2 is the one whose log line starts with
        // SINA.
        assertEquals(3, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(2);
        // The share completes after further looper steps and reports success with a toast.
        Host.runUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The share is checked through the last line logged under ShareAction. That line holds the
        // target, the message text and the local avatar path, joined by " | ".
        List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("ShareAction");
        assertEquals("SINA #见信# 亲爱的，见信如唔 | ---来自 [见信] | http://www.videochat.example | "
                + avatar.getPath(), shared.get(shared.size() - 1).msg);
    }
}
