package tw.com.BelteTia.Fragments.About;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.dalvevio.solvalix.AppTest;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.HomeTest;
import com.dalvevio.solvalix.test.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tw.com.BelteTia.Fragments.MyAccount.BonusWebDialog;
import tw.com.BelteTia.Fragments.PostingWebView;
import tw.com.BelteTia.Fragments.WebViewFragment3;

/** B6 about: the About dialog (page 45), its terms of service (WebViewFragment3) and feedback page. */
@Config(shadows = PostingWebView.class)
public class AboutTest extends AppTest {

    private DalveVioAboutFragment open() {
        MainActivity home = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        home.openPage(45);
        return shown(home, DalveVioAboutFragment.class);
    }

    private static String page(DialogFragment dialog) throws Exception {
        return PostingWebView.page(HomeTest.find(dialog.getView(), WebView.class));
    }

    @Test
    public void termsOfServiceShowTheMembersStandardPage() throws Exception {
        signIn();
        DalveVioAboutFragment about = open();
        assertTrue(texts(about.getView()).contains("15.12.52"));
        about.getView().findViewById(R.id.TermsOfServiceLayout).performClick();
        String terms = page(shown(about.requireActivity(), WebViewFragment3.class));
        assertTrue(terms, terms.contains("<h1>Standard</h1>") && terms.contains("Points: 1200"));
    }

    @Test
    public void withoutSessionTheTermsAreThePublicLicencePage() throws Exception {
        DalveVioAboutFragment about = open();
        about.getView().findViewById(R.id.TermsOfServiceLayout).performClick();
        String terms = page(shown(about.requireActivity(), WebViewFragment3.class));
        assertTrue(terms, terms.contains("End User License Agreement") && terms.contains("Language: en_US"));
        assertFalse(terms.contains("Points:"));
    }

    @Test
    public void askQuestionOpensTheMembersFeedbackPageAndCloseDismisses() throws Exception {
        signIn();
        DalveVioAboutFragment about = open();
        about.getView().findViewById(R.id.AskQuestionLayout).performClick();
        String feedback = page(shown(about.requireActivity(), BonusWebDialog.class));
        assertTrue(feedback, feedback.contains("<h1>Feedback</h1>") && feedback.contains("Points: 1200"));
        about.getView().findViewById(R.id.CloseButton).performClick();
        waitFor(() -> about.getDialog() == null || !about.getDialog().isShowing());
    }
}
