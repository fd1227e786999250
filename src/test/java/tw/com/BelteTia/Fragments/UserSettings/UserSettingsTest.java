/*
 * Runs the account dialogs and pages of MainActivity under Robolectric against a test server.
 * These cover login with an SMS code, registration through the terms, password recovery, password
 * and account changes, the password prompt, the profile email check and the photo cropper. Each
 * test signs in, finds its dialog or page by fragment tag, and then fills fields and clicks
 * buttons step by step, waiting for each step's layout to turn visible. Outcomes are checked on
 * the next started activity (SplashScreen after a session change), on the server's account record
 * and on the stored token. The helpers hold the shared multi-step paths, so success and refusal
 * tests start from the same step.
 */
package tw.com.BelteTia.Fragments.UserSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MainActivity;
import com.dalvevio.solvalix.test.SplashScreen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The account dialogs and pages MainActivity opens: login, registration, password recovery, changes, profile and photo (jobs A6-A11, A13, A14). */
public class UserSettingsTest extends AppTest {

    /**
     * Signs in before the launch, so the activity starts with the saved session. The guest flag
     * goes in as the isGuest extra, which aGuestsWrongPasswordClosesTheLoginDialog sets to true.
     */
    private MainActivity home(boolean guest) {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isGuest", guest);
        return launch(MainActivity.class, intent);
    }

    /** The root view of the dialog fragment shown under the tag, once it is there. */
    private static View dialog(MainActivity home, String tag) {
        // The one-element array carries the view out of the lambda, which can only capture
        // effectively final locals. Assigning it inside the condition keeps the same view the
        // check found non-null.
        View[] root = new View[1];
        waitFor(() -> {
            Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && (root[0] = f.getView()) != null;
        });
        return root[0];
    }

    /**
     * The id must exist in root, or this throws NullPointerException. Each form step is a layout
     * that turns visible when its step begins.
     */
    private static void waitShown(View root, int id) {
        waitFor(() -> root.findViewById(id).getVisibility() == View.VISIBLE);
    }

    /** The recovery dialog past its account step, at the SMS code. */
    private static View recoverySmsStep(MainActivity home) {
        home.showForgotPassword();
        View root = dialog(home, "fragment_nm_password_recovery");
        // The captcha is answered by copying the text that the captcha view shows.
        type(root, R.id.MyAccount, "0987654321");
        type(root, R.id.CaptchaEntry1, text(root, R.id.CaptchaPicture1));
        root.findViewById(R.id.SubmitButton).performClick();
        waitShown(root, R.id.ForgotMyPasswordSMSValidate);
        return root;
    }

    /** The registration dialog, opened from the login dialog, once its countries are there. */
    private static View registrationForm(MainActivity home) {
        // Registration is reached from the login dialog's register button.
        home.setClickCallback(MainActivity.LoginTarget.US_Login_Account);
        dialog(home, "fragment_us_login_account").findViewById(R.id.RegisterButton).performClick();
        View root = dialog(home, "fragment_nm_new_user_registration");
        // The spinner reaching two entries marks the country list as loaded. The registration test
        // then expects Taiwan selected.
        waitFor(() -> ((Spinner) root.findViewById(R.id.CountryCode)).getCount() == 2);
        return root;
    }

    /** Page 47 past the old password, at the new-password form. */
    private static View newPasswordForm(MainActivity home) {
        home.openPage(47);
        View root = dialog(home, "page47");
        // The page shows the signed-in number 0912345678 once its data is in, and only then is the
        // old password typed.
        waitFor(() -> text(root, R.id.ChangePasswordMyAccountNumber).equals("0912345678"));
        // abc12345 is the signed-in account's current password, as
        // newPasswordNeedsTheCaptchaAndTheSameRepeat checks after a refused change.
        type(root, R.id.MyPassWord, "abc12345");
        root.findViewById(R.id.SubmitButton).performClick();
        waitShown(root, R.id.ChangeMyPassword);
        return root;
    }

    @Test
    public void loginDialogLogsInWithTheSmsCode() throws Exception {
        MainActivity home = home(false);
        home.setClickCallback(MainActivity.LoginTarget.US_Login_Account);
        View root = dialog(home, "fragment_us_login_account");
        // The number is typed with spaces, and the SMS step shows it as 0987654321, so the spaces
        // are dropped.
        type(root, R.id.LoginMyAccount, "0987 654 321");
        // xyz98765 is this account's password on the server, the value
        // recoveryStaysAtTheSmsStepOnAWrongCode checks is unchanged.
        submitLogin(root, "xyz98765");
        waitShown(root, R.id.SubmitSMS);
        assertEquals("0987654321", text(root, R.id.SMS_MyNumber));

        type(root, R.id.smsCode, "123456");
        root.findViewById(R.id.Submit).performClick();
        // A right code restarts the app at SplashScreen. The stored token then equals the one the
        // server holds for the account.
        assertEquals(SplashScreen.class.getName(), nextStarted(home).getComponent().getClassName());
        assertEquals(server.account("0987654321").getString("MyToken"), tokens().getString("MyToken", ""));
        // the push token goes up for the new session
        waitFor(() -> server.account("0987654321").has("RegistrationId"));
    }

    @Test
    public void registrationRunsFromTheFormThroughTheTermsToTheSmsCode() throws Exception {
        MainActivity home = home(false);
        View root = registrationForm(home);
        assertEquals("Taiwan", ((Spinner) root.findViewById(R.id.CountryCode)).getSelectedItem());
        type(root, R.id.MyAccount, "0955000111");
        type(root, R.id.MyPassword, "reg-pass-1");
        type(root, R.id.ValidatePassword, "reg-pass-1");
        // With the terms box unticked, the register button stays disabled even though the fields
        // are filled.
        assertFalse(root.findViewById(R.id.RegisterButton).isEnabled());
        ((CheckBox) root.findViewById(R.id.checkBox1)).setChecked(true);
        root.findViewById(R.id.RegisterButton).performClick();
        waitShown(root, R.id.EndUserLicenseAgreement);
        // The terms page must load from the test server's address with a Lang parameter. The URL
        // is passed as the assertion message, so it shows on failure.
        String terms = shadowOf((WebView) root.findViewById(R.id.EULAWebView)).getLastLoadedUrl();
        assertTrue(terms, terms.startsWith(server.url()) && terms.contains("End_User_License_Agreement.aspx?Lang="));

        root.findViewById(R.id.Agree).performClick();
        waitShown(root, R.id.smsConfirmation);
        assertEquals("0955000111", text(root, R.id.SMS_MyNumber));
        type(root, R.id.smsCode, "123456");
        root.findViewById(R.id.SubmitSMS).performClick();
        assertEquals(SplashScreen.class.getName(), nextStarted(home).getComponent().getClassName());
        // The server keeps the password as typed, and registration sets firsttimeinstall in
        // ReferrerData.
        assertEquals("reg-pass-1", server.account("0955000111").getString("MyPassword"));
        assertTrue(home.getSharedPreferences("ReferrerData", 0).getBoolean("firsttimeinstall", false));
    }

    @Test
    public void forgottenPasswordIsReplacedAndTheSessionCleared() throws Exception {
        MainActivity home = home(false);
        View root = recoverySmsStep(home);
        type(root, R.id.smsCode, "123456");
        root.findViewById(R.id.Submit).performClick();
        waitShown(root, R.id.ChangeMyPassword);

        // Success restarts at SplashScreen and removes the saved token, so the next start has no
        // session.
        submitNewPassword(root, "new-pass-2");
        assertEquals(SplashScreen.class.getName(), nextStarted(home).getComponent().getClassName());
        assertEquals("new-pass-2", server.account("0987654321").getString("MyPassword"));
        assertFalse(tokens().contains("MyToken"));
    }

    @Test
    public void changePasswordAsksForTheOldOneFirst() throws Exception {
        MainActivity home = home(false);
        View root = newPasswordForm(home);

        type(root, R.id.MyPassword, "new-pass-3");
        type(root, R.id.ValidatePassword, "new-pass-3");
        // As in recovery, the captcha is answered from the text its picture view shows.
        type(root, R.id.CaptchaEntry, text(root, R.id.CaptchaPicture));
        root.findViewById(R.id.RegisterButton).performClick();
        waitShown(root, R.id.ChangePassWordSuccess);
        assertEquals("new-pass-3", server.account(TOKEN).getString("MyPassword"));
        // The restart waits for the success button, and it clears the saved token.
        root.findViewById(R.id.ChangePasswordSuccessButton).performClick();
        assertEquals(SplashScreen.class.getName(), nextStarted(home).getComponent().getClassName());
        assertFalse(tokens().contains("MyToken"));
    }

    @Test
    public void changeAccountMovesTheMemberToTheNewNumber() throws Exception {
        MainActivity home = home(false);
        home.openPage(48);
        View root = dialog(home, "page48");
        // The wait is for the signed-in number. isShown also requires every ancestor to be
        // visible, so this checks the field is really on screen.
        waitFor(() -> text(root, R.id.ChangeAccountNewAccountPhoneNumber).equals("0912345678"));
        assertTrue(root.findViewById(R.id.ChangeAccountNewAccountPhoneNumber).isShown());
        type(root, R.id.MyPassWord, "abc12345");
        root.findViewById(R.id.SubmitButton).performClick();
        waitShown(root, R.id.ChangeAccountNewAccount);
        // The new number is typed with spaces, and the server records 0966111222.
        type(root, R.id.NewAccount, "0966 111 222");
        root.findViewById(R.id.SubmitNewAccountButton).performClick();
        waitShown(root, R.id.ChangeAccountSMSConfirmation);

        type(root, R.id.smsCode, "123456");
        root.findViewById(R.id.SubmitSMS).performClick();
        waitShown(root, R.id.ChangeAccountSuccess);
        // The account keeps its token and moves to the new number.
        assertEquals("0966111222", server.account(TOKEN).getString("MyAccount"));
        root.findViewById(R.id.ChangeAccountSuccessButton).performClick();
        assertEquals(SplashScreen.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void confirmPasswordRefusesABlankOneThenHandsItToTheQrCodePage() {
        MainActivity home = home(false);
        home.openPage(42);
        View root = dialog(home, "Exchange_SuccessPage");
        // Under Robolectric, SystemClock.sleep advances the simulated clock instead of blocking,
        // which puts the tap past the one-second guard.
        SystemClock.sleep(1100); // the button ignores taps within a second of the last one
        root.findViewById(R.id.SubmitButton).performClick();
        // An empty password is refused at once in the page's own error view, without a dialog.
        assertTrue(root.findViewById(R.id.p2gErr).isShown());
        assertEquals(home.getString(R.string.BlankError), text(root, R.id.p2gErr));

        type(root, R.id.MyPassWord, "abc12345");
        // Another second must pass since the previous tap, or this click would be ignored.
        SystemClock.sleep(1100);
        root.findViewById(R.id.SubmitButton).performClick();
        // Once the password is accepted, the prompt fragment is removed and page 42 shows its
        // code.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("Exchange_SuccessPage") == null);
        View page = home.getSupportFragmentManager().findFragmentByTag("page42").getView();
        waitFor(() -> !text(page, R.id.myqrcode_num).isEmpty());
    }

    @Test
    public void editProfileTellsWhetherTheEmailIsValid() {
        MainActivity home = home(false);
        home.openPage(27);
        View root = dialog(home, "page27");
        // The first address has nothing after the domain name and is reported false; adding ".com"
        // makes it true. Each result arrives as a toast.
        type(root, R.id.change_profile_email_edit, "member@example");
        root.findViewById(R.id.change_profile_confirm).performClick();
        assertEquals("Result: false", ShadowToast.getTextOfLatestToast());
        type(root, R.id.change_profile_email_edit, "member@example.com");
        root.findViewById(R.id.change_profile_confirm).performClick();
        assertEquals("Result: true", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoCropperSavesTheSquareAndOpensTheProfile() throws Exception {
        MainActivity home = home(false);
        // A 400 by 300 PNG is written to the files directory. Its path is handed to the activity
        // before page 46 opens.
        File photo = new File(home.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        home.setFileUrl(photo.getPath());
        home.openPage(46);
        // The cropper's buttons are looked up on the activity, and they exist once page 46 has its
        // layout.
        waitFor(() -> home.findViewById(R.id.bt_ok) != null);
        home.findViewById(R.id.bt_rotate_left).performClick();
        // The rotate tap gives the save a rotated picture to work with.
        shadowOf(Looper.getMainLooper()).idle(); // the rotated picture is laid out before the next tap, as on a device
        home.findViewById(R.id.bt_ok).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("page27") != null);
        // The crop is saved as profile_photo.jpg in the files directory, and the cropper hands
        // over to page 27.
        assertTrue(new File(home.getFilesDir(), "profile_photo.jpg").length() > 0);
    }

    @Test
    public void photoCropperWithAnUnreadablePictureOpensEmptyAndSavesNothing() {
        MainActivity home = home(false);
        // missing.png is never written, so with invalid data no longer allowed, decoding yields no
        // bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no picture decodes to null
        home.setFileUrl(new File(home.getFilesDir(), "missing.png").getPath());
        home.openPage(46);
        waitFor(() -> home.findViewById(R.id.bt_ok) != null);
        home.findViewById(R.id.bt_ok).performClick();
        // Confirming with no picture writes no profile file.
        assertFalse(new File(home.getFilesDir(), "profile_photo.jpg").exists());
    }

    @Test
    public void aGuestsWrongPasswordClosesTheLoginDialog() {
        MainActivity home = home(true);
        home.setClickCallback(MainActivity.LoginTarget.US_Login_Account);
        View root = dialog(home, "fragment_us_login_account");
        type(root, R.id.LoginMyAccount, "0987654321");
        submitLogin(root, "abc12345");
        // The guest gets the server's wrong-password message. Confirming it closes the login
        // dialog and leaves the saved token as it was.
        waitFor(() -> dialogText().equals("Wrong password"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("fragment_us_login_account") == null);
        assertEquals(TOKEN, tokens().getString("MyToken", ""));
    }

    @Test
    public void registrationOfAnAccountInUseIsRefusedAndTheFormCleared() {
        MainActivity home = home(false);
        View root = registrationForm(home);
        // 0987654321 already has an account, so the registration is refused. After the dialog is
        // confirmed, the form is cleared and stays off the terms step.
        type(root, R.id.MyAccount, "0987654321");
        type(root, R.id.MyPassword, "reg-pass-1");
        type(root, R.id.ValidatePassword, "reg-pass-1");
        ((CheckBox) root.findViewById(R.id.checkBox1)).setChecked(true);
        root.findViewById(R.id.RegisterButton).performClick();
        waitFor(() -> dialogText().equals("This account is already registered"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(root, R.id.MyAccount).isEmpty());
        assertEquals("", text(root, R.id.ValidatePassword));
        assertEquals(View.GONE, root.findViewById(R.id.EndUserLicenseAgreement).getVisibility());
    }

    @Test
    public void newPasswordNeedsTheCaptchaAndTheSameRepeat() throws Exception {
        MainActivity home = home(false);
        View root = newPasswordForm(home);
        type(root, R.id.MyPassword, "new-pass-3");
        type(root, R.id.ValidatePassword, "new-pass-4");
        type(root, R.id.CaptchaEntry, "0000");
        root.findViewById(R.id.RegisterButton).performClick();
        // Both the repeat and the captcha are wrong here. The captcha error is read without any
        // wait, so it comes before the password check.
        assertEquals(home.getString(R.string.captchaerror), dialogText());

        type(root, R.id.CaptchaEntry, text(root, R.id.CaptchaPicture));
        root.findViewById(R.id.RegisterButton).performClick();
        // With the captcha right, the differing repeat is refused. The password stays abc12345 and
        // the success step stays hidden.
        waitFor(() -> dialogText().equals("The passwords differ"));
        assertEquals("abc12345", server.account(TOKEN).getString("MyPassword"));
        assertFalse(root.findViewById(R.id.ChangePassWordSuccess).getVisibility() == View.VISIBLE);
    }

    @Test
    public void recoveryStaysAtTheSmsStepOnAWrongCode() throws Exception {
        MainActivity home = home(false);
        View root = recoverySmsStep(home);
        type(root, R.id.smsCode, "000000");
        root.findViewById(R.id.Submit).performClick();
        // A wrong SMS code keeps the dialog at the code step and leaves the password unchanged.
        waitFor(() -> dialogText().equals("Wrong SMS code"));
        assertFalse(root.findViewById(R.id.ChangeMyPassword).getVisibility() == View.VISIBLE);
        assertEquals("xyz98765", server.account("0987654321").getString("MyPassword"));
    }
}
