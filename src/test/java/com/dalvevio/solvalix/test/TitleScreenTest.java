/*
 * Drives the title screen with Robolectric against the test backend. Each test opens the screen
 * with the same account extras, acts on its views, waits for asynchronous replies, and then checks
 * the next started activity, the server's stored account and the saved token. Login with the
 * VC-unknown code is expected to pass through an SMS step before SplashScreen starts. A captcha
 * mismatch must send nothing, and a wrong password must leave no token. The new-user test uses a
 * verification code from a real INITIALAPP round trip, and password recovery runs captcha, SMS
 * code and new password in that order.
 */
package com.dalvevio.solvalix.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import tw.com.BelteTia.AsyncTasks.SecureServiceTask;
import tw.com.BelteTia.CustomSDK.MyCardApi;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;

/** The title screen's login, new-user start and password recovery (job A5). */
public class TitleScreenTest extends AppTest {

    /**
     * Launches the screen as though no account is registered, passing both the masked and the real
     * form of the same number. The login and recovery tests pass the fixed string VC-unknown,
     * while the new-user test passes a code the backend issued.
     */
    private TitleScreen open(String verifyCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TitleScreen.class)
                .putExtra("HasRegister", false).putExtra("MaskAccount", "0912****78")
                .putExtra("MyAccount", "0912345678").putExtra("VerifyCode", verifyCode);
        return launch(TitleScreen.class, intent);
    }

    /** A VerifyCode as INITIALAPP hands one to a new device. */
    private String newDeviceCode() throws Exception {
        // A one-slot array lets the anonymous callback hand the reply back to this method, since a
        // local variable cannot be assigned from inside it.
        String[] body = new String[1];
        Context app = RuntimeEnvironment.getApplication();
        // get runs the task with a ten-second limit. The raw reply body is captured from onError,
        // and onResult is left empty.
        new SecureServiceTask(app, MyCardApi.AppInitApi.createAppInitServiceWithFlag(app, true),
                new JSONObject().put("Cmd", "INITIALAPP").put("IMEI", "new-device").toString(), new SecureCallback() {
            @Override
            public void onResult(String code, Boolean flag) {
            }

            @Override
            public void onError(String reply) {
                body[0] = reply;
            }
        }).execute("").get(10, TimeUnit.SECONDS);
        // The callback can run after get returns, so this polls until the body is set before
        // parsing it.
        waitFor(() -> body[0] != null);
        // getString throws JSONException if the reply has no VerifyCode, which fails the test
        // instead of returning an empty code.
        return new JSONObject(body[0]).getString("VerifyCode");
    }

    @Test
    public void loginOnANewDeviceAsksForTheSmsCodeThenStoresTheToken() throws Exception {
        TitleScreen screen = open("VC-unknown");
        View root = screen.getWindow().getDecorView();
        // the masked account stays in the field and the real one is sent
        assertEquals("0912****78", text(root, R.id.LoginMyAccount));
        // The SMS step must receive the real number, not the masked one, as the SMS_MyNumber check
        // below confirms.
        submitLogin(root, "abc12345");
        // The SMS view is added asynchronously, so it is checked for null before its visibility is
        // read.
        waitFor(() -> screen.findViewById(R.id.SubmitSMS) != null && screen.findViewById(R.id.SubmitSMS).getVisibility() == View.VISIBLE);
        assertEquals("0912345678", text(root, R.id.SMS_MyNumber));

        type(root, R.id.smsCode, "123456");
        root.findViewById(R.id.Submit).performClick();
        Intent next = nextStarted(screen);
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        // The token stored on the device must match the one the backend holds for this account.
        assertEquals(server.account("0912345678").getString("MyToken"), tokens().getString("MyToken", ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWrongCaptchaSendsNothingAndAWrongPasswordIsRefused() {
        TitleScreen screen = open("VC-unknown");
        View root = screen.getWindow().getDecorView();
        type(root, R.id.LoginMyPassword, "abc12345");
        // The entry 0000 is expected not to match the shown captcha. The check below then requires
        // the captcha error and no login fragment, which means nothing was sent.
        type(root, R.id.CaptchaEntry, "0000");
        root.findViewById(R.id.LoginButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(screen.getString(R.string.captchaerror), dialogText());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("fragment_login_account"));

        // Dismissing this dialog first makes sure the wait below can only match the next dialog,
        // not this one while it is still showing.
        ShadowDialog.getLatestDialog().dismiss();
        submitLogin(root, "wrong-pass");
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && dialogText().equals("Wrong password"));
        // The empty default confirms that no token was ever written.
        assertEquals("", tokens().getString("MyToken", ""));
    }

    @Test
    public void newUserStartsAsANewbieAndRestarts() throws Exception {
        // Uses a code actually issued for a new device, unlike the VC-unknown code the other tests
        // pass.
        TitleScreen screen = open(newDeviceCode());
        screen.findViewById(R.id.NewUserButton).performClick();
        assertEquals(SplashScreen.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsChangedAfterTheSmsCode() {
        TitleScreen screen = open("VC-unknown");
        View root = screen.getWindow().getDecorView();
        root.findViewById(R.id.ForgotMyPasswordText).performClick();
        waitFor(() -> screen.findViewById(R.id.ForgotMyPassword) != null);
        type(root, R.id.MyAccount, "0987654321");
        // Copies the captcha text shown on screen into the entry, so this path passes the captcha
        // check.
        type(root, R.id.CaptchaEntry1, text(root, R.id.CaptchaPicture1));
        root.findViewById(R.id.SubmitButton).performClick();
        waitFor(() -> screen.findViewById(R.id.ForgotMyPasswordSMSValidate).getVisibility() == View.VISIBLE);

        type(root, R.id.smsCode, "123456");
        root.findViewById(R.id.Submit).performClick();
        waitFor(() -> screen.findViewById(R.id.ChangeMyPassword).getVisibility() == View.VISIBLE);

        submitNewPassword(root, "new-pass-1");
        assertEquals(SplashScreen.class.getName(), nextStarted(screen).getComponent().getClassName());
        // After the flow ends, the backend record must hold the new password.
        assertEquals("new-pass-1", server.account("0987654321").optString("MyPassword"));
    }
}
