/*
 * Drives SecureServiceTask against the test backend with requests built by MyCardApi, and reads
 * the outcome through a SecureCallback that writes into a one-slot array. onError stores the body
 * it receives as-is, onResult stores "failed " plus the code, and the tests parse the stored body
 * as JSON. Each send blocks on the background work for at most ten seconds, then idles the main
 * looper so callbacks posted there run before the slot is read. Cases cover the version check,
 * login with an SMS code, session expiry and a gift exchange with a DES-encrypted payload.
 */
package tw.com.BelteTia.AsyncTasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.test.SplashScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import tw.com.BelteTia.CustomSDK.MyCardApi;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.SecureServices.SecureCallback;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;

/** Requests built by MyCardApi, sent by SecureServiceTask to the backend replacement and read back. */
public class SecureServiceTaskTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Runs the task as the app does and returns the success body, or "failed <code>". */
    private String send(SecureServiceTask task, String[] out) throws Exception {
        // get throws TimeoutException after 10 seconds; idling afterwards runs work the task
        // posted to the main thread, including the callback.
        task.execute("test").get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when neither callback method ran.
        return out[0];
    }

    private String send(Context context, SecureServiceConfig config, String request) throws Exception {
        String[] out = new String[1];
        return send(new SecureServiceTask(context, config, request, callback(out)), out);
    }

    /**
     * Both methods write the same slot, so the last call wins.
     */
    private static SecureCallback callback(final String[] out) {
        return new SecureCallback() {
            @Override
            public void onResult(String code, Boolean flag) {
                out[0] = "failed " + code;
            }

            @Override
            public void onError(String body) {
                out[0] = body;
            }
        };
    }

    @Test
    public void versionCheckGoesOnOrAsksForTheUpdate() throws Exception {
        SecureServiceConfig config = MyCardApi.AppInitApi.createAppInitServiceWithFlag(app, true);
        String request = MyCardApi.AppInitApi.buildCheckAppVersionRequest(app);
        // Without a forced answer the backend replies to the version check with ReturnNo 1.
        assertEquals(1, new JSONObject(send(app, config, request)).getInt("ReturnNo"));

        // Forcing 870 for CHECKAPPVERSION makes the same request come back with the update code
        // and a download URL on the backend's own address.
        server.force("CHECKAPPVERSION", 870);
        JSONObject update = new JSONObject(send(app, config, request));
        assertEquals(870, update.getInt("ReturnNo"));
        assertTrue(update.getString("NewAppUrl").startsWith(server.url()));
    }

    @Test
    public void loginFromANewDeviceNeedsTheSmsCode() throws Exception {
        SecureServiceConfig config = MyCardApi.MemberApi.createLoginService(app, true);
        // Wrong password gives ReturnNo 2; the right password from a new device gives an empty
        // MyToken, so a token only comes from the login-valid request with the correct SMS code (a
        // wrong code gives 4).
        JSONObject wrong = new JSONObject(send(app, config, MyCardApi.MemberApi.buildLoginRequest("0912345678", "nope", "app", "VC1")));
        assertEquals(2, wrong.getInt("ReturnNo"));
        JSONObject login = new JSONObject(send(app, config, MyCardApi.MemberApi.buildLoginRequest("0912345678", "abc12345", "app", "VC1")));
        assertEquals("", login.getString("MyToken"));
        JSONObject badCode = new JSONObject(send(app, config, MyCardApi.MemberApi.buildLoginValidRequest("0912345678", "000000", "VC1", "app", 1)));
        assertEquals(4, badCode.getInt("ReturnNo"));
        String token = new JSONObject(send(app, config, MyCardApi.MemberApi.buildLoginValidRequest("0912345678", "123456", "VC1", "app", 1))).getString("MyToken");
        // The issued token is accepted by the member-info request.
        JSONObject info = new JSONObject(send(app, config, MyCardApi.MemberApi.buildMemberInfoRequest(token)));
        assertEquals(1200, info.getInt("MyBonus"));
    }

    @Test
    public void expiredSessionClearsTheTokenAndRestarts() throws Exception {
        // A themed AppCompatActivity hosts the task, because on session expiry the task shows an
        // AlertDialog on its context; the theme is set before setup.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        Activity activity = controller.get();
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light);
        controller.setup();
        activity.getSharedPreferences("DalveVio_Token", 0).edit().putString("MyToken", "tok-1000001").apply();
        // Marks the stored token as expired on the backend, so the member-info call is rejected as
        // a dead session.
        server.expire("tok-1000001");

        String[] out = new String[1];
        send(new SecureServiceTask(activity, MyCardApi.MemberApi.createLoginService(activity, true),
                MyCardApi.MemberApi.buildMemberInfoRequest("tok-1000001"), callback(out)), out);
        // Neither callback fires; instead a dialog appears whose positive button clears MyToken,
        // starts SplashScreen and finishes the activity.
        assertEquals(null, out[0]);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's follow-up work on the main thread run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.getSharedPreferences("DalveVio_Token", 0).contains("MyToken"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void giftExchangeTakesThePointsOnlyWithTheRightPassword() throws Exception {
        SecureServiceConfig config = MyCardApi.GiftApi.createGiftService(app, "Exchange");
        // Epoch seconds, shared by both exchange requests.
        long now = System.currentTimeMillis() / 1000;
        String[] out = new String[1];
        // The gift service is sent by name with DES and the "Data" field; a wrong password gives
        // ReturnNo -601 and no points move.
        String wrong = send(new SecureServiceTask(app, config, MyCardApi.GiftApi.buildExchangeRequest("701", "tok-1000001", "nope", "", now),
                SecureServiceTask.RequestMode.BY_NAME_WITH_DES, "Data", callback(out)), out);
        assertEquals(-601, new JSONObject(wrong).getInt("ReturnNo"));

        JSONObject done = new JSONObject(send(new SecureServiceTask(app, config, MyCardApi.GiftApi.buildExchangeRequest("701", "tok-1000001", "abc12345", "", now),
                SecureServiceTask.RequestMode.BY_NAME_WITH_DES, "Data", callback(out)), out));
        // The reply's Data is DES-encrypted and is decrypted with the config's key and IV; 300
        // points are taken and the backend account for the token then shows 900.
        JSONObject data = new JSONObject(SdkUtils.DesCipher.decrypt(done.getString("Data"), config.getDecryptKey(), config.getDecryptIv()));
        assertEquals(300, data.getInt("MinusPoint"));
        assertEquals(900, server.account("tok-1000001").getInt("MyBonus"));
    }
}
