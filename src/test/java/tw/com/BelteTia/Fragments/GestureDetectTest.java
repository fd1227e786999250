/*
 * Tests the shake invite: inviterOpens() posts an encrypted GETINVITE SOAP command as the second
 * member so the server holds an open code, verify() opens the member's web page 36 and calls the
 * bridge's CallVerifyGesture with a code, and tilt() feeds accelerometer readings to the resulting
 * GestureDetectFragment. The activity controller is kept in app0 so one test can stop and restart
 * the activity in the middle of an attempt. Outcomes are read from both accounts' MyBonus and from
 * alert texts.
 */
package tw.com.BelteTia.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.HomeTest;
import com.dalvevio.solvalix.test.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;

import tw.com.BelteTia.CustomSDK.SOAP.ServiceConfig;
import tw.com.BelteTia.CustomSDK.SOAP.SoapClient;
import tw.com.BelteTia.CustomSDK.SOAP.SoapParameter;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;

/** B5 shake invite: the web page's CallVerifyGesture, the shake dialog and the SOAP invite check. */
public class GestureDetectTest extends AppTest {

    /**
     * Kept so a test can drive the lifecycle (pause, stop, start, resume) of the same activity
     * verify() built.
     */
    private ActivityController<MainActivity> app0;
    private MainActivity home;

    /** The inviter (the second seeded member) opens the code, as the app's GETINVITE does. */
    private void inviterOpens(String code) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The command is a JSON object with Cmd and Push_Code, encrypted by SdkUtils.DesCipher
        // with two resource strings and sent as the single "str" parameter; the call runs with the
        // inviter's token "tok-1000002", not TOKEN.
        String request = new JSONObject().put("Cmd", "GETINVITE").put("Push_Code", code).toString();
        ArrayList<SoapParameter> params = new ArrayList<>();
        params.add(new SoapParameter("str", SdkUtils.DesCipher.encrypt(request, app.getString(R.string.desk_shake), app.getString(R.string.desi_shake))));
        new SoapClient(new ServiceConfig("https://services.backend.example/RunCommand", "RunCommand", "https://services.backend.example/",
                server.url() + "Push_Friend_Service/Push_Friend_WebService.asmx"), params).call("tok-1000002");
    }

    /** The member's web page (page 36) asks for the shake check of a code through its JS bridge. */
    private GestureDetectFragment verify(String code) throws Exception {
        signIn();
        Context app = RuntimeEnvironment.getApplication();
        // Registers an accelerometer so the fragment can find a default one; tilt() looks it up
        // the same way.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        app0 = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        home = app0.get();
        home.setMissionUrl(server.url() + "web/invite.aspx");
        home.openPage(36);
        WebViewFragment page = shown(home, WebViewFragment.class);
        Object bridge = shadowOf(HomeTest.find(page.getView(), WebView.class)).getJavascriptInterface("DalveVio");
        // The bridge's class is not known at compile time, so the method is found by name and a
        // single String parameter and invoked reflectively.
        bridge.getClass().getMethod("CallVerifyGesture", String.class).invoke(bridge, code);
        return shown(home, GestureDetectFragment.class);
    }

    private static void tilt(float x, float z) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Each call delivers one reading, with x and z as given and y at 0, to every registered
        // listener.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, 0, z}).build());
    }

    private static String message(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /**
     * The member enters "abc123" for the code opened as "ABC123" and still succeeds: the member
     * goes from 1200 to 1250 points, the inviter ends at 130, and the gesture fragment is removed
     * once the completion alert shows.
     */
    @Test
    public void shakingValidatesTheInviteForBothMembers() throws Exception {
        inviterOpens("ABC123");
        verify("abc123");
        tilt(3.5f, 3.5f); // two jumps of 3.5 on both axes pass either direction asked for
        tilt(0f, 0f);
        waitFor(() -> server.account(TOKEN).optInt("MyBonus") == 1250);
        assertEquals(130, server.account("tok-1000002").optInt("MyBonus"));
        waitFor(() -> message(alert()).contains(home.getString(R.string.Invitation_complete)));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("gesture_detect"));
    }

    /**
     * Nothing is shaken, so the attempt runs out; the limit alert shows, the gesture fragment is
     * removed and the member keeps 1200 points.
     */
    @Test
    public void tooSlowWithNoRetriesLeftEndsWithTheLimitDialog() throws Exception {
        inviterOpens("SLOW1");
        verify("slow1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // past the code's ShakeTime (10 s); NumTimes 0 retries
        waitFor(() -> message(alert()).contains(home.getString(R.string.Invitation_Failure_Past_Invite_Limit)));
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("gesture_detect") == null);
        assertEquals(1200, server.account(TOKEN).optInt("MyBonus"));
    }

    /**
     * The activity stays stopped for 20 s of looper time, yet after resuming the same shake still
     * earns 50 points (1200 to 1250), so the attempt's time does not run out while the app is in
     * the background.
     */
    @Test
    public void attemptWaitsWhileTheAppIsLeftAndGoesOnOnReturn() throws Exception {
        inviterOpens("BACK1");
        verify("back1");
        app0.pause().stop().saveInstanceState(new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // longer than the 10 s attempt
        app0.start().resume();
        tilt(3.5f, 3.5f);
        tilt(0f, 0f);
        waitFor(() -> server.account(TOKEN).optInt("MyBonus") == 1250);
    }

    /**
     * No code is opened first; after the shake the server's own-code message is shown, and after
     * its positive button the balance is still 1200.
     */
    @Test
    public void ownCodeIsRefusedWithTheServersMessage() throws Exception {
        verify("mine");
        tilt(3.5f, 3.5f);
        tilt(0f, 0f);
        waitFor(() -> message(alert()).contains("This is your own code"));
        ((AlertDialog) alert()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1200, server.account(TOKEN).optInt("MyBonus"));
    }
}
