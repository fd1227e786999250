package tw.com.solvalix.messagescenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.test.MainActivity;
import com.dalvevio.solvalix.test.SplashScreen;
import com.dalvevio.solvalix.test.manager.AccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job B4: the message bus between screens (MessageCenter2 sends, MessageCenter receives). */
public class MessageCenterTest extends AppTest {

    /** A notification start of SplashScreen tells the home screen already open which tab to show. */
    @Test
    public void splashTellsTheOpenHomeScreenWhichTab() {
        signIn();
        MainActivity home = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals(0, home.getCurrentTab());

        String adid = "ad-bus-1";
        RuntimeEnvironment.getApplication().getSharedPreferences("gms_advertising_id", 0).edit().putString("id", adid).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("DalveVio_TOS", 0).edit().putString("DalveVio_TOS", "OK").putString("DalveVio_ADID", adid).commit();
        AccountManager.getInstance(home).putBoolean("InstallAppsListRequest", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Bundle toMain = new Bundle();
        toMain.putInt("CALL_TAB", 2);
        toMain.putInt("SWITCH_TO", 2);
        launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("TO_MAIN", toMain));
        waitFor(() -> home.getCurrentTab() == 2);
        // the tab's page has its reply before the test ends, so that none is left on its way to the next test
        android.view.View tab = shown(home, tw.com.BelteTia.Fragments.EntertainmentCapital.EntertainmentCapitalFragment.class).getView();
        waitFor(() -> "0912****78".contentEquals(((android.widget.TextView) tab.findViewById(com.dalvevio.solvalix.R.id.my_account)).getText()));
    }

    /** A closed screen hears nothing more; a message without a name fails with NULL_POINTER. */
    @Test
    public void closedReceiversHearNothingAndNamelessMessagesFail() {
        signIn();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.pause().stop().destroy();
        int[] failure = new int[1];
        MessageCenter2 sender = new MessageCenter2(RuntimeEnvironment.getApplication(), type -> failure[0] = type);
        assertEquals(0, MessageCenter.deliver("MainPagerChangeTab", new Result()));
        sender.sendFlag(null, true);
        assertEquals(MessageCenter2.NULL_POINTER, failure[0]);
    }
}
