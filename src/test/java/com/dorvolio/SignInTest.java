/*
 * Drives the sign-in screens with Robolectric through five jobs: phone and SMS code, choosing a
 * country code, social sign-in with phone binding, completing the profile, and signing in again at
 * launch. Each test starts activities through Host, clicks their views, then waits for a hint, a
 * toast, a dialog or the next current activity. The code sent for a number is read back from a
 * text file in the temp directory holding country, phone and code on one line, so requestCode must
 * come before smsCode. Results are checked in what SPUtil stored and, for the profile, on the
 * server through a direct synchronous call.
 */
package com.dorvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvolio.login.LoginActivity;
import com.dorvolio.login.WelcomeActivity;
import com.dorvolio.main.MainActivity;
import com.dorvolio.model.PhoneHomeOwnership;
import com.dorvolio.network.NetWorkClient;
import com.dorvolio.network.mode.request.UserInfo;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.network.mode.response.UserDetail;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.views.ImproveUserInformationActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * Tests are grouped by job. Each uses phone numbers of its own, so the users and stored data of
 * one test do not decide another's outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    // ---- job 1: phone and SMS code ----

    @Test
    public void phoneSignInOfNewUserAsksForCodeThenOpensProfileStep() throws Exception {
        LoginActivity login = openLogin();
        EditText field = login.findViewById(R.id.et_phone_number);
        View button = login.findViewById(R.id.bt_login_state);
        // With ten digits the button is shown but not clickable. The eleventh digit makes it
        // clickable.
        field.setText("1390041000");
        assertTrue(button.isShown());
        assertFalse(button.isClickable());
        field.append("1");
        assertTrue(button.isClickable());
        // delete(10, 11) removes the eleventh character, taking the number back to ten digits.
        field.getText().delete(10, 11); // a digit taken back: no code for an incomplete number
        assertFalse(button.isClickable());
        field.append("1");

        requestCode(login);
        assertTrue(login.findViewById(R.id.iv_back_to_social_login).isShown());
        String code = smsCode("+86", "13900410001");
        // The wrong code is always different from the real one: "1111" when the real code is
        // "0000", otherwise "0000".
        submit(login, code.equals("0000") ? "1111" : "0000");
        // A wrong code keeps the code step: the hint stays the code hint and the button stays
        // clickable for another try.
        Host.runUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(login.getString(R.string.login_edit_hint_code), field.getHint().toString());
        assertTrue(button.isClickable());

        submit(login, code);
        // A user without a profile is sent to the profile step. The stored MyInfo carries zone
        // +86, a bound phone and no profile yet.
        assertEquals(ImproveUserInformationActivity.class, waitFor(ImproveUserInformationActivity.class));
        MyInfo stored = SPUtil.getObject("key_my_info", MyInfo.class);
        assertEquals("+86", stored.getZoneCode());
        assertTrue(stored.isPhoneBound());
        assertFalse(stored.isInfoSet());
    }

    @Test
    public void phoneSignInOfCompleteUserFetchesDetailAndOpensMain() throws Exception {
        MyInfo known = Host.signIn("13900412002", "SiKnown");
        // Clearing the stored data makes the login start fresh for a user who already exists on
        // the server with a complete profile.
        SPUtil.clear();
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13900412002");
        requestCode(login);
        submit(login, smsCode("+86", "13900412002"));
        assertEquals(MainActivity.class, waitFor(MainActivity.class));
        assertEquals(known.getUserid(), SPUtil.getObject("key_my_info", MyInfo.class).getUserid());
        assertEquals("male", SPUtil.getObject("key_user_info_detail", UserDetail.class).getGender());
    }

    @Test
    public void codeStepCountsDownOffersSendingAgainAndGoesBackToFirstStep() throws Exception {
        LoginActivity login = openLogin();
        EditText field = login.findViewById(R.id.et_phone_number);
        field.setText("13900411009");
        requestCode(login);
        TextView send = login.findViewById(R.id.tv_send);
        assertTrue(send.isShown());
        // While counting down, the text ends in " s" and the button can't be pressed.
        assertTrue(send.getText().toString().endsWith(" s"));
        assertFalse(send.isClickable());
        // The countdown runs on the main looper's clock, so idling 61 seconds ends it and turns
        // the text into the "send again" offer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(login.getString(R.string.login_send_code_again), send.getText().toString());
        assertTrue(send.isClickable());

        // Deleting must succeed, which proves the first request wrote the file. The smsCode call
        // after sending again only passes if the file is written anew.
        File codes = new File(System.getProperty("java.io.tmpdir"), "dorvolio-sms-code.txt");
        assertTrue(codes.delete());
        send.performClick();
        Host.runUntil(() -> send.getText().toString().endsWith(" s"), 3000);
        assertTrue(send.getText().toString().endsWith(" s"));
        smsCode("+86", "13900411009");

        // Going back restores the first step: phone hint, social row and country code shown, and
        // the button, send text and back arrow hidden.
        login.findViewById(R.id.iv_back_to_social_login).performClick();
        assertEquals(login.getString(R.string.login_phone_hint), field.getHint().toString());
        assertTrue(login.findViewById(R.id.rl_social_login).isShown());
        assertTrue(login.findViewById(R.id.tv_country_code).isShown());
        assertFalse(login.findViewById(R.id.bt_login_state).isShown());
        assertFalse(send.isShown());
        assertFalse(login.findViewById(R.id.iv_back_to_social_login).isShown());
    }

    // ---- job 2: country code ----

    @Test
    public void chosenCountryCodeIsShownAndSentWithTheLogin() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_country_code).performClick();
        Intent request = takeRequest(login);
        Activity countries = Host.start(request);
        ListView list = countries.findViewById(R.id.list_view);
        // Row 1 of the list is Hong Kong, passed with position 1 and id 1.
        View hongKong = list.getChildAt(1);
        assertEquals("Hong Kong", ((TextView) hongKong.findViewById(R.id.country_name)).getText().toString());
        list.performItemClick(hongKong, 1, 1);
        // Picking a row finishes the picker. Its result is handed to the login by hand through
        // receiveResult.
        assertTrue(countries.isFinishing());
        shadowOf(login).receiveResult(request, shadowOf(countries).getResultCode(),
                shadowOf(countries).getResultIntent());
        assertEquals("+852", ((TextView) login.findViewById(R.id.tv_country_code)).getText().toString());

        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13900413003");
        requestCode(login);
        // The chosen "+852" must appear both in the code file and in the stored zone code.
        submit(login, smsCode("+852", "13900413003"));
        waitFor(ImproveUserInformationActivity.class);
        assertEquals("+852", SPUtil.getObject("key_my_info", MyInfo.class).getZoneCode());
    }

    @Test
    public void guineaRowGivesGuineasOwnCallingCode() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_country_code).performClick();
        ListView list = Host.start(takeRequest(login)).findViewById(R.id.list_view);
        int row = 0;
        // Scans rows until the Chinese country name matches Guinea's. If no row matches, the scan
        // runs past the end and fails.
        while (!"几内亚".equals(((PhoneHomeOwnership) list.getItemAtPosition(row)).getmCountryNameCN())) {
            row++;
        }
        // Passing a null view still selects the row by position, and the result must carry
        // Guinea's own code, "+224".
        list.performItemClick(null, row, row);
        assertEquals("+224", shadowOf(Host.current()).getResultIntent().getStringExtra("countryCode"));
    }

    // ---- job 3: social sign-in and binding a phone ----

    @Test
    public void qqSignInWithoutPhoneBindsOneByCodeThenOpensProfileStep() throws Exception {
        LoginActivity login = openLogin();
        // Social sign-in makes a user without a phone, so a dialog asks for a phone to be bound.
        // The stored nickname is the account's default.
        login.findViewById(R.id.tv_login_qq).performClick();
        confirmDialog("为了我们更好的为您服务，请绑定手机号");
        assertEquals("QQ User", SPUtil.getObject("key_my_info", MyInfo.class).getNickname());
        TextView button = login.findViewById(R.id.bt_login_state);
        assertEquals(login.getString(R.string.login_bind_phone), button.getText().toString());
        assertFalse(login.findViewById(R.id.rl_social_login).isShown());

        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13900414004");
        // The button reads "bind phone" until a number is typed, then "bind", and it keeps that
        // label after the code is requested.
        assertEquals(login.getString(R.string.login_bind), button.getText().toString());
        requestCode(login);
        assertEquals(login.getString(R.string.login_bind), button.getText().toString());
        submit(login, smsCode("+86", "13900414004"));
        waitFor(ImproveUserInformationActivity.class);
        MyInfo stored = SPUtil.getObject("key_my_info", MyInfo.class);
        assertTrue(stored.isPhoneBound());
        // Logging in with the bound number must find the same user id, so the phone now belongs to
        // the social account.
        assertEquals(stored.getUserid(), Host.login("13900414004").getUserid());
    }

    @Test
    public void weiboSignInBindingAPhoneOfAnotherUserIsRefused() throws Exception {
        // This number already belongs to another user, so binding it is refused by a dialog. The
        // login stays open and the stored account stays unbound.
        Host.login("13900415005");
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_login_weibo).performClick();
        confirmDialog("为了我们更好的为您服务，请绑定手机号");
        assertEquals("Weibo User", SPUtil.getObject("key_my_info", MyInfo.class).getNickname());
        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13900415005");
        requestCode(login);
        submit(login, smsCode("+86", "13900415005"));
        confirmDialog(login.getString(R.string.login_phone_exist));
        assertEquals(login, Host.current());
        assertFalse(SPUtil.getObject("key_my_info", MyInfo.class).isPhoneBound());
    }

    // ---- job 4: completing the profile ----

    @Test
    public void profileWithAvatarBirthdayAndNicknameIsSavedAndOpensMain() throws Exception {
        MyInfo me = Host.login("13900416006");
        // Storing this MyInfo makes the profile page act for this user.
        SPUtil.putObject("key_my_info", me);
        Activity page = Host.start(new Intent(RuntimeEnvironment.getApplication(),
                ImproveUserInformationActivity.class));
        // Submitting checks the avatar first, then the birthday, then the nickname, so each fix
        // below brings up the next toast.
        page.findViewById(R.id.enter_jx).performClick();
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());

        // the avatar: from the album through GetPictureActivity, cropped, then uploaded
        page.findViewById(R.id.user_avatar).performClick();
        // The second item in the dialog's list is the album choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The page starts a picture activity for a result, and that activity in turn starts
        // ACTION_PICK.
        Intent albumRequest = takeRequest(page);
        Activity album = Host.start(albumRequest);
        Intent pick = takeRequest(album);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(page.getCacheDir(), "si-avatar.png");
        // A real 300 by 200 PNG is written, so decoding and cropping have actual pixels to work
        // on.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The album's result is passed back to the page, which then starts the crop for a result.
        shadowOf(page).receiveResult(albumRequest, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        Intent cropRequest = takeRequest(page);
        Activity crop = Host.start(cropRequest);
        shadowOf(page).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The upload is taken as finished once the latest dialog stops showing.
        Host.runUntil(() -> !ShadowAlertDialog.getLatestDialog().isShowing(), 5000);
        page.findViewById(R.id.enter_jx).performClick();
        assertEquals("请选择生日", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.edit_birthday).performClick();
        PopupWindow dateWindow = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((DatePicker) dateWindow.getContentView().findViewById(R.id.date_picker)).updateDate(2000, 2, 5);
        dateWindow.getContentView().findViewById(R.id.finish_btn).performClick();
        assertEquals("2000-3-5", ((TextView) page.findViewById(R.id.user_age)).getText().toString());

        page.findViewById(R.id.enter_jx).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        EditText name = page.findViewById(R.id.user_name_edit);
        // An 11-character name is refused as too long, and the 5-character "SiAnn" is accepted.
        name.setText("SiElevenChr");
        page.findViewById(R.id.enter_jx).performClick();
        assertEquals("输入昵称过长", ShadowToast.getTextOfLatestToast());
        name.setText("SiAnn");
        page.findViewById(R.id.user_female).performClick();
        page.findViewById(R.id.enter_jx).performClick();
        waitFor(MainActivity.class);
        // After the profile is completed, a fresh launch no longer needs a login.
        assertFalse(((WelcomeActivity) Host.launch()).needLogin());

        // execute() runs the call synchronously on the test thread.
        UserDetail server = NetWorkClient.getUserApiService().getUserDetail(userInfo(me.getUserid()))
                .execute().body().getData().getUser();
        assertEquals("SiAnn", server.getNick());
        assertEquals("female", server.getGender());
        assertEquals("2000-3-5", server.getBirthday());
        // The avatar URL points at the server named by the dorvolio.server system property.
        assertTrue(server.getFigureurl().startsWith(System.getProperty("dorvolio.server")));
        assertEquals("SiAnn", SPUtil.getObject("key_my_info", MyInfo.class).getNickname());
    }

    // ---- job 5: signing in again at launch ----

    @Test
    public void launchWithCompleteStoredProfileOpensMain() throws Exception {
        Host.signIn("13900417007", "SiBack");
        Host.launch();
        assertEquals(MainActivity.class, waitFor(MainActivity.class));
        assertEquals("SiBack", SPUtil.getObject("key_user_info_detail", UserDetail.class).getNick());
    }

    @Test
    public void launchWhoseDetailIsRefusedClearsStoredDataAndOpensLogin() throws Exception {
        MyInfo stale = Host.signIn("13900418008", "SiStale");
        // The id is changed to one the server has no user for, so the detail request at launch is
        // refused and the stored data is cleared.
        stale.setUserid("99999999");
        SPUtil.putObject("key_my_info", stale);
        Host.launch();
        assertEquals(LoginActivity.class, waitFor(LoginActivity.class));
        assertNull(SPUtil.getObject("key_my_info", MyInfo.class));
    }

    @Test
    public void launchWithStoredProfileNotYetCompleteOpensLogin() throws Exception {
        // A login without a nickname leaves the profile incomplete, so the launch goes to the
        // login.
        SPUtil.putObject("key_my_info", Host.login("13900418010"));
        Host.launch();
        assertEquals(LoginActivity.class, waitFor(LoginActivity.class));
    }

    @Test
    public void permissionDialogOverTheWelcomeScreenStillOpensMainOnce() throws Exception {
        Host.signIn("13900418011", "SiOnce");
        Activity welcome = Host.launch();
        assertTrue(shadowOf(welcome).getLastRequestedPermission().requestedPermissions.length > 0);
        // the system's permission dialog pauses the screen, then resumes it
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(welcome);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(welcome);
        int mains = 0;
        // For 4 seconds of real time, 50 ms of looper time is idled every 20 ms. Every started
        // activity is counted and each must be MainActivity.
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
                mains++;
            }
        }
        assertEquals(1, mains);
    }

    // ---- helpers ----

    private static LoginActivity openLogin() {
        return (LoginActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** Presses the button on an 11-digit number and waits for the code step. */
    private static void requestCode(LoginActivity login) {
        EditText field = login.findViewById(R.id.et_phone_number);
        // The number must already hold 11 digits. The code step counts as reached once the hint
        // changes to the code hint.
        login.findViewById(R.id.bt_login_state).performClick();
        String hint = login.getString(R.string.login_edit_hint_code);
        Host.runUntil(() -> field.getHint() != null && hint.equals(field.getHint().toString()), 3000);
        assertEquals(hint, field.getHint().toString());
    }

    private static void submit(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(code);
        login.findViewById(R.id.bt_login_state).performClick();
    }

    /** The code the SMS stand-in last sent, checked to be for this phone. */
    private static String smsCode(String country, String phone) throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), "dorvolio-sms-code.txt");
        // The file holds one line, "country phone code", for example "+86 13900410001 1234". The
        // first two parts must match the number that was asked for.
        String[] line = new String(Files.readAllBytes(file.toPath()), "UTF-8").trim().split(" ");
        assertEquals(country + " " + phone, line[0] + " " + line[1]);
        return line[2];
    }

    private static Class<?> waitFor(Class<? extends Activity> type) {
        // Waits up to 8000 for the current activity to be of the given type and returns the class
        // of what runUntil returns, for comparison with the expected class.
        return Host.runUntil(() -> type.isInstance(Host.current()), 8000).getClass();
    }

    /** Waits for the latest alert dialog to show this message and presses its button. */
    private static void confirmDialog(String message) {
        // String.valueOf turns the dialog's message into a string and a null message into "null",
        // so equals never fails on a null message.
        Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, String.valueOf(shadowOf(dialog).getMessage()));
        // Presses the positive button, then idles the main looper so work posted by its click
        // handler runs before the next assertion.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity caller started for a result, kept from Host so the test can answer it. */
    private static Intent takeRequest(Activity caller) {
        // Drops the application's record of the start, so later checks of the next started
        // activity only see newer starts.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return shadowOf(caller).getNextStartedActivityForResult().intent;
    }

    private static UserInfo userInfo(String id) {
        // User and target are the same id, so this asks the server for the user's own detail.
        UserInfo info = new UserInfo();
        info.setUserID(id);
        info.setTargetID(id);
        return info;
    }
}
