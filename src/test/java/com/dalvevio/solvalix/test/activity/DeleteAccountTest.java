/*
 * Walks the account-deletion screen against the test server: the confirmation checkbox, a delete
 * reason, a password, and then the SMS code dialog. open performs those steps in order and keeps
 * the ActivityController, so a test can recreate the activity. The tests check that a six-digit
 * code is needed before confirming, that confirming removes the server account and the saved
 * token, that the dialog survives recreation, and that a wrong password gives a toast and no
 * dialog.
 */
package com.dalvevio.solvalix.test.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.MainActivity;
import com.dalvevio.solvalix.test.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Deleting the account: reason, password, then the SMS one-time code (job A12). */
public class DeleteAccountTest extends AppTest {

    /**
     * Kept so that a test can recreate the same activity that open built.
     */
    private ActivityController<DeleteAccountActivity> controller;

    private DeleteAccountActivity open(String password) {
        signIn();
        // setup runs create, start and resume, so the views exist before they are clicked.
        controller = Robolectric.buildActivity(DeleteAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeleteAccountActivity.class)).setup();
        DeleteAccountActivity screen = controller.get();
        ((CheckBox) screen.findViewById(R.id.checkedTextView)).setChecked(true);
        // The reason picker must be opened before its item txt1 can be chosen.
        screen.findViewById(R.id.btn_select_delete_reason).performClick();
        screen.findViewById(R.id.txt1).performClick();
        ((TextView) screen.findViewById(R.id.edPw)).setText(password);
        screen.findViewById(R.id.btnSubmit).performClick();
        return screen;
    }

    @Test
    public void theRightPasswordAndCodeDeleteTheAccount() {
        // the home screen is below, as when the debug panel opens this screen
        signIn();
        MainActivity home = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        DeleteAccountActivity screen = open("abc12345");
        Fragment[] otp = new Fragment[1];
        // The assignment inside the condition keeps the found fragment. The wait also needs the
        // fragment's view, which exists only once the dialog is shown.
        waitFor(() -> (otp[0] = screen.getSupportFragmentManager().findFragmentByTag("fragment_delete_account")) != null
                && otp[0].getView() != null);
        View dialog = otp[0].getView();
        View confirm = dialog.findViewById(R.id.btnDeleteConfirm);
        ((TextView) dialog.findViewById(R.id.edOTP)).setText("12345");
        // Five digits leave the confirm button disabled, and six digits enable it.
        assertFalse(confirm.isEnabled());
        ((TextView) dialog.findViewById(R.id.edOTP)).setText("123456");
        confirm.performClick();

        waitFor(() -> screen.findViewById(R.id.layoutResult).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.layoutInput).getVisibility());
        // The server must no longer have the account, and the DalveVio_Token preferences must no
        // longer contain MyToken.
        assertNull(server.account("0912345678"));
        assertFalse(screen.getSharedPreferences("DalveVio_Token", 0).contains("MyToken"));

        // closing ends both screens and starts over
        screen.findViewById(R.id.btnClose).performClick();
        assertEquals(SplashScreen.class.getName(), nextStarted(screen).getComponent().getClassName());
        // Both the home screen below and this screen must be finishing once closing starts
        // SplashScreen.
        assertTrue(home.isFinishing() && screen.isFinishing());
    }

    @Test
    public void theCodeDialogOutlivesARotationAndStillDeletes() {
        DeleteAccountActivity first = open("abc12345");
        waitFor(() -> first.getSupportFragmentManager().findFragmentByTag("fragment_delete_account") != null);
        // recreate stands for a rotation, so the fragment is looked up again on the new activity
        // instance.
        DeleteAccountActivity screen = controller.recreate().get();
        Fragment[] otp = new Fragment[1];
        waitFor(() -> (otp[0] = screen.getSupportFragmentManager().findFragmentByTag("fragment_delete_account")) != null
                && otp[0].getView() != null);
        ((TextView) otp[0].getView().findViewById(R.id.edOTP)).setText("123456");
        otp[0].getView().findViewById(R.id.btnDeleteConfirm).performClick();
        waitFor(() -> screen.findViewById(R.id.layoutResult).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aWrongPasswordGetsNoCodeDialog() {
        DeleteAccountActivity screen = open("nope");
        // String.valueOf turns a missing toast into "null" instead of a null that would break
        // equals.
        waitFor(() -> "Wrong password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("fragment_delete_account"));
        // The account must still exist on the server after the refused password.
        assertNotNull(server.account("0912345678"));
    }
}
